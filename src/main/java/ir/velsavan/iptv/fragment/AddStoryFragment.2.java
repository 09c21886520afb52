package ir.velsavan.iptv.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.reactivex.observers.c_2;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ActionBarLayoutHost;
import ir.jallavan.rghapp.GLSceneState;
import ir.jallavan.rghapp.MediaUtils;
import ir.jallavan.rghapp.RGHFilter;
import ir.jallavan.rghapp.StoryEditCallback;
import ir.jallavan.rghapp.melvavioPostSlider.PendingTask;
import ir.jallavan.rghapp.melvavioPostSlider.PostSliderView;
import ir.jallavan.rghapp.melvavioPostSlider.SlideMediaItem;
import ir.jallavan.rghapp.melvavioPostSlider.VideoTextureView;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.fragment.melvavio.MelvavioEntityController;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.model.StoryObject;
import ir.velsavan.iptv.model.WidgetStoryObject;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AddStoryFragment extends PresenterFragment implements NotificationCenter.NotificationCenterDelegate, StoryEditCallback {
    String mediaPath;
    private AddStoryMediaType mediaType;
    private WidgetStoryObject widgetObject;
    private GLSurfaceView glSurfaceView;
    private PostSliderView glRenderer;
    private TextureView textureView;

    private StoryTextEditor textEditor;

    private PendingTask videoPlayer;
    private Bitmap backgroundBitmap = null;
    private int pendingAction = 0;

    public RGHFilter filter;
    private ActionBarLayoutHost filterBuilder;
    private video.VideoEditedInfo mediaController;
    private c_2<Long> pendingSelectionDelay;

    int pageIndex;
    private boolean isPaused;
    private app.melvavio.widgets.PagePicker entityPresenter;

    private boolean cellsCreated;
    private boolean glScenesInitiated;
    private float defaultScaleWidth;
    private float defaultScaleHeight;
    float currentZoom;
    float maxHeight;

    private void setupFragmentOptions() {
        if (ScreenUtils.isImmersiveSupported()) {
            fullScreen = true;
        }
        hideActionBar = true;
        hideNavigationBar = true;
        fragmentName = "AddStoryFragment";
    }

    private void setupMediaView(final int index, final long startTime) {
        // The filter is built only once; later calls reuse it together with any adjustments
        // already made.
        if (filter == null) {
            filterBuilder = new ActionBarLayoutHost();
            boolean isVideo = mediaType == AddStoryMediaType.Video;
            filterBuilder.setImageMode(!isVideo);
            // Orientation applies only to still images; video keeps image mode off.
            if (!isVideo)
                filterBuilder.setOrientation(MediaUtils.getOrientation(mediaPath));
            createCurrentFilter(false, null);
            filter = filterBuilder.build();
            filter.setFilterType(RGHFilter.FilterType.None, false);
        }
        if (mediaType == AddStoryMediaType.Video) {
            mediaController = new video.VideoEditedInfo();
            mediaController.originalPath = mediaPath;
            mediaController.resultWidth = RGHFilter.OUTPUT_WIDTH;
            mediaController.resultHeight = RGHFilter.OUTPUT_HEIGHT;
            mediaController.framerate = 25;
            mediaController.bitrate = 2500000;
            mediaController.needConvert = true;
            mediaController.startOffset = 0;
            mediaController.cropState = null;

            videoPlayer = new PendingTask();
            videoPlayer.setDelegate(new PendingTask.PlayerListener() {

                private void applyPath(String path) {
                    if (AddStoryFragment.isRendererActive(AddStoryFragment.this)) {
                        glRenderer.getScene().setVideoPath(path);
                    }
                }

                @Override
                public void onRenderedFirstFrame() {


                }

                @Override
                public void onError(final PendingTask videoPlayer, final Exception error) {

                }

                @Override
                public void onStateChanged(final boolean playWhenReady, final int playbackState, final boolean playbackStateChanged) {
                }


                @Override
                public void onVideoSizeChanged(int width, int height, final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
                    if (textureView != null && textureView instanceof VideoTextureView) {
                        ((VideoTextureView) textureView).setVideoSize((int) (width * pixelWidthHeightRatio), height);
                    }
                    mediaController.originalHeight = height;
                    mediaController.originalWidth = width;
                    // isPaused marks that the video size is known, one precondition of
                    // initCellScenes.
                    isPaused = true;
                    AddStoryFragment.forwardFrameUpdate(AddStoryFragment.this, index, startTime
                    );
                    // Without hardware acceleration the video is prepared separately and the
                    // scene's path is swapped once the prepared path arrives.
                    if (!MediaUtils.isHardwareAccelerated()) {
                        MediaUtils.prepareVideoAsync(ApplicationLoader.applicationContext, mediaPath, false, path -> applyPath(path));
                    }

                }
            });
            textureView = new VideoTextureView(getParentActivity(), videoPlayer);
            ((VideoTextureView) textureView).setDelegate(renderer -> attachVideoView(renderer));
            textureView.setPivotX(0);
            textureView.setPivotY(0);
            textureView.setOpaque(false);
        } else if (mediaType == AddStoryMediaType.Picture || mediaType == AddStoryMediaType.None) {
            final String media_path = mediaType == AddStoryMediaType.Picture ?
                    mediaPath : getPicturePath();
            // An empty path means no slide file could be resolved, so no view is added and no
            // renderer is set up.
            if (media_path.isEmpty())
                return;
            pendingAction = mediaType == AddStoryMediaType.Picture ? MediaUtils.getOrientation(media_path) : 0;
            textureView = new TextureView(getParentActivity());
        }

        textEditor.addView(textureView, 0, new ViewGroup.LayoutParams((int) ScreenUtils.getScreenWidth((Activity) context), (int) ScreenUtils.getScreenHeight((Activity) context)));

        if (mediaType == AddStoryMediaType.Video) {
            prepareVideoPreview(startTime);
        } else if (mediaType == AddStoryMediaType.Picture || mediaType == AddStoryMediaType.None) {
            final String media_path = mediaType == AddStoryMediaType.Picture ?
                    this.mediaPath : getPicturePath();
            if (mediaType == AddStoryMediaType.Picture)
                backgroundBitmap = MediaUtils.decodeBitmap(getParentActivity(), mediaPath, false, AndroidUtilities.getDisplayWidth(), true);
            else
                backgroundBitmap = null;

            ((TextureView) textureView).setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
                    // Creates the renderer only once; a second surface callback while one exists
                    // is ignored.
                    if (glRenderer == null && surface != null) {

                        if (mediaType == AddStoryMediaType.Picture) {
                            glRenderer = new PostSliderView(surface, backgroundBitmap, media_path, pendingAction, false, RGHFilter.OUTPUT_WIDTH, RGHFilter.OUTPUT_HEIGHT);
                        } else {
                            glRenderer = new PostSliderView(surface, media_path, RGHFilter.OUTPUT_WIDTH, RGHFilter.OUTPUT_HEIGHT);
                        }
                        glRenderer.setSurfaceSize(width, height);
                        glRenderer.requestRender(true, false);
                        AddStoryFragment.forwardFrameUpdate(AddStoryFragment.this, 0, 0);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
                    // The renderer is released and cleared with its surface so a new surface
                    // builds a fresh one.
                    if (glRenderer != null) {
                        glRenderer.release();
                        glRenderer = null;
                    }
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
                    if (glRenderer != null) {
                        glRenderer.setSurfaceSize(width, height);
                        glRenderer.requestRender(true, false);
                        // A second render is queued on the renderer's own event queue so it
                        // follows the size change.
                        glRenderer.queueEvent(() -> refreshRenderer());
                    }
                }

                private void refreshRenderer() {
                    if (glRenderer != null)
                        glRenderer.requestRender(true, false);
                }

                @Override
                public void onSurfaceTextureUpdated(final SurfaceTexture surface) {

                }
            });
        }
    }

    // Gives every segment cell its own scene state, filter copy and video edit info, once.
    private void initCellScenes() {
        // Runs at most once per fragment: it needs a live renderer, the segment cells, and the
        // video size reported (isPaused), and glScenesInitiated then blocks any later run.
        if (hasActiveRenderer() && cellsCreated && isPaused && !glScenesInitiated) {
            glScenesInitiated = true;
            if (textEditor.segments != null)
                for (MelvavioEntityController.MelvavioUploadResult cell : textEditor.segments) {
                    // The per-cell flag keeps a cell that already has its own scene, filter and
                    // edit info from being overwritten.
                    if (!cell.sceneInitiated) {
                        cell.sceneInitiated = true;
                        cell.storyObject.glSceneState = glRenderer.getScene().getState();
                        cell.storyObject.glSceneState.videoPlaybackStartTime = cell.startTime;
                        cell.storyObject.glSceneState.videoPlaybackEndTime = cell.endTime;
                        // Each cell gets its own filter copy so edits on one segment do not leak
                        // into the others.
                        cell.storyObject.rghFilter = filter.clone();
                        cell.storyObject.rghFilter.filterUiIndicator = 1;
                        cell.storyObject.videoEditedInfo = new video.VideoEditedInfo();
                        cell.storyObject.videoEditedInfo.originalPath = mediaPath;
                        cell.storyObject.videoEditedInfo.resultWidth = RGHFilter.OUTPUT_WIDTH;
                        cell.storyObject.videoEditedInfo.resultHeight = RGHFilter.OUTPUT_HEIGHT;
                        cell.storyObject.videoEditedInfo.framerate = 30;
                        cell.storyObject.videoEditedInfo.bitrate = 2500000;
                        cell.storyObject.videoEditedInfo.needConvert = true;
                        cell.storyObject.videoEditedInfo.muted = false;
                        cell.storyObject.videoEditedInfo.startOffset = 0;
                        cell.storyObject.videoEditedInfo.cropState = null;

                        // These sizes come from onVideoSizeChanged; before that callback they are
                        // still unset.
                        cell.storyObject.videoEditedInfo.originalHeight = mediaController.originalHeight;
                        cell.storyObject.videoEditedInfo.originalWidth = mediaController.originalWidth;

                        cell.storyObject.videoEditedInfo.startTime = cell.storyObject.glSceneState.getVideoPlaybackStartTime();
                        cell.storyObject.videoEditedInfo.endTime = cell.storyObject.glSceneState.getVideoPlaybackEndTime();
                        // Start and end are in milliseconds, while estimatedDuration is kept in
                        // microseconds, hence the factor 1000; a 10000 ms segment gives 10000000.
                        cell.storyObject.videoEditedInfo.estimatedDuration = (cell.storyObject.videoEditedInfo.endTime - cell.storyObject.videoEditedInfo.startTime) * 1000;

                        // The story duration stays in milliseconds, unlike estimatedDuration
                        // above.
                        cell.storyObject.duration = cell.storyObject.videoEditedInfo.endTime - cell.storyObject.videoEditedInfo.startTime;
                        logging.ErrorLogger.log("AddStoryFragmet", "cell glSceneInitiated " + cell.toString());
                    }
                }
        }
    }

    /**
     * Returns the file path of the currently shown slide, or an empty string when there is no
     * slide object or the lookup throws.
     */
    private String getPicturePath() {
        if (widgetObject != null && widgetObject.melvavioPostObject != null && widgetObject.melvavioPostObject.photoSlideObject != null) {
            try {
                int currentPos = widgetObject.melvavioPostObject.photoSlideObject.getCurrentIndex();
                SlideMediaItem item = (SlideMediaItem) widgetObject.melvavioPostObject.photoSlideObject.getItems().get(currentPos);
                File file = item.getFile();
                return file.getPath();

            } catch (Exception e) {

            }
        }
        return "";
    }

    private void updateSceneState(int viewedIndex, long startTime) {
        try
        {
            if (hasActiveRenderer()) {
                glRenderer.getScene().setOutputTransform(filter.getOutputScaleWidth(), filter.getOutputScaleHeight(), filter.getxPosInContainer(), filter.getyPosInContainer(), filter.getRotationAngle());
                glRenderer.getScene().setFilterType(filter.getFilterType());
                glRenderer.getScene().setNextAdjustments(filter.getSaturationNext(), filter.getContrastNext(), filter.getBrightnessNext());

                // The segment ends STORY_SEG_SEC seconds after startTime, clamped to the player's
                // duration; with a 15 s segment, startTime 30000 and a 40000 ms video, the range
                // is 30000..40000.
                long endTime = Math.min(MelvavioConfig.STORY_SEG_SEC * 1000 + startTime, videoPlayer.getDuration());
                glRenderer.getScene().setPlaybackRange(startTime, endTime);
                glRenderer.getScene().setSaturation(filter.getSaturation());
                glRenderer.getScene().setContrast(filter.getContrast());
                glRenderer.getScene().setBrightness(filter.getBrightness());
                glRenderer.getScene().setNextAdjustments(filter.getSaturationNext(), filter.getContrastNext(), filter.getBrightnessNext());
            }

            textEditor.counterView.setText(filter.getFilterType() + "");
            textEditor.lastEntity.applyPosition((int) textEditor.lastEntity.getX(), (int) textEditor.lastEntity.getY());
            textEditor.lastEntity.applyTransform();

            // Only for the first viewed segment on hardware-accelerated devices: each cell takes
            // the current entity attributes once, guarded by entityApplied.
            if (viewedIndex == 0 && MediaUtils.isHardwareAccelerated() && cellsCreated) {

                if (textEditor.segments != null)
                    try {
                        for (MelvavioEntityController.MelvavioUploadResult cell : textEditor.segments) {
                            if (!cell.entityApplied) {
                                cell.entityApplied = true;
                                cell.storyObject.entityViewAttr = textEditor.lastEntity.getAttr();
                            }
                        }
                    } catch (Exception e) {

                    }
            }

            if (hasActiveRenderer()) {
                glRenderer.getScene().setEntitySize(textEditor.lastEntity.getWidthAfterScale(), textEditor.lastEntity.getHeightAfterScale());
                glRenderer.getScene().setEntityPosition(textEditor.lastEntity.getXAfterScale(), textEditor.lastEntity.getYAfterScale());
                glRenderer.getScene().setEntityRotation(textEditor.lastEntity.getRotation());


                glRenderer.requestUpdate();
            }


            initCellScenes();

            // Sizes are copied again on every update so cells created before the video size
            // arrived pick up the real dimensions.
            if (cellsCreated && textEditor.segments != null)
                for (MelvavioEntityController.MelvavioUploadResult it : textEditor.segments) {
                    if (it.storyObject.videoEditedInfo != null) {
                        it.storyObject.videoEditedInfo.originalHeight = mediaController.originalHeight;
                        it.storyObject.videoEditedInfo.originalWidth = mediaController.originalWidth;
                    }
                }
        }
        catch(Exception ex)
        {

        }
    }

    // Splits the video into segment cells of at most STORY_SEG_SEC seconds each.
    private void addStoryCells(final int segNum, long milliSeconds) {
        cellsCreated = true;
        ((FrameLayout.LayoutParams) textEditor.previewHolder.getLayoutParams()).bottomMargin = 0;
        textEditor.thumbnailRow.removeAllViews();
        textEditor.segments = new ArrayList<>(segNum);
        for (int i = 0; i < segNum; i++) {
            final MelvavioEntityController.MelvavioUploadResult newSegment = new MelvavioEntityController.MelvavioUploadResult(context);

            if (i == 0) {
                newSegment.setSelected(true);
            }
            // Segment i starts at i * STORY_SEG_SEC seconds in milliseconds, so segments are back
            // to back with no gap or overlap.
            long position = i * MelvavioConfig.STORY_SEG_SEC * 1000;
            // The last segment is cut short at the clip length: with a 15 s segment and 40000 ms,
            // segment 2 spans 30000..40000 rather than 30000..45000.
            long end = Math.min(position + MelvavioConfig.STORY_SEG_SEC * 1000, (long) milliSeconds);
            newSegment.bind(createVideoStoryObject(), i, position, end);
            fillStoryFromDraft(newSegment, false);
            textEditor.thumbnailRow.addView(newSegment, LayoutHelper.create(-2, -2, Gravity.LEFT, 4, 8, 4, 8));
            textEditor.segments.add(newSegment);
            newSegment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final MelvavioEntityController.MelvavioUploadResult viewed = (MelvavioEntityController.MelvavioUploadResult) view;
                    // Tapping the already selected segment only toggles option mode, and only
                    // while more than one segment exists.
                    if (viewed.current) {
                        if (textEditor.segments.size() > 1)
                            textEditor.entityController.setOptionMode(!textEditor.entityController.optionMode);
                        else
                            textEditor.entityController.setOptionMode(false);
                        return;
                    }
                    textEditor.entityController.setOptionMode(false);

                    for (int i = 0; i < textEditor.segments.size(); i++) {
                        MelvavioEntityController.MelvavioUploadResult segment = textEditor.segments.get(i);
                        if (!segment.current)
                            continue;
                        // A modified segment has its edits applied before the selection moves away
                        // from it.
                        if (segment.modified) {
                            AddStoryFragment.forwardApplyStatus(AddStoryFragment.this, segment, false);
                            segment.modified = false;
                        }
                        segment.setSelected(false);
                        break;
                    }
                    viewed.setSelected(true);
                    // The previous pending selection is disposed, so rapid taps apply only the
                    // last segment selected, 300 ms after the tap.
                    if (pendingSelectionDelay != null) {
                        pendingSelectionDelay.dispose();
                    }
                    pendingSelectionDelay = io.reactivex.Observable.timer(300, TimeUnit.MILLISECONDS)
                            .observeOn(schedulers.MainScheduler.mainThread())
                            .subscribeWith(new c_2<Long>() {
                                @Override
                                public void onNext(Long aLong) {
                                    AddStoryFragment.forwardApplyResult(AddStoryFragment.this, viewed);
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    compositeDisposable.add(pendingSelectionDelay);
                }
            });

        }
        textEditor.entityController.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textEditor.entityController.setOptionMode(false);
                // The last remaining segment cannot be deleted.
                if(textEditor.segments.size()<=1)
                    return;
                int findIndex = 0;

                // The loop breaks right after removal so the list is not iterated after it was
                // changed.
                for (MelvavioEntityController.MelvavioUploadResult segment : textEditor.segments) {
                    if(segment.current)
                    {
                        findIndex = textEditor.segments.indexOf(segment);
                        textEditor.segments.remove(segment);
                        textEditor.thumbnailRow.removeView(segment);
                        break;
                    }
                }
                // Selection moves to the segment before the deleted one, or to the first when
                // index 0 was deleted.
                findIndex = findIndex - 1;
                if(findIndex < 0)
                    findIndex = 0;
                final MelvavioEntityController.MelvavioUploadResult item = textEditor.segments.get(findIndex);
                item.setSelected(true);
                AddStoryFragment.forwardApplyResult(AddStoryFragment.this, item);

            }
        });



    }

    private StoryObject createVideoStoryObject() {
        // Returns null unless this is a video with a path and fitContentSize has already set the
        // default scale.
        if (mediaType != AddStoryMediaType.Video
                || defaultScaleWidth == 0
                || mediaPath.isEmpty())
            return null;

        StoryObject storyObject = new StoryObject(null, mediaPath, null);
        storyObject.story_type = StoryObject.StoryTypeEnum.Video;
        storyObject.localProfileId = AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile().id;
        storyObject.profile_id = AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile().id;
        return storyObject;
    }

    // Scales the content so that it covers the whole available area, keeping its aspect ratio.
    private void fitContentSize(float originalWidth, float originalHeight) {
        float newWidth = currentZoom;
        float newHeight = maxHeight;
        float initRatio = originalWidth / originalHeight;
        // Wider content keeps the target height and grows in width, otherwise it keeps the width
        // and grows in height; e.g. 1920x1080 into 1080x1920 gives about 3413x1920.
        if (initRatio > (newWidth / newHeight)) {
            newWidth = newHeight * initRatio;
        } else {
            newHeight = newWidth / initRatio;
        }

        FrameLayout frameLayout = new FrameLayout(context);
        textEditor.lastEntity.getLayoutParams().width = (int) newWidth;
        textEditor.lastEntity.getLayoutParams().height = (int) newHeight;
        textEditor.lastEntity.addView(frameLayout, new FrameLayout.LayoutParams((int) newWidth, (int) newHeight));
        defaultScaleWidth = newWidth;
        defaultScaleHeight = newHeight;
        // The follow-up update is delayed 200 ms and runs on the main thread, after the new layout
        // sizes have been applied.
        compositeDisposable.add(io.reactivex.Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(schedulers.MainScheduler.mainThread())
                .subscribeWith(new c_2<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        if (MediaUtils.isHardwareAccelerated())
                            AddStoryFragment.forwardTimeUpdate(AddStoryFragment.this, 0, 0);
                        else
                            AddStoryFragment.forwardUpdateState(AddStoryFragment.this);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private StoryObject createStoryObject() {
        try {
            StoryObject obj;
            // Returns null only when all three hold; otherwise it goes on and uses glRenderer
            // directly.
            if (defaultScaleWidth == 0 && mediaPath.isEmpty() && !hasActiveRenderer())
                return null;

            Bitmap previewBitmap = StoryTextEditor.getPreviewBitmap(textEditor);
            GLSceneState glSceneState = glRenderer.getScene().getState();

            if (mediaType == AddStoryMediaType.Video) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(ApplicationLoader.applicationContext, Uri.fromFile(new File(mediaPath)));
                String str_duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long milliSeconds = 0;
                // A missing duration entry leaves the length at 0 instead of failing on parse.
                if (str_duration != null) {
                    milliSeconds = Long.parseLong(str_duration);
                }
                // The reported duration is capped at one segment length.
                if (milliSeconds > MelvavioConfig.STORY_SEG_SEC * 1000)
                    milliSeconds = MelvavioConfig.STORY_SEG_SEC * 1000;
                retriever.release();
                mediaController.startTime = glSceneState.getVideoPlaybackStartTime();
                mediaController.endTime = glSceneState.getVideoPlaybackEndTime();
                // milliSeconds has already been capped at one segment length, so estimatedDuration
                // never exceeds STORY_SEG_SEC seconds, expressed in microseconds.
                mediaController.estimatedDuration = (milliSeconds * 1000);
                obj = new StoryObject(glSceneState, mediaPath, previewBitmap, mediaController);
            } else {
                Bitmap paintBitmap = glRenderer.getPaintBitmap();
                obj = new StoryObject(glSceneState, mediaPath, previewBitmap, paintBitmap);
            }
            obj.localProfileId = AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile().id;
            obj.profile_id = AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile().id;
            obj.entityArray = textEditor.entityViews;
            return obj;
        } catch (Throwable throwable) {
            // Checked exceptions are rethrown unchecked rather than swallowed.
            throw rethrowUnchecked(throwable);
        }
    }


}
