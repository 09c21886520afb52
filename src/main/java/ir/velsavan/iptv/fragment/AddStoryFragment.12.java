package ir.velsavan.iptv.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.StoryEditCallback;
import ir.jallavan.rghapp.components.SizeNotifierFrameLayout;
import ir.jallavan.rghapp.melvavioPostSlider.PostSliderView;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.UIView.UI_melvavioSuggestionRow;
import ir.velsavan.iptv.fragment.melvavio.MelvavioEntityController;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.helper.StoryEntityView;
import ir.velsavan.iptv.helper.TouchGeometry;
import ir.velsavan.iptv.model.StoryEntityItem;
import ir.velsavan.iptv.model.StoryPollObject;
import ir.velsavan.iptv.model.StoryQuestionObject;
import ir.velsavan.iptv.model.WidgetStoryObject;
import ir.velsavan.iptv.story.QuestionSticker;
import ir.velsavan.iptv.story.poll.PollSticker;
import ir.velsavan.iptv.story.poll.PollView;
import java.util.ArrayList;
import java.util.Map;

import app.melvavio.widgets.EmojiThemeTab;
import app.melvavio.widgets.PagePicker;
import app.melvavio.widgets.ScaleCallback;

public class AddStoryFragment extends PresenterFragment implements NotificationCenter.NotificationCenterDelegate, StoryEditCallback {

    int screenWidth;

    private PostSliderView glRenderer;

    private boolean isPaused;
    private WidgetStoryObject widgetObject;
    private PagePicker entityPresenter;
    private FrameLayout rootLayout;
    private String storyText;
    private AddStoryMediaType mediaType;


    public class StoryTextEditor extends FrameLayout {
        int entityIndex;

        private boolean hintShown;
        private AnimatorSet animator;
        private AnimatorSet dimAnimator;

        private AnimatorSet scaleAnimator;
        private int activeType;
        private StoryEntityView pollEntity;

        private StoryEntityView questionEntity;

        ArrayList<StoryEntityView> entityViews;
        public ArrayList<StoryEditorDelegate> delegates;
        public MelvavioEntityController entityController;

        public FrameLayout entityContainer;
        public FrameLayout backgroundLayer;

        public FrameLayout dimLayer;
        public Bitmap backgroundBitmap;

        private ScaleCallback fontPicker;
        private UI_melvavioSuggestionRow suggestionRow;

        SizeNotifierFrameLayout pollLayer;
        SizeNotifierFrameLayout contentLayout;

        private boolean backgroundChanged;

        StoryEntityView entityView;

        int borderWidth = AndroidUtilities.dp(2);
        int availableHeight;
        StoryEntityView lastEntity;
        public Map<Integer, TouchGeometry.BrushPoint> activePointers;
        ImageView imageView;
        private boolean editing;
        private float entityScale = 0;
        private float animationScale;
        int bottomMargin = 40;
        private TextView counterView;

