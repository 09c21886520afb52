package ir.velsavan.iptv.fragment;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import io.reactivex.observers.c_2;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ActionBarLayoutHost;
import ir.jallavan.rghapp.GLMediaRenderer;
import ir.jallavan.rghapp.RGHFilter;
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
import ir.velsavan.iptv.helper.StoryStickerPickerLayout;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.helper.TouchGeometry;
import ir.velsavan.iptv.model.MelvavioClockObject;
import ir.velsavan.iptv.model.MelvavioDateObject;
import ir.velsavan.iptv.model.StoryEntityItem;
import ir.velsavan.iptv.model.StoryQuizObject;
import ir.velsavan.iptv.model.StoryTextAttributeObject;
import ir.velsavan.iptv.model.WidgetStoryObject;
import ir.velsavan.iptv.story.quiz.QuizSticker;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import app.melvavio.cells.StoryEntityAdapter;
import app.melvavio.widgets.ColorPaletteView;
import app.melvavio.widgets.EmojiPicker;
import app.melvavio.widgets.EmojiThemeTab;
import app.melvavio.widgets.PagePicker;
import app.melvavio.widgets.PinPreview;
import app.melvavio.widgets.ScaleCallback;

import logging.ErrorLogger;

public class AddStoryFragment extends PresenterFragment implements NotificationCenter.NotificationCenterDelegate, StoryEditCallback {

    private PostSliderView glRenderer;
    private GLMediaRenderer glRenderer2;
    private FrameLayout rootLayout;
    private WidgetStoryObject widgetObject;
    private PagePicker entityPresenter;
    private AddStoryMediaType mediaType;
    private boolean filterApplyPending;
    private float defaultScaleWidth;
    private float defaultScaleHeight;
    private c_2<Long> pendingSelectionDelay;
    int isPinkTheme;


    public RGHFilter filter;
    private ActionBarLayoutHost filterBuilder;

    int pageIndex;
    int screenWidth ;
    int selectedIndex = -1;

    public static class StoryPagerAdapter extends PagerAdapter {
        ArrayList<StoryPageFragment> pages;
        private final Activity activity;

        public StoryPagerAdapter(Activity activity, ArrayList<StoryPageFragment> pages) {
            this.activity = activity;
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // A null page list counts as an empty pager.
            if (pages == null)
                return 0;
            else
                return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page view carries its fragment in its tag, set in instantiateItem, so the
            // fragment can be paused and destroyed before its view is removed.
            View pageView = (View) object;
            PresenterFragment page = (PresenterFragment) pageView.getTag();
            page.onPause();
            page.onFragmentDestroy();
            container.removeView(pageView);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            StoryPageFragment page = pages.get(position);

            // The page fragment is created and its view built on every instantiation, since
            // destroyItem destroyed the previous one.
            page.onFragmentCreate();
            page.createView(activity);
            View view = page.getFragmentView();
            view.setBackgroundColor(Color.TRANSPARENT);

            view.setTag(page);
            container.addView(view, LayoutHelper.createFrame(-1, -1));

            return view;
        }
    }

    public class StoryTextEditor extends FrameLayout {

        int bottomMargin = 40;

