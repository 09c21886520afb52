package ir.velsavan.iptv.fragment;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.GLMediaRenderer;
import ir.jallavan.rghapp.RGHFilter;
import ir.jallavan.rghapp.StoryEditCallback;
import ir.jallavan.rghapp.VideoRenderSupport;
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
import ir.velsavan.iptv.helper.StoryUploadManager;
import ir.velsavan.iptv.helper.TouchGeometry;
import ir.velsavan.iptv.model.WidgetStoryObject;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import logging.ErrorLogger;

import me.relex.circleindicator.CircleIndicator;

import schedulers.MainScheduler;

import storyeditor.BrushSizeSlider;
import storyeditor.ColorPaletteBar;
import storyeditor.ColorPickerOverlay;
import storyeditor.EditorPanel;

public class AddStoryFragment extends PresenterFragment implements NotificationCenter.Observer, StoryEditCallback {
    private static Pattern textPattern;
    private DisposableObserver disposable;
    int mode;
    private PostSliderView glRenderer;
    private boolean multiSegmentMode;
    private StoryTextEditor textEditor;
    private FrameLayout rootLayout;
    private EditorPanel editorPanel;
    float maxHeight;
    float currentZoom;
    private GLSurfaceView glSurfaceView;
    private GLMediaRenderer glRenderer2;
    public RGHFilter filter;
    String mediaPath;
    private WidgetStoryObject widgetObject;

