package ir.velsavan.iptv.fragment;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.observers.c_2;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.GLMediaRenderer;
import ir.jallavan.rghapp.RenderConfig;
import ir.jallavan.rghapp.StoryEditCallback;
import ir.jallavan.rghapp.components.SizeNotifierFrameLayout;
import ir.jallavan.rghapp.melvavioPostSlider.PendingTask;
import ir.jallavan.rghapp.melvavioPostSlider.PostSliderView;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.UIView.UI_melvavioSuggestionRow;
import ir.velsavan.iptv.fragment.melvavio.MelvavioEntityController;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.helper.StoryEntityView;
import ir.velsavan.iptv.helper.TouchGeometry;
import ir.velsavan.iptv.model.EmojiSliderObject;
import ir.velsavan.iptv.model.StoryEntityItem;
import ir.velsavan.iptv.model.StoryTextAttributeObject;
import ir.velsavan.iptv.model.WidgetStoryObject;
import ir.velsavan.iptv.story.emojiSlider.EmojiSticker;
import logging.ErrorLogger;
import app.melvavio.widgets.EmojiPicker;
import app.melvavio.widgets.EmojiThemeTab;
import app.melvavio.widgets.PinPreview;
import app.melvavio.widgets.ScaleCallback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AddStoryFragment extends PresenterFragment implements NotificationCenter.NotificationCenterDelegate, StoryEditCallback {

    private static Pattern pattern;
    private FrameLayout rootLayout;
    private AddStoryMediaType mediaType;
    private boolean filterApplyPending;
    private PostSliderView glRenderer;
    private PendingTask videoPlayer;
    private int pendingAction = 0;
    private WidgetStoryObject widgetObject;
    private c_2<Long> pendingSelectionDelay;
    private c_2 disposable;
    private boolean isPaused;
    private GLMediaRenderer glRenderer2;
    private float currentScale;
    private float previousScale;
    int containerHeight;
    int containerWidth;
    int selectedIndex = -1;

    private StoryTextEditor textEditor;

    public class StoryTextEditor extends FrameLayout {
        private static final int FINGERS_LIMIT = 2;
        public StoryTextAttributeObject textAttributes;
        private int activeType;
        SizeNotifierFrameLayout editorContainer;
        private ScaleCallback scaleCallback;
        private ImageView rotateIcon;
        private ImageView trashIcon;
        private float entityScale = 0;
        private float animationScale;
        private Animation zoomInAnimation;
        private Animation zoomOutAnimation;
        public ArrayList<StoryEditorDelegate> delegates;
        private ImageView paintImageView;
        public MelvavioEntityController entityController;
        private final int paletteDefaultColor;
        StoryEntityView entityView;
        SizeNotifierFrameLayout emojiPanel;
        /**
         * Tracks individual pointers keyed by pointer ID for two-finger gestures.
         */
        public Map<Integer, TouchGeometry.BrushPoint> activePointers;
        private EmojiPicker emojiSliderHelper;
        public FrameLayout backgroundLayer;
        public FrameLayout entityContainer;
        FrameLayoutPaint paintLayer;
        SizeNotifierFrameLayout contentLayout;
        StoryEntityView lastEntity;
        private final int maxEntityHeight;
        private boolean isEditing;
        private StoryEntityView editingEntityView;
        private StoryEntityView editingEntity;
        private EditText hashtagEditText;
        private EditText textInput;
        private boolean isDeleteAreaActive;
        private ImageView resizeIcon;
        private boolean hintShown;
        private boolean keyboardWasHidden;
        private AnimatorSet animator;
        private TextView counterView;
        private AnimatorSet trashAnimator;
        private boolean isBundleDragging;
        private StoryEntityView pollEntity;
        SizeNotifierFrameLayout keyboardLayout;
        private UI_melvavioSuggestionRow suggestionRow;
        private UI_melvavioSuggestionRow hashtagRowPrimary;
        private boolean backgroundChanged;
        private boolean hasTransformed;
        private boolean drawingMode;
        private boolean alignmentChanged;
        private boolean isTrashAnimationInProgress;
        private ImageView colorButton;
        PinPreview bottomPanel;

        private void handlePointerEvent(MotionEvent event, boolean isDown) {
            /*
             * we need to init touch values everytime finger is up or down
             */
            int count = event.getPointerCount();
            final int actionIndex = event.getActionIndex();
            // Only the first two pointers trigger a re-baseline, because a two-finger gesture uses
            // pointers 0 and 1 only. Capturing the current position and transform as the new base
            // keeps the next move from jumping by the offset already applied.
            if (actionIndex == 0 || actionIndex == 1) {
                if (isBundleDragging) {
                    bottomPanel.pinViewRef.setBasePosition((int) bottomPanel.pinViewRef.getX(), (int) bottomPanel.pinViewRef.getY());
                    bottomPanel.pinViewRef.saveTransform();
                } else if (entityView != null) {
                    entityView.setBasePosition((int) entityView.getX(), (int) entityView.getY());
                    entityView.saveTransform();
                } else {
                    lastEntity.setBasePosition((int) lastEntity.getX(), (int) lastEntity.getY());
                    lastEntity.saveTransform();
                    try {

                        // The committed transform of the last entity is pushed to whichever
                        // renderer is active, so the rendered media follows the on-screen entity.
                        // Any exception here is swallowed, so a renderer that is not ready does
                        // not break touch handling.
                        if (AddStoryFragment.forwardCanSubmit(AddStoryFragment.this)) {
                            if (RenderConfig.usePostSlider()) {
                                glRenderer.getMediaTransform().setSize(lastEntity.getWidthAfterScale(), lastEntity.getHeightAfterScale());
                                glRenderer.getMediaTransform().setPosition(lastEntity.getXAfterScale(), lastEntity.getYAfterScale());
                                glRenderer.getMediaTransform().setRotation(lastEntity.getRotation());
                                glRenderer.requestRender();


                            } else {
                                glRenderer2.setScale(lastEntity.getWidthAfterScale(), lastEntity.getHeightAfterScale());
                                glRenderer2.setMediaPosition(lastEntity.getXAfterScale(), lastEntity.getYAfterScale());
                                glRenderer2.setMediaRotation(lastEntity.getRotation());

                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Every pointer still down is re-recorded at its current coordinates. Movement
                // deltas are then measured from this event rather than from each pointer's
                // original down point.
                for (int i = 0; i < count; i++) {
                    activePointers.put(event.getPointerId(i), new TouchGeometry.BrushPoint(event.getPointerId(i), event.getX(i), event.getY(i)));
                }
            }
            // Pinch and rotate start values are taken only when exactly two fingers are down and
            // no pin drag is in progress. Otherwise both are reset to 0 so a stale distance or
            // angle is never reused.
            if (count == FINGERS_LIMIT && !isBundleDragging) {
                entityScale = getPointerDistance(event, 0, 1);
                // The angle runs from pointer 1 to pointer 0 in degrees, from atan2. For example,
                // (100,100) and (0,0) give 45.
                float tAngle = (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
                animationScale = tAngle;
            } else {
                entityScale = 0;
                animationScale = 0;
            }
            if (isDown) {

                // The pointer that just went down is stored even when actionIndex is above 1, so a
                // third finger is still tracked.
                activePointers.put(event.getPointerId(actionIndex), new TouchGeometry.BrushPoint(event.getPointerId(actionIndex), event.getX(actionIndex), event.getY(actionIndex)));
                // While a pin is being dragged, the first pointer moves the pin so its centre sits
                // under the finger. The colour under that centre is then sampled.
                if (isBundleDragging && actionIndex == 0) {
                    int pinX = (int) (event.getX(0) - bottomPanel.pinCenterX);
                    int pinY = (int) (event.getY(0) - bottomPanel.pinCenterY);
                    bottomPanel.pinViewRef.setBasePosition(pinX, pinY);
                    bottomPanel.pinViewRef.setOffset(0, 0);

                    // The pin's base is its top-left corner, so the centre offset is added back to
                    // get the sampling point. For example, a base of (90,190) with centre offsets
                    // of (10,10) samples at (100,200).
                    int sampleX = (int) (bottomPanel.pinViewRef.baseX + bottomPanel.pinCenterX);
                    int sampleY = (int) (bottomPanel.pinViewRef.baseY + bottomPanel.pinCenterY);
                    pickColorAt(sampleX, sampleY);
                    invalidate();
                }
            } else {
                // Lifting the first pointer ends the pin drag and commits the colour the panel
                // currently holds.
                if (isBundleDragging && actionIndex == 0) {
                    if (bottomPanel != null) {
                        int selectedColor = bottomPanel.getColor();
                        onColorSelected(selectedColor);
                    }
                    // The pin base is reset to a centred position computed from
                    // paletteDefaultColor and maxEntityHeight, minus half the pin's own size.
                    bottomPanel.pinViewRef.baseX = paletteDefaultColor / 2 - bottomPanel.pinViewRef.getWidth() / 2;
                    bottomPanel.pinViewRef.baseY = maxEntityHeight / 2 - bottomPanel.pinViewRef.getHeight() / 2;
                    bottomPanel.pinViewRef.setOffset(0, 0);
                    removeView(bottomPanel.pinViewRef);
                    isBundleDragging = false;
                    // Colour-picking mode is switched off on the active renderer once the drag
                    // ends.
                    if (AddStoryFragment.forwardCanSubmit(AddStoryFragment.this)) {
                        if (RenderConfig.usePostSlider()) {
                            glRenderer.setColorPickingMode(false);
                        } else
                            glRenderer2.setColorPickingMode(false);
                    }
                    // If the keyboard was hidden to allow picking, the text editor is shown again
                    // and focus and the keyboard are restored.
                    if (keyboardWasHidden) {
                        keyboardWasHidden = false;
                        editorContainer.setVisibility(VISIBLE);
                        textInput.requestFocus();
                        AndroidUtilities.showKeyboard(textInput);
                    }
                }
                activePointers.remove(event.getPointerId(actionIndex));
                // When pointer 0 lifts, the remaining pointers shift down by one index. Their
                // entries are refreshed so they match the new index-to-ID order.
                if (actionIndex == 0) { //sanitizing pointer
                    for (int i = 1; i < count; i++) {
                        activePointers.put(event.getPointerId(i), new TouchGeometry.BrushPoint(event.getPointerId(i), event.getX(i), event.getY(i)));
                    }
                }
            }
            // The logged pointer ID and index come from this event's action index.
            ErrorLogger.log("AddStoryFragment", (isDown ? "down" : "up") + " " + event.getPointerId(event.getActionIndex()) + " index " + event.getActionIndex());
        }

        /**
         * This only ever uses glRenderer, even though other paths may use glRenderer2. It returns
         * early when forwardCanSubmit is false.
         */
        private void applyScaledPosition(int x, int y) {
            if (!AddStoryFragment.forwardCanSubmit(AddStoryFragment.this)) return;


            glRenderer.setColorPickingMode(true);
            glRenderer.setColorPickCallback(AddStoryFragment.this);

            // Get the screen dimensions
            int screenWidth = (int) ScreenUtils.getScreenWidth((Activity) parentActivity);
            // Touch coordinates are in screen pixels, but sampling needs render-surface pixels.
            // Scaling is done only when the widths differ.
            if (screenWidth != glRenderer.getRenderWidth()) {
                int screenHeight = (int) ScreenUtils.getScreenHeight((Activity) parentActivity);

                // Calculate scaling factors
                float scaleX = (float) screenWidth / glRenderer.getRenderWidth();
                float scaleY = (float) screenHeight / glRenderer.getRenderHeight();

                // Apply scaling to touch point
                int translatedX = (int) (x / scaleX);
                int translatedY = (int) (y / scaleY);

                glRenderer.sampleColor(translatedX, translatedY);
                return;
            }
            glRenderer.sampleColor(x, y);
        }

        int borderWidth = AndroidUtilities.dp(2);
        int bottomMargin = 40;
        int maxTextSize = 40;
        ArrayList<StoryEntityView> entityViews;

        // Helper method to check if the view was a simple click (low movement)
        private boolean isTapWithinSlop(float startX, float endX, float startY, float endY) {
            float dx = Math.abs(startX - endX);
            float dy = Math.abs(startY - endY);
            return dx <= borderWidth && dy <= borderWidth;
        }

        /**
         * The drop onto the trash counts only for removable entities while the delete area is
         * active. The entity's scaled bounds must overlap the trash icon and the touch point must
         * lie inside it.
         */
        private boolean isOverDeleteArea(StoryEntityView view, float x, float y) {
            if (!view.removable) return false;
            if (!isDeleteAreaActive) return false;
            float actScale = view.getScaleX();
            // A positive fixedScale overrides the view's own scaleX when computing the visual
            // size.
            if (view.fixedScale > 0) {
                actScale = view.fixedScale;
            }
            float width = view.getWidth() * actScale;
            float height = view.getHeight() * actScale;
            // Scaling is about the view centre, so the visual rect is inset by half the size
            // difference. For example, a width of 200 at scale 0.5 gives an inset of 50.
            float a = ((float) view.getWidth() / 2) - width / 2;
            float b = ((float) view.getHeight() / 2) - height / 2;
            RectF entityRect = new RectF(view.getX() + a, view.getY() + b, view.getX() + a + width, view.getY() + b + height);
            RectF trashRect = new RectF(trashIcon.getX(), trashIcon.getY(), trashIcon.getX() + trashIcon.getWidth(), trashIcon.getY() + trashIcon.getHeight());
            return trashRect.intersect(entityRect) && trashRect.contains(x, y);

        }


        /**
         * Both segment endpoints are rotated back into the entity's unrotated frame before the
         * segment is tested against the clickable rect.
         */
        private boolean isEntityIntersecting(float downX, float downY, float x, float y, StoryEntityView entityView) {
            TouchGeometry.BrushPoint point1 = new TouchGeometry.BrushPoint(downX, downY);
            rotatePointBack(point1, entityView);
            TouchGeometry.BrushPoint point2 = new TouchGeometry.BrushPoint(x, y);
            rotatePointBack(point2, entityView);
            RectF rect = entityView.getEntityClickableRect();
            if (TouchGeometry.segmentIntersectsRect(rect, point1, point2)) {

                ErrorLogger.log("AddStoryFragment", " INTERSECT ");
                return true;
            } else {
                return false;

            }
        }

        /**
         * This only wires zoom-out to chain into zoom-in on the given view. It starts nothing
         * itself, and the animations are loaded once and reused.
         */
        private void setChangeThemeAnimation(View view) {
            if (view == null) {
                return;
            }
            if (zoomOutAnimation == null) {
                zoomOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
            }
            if (zoomInAnimation == null) {
                zoomInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
            }

            zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.startAnimation(zoomInAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        /**
         * The point is un-rotated so the axis-aligned clickable rect can be used for rotated
         * entities.
         */
        private boolean isPointInEntity(float x1, float y1, StoryEntityView entityView) {
            RectF rect = entityView.getEntityClickableRect();
            TouchGeometry.BrushPoint point = new TouchGeometry.BrushPoint(x1, y1);
            rotatePointBack(point, entityView);
            return rect.contains(point.x, point.y);
        }


        /**
         * Only a leading '#' or '@' triggers a lookup. Every such character is stripped from the
         * query, not just the first.
         */
        private void handleTagInput(Object s) throws Exception {
            if (s.toString().startsWith("#")) {
                fetchHashtagSuggestions(s.toString().trim().replace("#", ""), 0);
            } else if (s.toString().startsWith("@")) {
                fetchMentionSuggestions(s.toString().trim().replace("@", ""), 0);
            }
        }

        /**
         * Removing and re-adding the view puts it last in both the view hierarchy and the list, so
         * it draws on top and is checked last.
         */
        private void bringEntityToFront() {
            isEditing = false;
            isTrashAnimationInProgress = false;
            trashAnimator = null;
            entityContainer.removeView(entityView);
            entityContainer.addView(entityView);
            entityViews.remove(entityView);
            entityViews.add(entityView);
        }

        /**
         * The panel is built lazily once and reused. If there is no application context, nothing
         * happens.
         */
        private void showEmojiSlider() {
            setKeyboardVisible(false);
            setDimLayerVisible(false, false);
            backgroundChanged = true;
            if (emojiPanel == null) {
                if (ApplicationLoader.applicationContext == null) {
                    return;
                }
                emojiPanel = new SizeNotifierFrameLayout(ApplicationLoader.applicationContext);
                emojiPanel.setBackgroundColor(0x8A000000);
                // This empty click listener consumes clicks so they do not fall through to the
                // views underneath.
                emojiPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                addView(emojiPanel, LayoutHelper.createFrame(-1, -1));
                emojiPanel.setPadding(0, AndroidUtilities.statusBarHeight / 2, 0, 0);
                emojiPanel.setDelegate(new SizeNotifierFrameLayout.SizeNotifierDelegate() {
                    @Override
                    public void onSizeChanged(int keyboardHeight, boolean isWidthGreater) {
                        // The sticker is kept vertically centred in the space left visible above
                        // the keyboard. The picker sits 16dp above the bottom of that space.
                        if (editingEntityView != null) {
                            FrameLayout containerView = editingEntityView.emojiSticker;
                            final int containerHeight = containerView.getHeight();
                            int topMargin;
                            if (keyboardHeight > 0) {
                                topMargin = AndroidUtilities.getVisibleHeight((Activity) parentActivity, keyboardHeight, ScreenUtils.getBottomInset()) / 2 - containerHeight / 2;
                            } else {
                                topMargin = AndroidUtilities.getVisibleHeight((Activity) parentActivity, 0, ScreenUtils.getBottomInset()) / 2 - containerHeight / 2;
                            }
                            LayoutParams layoutParams = (LayoutParams) containerView.getLayoutParams();
                            // Layout is re-requested only when the margin actually changes, to
                            // avoid loops from repeated size callbacks.
                            if (topMargin != layoutParams.topMargin) {
                                layoutParams.topMargin = topMargin;
                                int newMargin = AndroidUtilities.getVisibleHeight((Activity) parentActivity, keyboardHeight, ScreenUtils.getBottomInset()) - emojiSliderHelper.view.getHeight() - AndroidUtilities.dp(16);
                                ((LayoutParams) emojiSliderHelper.view.getLayoutParams()).setMargins(0, newMargin, 0, 0);
                                containerView.requestLayout();
                            }
                        }
                    }
                });
                {
                    ImageView checkButton;
                    checkButton = new ImageView(ApplicationLoader.applicationContext);
                    checkButton.setImageDrawable(ApplicationLoader.applicationContext.getResources().getDrawable(R.drawable.story_overlay_check));
                    emojiPanel.addView(checkButton, LayoutHelper.createFrameWithMargins(48, 48, Gravity.TOP | Gravity.RIGHT, 0, 0, 0, 0));
                    checkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            backgroundChanged = false;

                            emojiPanel.setVisibility(View.GONE);
                            setDimLayerVisible(true, false);
                            // Confirming moves the sticker from the panel back into its entity,
                            // centred, and puts it back in edit mode.
                            if (editingEntityView.emojiSticker != null) {
                                editingEntityView.emojiSticker.setEditMode(true);
                                emojiPanel.removeView(editingEntityView.emojiSticker);
                                AndroidUtilities.hideKeyboard(editingEntityView.emojiSticker.getFocusEditText());
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                editingEntityView.addContent(editingEntityView.emojiSticker);
                                layoutParams.gravity = Gravity.CENTER;
                                addStoryEntity(editingEntityView, layoutParams);
                            }
                        }
                    });

                }
                emojiSliderHelper = new EmojiPicker();
                emojiSliderHelper.createView(ApplicationLoader.applicationContext, emojis, 8, paletteDefaultColor, new EmojiPicker.EmojiSelectionListener() {
                    @Override
                    public void onEmojiSelected(CharSequence emoji) {
                        if (editingEntityView != null) {
                            if (editingEntityView.emojiSticker != null) {

                                editingEntityView.emojiSticker.setEmoji(emoji.toString());

                            }
                        }
                    }
                });
                emojiPanel.addView(emojiSliderHelper.view, LayoutHelper.createFrameWithMargins(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));
            }
            // A fresh emoji-slider entity is created on first use. Otherwise the existing one is
            // detached from the list and the container while it is being edited.
            if (editingEntityView == null) {
                editingEntityView = new StoryEntityView(parentActivity);
                StoryEntityItem storyEntityItem = new StoryEntityItem();
                storyEntityItem.storyEntityType = StoryEntityItem.StoryEntityTypeEnum.emojiSlider;
                storyEntityItem.emojiSliderObject = new EmojiSliderObject();
                editingEntityView.setOrEditEntityItem(storyEntityItem);
            } else {
                try {
                    entityViews.remove(editingEntityView);
                    entityContainer.removeView(editingEntityView);
                } catch (Exception ignored) {
                }
            }

            EmojiSticker theme = editingEntityView.getEmojiStickerViewAndRemoveFromParent();
            theme.setEditMode(false);

            setChangeThemeAnimation(theme);
            FrameLayout colorButtonLayout;

            colorButtonLayout = new EmojiThemeTab(ApplicationLoader.applicationContext);
            emojiPanel.addView(colorButtonLayout, LayoutHelper.createFrameWithMargins(32, 32, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));
            List<EmojiSticker.SliderTheme> themes = Arrays.asList(EmojiSticker.SliderTheme.values());
            // This starts cycling from the sticker's current theme. The modulo wraps the index
            // back to the first theme after the last one.
            activeType = themes.indexOf(theme.getTheme());
            colorButtonLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    activeType += 1;
                    activeType = activeType % themes.size();
                    theme.startAnimation(zoomOutAnimation);
                    theme.setSliderTheme(themes.get(activeType));
                }
            });

            FrameLayout.LayoutParams frameLayoutParams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            // Index 0 places the sticker beneath the panel's other children, so the controls stay
            // on top.
            emojiPanel.addView(theme, 0, frameLayoutParams1);
            FrameLayout.LayoutParams deleteLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
            FrameLayout entityInput = editingEntityView.overlayView;
            if (entityInput != null) {
                // The overlay is added only when it has no parent, since adding a view that
                // already has one would throw.
                if (entityInput.getParent() == null) {
                    emojiPanel.addView(editingEntityView.overlayView, deleteLayoutParams);
                }
            }
            emojiPanel.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches are converted into the sticker's local coordinates before being
                    // forwarded to it.
                    float x = event.getX() - theme.getX();
                    float y = event.getY() - theme.getY();
                    if (theme.handleTouch(x, y, event.getAction())) {
                        return true;
                    }
                    return false;
                }
            });
            emojiPanel.setVisibility(View.VISIBLE);
            if (editingEntityView.emojiSticker != null) {
                editingEntityView.emojiSticker.getFocusEditText().requestFocus();
                AndroidUtilities.showKeyboard(editingEntityView.emojiSticker.getFocusEditText());

            }
        }

        /**
         * The editor is built lazily on first use. Both suggestion rows are cleared, and which one
         * shows depends on drawingMode.
         */
        private void showTextEditor(StoryEntityView editingEntity) {
            setKeyboardVisible(false);
            setDimLayerVisible(false, false);
            backgroundChanged = true;
            if (keyboardLayout == null) {
                setupEditor();
            }
            hashtagRowPrimary.setHashtags(new ArrayList<>(), "", 0);
            suggestionRow.setProfiles(new ArrayList<>(), "", 0);
            if (drawingMode) {
                suggestionRow.rootView.setVisibility(View.GONE);
                hashtagRowPrimary.rootView.setVisibility(View.VISIBLE);
            } else {
                suggestionRow.rootView.setVisibility(View.VISIBLE);
                hashtagRowPrimary.rootView.setVisibility(View.GONE);
            }
            // An existing text entity is hidden while its text and attributes are loaded for
            // editing. Otherwise defaults are used: rounded background, classic font, centred,
            // maxTextSize, white.
            if (editingEntity != null && editingEntity.textAttribute != null) {
                this.editingEntity = editingEntity;
                editingEntity.setVisibility(View.INVISIBLE);
                hashtagEditText.setText(editingEntity.textAttribute.spannableString);
                textAttributes = editingEntity.textAttribute;
            } else {
                hashtagEditText.setText("");
                hashtagEditText.setScaleY(1);
                hashtagEditText.setScaleX(1);
                textAttributes = new StoryTextAttributeObject(StoryTextAttributeObject.BackGroundType.rounded, StoryTextAttributeObject.TextFontEnum.classic, StoryTextAttributeObject.TextAlignmentEnum.center, maxTextSize, Color.WHITE, drawingMode ? StoryTextAttributeObject.TextColorTypeEnum.twoColorPink : StoryTextAttributeObject.TextColorTypeEnum.twoColorOrange);

            }
            hashtagEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textAttributes.textSizeInDp);
            hashtagEditText.setTextColor(Color.WHITE);
            hashtagEditText.setBackground(textAttributes.getHashtagBackground());
            hashtagEditText.setTypeface(textAttributes.getTypeFace());
            hashtagEditText.setGravity(StoryTextAttributeObject.getGravity(textAttributes));
            keyboardLayout.setVisibility(VISIBLE);
            alignmentChanged = true;
            hashtagEditText.requestLayout();
            hashtagEditText.requestFocus();
            AndroidUtilities.showKeyboard(hashtagEditText);
        }

    }

}
