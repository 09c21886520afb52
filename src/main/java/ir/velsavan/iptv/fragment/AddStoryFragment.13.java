package ir.velsavan.iptv.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.observers.c_2;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.EntityPresenter;
import ir.jallavan.rghapp.GLMediaRenderer;
import ir.jallavan.rghapp.RGHFilter;
import ir.jallavan.rghapp.StoryEditCallback;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.SizeNotifierFrameLayout;
import ir.jallavan.rghapp.melvavioPostSlider.PendingTask;
import ir.jallavan.rghapp.melvavioPostSlider.PostSliderView;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.UIView.UI_melvavioSuggestionRow;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.helper.StoryEntityView;
import ir.velsavan.iptv.model.WidgetStoryObject;
import logging.ErrorLogger;
import media.MediaController;
import app.melvavio.widgets.ColorPaletteView;
import app.melvavio.widgets.EmojiPicker;
import app.melvavio.widgets.PagePicker;
import app.melvavio.widgets.PinPreview;
import app.melvavio.widgets.ScaleCallback;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class AddStoryFragment extends PresenterFragment implements NotificationCenter.NotificationCenterDelegate, StoryEditCallback {
    private static Pattern mentionPattern;
    private boolean cellsCreated;
    private float defaultScaleWidth;
    private float defaultScaleHeight;
    private c_2 requestObserver;
    private String mediaPath;
    int pageIndex;
    int currentIndex;
    private PendingTask videoPlayer;
    private TextureView textureView;
    private PostSliderView glRenderer;
    private MediaController mediaController;
    private boolean filterApplyPending;
    private boolean mediaReady;
    private c_2<Long> timerObserver;
    private StoryTextEditor textEditor;
    private FrameLayout rootLayout;
    int screenWidth;
    int screenHeight;
    private PagePicker pagePicker;
    float currentZoom;
    float maxHeight;
    private GLSurfaceView glSurfaceView;
    private GLMediaRenderer glRenderer2;
    public RGHFilter filter;
    private EntityPresenter entityPresenter;
    int editingIndex = -1;
    private Bitmap resultBitmap = null;
    private int counter = 0;
    private AddStoryMediaType mediaType;
    String storyText;
    private WidgetStoryObject widgetObject;
    private float lastDistance;

    public class StoryTextEditor extends FrameLayout {
        private EmojiPicker emojiPicker;
        private EditText textInput;
        private EditText hashtagEditText;
        private TextView fontLabel;
        private StoryEntityView editingEntityView;
        private float entityScale;
        private boolean hasSpecialFont;
        private boolean alignmentChanged;
        private boolean editing;
        private UI_melvavioSuggestionRow mentionRow;
        private UI_melvavioSuggestionRow suggestionRow;
        private UI_melvavioSuggestionRow hashtagRowPrimary;
        private UI_melvavioSuggestionRow hashtagRow;
        private c_2 disposable;
        boolean isPaintMode;
        private boolean backgroundChanged;
        public FrameLayout entityContainer;
        private boolean drawingMode;
        public FrameLayout backgroundLayer;
        private TextView counterView;
        private boolean keyboardWasHidden;
        private c_2 disposable2;
        private TextWatcher hashtagWatcher;
        private ImageView colorButton;
        private ImageView paintImageView;
        private ImageView trashIcon;
        StoryEntityView entityView;
        private boolean needToAnimateTrashBack;
        FrameLayoutPaint paintLayer;
        private boolean isEditing;
        private boolean isTrashAnimationInProgress;
        private ScaleCallback fontPicker;
        float touchStartX;
        private ScaleCallback fontSizeSlider;
        float touchStartY;
        private boolean isBundleDragging;
        private boolean isDeleteAreaActive;
        PinPreview bottomPanel;
        SizeNotifierFrameLayout contentLayout;
        private AnimatorSet animator;
        private AnimatorSet dimAnimator;
        private AnimatorSet trashAnimator;
        private AnimatorSet trashFadeAnimator;
        private AnimatorSet scaleAnimator;
        private ImageView underlineButton;
        private StoryEntityView pollEntity;
        private ImageView italicButton;
        private StoryEntityView emojiSliderEntity;
        private ImageView activatedButton;
        private StoryEntityView questionEntity;
        private ImageView rotateIcon;
        private StoryEntityView quizEntity;
        private ImageView resizeIcon;
        private ColorPaletteView colorPicker;
        private ColorPaletteView hintPanel;
        int borderWidth = AndroidUtilities.dp(2.0F);
        private float entityRotation = 0.0F;
        int horizontalPadding = 8;
        int defaultTextSize = 25;
        ArrayList<StoryEntityView> entityViews;
        StoryEntityView lastEntity;
        private final int maxEntityHeight;

        public void startTrashAnimation(boolean isToTrash, StoryEntityView entityView2) {
            ErrorLogger.log("AddStoryFragment", "startTrashAnimation  isInTrash" + isToTrash);

            // Only one trash animation runs at a time. A call made while one is running is
            // dropped, not queued, so a request to animate back is kept in needToAnimateTrashBack
            // and replayed from onAnimationEnd.
            if (trashAnimator != null) {
                return;
            }
            ErrorLogger.log("AddStoryFragment", "startTrashAnimation isTrashAnimationInProgress" + isTrashAnimationInProgress);
            if (isToTrash) {
                // Guards against shrinking twice. The flag stays set after the shrink ends and is
                // cleared only when the grow-back animation finishes or the entity is deleted.
                if (isTrashAnimationInProgress) {
                    return;
                }
                isEditing = false;
                isTrashAnimationInProgress = true;

                trashAnimator = new AnimatorSet();


                // Remember scale and pivot before they are overwritten, so the return animation
                // and its end handler can put the entity back exactly where it was.
                entityView2.savedScale = entityView2.getScaleX();
                entityView2.savedPivotX = entityView2.getPivotX();
                entityView2.savedPivotY = entityView2.getPivotY();
                // Target scale makes the entity's larger side two thirds of the trash icon's
                // width. With an 90px icon and a 300x200 entity that is (90 / 1.5) / 300 = 0.2.
                entityView2.trashScale = (trashIcon.getWidth() / 1.5f) / Math.max(entityView2.getWidth(), entityView2.getHeight());

                // Pivot on the trash icon's center so the entity shrinks into it
                float pivotX = trashIcon.getX() + trashIcon.getWidth() / 2.0f - entityView2.getX();
                float pivotY = trashIcon.getY() + trashIcon.getHeight() / 2.0f - entityView2.getY();

                entityView2.setPivotX(pivotX);
                entityView2.setPivotY(pivotY);
                trashAnimator.playTogether(
                        ObjectAnimator.ofFloat(trashIcon, "scaleX", 1.2f),
                        ObjectAnimator.ofFloat(trashIcon, "scaleY", 1.2f),
                        ObjectAnimator.ofFloat(entityView2, "scaleX", entityView2.trashScale),
                        ObjectAnimator.ofFloat(entityView2, "scaleY", entityView2.trashScale)
                );
            } else {
                isEditing = false;
                trashAnimator = new AnimatorSet();
                trashAnimator.playTogether(
                        ObjectAnimator.ofFloat(trashIcon, "scaleX", 1.0f),
                        ObjectAnimator.ofFloat(trashIcon, "scaleY", 1.0f),
                        ObjectAnimator.ofFloat(entityView2, "scaleX", entityView2.savedScale),
                        ObjectAnimator.ofFloat(entityView2, "scaleY", entityView2.savedScale)
                );
            }

            trashAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // Clear the field only when it still refers to this animator, so a cancel
                    // fired after a newer animator was assigned does not wipe the newer one.
                    if (trashAnimator != null && trashAnimator.equals(animation)) {
                        trashAnimator = null;
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Same identity check as above. An end event from a stale animator must not
                    // reset scales or start a follow-up animation.
                    if (trashAnimator != null && trashAnimator.equals(animation)) {
                        trashAnimator = null;
                        // Snap to the exact final values, since the animated values may not land
                        // exactly on them.
                        if (isToTrash) {
                            trashIcon.setScaleX(1.2f);
                            trashIcon.setScaleY(1.2f);
                            entityView2.setScaleX(entityView2.trashScale);
                            entityView2.setScaleY(entityView2.trashScale);

                            // A return to normal size that was requested during the shrink runs
                            // only now. trashAnimator was nulled above, so this nested call is not
                            // rejected by the single-animation guard.
                            if (needToAnimateTrashBack) {
                                needToAnimateTrashBack = false;
                                ErrorLogger.log("AddStoryFragment trash " , "needToAnimateTrashBack" );
                                startTrashAnimation(false, entityView2);
                            }
                            isEditing = true;
                        } else {
                            trashIcon.setScaleX(1.0f);
                            trashIcon.setScaleY(1.0f);
                            // Restore the pivot before the scale so the entity regains its size
                            // around its own saved pivot and not around the trash icon.
                            entityView2.setPivotX(entityView2.savedPivotX);
                            entityView2.setPivotY(entityView2.savedPivotY);
                            entityView2.setScaleX(entityView2.savedScale);
                            entityView2.setScaleY(entityView2.savedScale);
                            isTrashAnimationInProgress = false;
                        }
                    }
                }
            });
            if (isToTrash) {
                trashAnimator.setDuration(300);
                // Haptic feedback only when moving into the trash. getParentActivity() must be
                // non-null here, or this throws.
                Vibrator vibrator = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(50);
                }
            } else {
                trashAnimator.setDuration(200);
            }

            trashAnimator.start();
        }
        public void fadeTrashIcon(boolean toVisible) {
            // Cancelling first stops an earlier fade from finishing later and overriding this
            // one's final visibility. The cancel callback nulls the field before it is reassigned
            // below.
            if (trashFadeAnimator != null) {
                trashFadeAnimator.cancel();
            }

            trashFadeAnimator = new AnimatorSet();
            // Made visible before the fade-in can start. For a fade-out it is already visible, and
            // it is hidden only in onAnimationEnd.
            trashIcon.setVisibility(View.VISIBLE);
            float startAlpha = toVisible ? 0.0f : 1.0f;
            float endAlpha = toVisible ? 1.0f : 0.0f;

            if (toVisible) {

                trashFadeAnimator.playTogether(
                        ObjectAnimator.ofFloat(trashIcon, "alpha", startAlpha, endAlpha)
                );
            }
            else
            {
                trashFadeAnimator.playTogether(
                        ObjectAnimator.ofFloat(trashIcon, "alpha", startAlpha, endAlpha)
                );
            }

            trashFadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (trashFadeAnimator != null && trashFadeAnimator.equals(animation)) {
                        trashFadeAnimator = null;
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the current fade sets the final visibility. A cancelled fade leaves
                    // visibility as it was.
                    if (trashFadeAnimator != null && trashFadeAnimator.equals(animation)) {
                        if (toVisible) {
                            trashIcon.setVisibility(View.VISIBLE);
                        } else {
                            trashIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            if (toVisible) {
                trashFadeAnimator.setDuration(300);
            } else {
                trashFadeAnimator.setDuration(200);
            }

            trashFadeAnimator.start();
        }
        public void addStoryEntity(StoryEntityView entity, FrameLayout.LayoutParams layoutParams) {
            entityContainer.addView(entity, layoutParams);
            // Entities taller than maxEntityHeight are scaled down to fit. A 1500px-high entity
            // with maxEntityHeight 1000 gets scale 1000 / 1500 ≈ 0.67. The layout params keep the
            // full height.
            if (layoutParams.height > maxEntityHeight) {
                float scale = (float) maxEntityHeight / layoutParams.height;
                entity.setScale(scale);
            }
            // The entity is added to both entityContainer and entityViews. Removal must also
            // update both; the delete-area branch in handleTouchEvent does this.
            entityViews.add(entity);
        }

        public float getPointerDistance(MotionEvent event, int pointerIndex1, int pointerIndex2) {
            // Returns 0 with fewer than two pointers, so callers dividing by this distance must
            // check for zero first.
            if (event.getPointerCount() >= 2) {
                float dx = event.getX(pointerIndex1) - event.getX(pointerIndex2);
                float dy = event.getY(pointerIndex1) - event.getY(pointerIndex2);
                return (float) Math.sqrt(dx * dx + dy * dy);
            }
            return 0;
        }

        public void onColorSelected(int color) {
            // Called when a color is selected from the palette
            if (isPaintMode) {
                paintLayer.setBrushColor(color);
                fontPicker.setValue(color);
                colorPicker.setCustomColor(color);
            } else {

                    applyTextColor(color);
                    fontSizeSlider.setValue(color);
                    hintPanel.setCustomColor(color);

            }


            // Picking a color ends any eyedropper-style picking: the pin view is hidden and
            // color-picking mode is switched off on the renderer that matches the theme.
            if (bottomPanel != null && bottomPanel.pinViewRef != null) {
                bottomPanel.pinViewRef.setVisibility(View.GONE);
                isBundleDragging = false;
                if (forwardCanSubmit(AddStoryFragment.this)) {
                    if(ThemeUtils.isPinkTheme()) glRenderer.setColorPickingMode(false);
                    else glRenderer2.setColorPickingMode(false);
                }
            }


        }

        public void handleTouchEvent(MotionEvent event) {
            int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
            // This counts entities, not pointers. With no entities, every touch, including UP, is
            // ignored.
            int pointerCount = entityViews.size();
            if (pointerCount == 0)return;
            switch (actionMask) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:

                    float touchX = event.getX();
                    float touchY = event.getY();
                    // Hit-test from last to first, so the most recently added, topmost entity wins
                    // where entities overlap. Entities with touchDisabled are skipped.
                    if (entityView == null) {
                        for (int i = pointerCount - 1; i >= 0; i--) {
                            StoryEntityView entView = entityViews.get(i);
                            if (entView.touchDisabled) {
                                continue;
                            }
                            if (isPointInEntity(touchX, touchY, entView)) {
                                entityView = entView;
                                bringEntityToFront();
                                ErrorLogger.log("AddStoryFragment"," a touch "+i);
                                break;
                            }
                        }
                    }

                    // Falls back to a second search when the first pointer missed every entity.
                    // With two fingers, an entity that lies between the fingers can be picked for
                    // pinch or rotate.
                    if (entityView == null && event.getPointerCount() == 2) {
                        for (int i = pointerCount - 1; i >= 0; i--) {
                            StoryEntityView entView = entityViews.get(i);
                            if (entView.touchDisabled) {
                                continue;
                            }
                            if (isEntityIntersecting(event.getX(0), event.getY(0), event.getX(1), event.getY(1), entView)) {
                                entityView = entView;
                                bringEntityToFront();
                                ErrorLogger.log("AddStoryFragment"," 2 touch "+i);

                                break;
                            }
                        }
                    }
                    // The tap start point is recorded only for the first finger of a gesture. It
                    // is later compared with the UP position to tell a tap from a drag.
                    if(entityView!=null && event.getPointerCount() == 1 && event.getActionIndex()==0) {
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        setEntityHighlighted(true, entityView);



                    }
                    if(entityView!=null)setDimLayerVisible(false,true);



                break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // Handled only when the last remaining pointer, at index 0, lifts. Lifting one
                    // finger of a pinch leaves the selected entity in place.
                    if (event.getPointerCount() == 1 && event.getActionIndex() == 0) {

                        if(!isBundleDragging)setDimLayerVisible(true,true);
                        // A release close to the start point counts as a tap and opens the editor
                        // for that entity type. A drag never opens an editor.
                        if (isWithinDistance(touchStartX, event.getX(), touchStartY, event.getY())) {
                            if (entityView != null) {
                                StoryEntityView.TypeEnum entityType = entityView.type;
                                // Launch the correct editor
                                if (entityType == StoryEntityView.TypeEnum.text) {

                                    showEditorForEntity(entityView);

                                }
                                else if(entityType == StoryEntityView.TypeEnum.poll)
                                {
                                    showPollSticker();
                                }
                                else if(entityType == StoryEntityView.TypeEnum.emojiSlider)
                                {
                                    showEmojiSlider();
                                }
                                else if(entityType == StoryEntityView.TypeEnum.question)
                                {
                                    showQuestionSticker();
                                }
                                else if(entityType == StoryEntityView.TypeEnum.quiz)
                                {
                                    showQuizSticker();
                                }
                                else if(entityType == StoryEntityView.TypeEnum.hashtag || entityType == StoryEntityView.TypeEnum.mention || entityType == StoryEntityView.TypeEnum.clock|| entityType == StoryEntityView.TypeEnum.date || entityType == StoryEntityView.TypeEnum.post)
                                {
                                    // Entities that cannot change style right now record the
                                    // request in styleChangeRequested instead of cycling their
                                    // style immediately.
                                    if( entityView.canChangeStyle)
                                    {
                                        cycleEntityStyle(entityView);
                                    }
                                    else {
                                        entityView.styleChangeRequested = true;
                                    }
                                }

                            }
                        }

                        // Deleting clears the single-instance field for poll, emoji slider,
                        // question and quiz stickers. That lets a new one of that type be added
                        // later.
                        if (entityView != null && isOverDeleteArea(entityView, event.getX(), event.getY())) {
                            // remove the entity from the array and the entityContainer
                            if(entityView.type == StoryEntityView.TypeEnum.poll)
                            {
                                pollEntity=null;
                            }
                            else if(entityView.type == StoryEntityView.TypeEnum.emojiSlider)
                            {
                                emojiSliderEntity=null;
                            }
                            else if (entityView.type == StoryEntityView.TypeEnum.question)
                            {
                                questionEntity=null;
                            }
                            else if (entityView.type == StoryEntityView.TypeEnum.quiz)
                            {
                                quizEntity=null;
                            }
                            entityViews.remove(entityView);
                            entityContainer.removeView(entityView);
                            isEditing = false;
                            isTrashAnimationInProgress = false;
                            needToAnimateTrashBack = false;
                            // Trash animation state is reset by hand here because the entity it
                            // was animating is gone. The next drag toward the trash starts from a
                            // clean state.
                            if (trashAnimator != null) {
                                trashAnimator.cancel();
                                trashAnimator = null;
                            }
                            trashIcon.setScaleX(1.0f);
                            trashIcon.setScaleY(1.0f);
                        }
                        if (isDeleteAreaActive) {
                            isDeleteAreaActive = false;
                            fadeTrashIcon(false);
                        }
                        if (entityView != null && entityView.highlighted) {
                            setEntityHighlighted(false, entityView);
                        }



                        // Selection always ends when the last finger lifts, whether the entity was
                        // tapped, dragged or deleted.
                        entityView = null;

                    }
                    break;
                default:
                    return;
            }


        }

        public void buildViews() {

            // Rebuilds every child from scratch. lastEntity must already exist, and parentActivity
            // must be an Activity for the screen-size casts below.
            removeAllViews();

            lastEntity.setBackgroundColor(Color.TRANSPARENT);
            addView(lastEntity, LayoutHelper.createFrame(-2, -2, Gravity.CENTER_HORIZONTAL));

            paintImageView = new ImageView(ApplicationLoader.applicationContext);
            paintImageView.setBackgroundColor(Color.TRANSPARENT);
            // The paint layer and the entity container both cover the full screen. The container
            // is added after the paint layer, so entities draw above the drawing.
            addView(paintLayer = new FrameLayoutPaint(ApplicationLoader.applicationContext, (int) ScreenUtils.getScreenWidth((Activity) parentActivity), (int) ScreenUtils.getScreenHeight((Activity) parentActivity)), new ViewGroup.LayoutParams((int) ScreenUtils.getScreenWidth((Activity) parentActivity),
                    (int) ScreenUtils.getScreenHeight((Activity) parentActivity)));

            addView(entityContainer = new FrameLayout(ApplicationLoader.applicationContext), new ViewGroup.LayoutParams((int) ScreenUtils.getScreenWidth((Activity) parentActivity),
                    (int) ScreenUtils.getScreenHeight((Activity) parentActivity)));

            createToolsRow();

            counterView = new TextView(parentActivity);
            counterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
            counterView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            counterView.setTextColor(Color.WHITE);
            counterView.setText("");
            counterView.setVisibility(View.INVISIBLE);
            counterView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));  // 8dp padding
            counterView.setShadowLayer(AndroidUtilities.dp(3), AndroidUtilities.dp(1), AndroidUtilities.dp(1), 0xAA000000);
            // Starts empty and invisible. It is shown only when there is text to display.
            addView(counterView, LayoutHelper.createFrame(-2, -2, Gravity.CENTER));

            // Restores a widget passed in with the story. Post stickers are limited to two thirds
            // of maxEntityHeight.
            if (widgetObject != null) {
                if (widgetObject.type == WidgetStoryObject.WidgetTypeEnum.Poll)
                    addPollSticker(lastDistance, widgetObject.poll, widgetObject.position);
                else if (widgetObject.type == WidgetStoryObject.WidgetTypeEnum.PostTest)
                    addPostSticker(widgetObject.melvavioPostObject, maxEntityHeight*2/3);
                else if (widgetObject.type == WidgetStoryObject.WidgetTypeEnum.QuestionTest)
                    addQuestionShareEntity(lastDistance, widgetObject.shareQuestionObject, widgetObject.position);

            }
        }
    }

}