    public class StoryTextEditor extends FrameLayout {
        int firstPointerId;
        private StoryEntityView editingEntity;
        private boolean deleteAreaActive;
        private UI_melvavioSuggestionRow suggestionRow;
        public Bitmap overlayBitmap;
        public FrameLayout contentLayout;
        private boolean controlsLocked;
        public FrameLayout paintControls;
        public FrameLayout editControls;
        public MelvavioEntityController entityController;
        private DisposableObserver disposable2;
        public LinearLayout thumbnailRow;
        public ArrayList<MelvavioEntityController.MelvavioUploadResult> segments;
        private ImageView trashIcon;
        public FrameLayout bottomContainer;
        StoryEntityView entityView;
        FrameLayoutPaint paintLayer;
        private BrushSizeSlider brushSizeSlider;
        float touchStartY;
        SizeNotifierFrameLayout bottomLayer;
        private boolean colorPickingActive;
        SizeNotifierFrameLayout topLayer;
        private boolean drawingMode;
        SizeNotifierFrameLayout pollLayer;
        ColorPickerOverlay colorPickerOverlay;
        SizeNotifierFrameLayout emojiLayer;
        private AnimatorSet animator;
        SizeNotifierFrameLayout overlayLayer;
        private AnimatorSet scaleAnimator;
        private AnimatorSet trashFadeAnimator;
        private ImageView penButton;
        private StoryEntityView lastEntity;
        private ImageView eraserButton;
        private StoryEntityView pollEntity;
        private ImageView magicButton;
        private ImageView smokeButton;
        private ImageView chiselButton;
        public StoryStickerPickerLayout stickerPicker;
        private ColorPaletteBar colorPalette;
        public ArrayList<StickerPage> stickerPages;
        Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_\\u0621-\\u06cc\\u06f0-\\u06f9]{1,39})");
        int borderWidth = AndroidUtilities.dp(2.0F);
        private float entityScale = 0.0F;
        int maxTextSize = 40;
        ArrayList<StoryEntityView> entityViews;
        StoryEntityView currentEntity;
        public Map<Integer, TouchGeometry.BrushPoint> activePointers;

        /**
         * Builds the top-level edit toolbar (text, drawing, sticker, close), the trash icon and
         * the bottom send bar. Nothing is built when there is no current activity.
         */
        private void createEditControls() {
            if (ApplicationLoader.mainActivity == null) {
                return;
            }
            Activity activity = ApplicationLoader.mainActivity;
            addView(editControls = new FrameLayout(activity), LayoutHelper.createFrame(-1, -1, 17));
            // Half the status bar height is added as top padding so the buttons clear the status
            // bar.
            editControls.setPadding(0, AndroidUtilities.statusBarHeight / 2, 0, 0);
            ImageView view = new ImageView(activity);
            view.setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_text_filled));
            editControls.addView(view, LayoutHelper.createFrameWithMargins(48, 48, 53, 0.0F, 0.0F, 0.0F, 0.0F));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening text or drawing first hides the sticker picker and tells every page
                    // it was hidden, so only one tool is shown at a time.
                    StoryStickerPickerLayout picker = StoryTextEditor.this.stickerPicker;
                    if (picker != null) {
                        picker.hide();
                        for (StickerPage page : StoryTextEditor.this.stickerPages) {
                            page.onPickerHidden();
                        }
                    }
                    StoryTextEditor.openTextEntity(StoryTextEditor.this, null);
                }
            });
            ImageView view1 = new ImageView(activity);
            view1.setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_drawing_tools_filled));
            view1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            editControls.addView(view1, LayoutHelper.createFrameWithMargins(48, 48, 53, 0.0F, 0.0F, 50.0F, 0.0F));
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoryStickerPickerLayout picker = StoryTextEditor.this.stickerPicker;
                    if (picker != null) {
                        picker.hide();
                        for (StickerPage page : StoryTextEditor.this.stickerPages) {
                            page.onPickerHidden();
                        }
                    }
                    StoryTextEditor.setDrawingMode(StoryTextEditor.this, true);
                    StoryTextEditor.this.setControlsVisible(false, false);
                    StoryTextEditor editor = StoryTextEditor.this;
                    // Paint controls are built lazily on first use and then reused; the pen brush
                    // is selected each time drawing starts.
                    if (editor.paintControls == null) {
                        StoryTextEditor.initPaintControls(editor);
                    }
                    StoryTextEditor.this.paintControls.setVisibility(0);
                    StoryTextEditor.selectPenBrush(StoryTextEditor.this);
                }
            });
            ImageView view2 = new ImageView(activity);
            view2.setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_sticker_outline));
            editControls.addView(view2, LayoutHelper.createFrameWithMargins(48, 48, 53, 0.0F, 0.0F, 100.0F, 0.0F));
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoryTextEditor editor = StoryTextEditor.this;
                    // The sticker picker is built lazily on first use; the 200 ms delay gives the
                    // new view a chance to be laid out before it is shown.
                    if (editor.stickerPicker == null) {
                        StoryTextEditor.initStickerPicker(editor);
                    }
                    // Short delay before the picker is shown
                    Observable.timer(200L, TimeUnit.MILLISECONDS).observeOn(MainScheduler.mainThread())
                            .subscribe(new DisposableObserver<Long>() {
                        @Override
                        public void onNext(Long tick) {
                            StoryTextEditor.this.setControlsVisible(false, false);
                            StoryTextEditor.this.stickerPicker.show();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {}
                    });
                }
            });
            ImageView view3 = new ImageView(activity);
            view3.setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.melvavio_canvas_close));
            editControls.addView(view3, LayoutHelper.createFrameWithMargins(48, 48, 51, 0.0F, 0.0F, 0.0F, 0.0F));
            view3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A failure of the back press is ignored, so the close button never crashes
                    // the editor.
                    try {
                        ApplicationLoader.mainActivity.onBackPressed();
                    } catch (Exception e) {}
                }
            });
            (trashIcon = new ImageView(ApplicationLoader.mainActivity))
                    .setImageDrawable(ApplicationLoader.mainActivity.getResources()
                    .getDrawable(app.melvavio.main.R.drawable.melvavio_overlay_trash_can));
            trashIcon.setScaleX(1.0F);
            trashIcon.setScaleY(1.0F);
            // The trash icon starts invisible but still takes part in layout; it is only shown
            // while an entity is being dragged.
            trashIcon.setVisibility(4);
            addView(trashIcon, LayoutHelper.createFrame(52, 52, 81));
            int margin = AndroidUtilities.dp(16.0F);
            // Height of the navigation bar, if any
            int navBarHeight = (int) (ScreenUtils.getRealScreenHeight((Activity) AddStoryFragment.this.context)
                    - ScreenUtils.getScreenHeight((Activity) AddStoryFragment.this.context));
            // The trash icon sits 16dp above the bottom edge, plus the navigation bar height when
            // one is present, so it is not hidden behind the bar.
            int bottomMargin = navBarHeight > 0 ? margin + navBarHeight : margin;
            ((FrameLayout.LayoutParams) trashIcon.getLayoutParams()).setMargins(0, 0, 0, bottomMargin);
            bottomContainer = new FrameLayout(activity);
            // The send button belongs to the entity controller, so the controller must be built
            // before the listener below is attached.
            FrameLayout sendButton = (entityController = new MelvavioEntityController(AddStoryFragment.this.context)).sendButton;
            int bottomInset = (int) (ScreenUtils.getRealScreenHeight((Activity) AddStoryFragment.this.context)
                    - ScreenUtils.getScreenHeight((Activity) AddStoryFragment.this.context));
            // Only the part of the inset above 68dp moves the bottom container, converted back to
            // dp for the layout helper; for example, a 100dp inset gives a 32dp bottom margin, and
            // any inset up to 68dp gives 0.
            int bottomOffset = bottomInset > AndroidUtilities.dp(68.0F) ? AndroidUtilities.pxToDp(bottomInset - AndroidUtilities.dp(68.0F))
                    : 0;
            editControls.addView(bottomContainer, LayoutHelper.createFrameWithMargins(-1, -2, 80, 0.0F, 0.0F, 0.0F, bottomOffset));
            // The entity controller is added at index 0 so it is drawn under any later children of
            // the bottom container.
            bottomContainer.addView(entityController, 0, LayoutHelper.createFrame(-1, -2, 80));
            // The thumbnail row is the controller's own layout, so it lives and goes away with the
            // controller.
            thumbnailRow = entityController.thumbnailLayout;
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (VideoRenderSupport.isAvailable()) {
                            // Several segments are rendered and queued one by one; with one
                            // segment or without multi-segment mode the single-story path is taken
                            // instead.
                            if (AddStoryFragment.this.multiSegmentMode && StoryTextEditor.this.segments.size() > 1) {
                                for (MelvavioEntityController.MelvavioUploadResult segment : StoryTextEditor.this.segments) {
                                    // Only segments flagged as needing a render are rendered here;
                                    // the rest are prepared and queued as they are.
                                    if (segment.needsRender) {
                                        AddStoryFragment.renderSegment(AddStoryFragment.this, segment, true);
                                    }
                                    AddStoryFragment.prepareStory(AddStoryFragment.this, segment.story);
                                    StoryUploadManager.getInstance(AddStoryFragment.this.currentAccount).enqueue(segment.story);
                                }
                                // The queued notice runs on the main thread after all segments are
                                // enqueued, so every story is already in the upload manager when
                                // it fires.
                                AddStoryFragment.this.compositeDisposable.add(Observable.just(Integer.valueOf(1))
                                        .observeOn(MainScheduler.mainThread()).subscribeWith(new DisposableObserver<Integer>() {
                                    @Override
                                    public void onNext(Integer integer) {
                                        StoryTextEditor editor = StoryTextEditor.this;
                                        // The first segment's story rnd is what is passed on, so
                                        // the segments list must not be emptied before this runs;
                                        // with more than one segment it holds at least one.
                                        AddStoryFragment.onStoriesQueued(editor.getFragment(), editor.segments.get(0).story.rnd);
                                    }

                                    @Override
                                    public void onComplete() {}

                                    @Override
                                    public void onError(Throwable e) {}
                                }));
                            } else {
                                AddStoryFragment.sendSingleStory(AddStoryFragment.this);
                            }
                        } else {
                            ErrorLogger.log("AddStoryFragment", "select old method to generate video");
                            AddStoryFragment.generateVideoLegacy(AddStoryFragment.this);
                        }
                    } catch (Exception e) {}
                }
            });
        }

        /**
         * Draws the paint layer and then the content layer into one screen-sized bitmap, so text
         * and stickers end up over the strokes. The result is also kept in overlayBitmap.
         */
        private Bitmap getOverlayBitmap() {
            Bitmap bitmap = Bitmap.createBitmap((int) ScreenUtils.getScreenWidth((Activity) AddStoryFragment.this.context),
                    (int) ScreenUtils.getScreenHeight((Activity) AddStoryFragment.this.context), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The view is laid out again at its current bounds before drawing, so the child views
            // have sizes when drawn to the offscreen canvas.
            layout(getLeft(), getTop(), getRight(), getBottom());
            paintLayer.draw(canvas);
            contentLayout.draw(canvas);
            return overlayBitmap = new BitmapDrawable(bitmap).getBitmap();
        }

        /**
         * Builds the drawing toolbar: a done button, four brush buttons, undo, the colour palette
         * and the brush size slider. Nothing is built when there is no current activity.
         */
        private void createPaintControls() {
            if (ApplicationLoader.mainActivity == null) {
                return;
            }
            Activity activity = ApplicationLoader.mainActivity;
            addView(paintControls = new FrameLayout(activity), LayoutHelper.createFrame(-1, -1, 17));
            paintControls.setPadding(0, AndroidUtilities.statusBarHeight / 2, 0, 0);
            ImageView view = new ImageView(activity);
            view.setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_overlay_check));
            paintControls.addView(view, LayoutHelper.createFrameWithMargins(48, 48, 53, 0.0F, 0.0F, 0.0F, 0.0F));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving drawing mode also hides the colour picker overlay before the edit
                    // controls come back.
                    StoryTextEditor.setDrawingMode(StoryTextEditor.this, false);
                    StoryTextEditor.this.paintControls.setVisibility(8);
                    ColorPickerOverlay overlay = StoryTextEditor.this.colorPickerOverlay;
                    if (overlay != null) {
                        View overlayView = overlay.view;
                        if (overlayView != null) {
                            overlayView.setVisibility(8);
                        }
                    }
                    StoryTextEditor.this.setControlsVisible(true, false);
                }
            });
            (penButton = new ImageView(activity))
                    .setImageDrawable(activity.getResources()
                    .getDrawable(app.melvavio.main.R.drawable.story_marker_paint_selector));
            penButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            paintControls.addView(penButton, LayoutHelper.createFrameWithMargins(48, 48, 49, 0.0F, 0.0F, 100.0F, 0.0F));
            penButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoryTextEditor.selectPenBrush(StoryTextEditor.this);
                }
            });
            (eraserButton = new ImageView(activity))
                    .setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_eraser_selector));
            paintControls.addView(eraserButton, LayoutHelper.createFrameWithMargins(48, 48, 49, 48.0F, 0.0F, 0.0F, 0.0F));
            eraserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoryTextEditor.this.paintLayer.setEraserBrush();
                    // Each brush button clears every brush button first and then marks only
                    // itself, so exactly one brush shows as active.
                    StoryTextEditor.deactivateBrushButtons(StoryTextEditor.this);
                    StoryTextEditor.this.eraserButton.setActivated(true);
                }
            });
            (magicButton = new ImageView(activity))
                    .setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_magic_selector));
            paintControls.addView(magicButton, LayoutHelper.createFrameWithMargins(48, 48, 49, 0.0F, 0.0F, 0.0F, 0.0F));
            magicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoryTextEditor.this.paintLayer.setMagicBrush();
                    StoryTextEditor.deactivateBrushButtons(StoryTextEditor.this);
                    StoryTextEditor.this.magicButton.setActivated(true);
                }
            });
            (smokeButton = new ImageView(activity))
                    .setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_special_selector));
            paintControls.addView(smokeButton, LayoutHelper.createFrameWithMargins(48, 48, 49, 100.0F, 0.0F, 0.0F, 0.0F));
            smokeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The smoke and chisel brushes use the same bitmap brush with different
                    // drawables; the boolean argument is the only other difference between them.
                    StoryTextEditor.this.paintLayer.setBitmapBrush(app.melvavio.main.R.drawable.story_smoke, true);
                    StoryTextEditor.deactivateBrushButtons(StoryTextEditor.this);
                    StoryTextEditor.this.smokeButton.setActivated(true);
                }
            });
            (chiselButton = new ImageView(activity))
                    .setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_chisel_selector));
            paintControls.addView(chiselButton, LayoutHelper.createFrameWithMargins(48, 48, 49, 0.0F, 0.0F, 48.0F, 0.0F));
            chiselButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoryTextEditor.this.paintLayer.setBitmapBrush(app.melvavio.main.R.drawable.story_marker, false);
                    StoryTextEditor.deactivateBrushButtons(StoryTextEditor.this);
                    StoryTextEditor.this.chiselButton.setActivated(true);
                }
            });
            ImageView view1 = new ImageView(activity);
            view1.setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_overlay_undo));
            paintControls.addView(view1, LayoutHelper.createFrameWithMargins(48, 48, 51, 0.0F, 0.0F, 0.0F, 0.0F));
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Undo first leaves colour picking mode, if its overlay exists, so the next
                    // touch draws instead of picking a colour.
                    ColorPickerOverlay overlay = StoryTextEditor.this.colorPickerOverlay;
                    if (overlay != null) {
                        View overlayView = overlay.view;
                        if (overlayView != null) {
                            overlayView.setVisibility(8);
                            StoryTextEditor.this.colorPickingActive = false;
                            // Colour picking is switched off on whichever renderer is in use,
                            // chosen by video render support, and only when a GL preview exists.
                            if (AddStoryFragment.hasGlPreview(AddStoryFragment.this)) {
                                if (VideoRenderSupport.isAvailable()) {
                                    AddStoryFragment.this.glRenderer.setColorPickingMode(false);
                                } else {
                                    AddStoryFragment.this.glRenderer2.setColorPickingMode(false);
                                }
                            }
                        }
                    }
                    StoryTextEditor.this.paintLayer.undoLastPath();
                }
            });
            ColorPaletteBar palette = colorPalette = createColorPalette(false);
            paintControls.addView(palette.view, LayoutHelper.createFrame(-1, -2, 80));
            (brushSizeSlider = new BrushSizeSlider()).init(activity, new BrushSizeSlider.Listener() {
                @Override
                public void onSizeChanged(float size) {
                    StoryTextEditor.this.paintLayer.setBrushSize(size);
                    // Changing the brush size also ends colour picking, in the same way as undo.
                    ColorPickerOverlay overlay = StoryTextEditor.this.colorPickerOverlay;
                    if (overlay != null) {
                        View overlayView = overlay.view;
                        if (overlayView != null) {
                            overlayView.setVisibility(8);
                            StoryTextEditor.this.colorPickingActive = false;
                            if (AddStoryFragment.hasGlPreview(AddStoryFragment.this)) {
                                if (VideoRenderSupport.isAvailable()) {
                                    AddStoryFragment.this.glRenderer.setColorPickingMode(false);
                                } else {
                                    AddStoryFragment.this.glRenderer2.setColorPickingMode(false);
                                }
                            }
                        }
                    }
                }
            }, 260, true);
            // The slider starts at the paint layer's current brush size, so paintLayer must exist
            // before this method runs.
            brushSizeSlider.setSize(paintLayer.brushSize);
            paintControls.addView(brushSizeSlider.view, LayoutHelper.createFrame(-2, -1, 19));
        }

        /**
         * Builds the sticker picker with a single page and a pager. Nothing is built when there is
         * no current activity.
         */
        private void createStickerPicker() {
            if (ApplicationLoader.mainActivity == null) {
                return;
            }
            addView(stickerPicker = (StoryStickerPickerLayout) ApplicationLoader.mainActivity.getLayoutInflater()
                    .inflate(app.melvavio.main.R.layout.story_sticker_picker_layout, null),
                    LayoutHelper.createFrameSize(-1, -1));
            stickerPicker.setScrollListener(new StoryStickerPickerLayout.ScrollListener() {
                @Override
                public void onScrollStateChanged(boolean showControls) {
                    // While the picker scrolls, the edit controls are hidden; afterwards they come
                    // back only when the controls are not locked.
                    if (showControls) {
                        if (!StoryTextEditor.this.controlsLocked) {
                            StoryTextEditor.this.setControlsVisible(true, false);
                        }
                    } else {
                        StoryTextEditor.this.setControlsVisible(false, false);
                    }
                }
            });
            stickerPicker.panel.setBackground(ApplicationLoader.mainActivity.getResources().getDrawable(app.melvavio.main.R.color.grey_800_alpha_70));
            stickerPages = new ArrayList<>();
            StickerPage page = new StickerPage(stickerSet);
            long lastModified = 0L;
            try {
                // The page gets the media file's modification time; if reading it fails, 0 is
                // used.
                lastModified = new File(AddStoryFragment.this.mediaPath).lastModified();
            } catch (Exception e) {}
            page.setMediaDate(lastModified);
            stickerPages.add(page);
            FrameLayout layout = (FrameLayout) stickerPicker.findViewById(app.melvavio.main.R.id.containerFrameLayout);
            ViewPager pager = new ViewPager(ApplicationLoader.applicationContext);
            layout.addView(pager, LayoutHelper.createFrameWithMargins(-1, -1, 17, 0.0F, 32.0F, 0.0F, 0.0F));
            pager.setAdapter(new StoryPagerAdapter(ApplicationLoader.mainActivity, stickerPages));
            CircleIndicator indicator = new CircleIndicator(ApplicationLoader.mainActivity);
            indicator.setViewPager(pager);
            indicator.setGravity(17);
            // A left-to-right layout direction keeps the indicator dots in the same order as the
            // pages in right-to-left locales. The call exists only from API 17.
            if (Build.VERSION.SDK_INT >= 17) {
                indicator.setLayoutDirection(0);
            }
            layout.addView(indicator, LayoutHelper.createFrameWithMargins(-1, 32, 49, 0.0F, 0.0F, 0.0F, 0.0F));
            // The indicator stays hidden but keeps its space, since there is only one page.
            indicator.setVisibility(4);
            // The pager opens on the last page, which with a single page is page 0.
            pager.setCurrentItem(stickerPages.size() - 1);
        }
    }
}