        /**
         * Opens the full-screen poll editor overlay. The overlay is built lazily on first use and
         * reused afterwards. An existing poll entity is pulled off the canvas so it can be edited
         * in the overlay.
         */
        private void showPollSticker() {
            setKeyboardVisible(false);
            setDimLayerVisible(false, false);
            backgroundChanged = true;
            if (pollLayer == null) {
                // Without an application context nothing is built, and the method returns before
                // creating the overlay.
                if (ApplicationLoader.applicationContext == null) {
                    return;
                }
                pollLayer = new SizeNotifierFrameLayout(ApplicationLoader.applicationContext);
                pollLayer.setBackgroundColor(0x8A000000);
                // The empty click listener makes the overlay consume taps, so they do not reach
                // the entities underneath.
                pollLayer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                addView(pollLayer, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // Half the status bar height is kept clear at the top.
                pollLayer.setPadding(0, AndroidUtilities.statusBarHeight / 2, 0, 0);
                pollLayer.setDelegate(new SizeNotifierFrameLayout.SizeNotifierFrameLayoutDelegate() {
                    @Override
                    public void onSizeChanged(int keyboardHeight, boolean isWidthGreater) {
                        // keep the sticker vertically centred in the space left above the keyboard
                        if (pollEntity != null) {
                            FrameLayout f = pollEntity.pollSticker;
                            int viewHeight = f.getHeight();
                            int margin;
                            if (keyboardHeight > 0) {
                                // The top margin centres the sticker in the height left free. For
                                // example, an available height of 1000 px and a sticker 200 px
                                // tall give (1000 / 2) - (200 / 2) = 400.
                                margin = AndroidUtilities.getAvailableHeight((Activity) AddStoryFragment.this.context, keyboardHeight, ScreenUtils.getNavigationBarHeight()) / 2 - viewHeight / 2;
                            } else {
                                margin = AndroidUtilities.getAvailableHeight((Activity) AddStoryFragment.this.context, 0, ScreenUtils.getNavigationBarHeight()) / 2 - viewHeight / 2;
                            }
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) f.getLayoutParams();
                            // Layout is requested only when the margin actually changes, because
                            // this callback runs on every size change.
                            if (margin != layoutParams.topMargin) {
                                layoutParams.topMargin = margin;
                                f.requestLayout();
                            }
                        }
                    }
                });
                ImageView imageView1 = new ImageView(ApplicationLoader.applicationContext);
                imageView1.setImageDrawable(ApplicationLoader.applicationContext.getResources().getDrawable(R.drawable.story_overlay_check));
                pollLayer.addView(imageView1, LayoutHelper.createFrameWithMargins(48, 48, Gravity.TOP | Gravity.RIGHT, 0, 0,0,0 ));
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming locks the poll, moves its sticker from the overlay back into
                        // the entity, and re-adds the entity at the centre of the canvas.
                        backgroundChanged = false;
                        if (pollEntity != null) {
                            pollEntity.pollSticker.setPollAddStoryMode(PollView.PollAddStoryMode.LOCK);
                            pollLayer.removeView(pollEntity.pollSticker);
                            AndroidUtilities.hideKeyboard(pollEntity.pollSticker.getDefaultFocusEditText());
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                            pollEntity.attachPollSticker(pollEntity.pollSticker);
                            layoutParams.gravity = Gravity.CENTER;
                            addStoryEntity(pollEntity, layoutParams);
                        }
                        setDimLayerVisible(true, false);

                        pollLayer.setVisibility(GONE);
                    }
                });
            }

            if (pollEntity == null) {
                pollEntity = new StoryEntityView(AddStoryFragment.this.context);
                StoryEntityItem storyEntityItem = new StoryEntityItem();
                storyEntityItem.storyEntityType = StoryEntityItem.StoryEntityTypeEnum.poll;
                storyEntityItem.pollObject = new StoryPollObject();
                pollEntity.setOrEditEntityItem(storyEntityItem);
            } else {

                // An existing poll goes back to EDIT mode. It is removed from entityViews and from
                // the container so that confirming adds it exactly once. Removal failures are
                // swallowed.
                pollEntity.pollSticker.setPollAddStoryMode(PollView.PollAddStoryMode.EDIT);
                try {
                    entityViews.remove(pollEntity);
                    entityContainer.removeView(pollEntity);
                } catch (Exception e) {

                }

            }

            // The sticker must be detached from its current parent before it is added to the
            // overlay, because a view can have only one parent.
            PollSticker pollSticker = pollEntity.getPollStickerViewAndRemoveFromParent();
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            pollLayer.addView(pollSticker, fl);

            pollLayer.setVisibility(VISIBLE);
            // Focus and the keyboard come last, once the sticker is attached and the overlay is
            // visible.
            pollEntity.pollSticker.getDefaultFocusEditText().requestFocus();
            AndroidUtilities.showKeyboard(pollEntity.pollSticker.getDefaultFocusEditText());
        }

        /**
         * This mirrors showPollSticker for the question sticker, with an extra emoji theme tab
         * placed above it.
         */
        private void showQuestionSticker() {
            setKeyboardVisible(false);
            setDimLayerVisible(false, false);
            backgroundChanged = true;
            if (contentLayout == null) {
                if (ApplicationLoader.applicationContext == null) {
                    return;
                }
                contentLayout = new SizeNotifierFrameLayout(ApplicationLoader.applicationContext);
                contentLayout.setBackgroundColor(0x8A000000);
                contentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                addView(contentLayout, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                contentLayout.setPadding(0, AndroidUtilities.statusBarHeight / 2, 0, 0);
                contentLayout.setDelegate(new SizeNotifierFrameLayout.SizeNotifierFrameLayoutDelegate() {
                    @Override
                    public void onSizeChanged(int keyboardHeight, boolean isWidthGreater) {
                        // keep the sticker vertically centred in the space left above the keyboard
                        if (questionEntity != null) {
                            FrameLayout f = questionEntity.questionSticker;
                            int viewHeight = f.getHeight();
                            int margin;
                            if (keyboardHeight > 0) {
                                margin = AndroidUtilities.getAvailableHeight((Activity) AddStoryFragment.this.context, keyboardHeight, ScreenUtils.getNavigationBarHeight()) / 2 - viewHeight / 2;
                            } else {
                                margin = AndroidUtilities.getAvailableHeight((Activity) AddStoryFragment.this.context, 0, ScreenUtils.getNavigationBarHeight()) / 2 - viewHeight / 2;
                            }
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) f.getLayoutParams();
                            if (margin != layoutParams.topMargin) {
                                layoutParams.topMargin = margin;
                                f.requestLayout();
                            }
                        }
                    }
                });
                ImageView imageView1 = new ImageView(ApplicationLoader.applicationContext);
                imageView1.setImageDrawable(ApplicationLoader.applicationContext.getResources().getDrawable(R.drawable.story_overlay_check));
                contentLayout.addView(imageView1, LayoutHelper.createFrameWithMargins(48, 48, Gravity.TOP | Gravity.RIGHT, 0, 0, 0, 0));
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backgroundChanged = false;
                        // Unlike the poll confirm, this handler has no null check. It relies on
                        // questionEntity having been created before the overlay was shown.
                        questionEntity.questionSticker.setLockView(true);
                        contentLayout.removeView(questionEntity.questionSticker);
                        contentLayout.setVisibility(GONE);
                        setDimLayerVisible(true, false);
                        AndroidUtilities.hideKeyboard(questionEntity.questionSticker.getFocusEditText());

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                        questionEntity.attachQuestionSticker(questionEntity.questionSticker);
                        layoutParams.gravity = Gravity.CENTER;
                        addStoryEntity(questionEntity, layoutParams);
                    }
                });
            }


            if (questionEntity == null) {
                questionEntity = new StoryEntityView(AddStoryFragment.this.context);
                StoryEntityItem storyEntityItem = new StoryEntityItem();
                storyEntityItem.storyEntityType = StoryEntityItem.StoryEntityTypeEnum.question;
                storyEntityItem.questionObject = new StoryQuestionObject();
                questionEntity.setOrEditEntityItem(storyEntityItem);
            } else {
                try {
                    entityViews.remove(questionEntity);
                    entityContainer.removeView(questionEntity);
                } catch (Exception e) {

                }
            }
            // The sticker is unlocked so its text can be edited while it sits in the overlay.
            QuestionSticker questionSticker = questionEntity.getQuestionStickerViewAndRemoveFromParent();
            questionSticker.setLockView(false);
            FrameLayout view  = new EmojiThemeTab(ApplicationLoader.applicationContext);
            contentLayout.addView(view,LayoutHelper.createFrameWithMargins(32, 32, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 8, 0, 0));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            // Index 0 places the sticker beneath the confirm button and the theme tab, so those
            // stay tappable on top.
            contentLayout.addView(questionSticker, 0, fl);
            contentLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float eventX = event.getX();
                    float stickerX = questionSticker.getX();
                    float eventY = event.getY();
                    float stickerY = questionSticker.getY();
                    // Returning false leaves the touch unconsumed, so normal click handling still
                    // runs.
                    return false;
                }
            });

            contentLayout.setVisibility(VISIBLE);
            questionEntity.questionSticker.getFocusEditText().requestFocus();
            AndroidUtilities.showKeyboard(questionEntity.questionSticker.getFocusEditText());

        }


        public void setEntityHighlighted(boolean high, StoryEntityView entity) {
            if (entity == null || (entity.entityType != StoryEntityView.TypeEnum.hashtag && entity.entityType != StoryEntityView.TypeEnum.mention && entity.entityType != StoryEntityView.TypeEnum.clock && entity.entityType != StoryEntityView.TypeEnum.date && entity.entityType != StoryEntityView.TypeEnum.post) || (!high && !entity.isScaledDown)) {
                // Only hashtag, mention, clock, date and post entities get the press effect; a
                // release is ignored unless the entity is still scaled down, so a stray release
                // after the entity has already returned does not start a second animation.
                return;
            }
            // Only one press animation runs at a time. A release that arrives while the press is
            // still running is recorded in releasePending and replayed from onAnimationEnd, so the
            // entity never stays shrunk after the finger is lifted.
            if (scaleAnimator != null) {
                if (!high && entity.isPressed) {
                    entity.releasePending = true;
                }
                return;
            }
            entity.isPressed = high;
            if (high) {
                // originalScale is captured only on press. The release animates back to this
                // stored value, not to the current scale, which is mid-animation or already
                // reduced.
                entity.originalScale = entity.getScaleX();
            }
            entity.pressAnimationFinished = false;
            float currentScale = entity.originalScale;
            AnimatorSet set = scaleAnimator = new AnimatorSet();
            if (high) {
                // The pressed size is 95% of the original; for example an original scale of 2.0
                // shrinks to 1.9. The release below runs the same two values in reverse.
                float targetScale = currentScale - 0.05f * currentScale;
                set.playTogether(ObjectAnimator.ofFloat(entity, "scaleX", currentScale, targetScale), ObjectAnimator.ofFloat(entity, "scaleY", currentScale, targetScale));
            } else {
                float targetScale = currentScale - 0.05f * currentScale;
                set.playTogether(ObjectAnimator.ofFloat(entity, "scaleX", targetScale, currentScale), ObjectAnimator.ofFloat(entity, "scaleY", targetScale, currentScale));
            }
            scaleAnimator.setInterpolator(new AccelerateInterpolator());
            scaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator anim) {
                    // The listener clears the field only if it still holds this animator, so the
                    // end of an older, replaced animator cannot clear a newer one.
                    if (scaleAnimator != null && scaleAnimator.equals(anim)) {
                        scaleAnimator = null;
                    }
                }

                @Override
                public void onAnimationEnd(Animator anim) {
                    if (scaleAnimator != null && scaleAnimator.equals(anim)) {
                        scaleAnimator = null;
                        // The end values are set explicitly so the entity lands exactly on 95% of
                        // originalScale whatever state the animator finished in.
                        if (high) {
                            float currentScale = entity.originalScale;
                            float targetScale = currentScale - 0.05f * currentScale;
                            entity.setScaleX(targetScale);
                            entity.setScaleY(targetScale);
                            entity.pressAnimationFinished = true;
                            // An action queued while the press was running is performed only now
                            // that the shrink has finished, and a queued release is run after it.
                            if (entity.actionPending) {
                                placeEntityAtIndex(StoryTextEditor.this, entity);
                            }
                            if (entity.releasePending) {
                                setEntityHighlighted(false, entity);
                            }
                        } else {
                            entity.setScaleX(entity.originalScale);
                            entity.setScaleY(entity.originalScale);
                            entity.isScaledDown = false;
                            entity.releasePending = false;
                        }
                    }
                }
            });
            if (high) {
                scaleAnimator.setDuration(75);
                // This flags the entityView field, not the entity argument. The release path above
                // checks entity.isScaledDown, so the two must refer to the same view for the
                // release to animate.
                entityView.isScaledDown = true;
            } else {
                scaleAnimator.setDuration(75);
            }
            scaleAnimator.start();
        }

        public void setHintVisible(final boolean show) {
            // While an animation is running, a request for the state already being animated to is
            // dropped. Otherwise the running animation is cancelled and replaced. With nothing
            // running, the request is skipped when counterView's visibility already matches.
            if (animator != null) {
                if (show == hintShown) {
                    return;
                }
                animator.cancel();
                animator = null;
            } else if (show && counterView.getVisibility() == VISIBLE || !show && counterView.getVisibility() != VISIBLE) {
                return;
            }
            animator = new AnimatorSet();
            // The view is made visible before both fades so the fade-out can be seen. It becomes
            // INVISIBLE only once the fade-out ends undisturbed.
            counterView.setVisibility(VISIBLE);
            hintShown = show;
            if (show) {
                animator.playTogether(ObjectAnimator.ofFloat(counterView, "alpha", 0.0f, 1.0f));
            } else {
                // With a single value, the fade-out starts from whatever alpha the cancelled
                // fade-in left behind, so there is no jump back to 1.
                animator.playTogether(ObjectAnimator.ofFloat(counterView, "alpha", 0.0f));
            }
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator anim) {
                    if (animator != null && animator.equals(anim)) {
                        animator = null;
                    }
                }

                @Override
                public void onAnimationEnd(Animator anim) {
                    if (animator != null && animator.equals(anim)) {
                        animator = null;
                        if (show) {
                            counterView.setVisibility(VISIBLE);
                        } else {
                            counterView.setVisibility(INVISIBLE);
                        }
                    }
                }
            });
            if (show) {
                animator.setDuration(150);
            } else {
                animator.setDuration(150);
            }
            animator.start();
        }

        public void setDimLayerVisible(final boolean show, boolean animated) {
            // The cancelled animator's onAnimationCancel clears dimAnimator, and its
            // onAnimationEnd then no longer matches. Its final visibility change is therefore
            // skipped, and the new state set below wins.
            if (dimAnimator != null) {
                dimAnimator.cancel();
            }
            if (animated) {
                dimAnimator = new AnimatorSet();
                if (show) {
                    // The view is shown before fading in so the alpha change is visible. Hiding
                    // waits for the fade-out to end, so the layer stays drawn while it fades.
                    dimLayer.setVisibility(VISIBLE);
                    dimAnimator.playTogether(ObjectAnimator.ofFloat(dimLayer, "alpha", 1.0f));

                } else {
                    dimAnimator.playTogether(ObjectAnimator.ofFloat(dimLayer, "alpha", 0.0f));
                }
                dimAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator anim) {
                        if (dimAnimator != null && dimAnimator.equals(anim)) {
                            dimAnimator = null;
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator anim) {
                        // The end handler does not null dimAnimator, so after a normal finish the
                        // field keeps the spent animator until the next call cancels it.
                        if (dimAnimator != null && dimAnimator.equals(anim)) {
                            if (show) {
                                dimLayer.setVisibility(VISIBLE);
                                dimLayer.setAlpha(1.0f);
                            } else {
                                dimLayer.setVisibility(INVISIBLE);
                            }
                        }
                    }
                });


                if (show) {
                    dimAnimator.setDuration(200);
                } else {
                    dimAnimator.setDuration(200);
                }
                dimAnimator.start();
            } else {
                if (show) {
                    dimLayer.setVisibility(VISIBLE);
                    dimLayer.setAlpha(1.0f);
                } else {
                    dimLayer.setVisibility(INVISIBLE);
                }
            }
        }

        public void setBackgroundLayerVisible(final boolean show) {
            // The background layer shares dimAnimator with the dim layer. Starting one fade
            // cancels any fade of the other, leaving that layer at its partial alpha.
            if (dimAnimator != null) {
                dimAnimator.cancel();
            }
            dimAnimator = new AnimatorSet();
            if (show) {
                backgroundLayer.setVisibility(VISIBLE);
                dimAnimator.playTogether(ObjectAnimator.ofFloat(backgroundLayer, "alpha", 1.0f));
            } else {
                dimAnimator.playTogether(ObjectAnimator.ofFloat(backgroundLayer, "alpha", 0.0f));
            }
            dimAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator anim) {
                    if (dimAnimator != null && dimAnimator.equals(anim)) {
                        dimAnimator = null;
                    }
                }

                @Override
                public void onAnimationEnd(Animator anim) {
                    if (dimAnimator != null && dimAnimator.equals(anim)) {
                        if (show) {
                            backgroundLayer.setVisibility(VISIBLE);
                        } else {
                            backgroundLayer.setVisibility(INVISIBLE);
                        }
                    }
                }
            });


            // Showing takes 200 ms and hiding takes 300 ms.
            if (show) {
                dimAnimator.setDuration(200);
            } else {
                dimAnimator.setDuration(300);
            }
            dimAnimator.start();
        }

    }

}
