package ir.velsavan.iptv.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import app.melvavio.main.R;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ActionBarLayoutHost;
import ir.jallavan.rghapp.GLMediaRenderer;
import ir.jallavan.rghapp.MediaHelper;
import ir.jallavan.rghapp.RGHFilter;
import ir.jallavan.rghapp.StoryEditCallback;
import ir.jallavan.rghapp.melvavioPostSlider.PendingTask;
import ir.jallavan.rghapp.melvavioPostSlider.PostSliderView;
import ir.jallavan.rghapp.melvavioPostSlider.StoryTextureView;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.helper.StoryController;
import ir.velsavan.iptv.helper.StoryEntityView;
import ir.velsavan.iptv.model.StoryObject;
import ir.velsavan.iptv.model.WidgetStoryObject;
import java.io.File;
import java.util.concurrent.TimeUnit;
import logging.ErrorLogger;
import app.melvavio.widgets.PagePicker;
import scheduling.MainScheduler;

public class AddStoryFragment extends PresenterFragment implements NotificationCenter.NotificationCenterDelegate, StoryEditCallback {

    String mediaPath;
    int editingIndex = -1;
    int currentIndex;
    int targetIndex;
    private PagePicker entityPresenter;
    int screenWidth;
    int pageIndex;
    private StoryTextEditor textEditor;
    private FrameLayout rootLayout;
    private AddStoryMediaType mediaType;
    private WidgetStoryObject widgetObject;
    private GLMediaRenderer glRenderer2;
    private GLSurfaceView glSurfaceView;
    private boolean filterApplyPending;
    private PendingTask videoPlayer;
    private PostSliderView glRenderer;
    private TextureView textureView;
    private float defaultScaleWidth;
    private float defaultScaleHeight;
    private String pendingText;
    float currentZoom, maxHeight;
    public RGHFilter filter;
    private ActionBarLayoutHost filterBuilder;
    private DisposableObserver disposable;
    @Override
    public View createView(Context context) {
        Activity parentActivity = (Activity) context;
        currentZoom = ScreenUtils.getScreenWidth(parentActivity);
        maxHeight = ScreenUtils.getScreenHeight(parentActivity);
        int statusBarHeight = ApplicationLoader.mainActivity.statusBarHeight;
        parentActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Runs only when the fullscreen flag has been cleared, and only while this
                // fragment is on top. The 100 ms delay lets the system finish its own change
                // before immersive mode is applied again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    if (ApplicationLoader.mainActivity.getCurrentFragment() instanceof AddStoryFragment) {
                        // Nothing is scheduled when the disposables container is absent.
                        if (disposables != null) {
                            // System bars came back: hide them again shortly after
                            disposables.add(Observable.timer(100, TimeUnit.MILLISECONDS)
                                    .observeOn(MainScheduler.get())
                                    .subscribeWith(new DisposableObserver<Long>() {
                                        @Override
                                        public void onNext(Long aLong) {
                                            if (ScreenUtils.isFullScreenEnabled())
                                                setFullScreen(true);
                                            applyImmersiveMode();
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    }));
                        }

                    }


                } else {
                    ErrorLogger.log("AddStoryFragment", "onSystemUiVisibilityChange 2");
                }
            }

        });
        return super.createView(context);
    }

    @Override
    protected void findViews() {
        super.findViews();
        this.rootLayout = (FrameLayout) findView(R.id.frameLayoutMain);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.storyEditorUpdate) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = false;


        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onViewsCreated() {
        super.onViewsCreated();
        if (ScreenUtils.isFullScreenEnabled()) {
            setFullScreen(true);
        }
        applyImmersiveMode();
        fullScreen = true;

        // Without the main activity, no editor views are built and the media is not prepared.
        if (ApplicationLoader.mainActivity == null) {
            return;
        }
        MainActivity parentActivity = ApplicationLoader.mainActivity;
        screenWidth = ScreenUtils.getContentWidth(ApplicationLoader.mainActivity);
        pageIndex = ScreenUtils.getContentHeight(ApplicationLoader.mainActivity);
        this.showHeader = false;
        headerView.setVisibility(View.INVISIBLE);
        if (ApplicationLoader.mainActivity != null)

        {

            entityPresenter = new PagePicker();
            entityPresenter.createView(((Activity) context), 11, new PagePicker.PageChangeListener() {
                @Override
                public void onPageChosen(int page, boolean fromUser) {
                    // Pages loop through 11 filters, so the page index is reduced modulo 11 and
                    // shifted to the 1..11 range used below. For example, page 13 becomes 13 % 11
                    // + 1 = 3. The correction below only applies if the pager ever reports a
                    // negative page.
                    page = page % 11 + 1;
                    if (page < 0)
                        page = page + 11;

                    String name = "";
                    if (page == 1)
                        name = "" + RGHFilter.FilterType.None;
                    else if (page == 2)
                        name = "" + RGHFilter.FilterType.BlackAndWhite;
                    else if (page == 3)
                        name = "" + RGHFilter.FilterType.Greish;
                    else if (page == 4)
                        name = "" + RGHFilter.FilterType.Happy;
                    else if (page == 5)
                        name = "" + RGHFilter.FilterType.Dark;
                    else if (page == 6)
                        name = "" + RGHFilter.FilterType.BuenosAires;
                    else if (page == 7)
                        name = "" + RGHFilter.FilterType.Tokyo;
                    else if (page == 8)
                        name = "" + RGHFilter.FilterType.Menegol;
                    else if (page == 9)
                        name = "" + RGHFilter.FilterType.Cold;
                    else if (page == 10)
                        name = "" + RGHFilter.FilterType.Pinky;
                     else if (page == 11)
                        name = "" + RGHFilter.FilterType.Sepia;

                    if (textEditor != null) {
                        if (textEditor.counterView != null) {
                            textEditor.counterView.setText(name);
                            if (fromUser) {
                                textEditor.setHintVisible(true);
                                if (disposable != null) {
                                    disposable.dispose();
                                }
                                // After the user picks a filter, its name stays visible for one
                                // second. Any earlier timer is disposed first, so rapid swipes
                                // always give a full second after the last one.
                                disposable = Observable.timer(1000, TimeUnit.MILLISECONDS)
                                        .observeOn(MainScheduler.get())
                                        .subscribeWith(new DisposableObserver<Long>() {
                                            @Override
                                            public void onNext(Long aLong) {
                                                textEditor.setHintVisible(false);
                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                                disposables.add(disposable);
                            } else {
                                // A non-user page change turns user scroll handling back on, which
                                // ends the programmatic move started in applyStoryObject.
                                entityPresenter.handleUserScroll = true;
                            }

                        }
                    }

                }

                @Override
                public void onPageProgress(int page, float progress) {
                    try {
                        AddStoryFragment.setScale(AddStoryFragment.this, page, progress);
                    } catch (Exception e) {

                    }
                }
            });
            rootLayout.addView(entityPresenter.view, LayoutHelper.createFrame(-1, -1, Gravity.CENTER));


            textEditor = new StoryTextEditor(parentActivity, screenWidth, pageIndex);
            textEditor.setBackgroundColor(Color.TRANSPARENT);
            rootLayout.addView(textEditor, LayoutHelper.createFrame(-1, -1, Gravity.CENTER));
            textEditor.initViews();

            prepareMedia();

        }


    }

    /**
     * The texture path counts as active only when the view, the renderer and its player all exist.
     * The GL path needs only its renderer.
     */
    private boolean hasActiveRenderer() {
        if (MediaHelper.useTextureRenderer()) {
            return textureView != null && glRenderer != null && glRenderer.getPlayer() != null;
        } else {
            return glRenderer2 != null;
        }
    }

    private void attachVideoView(PostSliderView StoryVideoView) {
        glRenderer = StoryVideoView;
        initCellScenes();
    }

    private void prepareMedia() {
        try {
            if (mediaPath != null) {
                if (mediaType == AddStoryMediaType.Video) {
                    loadVideoSize(mediaPath);
                    if (MediaHelper.useTextureRenderer()) {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(ApplicationLoader.mainActivity, Uri.fromFile(new File(mediaPath)));
                        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // A missing duration counts as 0, which is never above the segment limit,
                        // so the video stays one piece.
                        long videoDurationMs = duration != null ? Long.parseLong(duration) : 0L;
                        int maxPartMs = StoryLimits.maxSegmentSeconds * 1000;
                        // Longer videos are split into at most four parts
                        if (videoDurationMs > maxPartMs) {
                            // Parts needed at the maximum segment length, rounded up and capped at
                            // four. For a 70 s video with a 30 s segment limit, 70000 / 30000 =
                            // 2.33 rounds up to 3 parts.
                            int cellCount = (int) Math.min(4,
                                    Math.ceil((videoDurationMs * 1.0f) / (StoryLimits.maxSegmentSeconds * 1000f)));
                            int totalSeconds = (int) (videoDurationMs / 1000);
                            int fullCellSeconds = (cellCount - 1) * StoryLimits.maxSegmentSeconds;
                            // If the last part would be too short, it is folded into the others.
                            // In the 70 s example the full parts cover 60 s, leaving 10 s; if 10
                            // is at or under the minimum last-segment length, the count drops to
                            // 2. The seconds are truncated, so 70.9 s also counts as 70.
                            if (totalSeconds - fullCellSeconds <= StoryLimits.minLastSegmentSeconds) {
                                cellCount--;
                            }
                            // One part means no split is needed, so cells are only added for two
                            // or more parts.
                            if (cellCount > 1) {
                                addStoryCells(cellCount, videoDurationMs);
                            }
                        }
                        // The retriever is only released when no exception was thrown before this
                        // point.
                        mediaMetadataRetriever.release();
                    }
                } else {
                    decodeImageBounds(mediaPath);
                }
            } else {
                if (mediaType == AddStoryMediaType.None && widgetObject != null) {
                    textEditor.imagePaintView.setImageResource(R.color.transparent);
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked exceptions included, is rethrown unchanged, so callers of this
            // method see the original error.
            throw sneakyThrow(thrown);
        }
    }

    private void setupGlRendering() {
       glSurfaceView = new GLSurfaceView(context);
        textEditor.addView(glSurfaceView, 0, new ViewGroup.LayoutParams((int) ScreenUtils.getScreenWidth((Activity) context),(int) ScreenUtils.getScreenHeight((Activity) context)));
        filterBuilder = new ActionBarLayoutHost();
        boolean isVideo = mediaType == AddStoryMediaType.Video;
        filterBuilder.setImageMedia(!isVideo);
        if (!isVideo) {
            filterBuilder.setImageInfo(MediaHelper.getImageInfo(mediaPath));
        }
        // The filter builder needs the current overlay, trim and entity geometry before build(),
        // so this call has to come before filter is built.
        createCurrentFilter(false, null);
        filter = filterBuilder.build();
        // The GL ES version and the EGL config must be set before setRenderer, because
        // GLSurfaceView rejects these calls once a renderer is set.
        glSurfaceView.setEGLContextClientVersion(2);
        // Keeps the EGL context across pause, so resuming does not have to rebuild the textures.
        glSurfaceView.setPreserveEGLContextOnPause(true);
        glRenderer2 = new GLMediaRenderer(context, mediaPath, filter.isImageMedia());
        glRenderer2.setMaxScreenWidth((int) ScreenUtils.getScreenWidth((Activity) context));
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.setRenderer(glRenderer2);
        glRenderer2.setGlSurfaceView(glSurfaceView);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        glRenderer2.setMediaCoordinationInfo(filter.getOutputScaleWidth(),
                filter.getOutputScaleHeight(),
                filter.getxPosInContainer(),
                filter.getyPosInContainer(),
                filter.getRotationAngle());
        filter.setFilterType(RGHFilter.FilterType.None, false);
        glRenderer2.setFilterType(RGHFilter.FilterType.None);
        glRenderer2.setNextFilterValues(filter.getSaturationNext(), filter.getContrastNext(), filter.getBrightnessNext());
        if (filter.isTrimEnabled()) {
            glRenderer2.setVideoTimeLimit(filter.getTrimStart(), filter.getTrimEnd());
        }
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)));
        new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        player.setPlayWhenReady(true);
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(mediaPath));
        // The preview loops the clip for as long as the editor is shown.
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);
        player.prepare(loopingSource);
        player.setPlayWhenReady(true);
        glRenderer2.setExoMediaPlayer(player);
        filterApplyPending = true;
        // Filter values and entity geometry are applied once, after the first layout, when the
        // surface view has real layout params and the entity has a position. The pending flag
        // stops later layouts from reapplying them.
        glSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (filterApplyPending) {
                    filterApplyPending = false;
                    try {
                        glRenderer2.setFilterType(filter.getFilterType());
                        glRenderer2.setSaturation(filter.getSaturation());
                        glRenderer2.setContrast(filter.getContrast());
                        // Uses the width the surface view was laid out with, replacing the screen
                        // width set earlier.
                        glRenderer2.setMaxScreenWidth(glSurfaceView.getLayoutParams().width);
                        glRenderer2.setBrightness(filter.getBrightness());
                        glRenderer2.setNextFilterValues(filter.getSaturationNext(), filter.getContrastNext(), filter.getBrightnessNext());
                        textEditor.counterView.setText(filter.getFilterType() + "");
                        textEditor.lastEntity.moveTo((int) textEditor.lastEntity.getX(), (int) textEditor.lastEntity.getY());
                        textEditor.lastEntity.updateTransform();
                        glRenderer2.setScale(textEditor.lastEntity.getWidthAfterScale(), textEditor.lastEntity.getHeightAfterScale());
                        glRenderer2.setMediaPosition(textEditor.lastEntity.getXAfterScale(), textEditor.lastEntity.getYAfterScale());
                        glRenderer2.setMediaRotation(textEditor.lastEntity.getRotation());

                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    private void applyStoryObject(StoryObject story, int index, long durationMs) {
        if (story == null) {
            return;
        }
        filter = story.rghFilter;
        if (filter != null) {
            editingIndex = filter.filterUiIndicator;
        } else {
            editingIndex = -1;
        }
        int basePage = entityPresenter.viewPager.getCurrentItem();
        // Move from the current filter page to the one of the stored filter
        int pageDelta = (editingIndex == -1 ? 0 : editingIndex - 1) - (basePage % 11);
        int targetPage = basePage + pageDelta;
        // Marks the coming page change as programmatic, so onPageChosen does not treat it as a
        // user swipe. onPageChosen sets this back to true when a non-user change arrives.
        entityPresenter.handleUserScroll = false;
        // Cancels a pending hint-hide timer so it cannot fire against the restored state.
        if (disposable != null) {
            disposable.dispose();
        }
        textEditor.counterView.setVisibility(View.INVISIBLE);
        entityPresenter.viewPager.setCurrentItem(targetPage, false);
        textEditor.lastEntity.setByAttr(story.entityViewAttr);
        textEditor.entityContainer.removeAllViews();
        textEditor.entityViews.clear();
        if (story.entityArray != null) {
            for (StoryEntityView entity : story.entityArray) {
                textEditor.addStoryEntity(entity, entity.layoutParams);
            }
        }
        StoryTextEditor.restorePaintPaths(textEditor, story.paintPaths);
        // The old texture view, its renderer and the player are released before a new media view
        // is set up for this story. Without this they would stay attached next to the new ones.
        if (MediaHelper.useTextureRenderer() && hasActiveRenderer()) {
            if (textureView != null) {
                textEditor.removeView(textureView);
                if (textureView instanceof StoryTextureView) {
                    ((StoryTextureView) textureView).release();
                }
                textureView = null;
                glRenderer.release();
                glRenderer = null;
                videoPlayer.release();
            }
            setupMediaView(index, durationMs);
        }
    }

    /**
     * Playback is paused and the renderers are released before the next fragment is presented.
     * Failures in these steps are ignored so that navigation still happens.
     */
    private void navigateToPage(int targetPosition) {
        pauseRendering();
        try {
            if (hasActiveRenderer()) {
                if (MediaHelper.useTextureRenderer()) {
                    if (mediaType == AddStoryMediaType.Video && textureView instanceof StoryTextureView) {
                        ((StoryTextureView) textureView).release();
                    } else if (glRenderer != null) {
                        glRenderer.release();
                        glRenderer = null;
                    }
                } else {
                    // Passes false here and true on destroy. The difference is up to
                    // GLMediaRenderer and is not shown here.
                    glRenderer2.destroyGLComponents(false);
                }
            }
        } catch (Exception e) {
        }


        try {
            ApplicationLoader.mainActivity.getFragmentContainer().prepareForPresent();
        } catch (Exception e) {

        }
        presentFragment(new LiveStreamFragment(new StoryController.StoryPosition(targetPosition), false), true);
    }

    public void pauseRendering() {
        try {
            if (hasActiveRenderer()) {
                if (MediaHelper.useTextureRenderer()) {
                    glRenderer.getPlayer().pause();
                } else {
                    glRenderer2.pauseMediaPlayback();
                    if (glSurfaceView != null) {
                        glSurfaceView.onPause();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    void createCurrentFilter(boolean isVideo, String thumbnailPath) {
        if (thumbnailPath != null) {
            ActionBarLayoutHost.Overlay overlay = new ActionBarLayoutHost.Overlay(
                    thumbnailPath, ScreenUtils.getOutputWidth(), ScreenUtils.getOutputHeight(), 0, 0);
            filterBuilder.setOverlay(overlay);
        } else {
            filterBuilder.setOverlay(null);
        }
        filterBuilder.setTrim(0, StoryLimits.maxSegmentSeconds * 1000);
        int xPos = (int) textEditor.lastEntity.getXAfterScale();
        int yPos = (int) textEditor.lastEntity.getYAfterScale();
        int scaleWidth = (int) textEditor.lastEntity.getWidthAfterScale();
        int scaleHeight = (int) textEditor.lastEntity.getHeightAfterScale();
        // When the entity has no scaled width yet, both dimensions fall back to the defaults
        // together. The check is on the width only, so a zero height with a non-zero width is
        // passed through.
        int baseWidth = scaleWidth == 0 ? (int) defaultScaleWidth : scaleWidth;
        int baseHeight = scaleWidth == 0 ? (int) defaultScaleHeight : scaleHeight;
        if (!isVideo) {
            filterBuilder.setOutputSize(baseWidth, baseHeight).setPosition(xPos, yPos);
        } else {
            // Converts screen coordinates to output coordinates by the ratio of the two sizes. For
            // example, x = 540 on a 1080-wide screen with a 720-wide output gives 540 * 720 / 1080
            // = 360. Integer math truncates, and multiplying first keeps the precision.
            int adjustedXPos = (xPos * ScreenUtils.getOutputWidth()) / GLMediaRenderer.screenWidth;
            int adjustedYPos = (yPos * ScreenUtils.getOutputHeight()) / GLMediaRenderer.screenHeight;
            filterBuilder.setPosition(adjustedXPos, adjustedYPos);
            int adjustedWidth = (baseWidth * ScreenUtils.getOutputWidth()) / GLMediaRenderer.screenWidth;
            int adjustedHeight = (baseHeight * ScreenUtils.getOutputHeight()) / GLMediaRenderer.screenHeight;
            ErrorLogger.log("Filter", "createCurrentFilter: adjustedScaleWidth = " + adjustedWidth + " -- adjustedScaleWidth = " + adjustedWidth);
            ErrorLogger.log("Filter", "adjusted xPos = " + adjustedXPos + " -- adjusted yPos = " + adjustedYPos);
            filterBuilder.setOutputSize(adjustedWidth, adjustedHeight);
        }
        filterBuilder.setRotation(textEditor.lastEntity.getRotation());
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.storyEditorUpdate);
        return super.onFragmentCreate();
    }

    /**
     * Editor callbacks are notified and the renderers released before the observer is removed and
     * the base class is destroyed.
     */
    @Override
    public void onFragmentDestroy() {
        if (textEditor != null && textEditor.callbacks != null) {
            for (StoryEditCallback callback : textEditor.callbacks) {
                callback.onFragmentDestroy();
            }
        }
        try {
            if (hasActiveRenderer()) {
                if (MediaHelper.useTextureRenderer()) {
                    if (textureView != null) {
                        if (mediaType == AddStoryMediaType.Video && textureView instanceof StoryTextureView) {
                            ((StoryTextureView) textureView).release();
                        } else {
                            glRenderer.release();
                            glRenderer = null;
                        }
                    }
                } else {
                    glRenderer2.destroyGLComponents(true);
                }
            }
        } catch (Exception e) {

        }
        getNotificationCenter().removeObserver(this, NotificationCenter.storyEditorUpdate);
        super.onFragmentDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Callbacks are skipped while the sticker picker is open. The same condition applies on
        // resume, so the pause and resume calls stay paired.
        if (textEditor != null && textEditor.stickerPicker != null && !textEditor.stickerPicker.isOpen() && textEditor.callbacks != null) {
            for (StoryEditCallback callback : textEditor.callbacks) {
                callback.onPause();
            }
        }
        pauseRendering();
    }

    /**
     * Sets the media type before prepareMedia, which branches on it. A null path leads to the
     * no-media branch.
     */
    public void setMediaSource(String mediaPathSimple, boolean isVideoMedia) {
        mediaPath = mediaPathSimple;
        mediaType = isVideoMedia ? AddStoryMediaType.Video : AddStoryMediaType.Picture;
        prepareMedia();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ScreenUtils.isFullScreenEnabled()) setFullScreen(true);
        applyImmersiveMode();
        if (textEditor != null && textEditor.stickerPicker != null && !textEditor.stickerPicker.isOpen() && textEditor.callbacks != null) {
            for (StoryEditCallback callback : textEditor.callbacks) {
                callback.onResume();
            }
        }
        try {
            if (hasActiveRenderer()) {
                if (MediaHelper.useTextureRenderer()) {
                    glRenderer.getPlayer().resume();
                } else {
                    glSurfaceView.onResume();
                    glRenderer2.resumeMediaPlayback();
                }
            }

        } catch (Exception e) {

        }

    }

}