        SizeNotifierFrameLayout pollLayer;
        SizeNotifierFrameLayout quizLayer;
        private EmojiPicker emojiPanel;
        public StoryStickerPickerLayout stickerPicker;
        private ColorPaletteView hintPanel;
        private ColorPaletteView colorPicker;
        SizeNotifierFrameLayout contentLayout;
        public StoryTextAttributeObject textAttributes;
        private boolean editing;
        private TextView fontLabel;
        private boolean drawingMode;
        private ScaleCallback fontPicker;
        private EditText hashtagEditText;
        private boolean alignmentChanged;
        private ScaleCallback fontSizeSlider;
        private ImageView activatedButton;
        private ImageView backgroundButton;
        private ImageView underlineButton;
        private ImageView italicButton;
        ImageView alignButton;
        private boolean hasSpecialFont;
        private TextView counterView;
        private ImageView colorButton;
        public FrameLayout backgroundLayer;
        public FrameLayout dimLayer;
        public FrameLayout entityContainer;
        public FrameLayout rootLayer;
        private EditText textInput;
        private boolean keyboardWasHidden;
        PinPreview bottomPanel;
        private StoryEntityView editingEntity;
        private int activeType;
        int maxTextSize = 40;
        float touchStartY;
        float touchStartX;
        private AnimatorSet trashAnimator;
        private ImageView resizeIcon;
        private AnimatorSet scaleAnimator;
        private float defaultScaleWidth;
        private int themeIndex;
        private AnimatorSet trashFadeAnimator;
        FrameLayoutPaint paintLayer;
        private boolean isEditing;
        private boolean hasTransformed;
        private StoryEntityView editingEntityView;
        private boolean needToAnimateTrashBack;
        private boolean isTrashAnimationInProgress;
        private ImageView trashIcon;
        private boolean hashtagMode;
        private final int paletteDefaultColor;
        private boolean isDeleteAreaActive;
        int availableHeight;
        private ImageView rotateIcon;
        private boolean isBundleDragging;
        private float entityScale = 0f;
        public Map<Integer, TouchGeometry.BrushPoint> activePointers;
        private AnimatorSet dimAnimator;
        boolean isPaintMode;
        private Animation themeAnimation;
        private Animation reverseThemeAnimation;
        private final int maxEntityHeight;
        public Bitmap backgroundBitmap;
        private boolean backgroundChanged;
        private TextWatcher hashtagWatcher;
        private UI_melvavioSuggestionRow hashtagRowPrimary;
        private UI_melvavioSuggestionRow hashtagRow;
        private AnimatorSet animator;
        public ArrayList<StoryPageFragment> delegates;
        private UI_melvavioSuggestionRow suggestionRow;
        private UI_melvavioSuggestionRow mentionRow;
        private c_2 disposable;
        private StoryEntityView pollEntity;
        private StoryEntityView questionEntity;
        private StoryEntityView quizEntity;
        Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_\\u0621-\\u06cc\\u06f0-\\u06f9]{1,39})");
        ImageView backgroundView;
        public LinearLayout thumbnailRow;
        int entityIndex;
        public ArrayList<MelvavioEntityController.MelvavioUploadResult> segments;
        private c_2 disposable2;

        SizeNotifierFrameLayout editorContainer;
        SizeNotifierFrameLayout keyboardLayout;

        StoryEntityView lastEntity;

        ArrayList<StoryEntityView> entityViews;
        public MelvavioEntityController entityController;
        StoryEntityView entityView;

        int defaultTextSize = 25;
        int horizontalPadding = 8;
        int borderWidth = AndroidUtilities.dp(2.0F);
        SizeNotifierFrameLayout emojiSliderLayer;

        // Called when an item is picked in the sticker picker
        StoryEntityAdapter.Delegate entitySelectDelegate = new StoryEntityAdapter.Delegate() {
            @Override
            public void onEntitySelected(StoryEntityItem item) {

                // The selection is ignored without an item or an application context, because the
                // sticker views below are built from that context.
                if (item == null || ApplicationLoader.applicationContext == null)
                    return;

                stickerPicker.hide();

                if (delegates != null) {
                    // Every page is paused before a layer or sticker is shown, so page playback
                    // stops while the user edits.
                    for (StoryPageFragment page : delegates) {
                        page.onPause();
                    }
                }

                StoryEntityItem.StoryEntityTypeEnum type = item.storyEntityType;

                if (type == StoryEntityItem.StoryEntityTypeEnum.hashtagPreview) {
                    StoryEntityView hashtagView = null;
                    // Only the first hashtag entity is reused for editing; a null result means the
                    // tag layer creates a new hashtag.
                    for (StoryEntityView view : entityViews) {
                        if (view.type == StoryEntityView.TypeEnum.hashtag) {
                            hashtagView = view;
                            break;
                        }
                    }
                    hashtagMode = true;
                    showTagLayer(StoryTextEditor.this, hashtagView);
                } else if (type == StoryEntityItem.StoryEntityTypeEnum.pollPreview) {
                    showPollLayer(StoryTextEditor.this);
                } else if (type == StoryEntityItem.StoryEntityTypeEnum.emojiSliderPreview) {
                    showEmojiSliderLayer(StoryTextEditor.this);
                } else if (type == StoryEntityItem.StoryEntityTypeEnum.questionPreview) {
                    showQuestionLayer(StoryTextEditor.this);
                } else if (type == StoryEntityItem.StoryEntityTypeEnum.quizPreview) {
                    showQuizLayer(StoryTextEditor.this);
                } else if (type == StoryEntityItem.StoryEntityTypeEnum.mentionPreview) {
                    hashtagMode = false;
                    showTagLayer(StoryTextEditor.this, null);
                } else if (type == StoryEntityItem.StoryEntityTypeEnum.sticker
                        || type == StoryEntityItem.StoryEntityTypeEnum.emoji
                        || type == StoryEntityItem.StoryEntityTypeEnum.clockPreview
                        || type == StoryEntityItem.StoryEntityTypeEnum.datePreview) {

                    StoryEntityView view = new StoryEntityView(ApplicationLoader.applicationContext);

                    // Clock and date previews are not added as they are; a new item of the
                    // matching non-preview type is built from the preview's mode or theme and
                    // date, so the added entity never keeps a preview type.
                    if (type == StoryEntityItem.StoryEntityTypeEnum.clockPreview) {
                        StoryEntityItem clockItem = new StoryEntityItem();
                        clockItem.storyEntityType = StoryEntityItem.StoryEntityTypeEnum.clock;
                        clockItem.clockObject = new MelvavioClockObject(item.clockObject.mode, item.clockObject.date, 200);
                        view.setOrEditEntityItem(clockItem);
                        addStoryEntity(view, LayoutHelper.createFrame(clockItem.getSizeDp(), clockItem.getSizeDp(), Gravity.CENTER));
                    } else if (type == StoryEntityItem.StoryEntityTypeEnum.datePreview) {
                        StoryEntityItem dateItem = new StoryEntityItem();
                        dateItem.storyEntityType = StoryEntityItem.StoryEntityTypeEnum.date;
                        dateItem.dateObject = new MelvavioDateObject(item.dateObject.theme, item.dateObject.date, 200);
                        view.setOrEditEntityItem(dateItem);
                        addStoryEntity(view, LayoutHelper.createFrame(dateItem.getSizeDp(), dateItem.getSizeDp(), Gravity.CENTER));
                    } else {
                        view.setOrEditEntityItem(item);
                        // Plain stickers and emoji reuse the picked item, sized square from
                        // getSizeDp and centred.
                        addStoryEntity(view, LayoutHelper.createFrame(item.getSizeDp(), item.getSizeDp(), Gravity.CENTER));
                    }
                }

                ErrorLogger.log("addStoryFragment select", "" + item.storyEntityType);
            }
        };

        /**
         * screenHeight becomes maxEntityHeight and defaultColor the palette default; both are
         * final and set only here.
         */
        public StoryTextEditor(Context context, int defaultColor, int screenHeight) {
            super(context);

            setWillNotDraw(false);

            entityViews=new ArrayList<>();

            // lastEntity stands for the story container itself, marked with the storyContainer
            // type, and is not added to entityViews.
            lastEntity = new StoryEntityView(context);
            lastEntity.type = StoryEntityView.TypeEnum.storyContainer;

            activePointers = new HashMap<>();
            paletteDefaultColor = defaultColor;

            maxEntityHeight = screenHeight;

            // The listener always returns true, so this layer takes the whole gesture stream; in
            // paint mode the stroke calls return early and skip the entity trash and highlight
            // logic.
            setOnTouchListener((v, event) -> {

                // Masking with ACTION_MASK strips the pointer index bits, so ACTION_POINTER_DOWN
                // and ACTION_POINTER_UP from a second finger compare equal to their constants;
                // without the mask a multi-touch event would match none of the cases below.
                int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;


                if (!isPaintMode) {
                    handleTouchEvent(event);

                    // The pager only gets single-finger touches while no entity is grabbed, so
                    // swiping between pages does not fight entity dragging; up, pointer-up and
                    // cancel are always passed on so the pager never keeps a half-finished
                    // gesture.
                    if (!isBundleDragging && (entityView == null
                            && event.getPointerCount() == 1
                            || actionMasked == MotionEvent.ACTION_POINTER_UP
                            || actionMasked == MotionEvent.ACTION_UP
                            || actionMasked == MotionEvent.ACTION_CANCEL)
                    ) {
                        // Exceptions from the pager's touch handling are swallowed so a bad event
                        // sequence cannot break the editor's own touch handling that follows.
                        try {
                            entityPresenter.pager.onTouchEvent(event);
                        } catch (Exception ignored) {
                        }
                    }

                }

                switch (actionMasked) {

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // In paint mode the background layer is hidden while a finger is down and
                        // shown again on up or cancel, so the two branches must stay paired.
                        if (isPaintMode)
                            setBackgroundLayerVisible(false);
                        if (isPaintMode && !isBundleDragging)

                            FrameLayoutPaint.forwardStartStroke(paintLayer, event.getX(), event.getY());
                        else
                            finishTouch(this, event, true);

                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // A drag in paint mode only extends the stroke; entity move, scale and
                        // rotate are skipped so drawing never shifts stickers.
                        if (isPaintMode && !isBundleDragging) {

                            FrameLayoutPaint.forwardContinueStroke(paintLayer, event.getX(), event.getY());
                            return true;
                        }

                        // During a bundle drag only rotation is applied; scale and position
                        // updates are skipped.
                        if (!isBundleDragging) {
                            updateEntityScale(this, event);
                            updateEntityPosition(this, event);
                        }
                        updateEntityRotation(this, event);

                        boolean singleEntityDrag = false;
                        // The delete area counts as active only for a one-finger drag of a grabbed
                        // entity; adding a second finger clears it and fades the trash icon out
                        // again.
                        if (event.getPointerCount() == 1 && entityView != null) {
                            singleEntityDrag = true;

                            if (entityView.inTrashArea && !isDeleteAreaActive) {

                                isDeleteAreaActive = true;
                                // The scale is reset to 1 before the fade so the icon does not
                                // keep a size left over from an earlier trash animation.
                                trashIcon.setScaleX(1f);
                                trashIcon.setScaleY(1f);

                                fadeTrashIcon(true);
                            }
                        }

                        if (!singleEntityDrag && isDeleteAreaActive) {

                            isDeleteAreaActive = false;

                            trashIcon.setScaleX(1f);
                            trashIcon.setScaleY(1f);

                            fadeTrashIcon(false);
                        }


                        // The trash hit test needs exactly one pointer, a grabbed entity and a
                        // created trash icon; with any missing the trash state is left as it is.
                        if (event.getPointerCount() == 1 && entityView != null && trashIcon != null) {

                            boolean inTrash = isOverTrash(this, entityView, event.getX(), event.getY());

                            if (inTrash) {
                                // While over the trash, the pending return animation is cancelled,
                                // and the enter animation starts only if none is already running,
                                // so repeated move events do not restart it.
                                needToAnimateTrashBack = false;

                                if (!isTrashAnimationInProgress) {

                                    ErrorLogger.log("AddStoryFragment", "in trash area");

                                    startTrashAnimation(true, entityView);
                                }

                            } else if (isEditing) {

                                ErrorLogger.log("AddStoryFragment", "is smalling occurred");

                                startTrashAnimation(false, entityView);

                            } else {
                                ErrorLogger.log("AddStoryFragment", "needToAnimateTrashBack");

                                // When not over the trash and not editing, the return animation is
                                // only flagged here and left for later code to run.
                                needToAnimateTrashBack = true;
                            }

                        }

                        // Moving an entity always clears its highlight, so a highlight only lasts
                        // until the first drag.
                        if (entityView != null && entityView.highlighted)
                            setEntityHighlighted(false, entityView);

                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL: {

                        if (isPaintMode)
                            setBackgroundLayerVisible(true);

                        if (isPaintMode && !isBundleDragging) {
                            FrameLayoutPaint.forwardEndStroke(paintLayer, event.getX(), event.getY());
                            return true;
                        }

                        finishTouch(this, event, false);
                        break;
                    }
                }

                return true;
            });
        }




        //----- Quiz Layer ----
        private void showQuizSticker() {
    
            // The keyboard and dim layer are hidden first, and backgroundChanged stays true until
            // the quiz is confirmed, when the check click sets it back to false.
            setKeyboardVisible(false);
            setDimLayerVisible(false, false);
            backgroundChanged = true;
    
            if (quizLayer == null) {
    
                // Without an application context the layer cannot be built, so the method returns
                // before touching quizLayer or quizEntity.
                if (ApplicationLoader.applicationContext == null)
                    return;
    
                quizLayer = new SizeNotifierFrameLayout(ApplicationLoader.applicationContext);
                quizLayer.setBackgroundColor(0x8a000000);
    
                // The empty click listener makes the layer consume taps so views under the
                // translucent overlay cannot be pressed.
                quizLayer.setOnClickListener(v -> {
                });
    
                // main layer to non pressed other clickable layouts
    
                addView(quizLayer, LayoutHelper.createFrame(-1, -1));
    
                // Half the status bar height is added as top padding to push the overlay content
                // down.
                quizLayer.setPadding(0, AndroidUtilities.statusBarHeight / 2, 0, 0);
        
        
                quizLayer.setDelegate(new SizeNotifierFrameLayout.KeyboardDelegate() {
                    @Override
                    public void onKeyboardHeightChanged(int height, boolean hid) {
                
                        // The sticker is kept vertically centred in the visible area, so its top
                        // margin is half the viewport minus half its height; with a 1200 px
                        // viewport and a 400 px sticker the margin is 400.
                        if (quizEntity != null) {
                    
                            FrameLayout stickerLayout = quizEntity.stickerView;
                            int height1 = stickerLayout.getHeight();
                    
                    
                            int paddingTop;
                            if (height > 0) {
                        
                                // keyboard height higher than zero
                        
                                int viewPort = AndroidUtilities.getViewportHeight((Activity) activity, height, ScreenUtils.getScreenHeight());
                                paddingTop = viewPort / 2 - height1 / 2;
                        
                            } else {
                        
                                // keyboard hidden
                        
                                int viewPort = AndroidUtilities.getViewportHeight((Activity) activity, 0, ScreenUtils.getScreenHeight());
                                paddingTop = viewPort / 2 - height1 / 2;
                        
                            }
                    
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerLayout.getLayoutParams();
                    
                            // Layout is requested only when the margin really changes, since
                            // keyboard callbacks can repeat the same height.
                            if (paddingTop != layoutParams.topMargin) {
                                layoutParams.topMargin = paddingTop;
                                stickerLayout.requestLayout();
                            }
                    
                    
                        }
                        
                        
                    }
                });
        
                // resizeIcon is the confirm button; it stays inert and dimmed until the sticker
                // reports onLockEnabled.
                resizeIcon = new ImageView(ApplicationLoader.applicationContext);

                resizeIcon.setImageDrawable(ApplicationLoader.applicationContext.getResources().getDrawable(app.melvavio.main.R.drawable.story_overlay_check));

                quizLayer.addView(resizeIcon, LayoutHelper.createFrame(48, 48, Gravity.TOP | Gravity.RIGHT, 0, 0, 0, 0));
            }

            if (quizEntity == null) {
                quizEntity = new StoryEntityView(activity);
                StoryEntityItem entityItem = new StoryEntityItem();
                entityItem.storyEntityType = StoryEntityItem.StoryEntityTypeEnum.quiz;
                entityItem.quizObject = new StoryQuizObject();
                quizEntity.setOrEditEntityItem(entityItem);
            } else {
                // Reopening an existing quiz takes it off the canvas and out of entityViews so
                // confirming does not add it twice; removal errors are ignored.
                try {
                    entityViews.remove(quizEntity);
                    entityContainer.removeView(quizEntity);
                } catch (Exception e) {
                }
            }

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    backgroundChanged = false;


                    // On confirm the sticker is locked and moved from the overlay back into the
                    // entity, then added to the canvas centred with wrap-content size.
                    quizEntity.stickerView.setLocked(true);
                    quizLayer.removeView(quizEntity.stickerView);

                    quizLayer.setVisibility(View.GONE);

                    setDimLayerVisible(true, false);

                    AndroidUtilities.hideKeyboard(quizEntity.stickerView.getDefaultFocusEditText());

                    FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    quizEntity.setStickerView(quizEntity.stickerView);
                    layout.gravity = Gravity.CENTER;

                    addStoryEntity(quizEntity, layout);

                }
            };

            // The sticker view is detached from its current parent before going into the overlay,
            // because a view can have only one parent.
            QuizSticker quizStickerView = quizEntity.getQuizStickerViewAndRemoveFromParent();
            quizStickerView.setLocked(false);
            setChangeThemeAnimation(quizStickerView);

            quizStickerView.setDelegate(new QuizSticker.Delegate() {


                @Override
                public Point toPoint(int x, int y) {
                    Point point = new Point();
                    point.x = x;
                    point.y = y;
                    return point;
                }

                @Override
                public void onLockError(QuizSticker.LockError error) {

                    // A lock error dims the confirm button and drops its listener so an unfinished
                    // quiz cannot be confirmed.
                    if (resizeIcon != null) {
                        resizeIcon.setAlpha(0.5f);
                        resizeIcon.setOnClickListener(null);
                    }

                    if (error != null)
                        ToastHelper.show(ApplicationLoader.applicationContext, "" + error);

                }

                @Override
                public void onLockEnabled() {

                    System.out.println("*** enable lock");

                    if (resizeIcon != null) {
                        resizeIcon.setAlpha(1f);
                        resizeIcon.setOnClickListener(onClickListener);
                    }

                }

                @Override
                public void onIndexChanged(int index) {

                }

            });

            List<QuizSticker.QuizTheme> themes = Arrays.asList(QuizSticker.QuizTheme.values());

            // A new theme switch tab is added on every call, while quizLayer is built once, so
            // reopening the quiz stacks tabs.
            FrameLayout switchThemeLayout = new EmojiThemeTab(ApplicationLoader.applicationContext);

            quizLayer.addView(switchThemeLayout, LayoutHelper.createFrame(32, 32, Gravity.CENTER_HORIZONTAL  | Gravity.TOP, 0, 8, 0, 0));


            // activeType holds the index of the current theme, or -1 if it is not in the enum
            // list.
            activeType = themes.indexOf(quizEntity.stickerView.getTheme()
            );
            switchThemeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // themeIndex wraps around the theme list; with 4 themes it steps 0, 1, 2, 3,
                    // 0. It starts from its own value, not from activeType.
                    themeIndex += 1;
                    themeIndex = themeIndex % themes.size();

                    quizEntity.stickerView.startAnimation(themeAnimation);
                    quizEntity.stickerView.setTheme(themes.get(themeIndex).getThemeModel());

                }
            });


            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // The sticker goes in at index 0 so the theme tab and confirm icon stay drawn above
            // it.
            quizLayer.addView(quizStickerView, 0, lp);

            quizLayer.setVisibility(View.VISIBLE);

            // Focus and keyboard are requested last, after the sticker is attached and visible, so
            // the focus request lands on a view in the layout.
            quizEntity.stickerView.getDefaultFocusEditText().requestFocus();
            AndroidUtilities.showKeyboard(quizEntity.stickerView.getDefaultFocusEditText());


        }


    }

}
