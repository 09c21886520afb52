/*
 * Runs a story editor screen: it takes one picture or video path, shows the media through one of
 * two renderers, lets the user swipe filter pages, pinch, rotate and drag the media, and add text,
 * tags, stickers and drawn strokes on layers above it, then turns the result into StoryObject
 * records for StoryUploader and moves on to LiveStreamFragment. RenderUtils.useSliderRenderer()
 * picks the path: PostSliderView on a TextureView, built in setupMediaView, or GLMediaRenderer on
 * a GLSurfaceView, built in setupGlRendering. Calls must run in order: onViewCreated builds the
 * filter pager and StoryTextEditor, prepareMedia measures the media, and fitContentSize sizes the
 * container entity and, 200 ms later, creates the renderer. The fields filter, filterBuilder,
 * defaultScaleWidth and the editor's lastEntity are shared by all of these steps. Videos longer
 * than one segment are split into up to four segment cells, and each cell keeps its own draft of
 * the edit.
 */
package ir.velsavan.iptv.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.TextureView;
import android.widget.FrameLayout;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ActionBarLayoutHost;
import ir.jallavan.rghapp.GLMediaRenderer;
import ir.jallavan.rghapp.RGHFilter;
import ir.jallavan.rghapp.RenderUtils;
import ir.jallavan.rghapp.StoryEditCallback;
import ir.jallavan.rghapp.melvavioPostSlider.PostSliderView;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.fragment.melvavio.MelvavioEntityController;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.StoryEntityView;
import ir.velsavan.iptv.helper.StoryUploader;
import ir.velsavan.iptv.model.HashtagStoryObject;
import ir.velsavan.iptv.model.MentionStoryObject;
import ir.velsavan.iptv.model.StoryObject;
import ir.velsavan.iptv.model.StoryPositionObject;
import ir.velsavan.iptv.model.WidgetStoryObject;
import ir.velsavan.iptv.story.poll.PollSticker;
import logging.ErrorLogger;
import mainthread.MainScheduler;
import app.melvavio.widgets.PagePicker;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.GLSceneState;
import ir.jallavan.rghapp.melvavioPostSlider.SlideMediaItem;
import ir.jallavan.rghapp.melvavioPostSlider.VideoTextureView;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.ScreenUtils;
import java.util.concurrent.TimeUnit;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewTreeObserver;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import app.melvavio.main.R;
import ir.jallavan.rghapp.MediaHelper;
import ir.jallavan.rghapp.melvavioPostSlider.StoryTextureView;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.StoryController;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import ir.velsavan.iptv.helper.StoryStickerPickerLayout;
import ir.velsavan.iptv.helper.TouchGeometry.BrushPoint;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import ir.jallavan.rghapp.components.SizeNotifierFrameLayout;
import ir.velsavan.iptv.UIView.UI_melvavioSuggestionRow;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.helper.TouchGeometry;
import ir.velsavan.iptv.model.MelvavioClockObject;
import ir.velsavan.iptv.model.MelvavioDateObject;
import ir.velsavan.iptv.model.StoryEntityItem;
import ir.velsavan.iptv.model.StoryQuizObject;
import ir.velsavan.iptv.model.StoryTextAttributeObject;
import ir.velsavan.iptv.story.quiz.QuizSticker;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.melvavio.cells.StoryEntityAdapter;
import app.melvavio.widgets.ColorPaletteView;
import app.melvavio.widgets.EmojiPicker;
import app.melvavio.widgets.EmojiThemeTab;
import app.melvavio.widgets.PinPreview;
import app.melvavio.widgets.ScaleCallback;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import com.jakewharton.rxbinding2.widget.RxTextView;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.StoryPollObject;
import ir.velsavan.iptv.story.ClockSticker;
import ir.velsavan.iptv.story.DateSticker;
import java.util.regex.Matcher;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import playback.VideoPlayer;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import ir.velsavan.iptv.model.InstaGetHashTagsOutput;
import ir.velsavan.iptv.model.InstaGetListInput;
import ir.velsavan.iptv.model.InstaGetProfilesOutput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.StoryShareQuestionObject;
import ir.velsavan.iptv.story.QuestionSticker;
import android.graphics.Shader;
import android.os.Build;
import android.text.InputFilter;
import android.text.style.UnderlineSpan;
import ir.velsavan.iptv.helper.InputFilterHelper;
import androidx.viewpager.widget.ViewPager;
import me.relex.circleindicator.CircleIndicator;
import storyeditor.BrushSizeSlider;
import storyeditor.ColorPickerOverlay;
import storyeditor.EditorPanel;
import android.view.animation.AnimationUtils;
import ir.velsavan.iptv.model.EmojiSliderObject;
import ir.velsavan.iptv.story.emojiSlider.EmojiSticker;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;
import ir.velsavan.iptv.model.StoryQuestionObject;
import ir.velsavan.iptv.story.poll.PollView;
import android.os.Vibrator;
import ir.jallavan.rghapp.ThemeUtils;

/**
 * Story editor fragment. As a NotificationCenterDelegate it listens for storyEditorUpdate. As a
 * StoryEditCallback it receives colours that a renderer samples from the media, through
 * onColorPickerResult.
 */
public class AddStoryFragment extends PresenterFragment implements NotificationCenter.NotificationCenterDelegate, StoryEditCallback {

    /**
     * Choices offered by the emoji slider picker in showEmojiSlider. StickerPage.createStickerSet
     * also receives them to fill the sticker picker.
     */
    public CharSequence[] emojis = new CharSequence[]{
            "😍", "😂", "😀", "🔥", "😡", "😱", "😢", "🙌", "\u2764\ufe0f", "🎉", "👍", "🙏", "😮", "💯", "😴", "😭", "👏"
    };
    /**
     * Path of the media being edited. prepareMedia treats null as "no file", and
     * createVideoStoryObject, createStoryObject and saveOverlayAndSend give up on an empty path.
     */
    String mediaPath;
    /**
     * Current filter and adjustment set. It stays null until setupMediaView or setupGlRendering
     * builds one. restoreDraft and fillStoryFromDraft(removeFilter) null it, so the next setup
     * either adopts a segment's stored filter or builds a fresh one.
     */
    public RGHFilter filter;
    /**
     * Renderer for the GLSurfaceView path, used only when RenderUtils.useSliderRenderer() is
     * false. hasActiveRenderer treats it as ready as soon as it is non-null.
     */
    private GLMediaRenderer glRenderer2;
    /**
     * Builder that creates every RGHFilter. createCurrentFilter loads the container entity's
     * current geometry, trim and overlay into it before each build.
     */
    private ActionBarLayoutHost filterBuilder;

    /**
     * Renderer for the TextureView path. For pictures it is made in onSurfaceTextureAvailable, and
     * for videos it arrives through attachVideoView. It is released and nulled whenever the
     * surface goes away or a segment is restored.
     */
    private PostSliderView glRenderer;
    private FrameLayout rootLayout;
    /**
     * Filter page indicator last pushed to the renderer, in the range 1..11 or -11..-1 as computed
     * in onFilterProgress. -1 means no stored filter, and applyStoryObject then moves the pager to
     * the first filter page.
     */
    int editingIndex = -1;
    /**
     * Passed unchanged into the StoryObject built by saveAndSendLegacy.
     */
    int isPinkTheme;
    int currentIndex;
    private StoryTextEditor textEditor;
    /**
     * Tag pattern shared by every editor instance and compiled on first use in refreshTextSpans.
     */
    private static Pattern mentionPattern;
    /**
     * The 11-page filter pager. Its page index is reduced modulo 11 to choose a filter, and its
     * pager also receives touches forwarded from the editor.
     */
    private PagePicker entityPresenter;
    /**
     * Holds the screen width read in createView. fitContentSize uses it as the target width when
     * fitting the media.
     */
    float currentZoom;
    /**
     * Picture decoded at display width for PostSliderView; null for slide media, which the
     * renderer loads from its path.
     */
    private Bitmap backgroundBitmap = null;
    private String storyText;
    private AddStoryMediaType mediaType;
    /**
     * Ratio passed as the scale argument to addPollSticker and addQuestionShareEntity when a
     * shared widget is placed.
     */
    private float lastDistance;
    /**
     * True once addStoryCells has split the video. initCellScenes and the per-segment updates in
     * updateSceneState check it.
     */
    private boolean cellsCreated;
    /**
     * EXIF-based orientation of a picture, passed to PostSliderView. Slide media always use 0.
     */
    private int pendingAction = 0;
    private VideoPlayer videoPlayer;
    /**
     * The one-second timer that hides the filter name after a swipe. It is disposed and replaced
     * on each new swipe, and disposed when a segment is restored.
     */
    private DisposableObserver disposable;
    /**
     * One-shot flag: the first global layout of the GLSurfaceView pushes the filter and geometry
     * to glRenderer2, then clears it.
     */
    private boolean filterApplyPending;
    private DisposableObserver<Long> tickObserver;
    private GLSurfaceView glSurfaceView;
    private TextureView textureView;
    /**
     * Content width from ScreenUtils. onViewCreated passes it as the second StoryTextEditor
     * argument, which the editor keeps as paletteDefaultColor.
     */
    int screenWidth;
    /**
     * Content height from ScreenUtils. onViewCreated passes it as the StoryTextEditor screen
     * height, which caps entity height.
     */
    int pageIndex;
    /**
     * Ensures initCellScenes fills the segment cells once, even though it is called from several
     * places.
     */
    private boolean glScenesInitiated;
    /**
     * Set once the video player reports a frame size. initCellScenes waits for it because the
     * cells copy the original video size.
     */
    private boolean isPaused;
    float maxHeight;
    private WidgetStoryObject widgetObject;
    /**
     * Export settings for the whole video. Its original size is filled from the player and copied
     * into each segment's own settings.
     */
    private video.VideoEditedInfo mediaController;
    /**
     * Width and height fitContentSize chose for the media. A width of 0 means the media has not
     * been measured yet, and the send paths and createVideoStoryObject return early in that case.
     */
    private float defaultScaleWidth;
    private float defaultScaleHeight;

    /**
     * Opens the editor on a file, as a picture or as a video.
     */
    public AddStoryFragment(String mediaPath, boolean isVideo) {
        this.mediaPath = mediaPath;
        this.mediaType = isVideo ? AddStoryMediaType.Video : AddStoryMediaType.Picture;
        setupFragmentOptions();
    }

    /**
     * Turns a filter pager position and scroll offset into a filter type for the shared filter and
     * the live renderer.
     */
    private void onFilterProgress(int pageIndex, float offset) {
        ErrorLogger.log("AddStoryFragment", "onFilterProgressChange " + offset);
        // Maps the pager position to a filter; a negative indicator means reversed order
        int indicator = pageIndex % 11 + 1;
        // Indicator 0 comes only from a remainder of -1 (page -1, -12, ...), and no filter is
        // chosen for it.
        if (indicator == 0) return;
        // Negative pages map to the same filters in mirrored order, with the reverse flag set:
        // page -3 gives -3 % 11 + 1 = -2, which selects Pinky with reverseOrder true.
        boolean reverseOrder = indicator < 0;
        switch (indicator) {
            case 1:
            case -11:
                filter.setFilterType(RGHFilter.FilterType.None, reverseOrder);
                break;
            case 2:
            case -10:
                filter.setFilterType(RGHFilter.FilterType.BlackAndWhite, reverseOrder);
                break;
            case 3:
            case -9:
                filter.setFilterType(RGHFilter.FilterType.Greish, reverseOrder);
                break;
            case 4:
            case -8:
                filter.setFilterType(RGHFilter.FilterType.Happy, reverseOrder);
                break;
            case 5:
            case -7:
                filter.setFilterType(RGHFilter.FilterType.Dark, reverseOrder);
                break;
            case 6:
            case -6:
                filter.setFilterType(RGHFilter.FilterType.BuenosAires, reverseOrder);
                break;
            case 7:
            case -5:
                filter.setFilterType(RGHFilter.FilterType.Tokyo, reverseOrder);
                break;
            case 8:
            case -4:
                filter.setFilterType(RGHFilter.FilterType.Menegol, reverseOrder);
                break;
            case 9:
            case -3:
                filter.setFilterType(RGHFilter.FilterType.Cold, reverseOrder);
                break;
            case 10:
            case -2:
                filter.setFilterType(RGHFilter.FilterType.Pinky, reverseOrder);
                break;
            case 11:
            case -1:
                filter.setFilterType(RGHFilter.FilterType.Sepia, reverseOrder);
                break;
        }

        ErrorLogger.log("AddStoryFragment onPageScrolled", "indicator " + indicator + " offset " + offset);

        // The full value set goes to the renderer only when the indicator changes. Scrolling
        // within one page sends just the indicator and offset below.
        if (this.editingIndex != indicator) {
            this.editingIndex = indicator;
            applyFilterValues();
        }

        ErrorLogger.log("AddStoryFragment", "" + filter.getFilterType());
        // Both renderers get the indicator and the current offset. The TextureView renderer also
        // needs an explicit requestRender to show it.
        if (hasActiveRenderer()) {
            if (RenderUtils.useSliderRenderer()) {
                glRenderer.getRenderer().updateFilterInfo(indicator, offset);
                glRenderer.requestRender();
            } else {
                glRenderer2.updateFilterInfo(indicator, offset);
            }
        }
    }

    /**
     * Shows a segment's saved draft. Nulling the filter first means applyStoryObject takes the
     * segment's own stored filter or leaves setupMediaView to build a fresh one, and the draft is
     * then marked consumed.
     */
    private void restoreDraft(MelvavioEntityController.MelvavioUploadResult data) {
        filter = null;
        applyStoryObject(data.story, data.index, data.timestamp);
        data.consumed = true;
    }

    /**
     * Points the player at the local file, loops it and seeks to the segment start in
     * milliseconds.
     */
    private void prepareVideoPreview(long startPosition) {
        Uri path = Uri.fromFile(new File(mediaPath));
        videoPlayer.setVideoSource(path, "other");
        videoPlayer.setLooping(true);
        videoPlayer.seekTo(startPosition);

    }

    /**
     * Send path for the GLSurfaceView renderer. It works only once the media is measured and a
     * path is known, and it builds two filters, with and without the drawn overlay, before handing
     * off to saveAndSendLegacy.
     */
    private void saveOverlayAndSend() {
        if (defaultScaleWidth > 0 && !mediaPath.isEmpty()) {
            String overlayFilePath = null;
            Bitmap overlayBitmap = textEditor.getOverlayBitmap();

            // The overlay is written to disk only when there is at least one entity or the user
            // has entered paint mode (hasTransformed). Otherwise overlayFilePath stays null and
            // the overlay filter carries no overlay.
            if (overlayBitmap != null && (textEditor.entityViews != null && textEditor.entityViews.size() > 0 || textEditor.hasTransformed)) {
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG at quality 100; the quality value is ignored for PNG.
                    overlayBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    File overlayFile = new File(RenderUtils.createOverlayFilePath());
                    FileOutputStream fos = new FileOutputStream(overlayFile);
                    fos.write(stream.toByteArray());
                    fos.flush();
                    fos.close();
                    overlayFilePath = overlayFile.getAbsolutePath();
                    ErrorLogger.log("AddStoryFragment", "file overlay save ");
                } catch (FileNotFoundException e) {
                    ErrorLogger.log("AddStoryFragment", "File not found: " + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The overlay filter is built with the true branch of createCurrentFilter, which
            // rescales position and size from screen pixels into output pixels, and with the saved
            // overlay file. Both filters copy the live filter type and reverse flag.
            createCurrentFilter(true, overlayFilePath);
            RGHFilter fWithOverlay = filterBuilder.buildFilter();
            fWithOverlay.setFilterType(filter.getFilterType(), filter.reverseOrder);
            // Rebuilding with false and no overlay both produces the plain filter and leaves the
            // builder without the overlay for later builds.
            createCurrentFilter(false, null);
            RGHFilter f = filterBuilder.buildFilter();
            f.setFilterType(filter.getFilterType(), filter.reverseOrder);
            saveAndSendLegacy(mediaPath, f, fWithOverlay, overlayBitmap, null);
        }
    }

    /**
     * Send path for a single story on the TextureView renderer: snapshot the scene and entities,
     * then publish.
     */
    private void sendCurrentStory() {
        StoryObject story = createStoryObject();
        publishStory(story);
    }

    /**
     * Builds the StoryObject from glRenderer2's scene state. For videos it reads the duration from
     * the file metadata and caps it at StoryLimits.maxVideoDurationSeconds.
     */
    private void saveAndSendLegacy(String s, RGHFilter f, RGHFilter fWithOverlay, Bitmap overlayBitmap, String overLayFilePath) {
        ErrorLogger.log("AddStoryFragment", "old method for save and send");

        if (!hasActiveRenderer()) {
            return;
        }

        long videoTimeSpaced = 0;
        if (mediaType == AddStoryMediaType.Video) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(ApplicationLoader.applicationContext, Uri.fromFile(new File(s)));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (time != null) {
                videoTimeSpaced = Long.parseLong(time);
            }
            // Cap in milliseconds: with a 60-second limit, a 75 000 ms file is recorded as 60 000.
            if (videoTimeSpaced > StoryLimits.maxVideoDurationSeconds * 1000) {
                videoTimeSpaced = StoryLimits.maxVideoDurationSeconds * 1000;
            }
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }

        StoryObject story = new StoryObject(

                glRenderer2.getCurrentSceneState(),
                s,
                f,
                fWithOverlay,
                mediaType == AddStoryMediaType.Video,
                videoTimeSpaced,
                overlayBitmap,
                storyText,
                currentIndex,
                isPinkTheme

        );
        story.localProfileId = AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile().id;
        story.profile_id = AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile().id;
        // The story holds the editor's own entity list, not a copy.
        story.entityArray = textEditor.entityViews;
        publishStory(story);
    }

    /**
     * Saves the editor's current state into a segment's story so it can be restored later: entity
     * views with their layout params, the container attributes, a copy of the paint strokes, the
     * overlay bitmap and, with the TextureView renderer, the scene state and filter. A null
     * segment or story leaves everything untouched.
     */
    private void fillStoryFromDraft(MelvavioEntityController.MelvavioUploadResult data, boolean removeFilter) {

        if (data == null) return;
        if (data.story == null) return;

        // A new list per call, holding the same view objects, so each segment keeps its own
        // membership when entities are later added or removed.
        data.story.entityArray = new ArrayList<>();
        if (textEditor.entityViews != null)
            for (StoryEntityView entityView : textEditor.entityViews) {
                // The current layout params are kept on the view because restoring a segment
                // removes and re-adds the views.
                entityView.savedLayoutParams = (FrameLayout.LayoutParams) entityView.getLayoutParams();
                data.story.entityArray.add(entityView);
            }

        if (data.includeAttr)
            data.story.entityViewAttr = textEditor.lastEntity.getAttr();
        // The strokes are copied into a new list, so undo in the editor does not remove them from
        // the segment's saved list.
        data.story.paintPaths = new ArrayList<>();
        if (textEditor.paintLayer.paths != null) {
            data.story.paintPaths.addAll(textEditor.paintLayer.paths);
        }

        data.story.overlay = textEditor.getOverlayBitmap();

        if (RenderUtils.useSliderRenderer() && glRenderer != null) {
            if (data.includeGlState) {
                data.story.glSceneState = glRenderer.getRenderer().getCurrentSceneState();
                if (filter != null) {
                    data.story.rghFilter = filter;
                    // Records the pager indicator with the filter so applyStoryObject can scroll
                    // back to the same filter page.
                    data.story.rghFilter.filterUiIndicator = editingIndex;
                }
                // With removeFilter the fragment lets go of the filter now stored in the segment,
                // so the next setupMediaView builds a new one.
                if (removeFilter) {
                    filter = null;
                }
            }
        }
    }

    /**
     * Adds the widget list, queues the story, then navigates on the main scheduler to the page
     * identified by story.rnd.
     */
    private void publishStory(final StoryObject story) {
        addWidgetObjects(story);
        StoryUploader.getInstance(currentAccount).addStory(story);
        // Emitting through Observable.just on the main scheduler defers navigateToPage until after
        // the current call returns.
        compositeDisposable.add(Observable.just(1)
                .observeOn(MainScheduler.mainThread()).subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer aBoolean) {
                        navigateToPage(story.rnd);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Turns the story's interactive entities into WidgetStoryObject entries, each with a
     * StoryPositionObject in screen coordinates. Deleted entities are skipped, and the list is
     * created on first need.
     */
    private void addWidgetObjects(StoryObject storyObject) {
        if (storyObject.entityArray != null) {
            for (StoryEntityView storyEntityView : storyObject.entityArray) {
                if (storyEntityView.deleted)
                    continue;
                if (storyEntityView.type == StoryEntityView.TypeEnum.poll) {

                    if (storyObject.widget_story_list == null) {
                        storyObject.widget_story_list = new ArrayList<>();
                    }

                    // The poll box in the entity's own coordinates: the poll view offset plus the
                    // sticker size in ADD_STORY mode.
                    RectF rectF = new RectF();
                    rectF.left = storyEntityView.pollView.getPollViewOffsetX();
                    rectF.top = storyEntityView.pollView.getPollViewOffsetY();
                    rectF.right = rectF.left + PollSticker.getStickerWidth(ir.velsavan.iptv.story.poll.PollSticker.PollStickerMode.ADD_STORY);
                    rectF.bottom = rectF.top + PollSticker.getStickerHeight(ir.velsavan.iptv.story.poll.PollSticker.PollStickerMode.ADD_STORY);

                    float cX = storyEntityView.getCenterX();
                    float cY = storyEntityView.getCenterY();

                    // Adding the view position moves the box centre into container coordinates,
                    // the same frame as getCenterX/getCenterY.
                    float eX = (rectF.left + rectF.right) / 2 + storyEntityView.getX();
                    float eY = (rectF.bottom + rectF.top) / 2 + storyEntityView.getY();

                    // getRotation is in degrees, and the calls below convert it with
                    // Math.toRadians; the value kept here is in degrees.
                    double radAngle = storyEntityView.getRotation();

                    double x = eX - cX;
                    double y = eY - cY;

                    // Rotate the sticker center around the entity center, then apply the entity scale
                    double newX = x * Math.cos(Math.toRadians(radAngle)) - y * Math.sin(Math.toRadians(radAngle));
                    double newY = x * Math.sin(Math.toRadians(radAngle)) + y * Math.cos(Math.toRadians(radAngle));

                    // Worked case: entity centre (100, 100), box centre (150, 100), rotation 90
                    // gives x 50, y 0, then newX 0, newY 50, so the rotated centre is (100, 150).
                    float translateX = (float) (newX + cX);
                    float translateY = (float) (newY + cY);

                    // Scaling about the entity centre pushes the point away by the view scale:
                    // continuing the example with scale 2, y becomes 100 - (100 - 150) * 2 = 200,
                    // so the widget centre is (100, 200).
                    double scaledTranslateX = cX - ((cX - (double) translateX) * storyEntityView.getScaleX());
                    double scaledTranslateY = cY - ((cY - (double) translateY) * storyEntityView.getScaleY());


                    // Size is scaled but not rotated; the rotation travels separately as radAngle.
                    float scaledWidth = (rectF.right - rectF.left) * storyEntityView.getScaleX();
                    float scaledHeight = (rectF.bottom - rectF.top) * storyEntityView.getScaleY();
                    StoryPositionObject spo = new StoryPositionObject(context, (float) scaledTranslateX, (float) scaledTranslateY, scaledWidth, scaledHeight, radAngle);
                    WidgetStoryObject newWidgetObject = new WidgetStoryObject(storyEntityView.stickerData.pollObject, spo);
                    storyObject.widget_story_list.add(newWidgetObject);
                } else if (storyEntityView.type == StoryEntityView.TypeEnum.emojiSlider) {

                    if (storyObject.widget_story_list == null) {
                        storyObject.widget_story_list = new ArrayList<>();
                    }
                    // Emoji sliders take the entity's centre, scaled size and rotation directly,
                    // with no inner box to move.
                    StoryPositionObject spo = new StoryPositionObject(context, storyEntityView.getCenterX(), storyEntityView.getCenterY(), storyEntityView.getWidthAfterScale(), storyEntityView.getHeightAfterScale(), storyEntityView.getRotation());
                    WidgetStoryObject newWidgetObject = new WidgetStoryObject(storyEntityView.stickerData.emojiSliderObject, spo);
                    storyObject.widget_story_list.add(newWidgetObject);

                } else if (storyEntityView.type == StoryEntityView.TypeEnum.hashtag) {
                    if (storyObject.widget_story_list == null) {
                        storyObject.widget_story_list = new ArrayList<>();
                    }
                    StoryPositionObject spo = new StoryPositionObject(context, storyEntityView.getCenterX(), storyEntityView.getCenterY(), storyEntityView.getWidthAfterScale(), storyEntityView.getHeightAfterScale(), storyEntityView.getRotation());
                    // The tag is stored without its sign: "#summer " trims and becomes "summer".
                    HashtagStoryObject newHashtagStoryObject = new HashtagStoryObject(storyEntityView.getText().trim().replace("#", ""));
                    // Hashtag and mention widgets stop once the list holds 20 entries of any kind.
                    // Polls and emoji sliders are added whatever the count.
                    if (storyObject.widget_story_list.size() < 20) {
                        WidgetStoryObject newWidgetObject = new WidgetStoryObject(newHashtagStoryObject, spo);
                        storyObject.widget_story_list.add(newWidgetObject);
                    }
                } else if (storyEntityView.type == StoryEntityView.TypeEnum.mention) {
                    if (storyObject.widget_story_list == null) {
                        storyObject.widget_story_list = new ArrayList<>();
                    }
                    StoryPositionObject spo = new StoryPositionObject(context, storyEntityView.getCenterX(), storyEntityView.getCenterY(), storyEntityView.getWidthAfterScale(), storyEntityView.getHeightAfterScale(), storyEntityView.getRotation());
                    MentionStoryObject newMentionStoryObject = new MentionStoryObject(storyEntityView.getText().trim().replace("@", ""));
                    if (storyObject.widget_story_list.size() < 20) {
                        WidgetStoryObject newWidgetObject = new WidgetStoryObject(newMentionStoryObject, spo);
                        storyObject.widget_story_list.add(newWidgetObject);
                    }
                } else if (storyEntityView.type == StoryEntityView.TypeEnum.text) {
                    // Text entities carry tags as URLSpans set by refreshTextSpans. Each span
                    // becomes its own widget placed over that part of the text.
                    Spannable spanString = storyEntityView.textData.spannableString;
                    URLSpan[] spans = spanString.getSpans(0, spanString.length(), URLSpan.class);
                    for (URLSpan span : spans) {
                        int startIndex = spanString.getSpanStart(span);
                        int endIndex = spanString.getSpanEnd(span);

                        Path mPath = new Path();
                        // The selection path outlines the characters between the span bounds in
                        // the text layout, so its bounds box is the tag's area in entity
                        // coordinates. A tag that wraps gets one box spanning all of its lines.
                        storyEntityView.textData.layout.getSelectionPath(startIndex, endIndex, mPath);
                        RectF rectF = new RectF();
                        mPath.computeBounds(rectF, false);

                        float cX = storyEntityView.getCenterX();
                        float cY = storyEntityView.getCenterY();

                        float eX = (rectF.left + rectF.right) / 2 + storyEntityView.getX();
                        float eY = (rectF.bottom + rectF.top) / 2 + storyEntityView.getY();

                        double radAngle = storyEntityView.getRotation();

                        double x = eX - cX;
                        double y = eY - cY;

                        double newX = x * Math.cos(Math.toRadians(radAngle)) - y * Math.sin(Math.toRadians(radAngle));
                        double newY = x * Math.sin(Math.toRadians(radAngle)) + y * Math.cos(Math.toRadians(radAngle));

                        float translateX = (float) (newX + cX);
                        float translateY = (float) (newY + cY);

                        double scaledTranslateX = cX - ((cX - (double) translateX) * storyEntityView.getScaleX());
                        double scaledTranslateY = cY - ((cY - (double) translateY) * storyEntityView.getScaleY());


                        float scaledWidth = (rectF.right - rectF.left) * storyEntityView.getScaleX();
                        float scaledHeight = (rectF.bottom - rectF.top) * storyEntityView.getScaleY();

                        StoryPositionObject spo = new StoryPositionObject(context, (float) scaledTranslateX, (float) scaledTranslateY, scaledWidth, scaledHeight, radAngle);
                        String url = span.getURL();
                        // The span URL is the matched tag text, so "#summer" gives "summer" and
                        // "@name" gives "name". Other prefixes add nothing.
                        if (url.startsWith("#")) {
                            HashtagStoryObject newHashtagStoryObject = new HashtagStoryObject(url.substring(1));
                            if (storyObject.widget_story_list == null) {
                                storyObject.widget_story_list = new ArrayList<>();
                            }
                            if (storyObject.widget_story_list.size() < 20) {
                                WidgetStoryObject newWidgetObject = new WidgetStoryObject(newHashtagStoryObject, spo);
                                storyObject.widget_story_list.add(newWidgetObject);
                            }
                        } else if (url.startsWith("@")) {
                            MentionStoryObject newMentionStoryObject = new MentionStoryObject(url.substring(1));
                            if (storyObject.widget_story_list == null) {
                                storyObject.widget_story_list = new ArrayList<>();
                            }
                            if (storyObject.widget_story_list.size() < 20) {
                                WidgetStoryObject newWidgetObject = new WidgetStoryObject(newMentionStoryObject, spo);
                                storyObject.widget_story_list.add(newWidgetObject);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Pushes the whole filter (type, saturation, contrast, brightness and the next page's values)
     * to whichever renderer is active. The filter must already be non-null.
     */
    private void applyFilterValues() {

        if (hasActiveRenderer()) {
            if (RenderUtils.useSliderRenderer()) {
                glRenderer.getRenderer().setFilterType(filter.getFilterType());
                glRenderer.getRenderer().setSaturation(filter.getSaturation());
                glRenderer.getRenderer().setContrast(filter.getContrast());
                glRenderer.getRenderer().setBrightness(filter.getBrightness());
                glRenderer.getRenderer().setNextFilterValues(
                        filter.getSaturationNext(),
                        filter.getContrastNext(),
                        filter.getBrightnessNext()
                );
                glRenderer.requestRender();
            } else {
                glRenderer2.setFilterType(filter.getFilterType());
                glRenderer2.setSaturation(filter.getSaturation());
                glRenderer2.setContrast(filter.getContrast());
                glRenderer2.setBrightness(filter.getBrightness());
                glRenderer2.setNextFilterValues(
                        filter.getSaturationNext(),
                        filter.getContrastNext(),
                        filter.getBrightnessNext()
                );
            }
        }
    }

    /**
     * Reads only the picture's bounds and EXIF orientation, then sizes the container through
     * fitContentSize with width and height in display order.
     */
    private void decodeImageBounds(String dataImage) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(dataImage).getAbsolutePath(), bmOptions);
        // imageHeight holds the file's width and imageWidth its height, so
        // fitContentSize(imageHeight, imageWidth) passes width then height.
        float imageHeight = bmOptions.outWidth;
        float imageWidth = bmOptions.outHeight;

        ErrorLogger.log("AddStoryFragment", "imageHeight " + imageWidth + " " + imageHeight);

        int orientation = 0;
        // EXIF orientation is turned into degrees. An unreadable file leaves 0, so the sides keep
        // their stored order.
        try {
            ExifInterface ei = new ExifInterface(new File(dataImage).getAbsolutePath());
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            ErrorLogger.log("AddStoryFragment", "orientation " + orientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    orientation = 0;
                    break;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // For 90 or 270 degrees the sides are swapped: a 4000 x 3000 file tagged 90 gives
        // fitContentSize(3000, 4000). Otherwise outWidth and then outHeight are passed unchanged.
        if (orientation != 0) {
            if (orientation == 90 || orientation == 270) {
                fitContentSize(imageWidth, imageHeight);
            } else {
                fitContentSize(imageHeight, imageWidth);
            }
        } else {
            fitContentSize(imageHeight, imageWidth);
        }
    }
    /**
     * The 300 ms delay between tapping a segment cell and restoring its draft. A newer tap
     * disposes it, so quick taps restore only the last cell.
     */
    private DisposableObserver<Long> pendingSelectionDelay;

    /**
     * Flags read by PresenterFragment: full screen when immersive mode is supported, no action
     * bar, no navigation bar.
     */
    private void setupFragmentOptions() {
        if (ScreenUtils.isImmersiveSupported()) {
            fullScreen = true;
        }
        hideActionBar = true;
        hideNavigationBar = true;
        fragmentName = "AddStoryFragment";
    }

    /**
     * Sets up the TextureView rendering path for one segment, starting at startTime in
     * milliseconds. It builds a filter if none is held, then either a video player with its
     * VideoTextureView or a plain TextureView whose surface creates PostSliderView, and places the
     * view under every editor layer.
     */
    private void setupMediaView(final int index, final long startTime) {
        if (filter == null) {
            // A fresh builder for pictures gets image mode and the file's orientation. Its
            // geometry comes from the container entity through createCurrentFilter(false, ...).
            filterBuilder = new ActionBarLayoutHost();
            boolean isVideo = mediaType == AddStoryMediaType.Video;
            filterBuilder.setImageMode(!isVideo);
            if (!isVideo)
                filterBuilder.setOrientation(MediaHelper.getOrientation(mediaPath));
            createCurrentFilter(false, null);
            filter = filterBuilder.build();
            // A newly built filter starts on the first page's type, None. A filter restored from a
            // segment keeps its own type.
            filter.setFilterType(RGHFilter.FilterType.None, false);
        }
        if (mediaType == AddStoryMediaType.Video) {
            // Export settings for the whole video: output size from RGHFilter, 25 fps, 2 500 000
            // bit/s, with conversion required and no crop.
            mediaController = new video.VideoEditedInfo();
            mediaController.originalPath = mediaPath;
            mediaController.resultWidth = RGHFilter.OUTPUT_WIDTH;
            mediaController.resultHeight = RGHFilter.OUTPUT_HEIGHT;
            mediaController.framerate = 25;
            mediaController.bitrate = 2500000;
            mediaController.needConvert = true;
            mediaController.startOffset = 0;
            mediaController.cropState = null;

            videoPlayer = new VideoPlayer();
            videoPlayer.setDelegate(new VideoPlayer.PlayerListener() {

                // Gives the converted video path to the scene, if the renderer is ready.
                private void applyPath(String path) {
                    if (hasActiveRenderer()) {
                        glRenderer.getScene().setVideoPath(path);
                    }
                }

                @Override
                public void onRenderedFirstFrame() {


                }

                @Override
                public void onError(final VideoPlayer videoPlayer, final Exception error) {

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
                    isPaused = true;
                    updateSceneState(index, startTime
                    );
                    // The async conversion runs only on the GLSurfaceView path, and its result
                    // reaches the scene through applyPath.
                    if (!RenderUtils.useSliderRenderer()) {
                        MediaHelper.prepareVideoAsync(ApplicationLoader.applicationContext, mediaPath, false, path -> applyPath(path));
                    }

                }
            });
            // The VideoTextureView hands over its PostSliderView through attachVideoView once it
            // has one.
            textureView = new VideoTextureView(getParentActivity(), videoPlayer);
            ((VideoTextureView) textureView).setDelegate(renderer -> attachVideoView(renderer));
            // A top-left pivot makes later scale and translation act from the view's origin.
            textureView.setPivotX(0);
            textureView.setPivotY(0);
            textureView.setOpaque(false);
        } else if (mediaType == AddStoryMediaType.Picture || mediaType == AddStoryMediaType.None) {
            // Slide media (type None) take the file of the slide shown in widgetObject. An empty
            // path ends setup before any view is added.
            final String media_path = mediaType == AddStoryMediaType.Picture ?
                    mediaPath : getPicturePath();
            if (media_path.isEmpty())
                return;
            // Only real pictures pass their orientation; slides use 0.
            pendingAction = mediaType == AddStoryMediaType.Picture ? MediaHelper.getOrientation(media_path) : 0;
            textureView = new TextureView(getParentActivity());
        }

        // Index 0 puts the media view under the container entity, the paint layer and the entity
        // container added in buildViews. It is sized to the full screen.
        textEditor.addView(textureView, 0, new ViewGroup.LayoutParams((int) ScreenUtils.getScreenWidth((Activity) context), (int) ScreenUtils.getScreenHeight((Activity) context)));

        if (mediaType == AddStoryMediaType.Video) {
            prepareVideoPreview(startTime);
        } else if (mediaType == AddStoryMediaType.Picture || mediaType == AddStoryMediaType.None) {
            final String media_path = mediaType == AddStoryMediaType.Picture ?
                    this.mediaPath : getPicturePath();
            // The picture is decoded to the display width for the renderer; slides get no bitmap.
            if (mediaType == AddStoryMediaType.Picture)
                backgroundBitmap = MediaHelper.decodeBitmap(getParentActivity(), mediaPath, false, AndroidUtilities.getDisplayWidth(), true);
            else
                backgroundBitmap = null;

            ((TextureView) textureView).setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
                    // Only the first available surface builds a renderer. While one exists, later
                    // callbacks are ignored, until onSurfaceTextureDestroyed releases it.
                    if (glRenderer == null && surface != null) {

                        if (mediaType == AddStoryMediaType.Picture) {
                            glRenderer = new PostSliderView(surface, backgroundBitmap, media_path, pendingAction, false, RGHFilter.OUTPUT_WIDTH, RGHFilter.OUTPUT_HEIGHT);
                        } else {
                            glRenderer = new PostSliderView(surface, media_path, RGHFilter.OUTPUT_WIDTH, RGHFilter.OUTPUT_HEIGHT);
                        }
                        glRenderer.setSurfaceSize(width, height);
                        glRenderer.requestRender(true, false);
                        // Applies the filter and container geometry to the new scene with segment
                        // 0 and start 0.
                        updateSceneState(0, 0);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
                    // Releasing and nulling here lets the next available surface build a new
                    // renderer.
                    if (glRenderer != null) {
                        glRenderer.release();
                        glRenderer = null;
                    }
                    // Returning true tells the TextureView it may release the SurfaceTexture
                    // itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
                    if (glRenderer != null) {
                        glRenderer.setSurfaceSize(width, height);
                        glRenderer.requestRender(true, false);
                        // A second render request is queued on the renderer's own queue after the
                        // size change.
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
        // Runs once, after the renderer exists, the cells exist and the video size is known
        // (isPaused). It is called from updateSceneState and attachVideoView because either may
        // complete those conditions last.
        if (hasActiveRenderer() && cellsCreated && isPaused && !glScenesInitiated) {
            glScenesInitiated = true;
            if (textEditor.segments != null)
                for (MelvavioEntityController.MelvavioUploadResult cell : textEditor.segments) {
                    if (!cell.sceneInitiated) {
                        cell.sceneInitiated = true;
                        cell.story.glSceneState = glRenderer.getScene().getState();
                        cell.story.glSceneState.videoPlaybackStartTime = cell.startTime;
                        cell.story.glSceneState.videoPlaybackEndTime = cell.endTime;
                        // Every cell starts from a clone of the current filter with indicator 1,
                        // the first filter page.
                        cell.story.rghFilter = filter.clone();
                        cell.story.rghFilter.filterUiIndicator = 1;
                        cell.story.videoEditedInfo = new video.VideoEditedInfo();
                        cell.story.videoEditedInfo.originalPath = mediaPath;
                        cell.story.videoEditedInfo.resultWidth = RGHFilter.OUTPUT_WIDTH;
                        cell.story.videoEditedInfo.resultHeight = RGHFilter.OUTPUT_HEIGHT;
                        // Per-segment export settings use 30 fps at 2 500 000 bit/s, unmuted, with
                        // the original size copied from the whole-video settings.
                        cell.story.videoEditedInfo.framerate = 30;
                        cell.story.videoEditedInfo.bitrate = 2500000;
                        cell.story.videoEditedInfo.needConvert = true;
                        cell.story.videoEditedInfo.muted = false;
                        cell.story.videoEditedInfo.startOffset = 0;
                        cell.story.videoEditedInfo.cropState = null;

                        cell.story.videoEditedInfo.originalHeight = mediaController.originalHeight;
                        cell.story.videoEditedInfo.originalWidth = mediaController.originalWidth;

                        cell.story.videoEditedInfo.startTime = cell.story.glSceneState.getVideoPlaybackStartTime();
                        cell.story.videoEditedInfo.endTime = cell.story.glSceneState.getVideoPlaybackEndTime();
                        // The range is in milliseconds and estimatedDuration in microseconds: a
                        // cell from 15 000 to 30 000 ms gets 15 000 000.
                        cell.story.videoEditedInfo.estimatedDuration = (cell.story.videoEditedInfo.endTime - cell.story.videoEditedInfo.startTime) * 1000;

                        cell.story.duration = cell.story.videoEditedInfo.endTime - cell.story.videoEditedInfo.startTime;
                        logging.ErrorLogger.log("AddStoryFragmet", "cell glSceneInitiated " + cell.toString());
                    }
                }
        }
    }

    /**
     * Path of the file behind the slide currently shown in widgetObject's post. Any missing object
     * or failure in the lookup returns "".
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

    /**
     * Pushes filter geometry, adjustments and the segment's playback range to the scene, moves the
     * container entity to its current position, and mirrors the container's size, position and
     * rotation into the scene. Any exception is swallowed, so a failure part way leaves the later
     * steps undone.
     */
    private void updateSceneState(int viewedIndex, long startTime) {
        try
        {
            if (hasActiveRenderer()) {
                glRenderer.getScene().setOutputTransform(filter.getOutputScaleWidth(), filter.getOutputScaleHeight(), filter.getxPosInContainer(), filter.getyPosInContainer(), filter.getRotationAngle());
                glRenderer.getScene().setFilterType(filter.getFilterType());
                glRenderer.getScene().setNextAdjustments(filter.getSaturationNext(), filter.getContrastNext(), filter.getBrightnessNext());

                // The range ends one segment length after the start or at the video's end,
                // whichever comes first: with 15-second segments, start 30 000 and duration 40 000
                // give 40 000.
                long endTime = Math.min(StoryLimits.maxSegmentSeconds * 1000 + startTime, videoPlayer.getDuration());
                glRenderer.getScene().setPlaybackRange(startTime, endTime);
                glRenderer.getScene().setSaturation(filter.getSaturation());
                glRenderer.getScene().setContrast(filter.getContrast());
                glRenderer.getScene().setBrightness(filter.getBrightness());
                glRenderer.getScene().setNextAdjustments(filter.getSaturationNext(), filter.getContrastNext(), filter.getBrightnessNext());
            }

            textEditor.counterView.setText(filter.getFilterType() + "");
            textEditor.lastEntity.applyPosition((int) textEditor.lastEntity.getX(), (int) textEditor.lastEntity.getY());
            textEditor.lastEntity.applyTransform();

            // When the first segment is shown after splitting, each cell that has not yet received
            // them gets the container attributes, once.
            if (viewedIndex == 0 && RenderUtils.useSliderRenderer() && cellsCreated) {

                if (textEditor.segments != null)
                    try {
                        for (MelvavioEntityController.MelvavioUploadResult cell : textEditor.segments) {
                            if (!cell.entityApplied) {
                                cell.entityApplied = true;
                                cell.story.entityViewAttr = textEditor.lastEntity.getAttr();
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


            // The renderer may have become active here, so the cells are initialised before their
            // sizes are refreshed below.
            initCellScenes();

            // Keeps every initialised cell's export settings in step with the latest reported
            // video size.
            if (cellsCreated && textEditor.segments != null)
                for (MelvavioEntityController.MelvavioUploadResult it : textEditor.segments) {
                    if (it.story.videoEditedInfo != null) {
                        it.story.videoEditedInfo.originalHeight = mediaController.originalHeight;
                        it.story.videoEditedInfo.originalWidth = mediaController.originalWidth;
                    }
                }
        }
        catch(Exception ex)
        {

        }
    }

    // Splits the video into segment cells of at most STORY_SEG_SEC seconds each.
    private void addStoryCells(final int segNum, long milliSeconds) {
        // multiSegmentMode makes the send button queue every cell instead of one story.
        cellsCreated = true;
        multiSegmentMode = true;
        ((FrameLayout.LayoutParams) textEditor.lastEntity.getLayoutParams()).bottomMargin = 0;
        textEditor.thumbnailRow.removeAllViews();
        textEditor.segments = new ArrayList<>(segNum);
        for (int i = 0; i < segNum; i++) {
            final MelvavioEntityController.MelvavioUploadResult newSegment = new MelvavioEntityController.MelvavioUploadResult(context);

            if (i == 0) {
                newSegment.setSelected(true);
            }
            // Cell windows in milliseconds: with 15-second segments and 40 000 ms, three cells
            // cover 0-15 000, 15 000-30 000 and 30 000-40 000.
            long position = i * StoryLimits.maxSegmentSeconds * 1000;
            long end = Math.min(position + StoryLimits.maxSegmentSeconds * 1000, (long) milliSeconds);
            newSegment.bind(createVideoStoryObject(), i, position, end);
            // Each new cell starts with a snapshot of the editor's current state.
            fillStoryFromDraft(newSegment, false);
            textEditor.thumbnailRow.addView(newSegment, LayoutHelper.createLinear(-2, -2, Gravity.LEFT, 4, 8, 4, 8));
            textEditor.segments.add(newSegment);
            newSegment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final MelvavioEntityController.MelvavioUploadResult viewed = (MelvavioEntityController.MelvavioUploadResult) view;
                    // Tapping the current cell toggles the option mode with the delete button, but
                    // only when there is more than one cell; a lone cell always leaves option mode
                    // off.
                    if (viewed.current) {
                        if (textEditor.segments.size() > 1)
                            textEditor.entityController.setOptionMode(!textEditor.entityController.optionMode);
                        else
                            textEditor.entityController.setOptionMode(false);
                        return;
                    }
                    textEditor.entityController.setOptionMode(false);

                    // Before switching, the current cell saves the editor state if marked
                    // needsRender, then loses its selection.
                    for (int i = 0; i < textEditor.segments.size(); i++) {
                        MelvavioEntityController.MelvavioUploadResult segment = textEditor.segments.get(i);
                        if (!segment.current)
                            continue;
                        if (segment.needsRender) {
                            fillStoryFromDraft(segment, false);
                            segment.needsRender = false;
                        }
                        segment.setSelected(false);
                        break;
                    }
                    viewed.setSelected(true);
                    if (pendingSelectionDelay != null) {
                        pendingSelectionDelay.dispose();
                    }
                    // The draft is restored 300 ms after the tap on the main thread, and a newer
                    // tap cancels the pending restore.
                    pendingSelectionDelay = io.reactivex.Observable.timer(300, TimeUnit.MILLISECONDS)
                            .observeOn(MainScheduler.mainThread())
                            .subscribeWith(new DisposableObserver<Long>() {
                                @Override
                                public void onNext(Long aLong) {
                                    restoreDraft(viewed);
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
        // Deletes the current cell and shows its left neighbour. Deleting is refused when only one
        // cell remains.
        textEditor.entityController.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textEditor.entityController.setOptionMode(false);
                if(textEditor.segments.size()<=1)
                    return;
                int findIndex = 0;

                for (MelvavioEntityController.MelvavioUploadResult segment : textEditor.segments) {
                    if(segment.current)
                    {
                        findIndex = textEditor.segments.indexOf(segment);
                        textEditor.segments.remove(segment);
                        textEditor.thumbnailRow.removeView(segment);
                        break;
                    }
                }
                // Cells [A, B, C] with B current give index 1 - 1 = 0, so A is shown. With A
                // current, -1 is clamped to 0, so B, now first, is shown.
                findIndex = findIndex - 1;
                if(findIndex < 0)
                    findIndex = 0;
                final MelvavioEntityController.MelvavioUploadResult item = textEditor.segments.get(findIndex);
                item.setSelected(true);
                restoreDraft(item);

            }
        });



    }

    /**
     * Bare video StoryObject for a segment cell, carrying only the path, type and profile ids. It
     * is null unless the media is a measured video with a path.
     */
    private StoryObject createVideoStoryObject() {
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
        // The target area is the screen width (currentZoom) by the screen height (maxHeight).
        float newWidth = currentZoom;
        float newHeight = maxHeight;
        float initRatio = originalWidth / originalHeight;
        // Wider content keeps the full height: 1920x1080 on a 1080x1920 screen gives ratio 1.78 >
        // 0.56, so the width becomes 1920 x 1.78 = 3413. Taller content keeps the width: 1080x2400
        // gives a height of 1080 / 0.45 = 2400. If both sides are 0, the ratio is NaN, the test is
        // false, and the height becomes NaN, which casts to 0.
        if (initRatio > (newWidth / newHeight)) {
            newWidth = newHeight * initRatio;
        } else {
            newHeight = newWidth / initRatio;
        }

        // An empty child of the computed size gives the container entity a body of the media's
        // size.
        FrameLayout frameLayout = new FrameLayout(context);
        textEditor.lastEntity.getLayoutParams().width = (int) newWidth;
        textEditor.lastEntity.getLayoutParams().height = (int) newHeight;
        textEditor.lastEntity.addView(frameLayout, new FrameLayout.LayoutParams((int) newWidth, (int) newHeight));
        // These sizes serve as the fallback size in createCurrentFilter and the "measured" marker
        // checked by the send paths.
        defaultScaleWidth = newWidth;
        defaultScaleHeight = newHeight;
        // The renderer is created 200 ms later on the main thread, using whichever path the build
        // selects.
        compositeDisposable.add(io.reactivex.Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(MainScheduler.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        if (RenderUtils.useSliderRenderer())
                            setupMediaView(0, 0);
                        else
                            setupGlRendering();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Snapshot of the current story for the TextureView renderer: scene state, overlay bitmap, the
     * editor's entity list and profile ids. Videos also get the whole-video export settings, and
     * pictures get the renderer's paint bitmap.
     */
    private StoryObject createStoryObject() {
        try {
            StoryObject obj;
            // Returns null when any of the three holds, since the code below needs a scale, a
            // path and glRenderer.
            if (defaultScaleWidth == 0 || mediaPath.isEmpty() || !hasActiveRenderer())
                return null;

            Bitmap previewBitmap = textEditor.getOverlayBitmap();
            GLSceneState glSceneState = glRenderer.getScene().getState();

            if (mediaType == AddStoryMediaType.Video) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(ApplicationLoader.applicationContext, Uri.fromFile(new File(mediaPath)));
                String str_duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long milliSeconds = 0;
                if (str_duration != null) {
                    milliSeconds = Long.parseLong(str_duration);
                }
                // The duration is capped at one segment: a 40 000 ms file with 15-second segments
                // is recorded as 15 000 ms, that is an estimatedDuration of 15 000 000 µs.
                if (milliSeconds > StoryLimits.maxSegmentSeconds * 1000)
                    milliSeconds = StoryLimits.maxSegmentSeconds * 1000;
                retriever.release();
                mediaController.startTime = glSceneState.getVideoPlaybackStartTime();
                mediaController.endTime = glSceneState.getVideoPlaybackEndTime();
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
            // Any failure leaves as an unchecked exception through sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }
    int targetIndex;
    private String pendingText;
    @Override
    public View createView(Context context) {
        Activity parentActivity = (Activity) context;
        currentZoom = ScreenUtils.getScreenWidth(parentActivity);
        maxHeight = ScreenUtils.getScreenHeight(parentActivity);
        int statusBarHeight = AndroidUtilities.statusBarHeight;
        parentActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A clear FULLSCREEN flag means the system bars are visible again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // The re-hide is scheduled only while this fragment is the top one in the main
                    // activity. It runs 100 ms later on the main scheduler.
                    if (ApplicationLoader.mainActivity.getLastFragment() instanceof AddStoryFragment) {
                        if (compositeDisposable != null) {
                            // System bars came back: hide them again shortly after
                            compositeDisposable.add(Observable.timer(100, TimeUnit.MILLISECONDS)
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
    protected void onViewCreated() {
        super.onViewCreated();
        if (ScreenUtils.isFullScreenEnabled()) {
            setFullScreen(true);
        }
        applyImmersiveMode();
        fullScreen = true;

        // Without the main activity nothing below is built.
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

            // The filter pager is added first, so the editor draws over it. The editor's touch
            // listener forwards touches to this pager.
            entityPresenter = new PagePicker();
            entityPresenter.createView(((Activity) context), 11, new PagePicker.PageChangeListener() {
                @Override
                public void onPageChosen(int page, boolean fromUser) {
                    // Page index to filter number 1..11: page 13 gives 3 (Greish). Page -3 gives
                    // -2, which becomes 9 (Cold). Page -1 gives 0, which matches no name and
                    // leaves it empty.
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
                            // A swipe by the user shows the name for one second. A programmatic
                            // page change (userInitiated false, set by applyStoryObject) skips the
                            // hint and re-arms userInitiated for the next swipe.
                            if (fromUser) {
                                textEditor.setHintVisible(true);
                                if (disposable != null) {
                                    disposable.dispose();
                                }
                                // A new swipe replaces the pending hide timer, so the name stays
                                // up until one second after the last swipe.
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
                                compositeDisposable.add(disposable);
                            } else {
                                entityPresenter.userInitiated = true;
                            }

                        }
                    }

                }

                @Override
                public void onPageProgress(int page, float progress) {
                    // Exceptions from onFilterProgress are dropped, including the one thrown while
                    // filter is still null before the renderer is set up.
                    try {
                        onFilterProgress(page, progress);
                    } catch (Exception e) {

                    }
                }
            });
            rootLayout.addView(entityPresenter.view, LayoutHelper.createFrame(-1, -1, Gravity.CENTER));


            textEditor = new StoryTextEditor(parentActivity, screenWidth, pageIndex);
            textEditor.setBackgroundColor(Color.TRANSPARENT);
            rootLayout.addView(textEditor, LayoutHelper.createFrame(-1, -1, Gravity.CENTER));
            // buildViews creates the layers and edit controls that prepareMedia and the renderers
            // rely on.
            textEditor.buildViews();

            prepareMedia();

        }


    }

    /**
     * Height left for the editor's panels above the keyboard: the window's height less the
     * keyboard and the navigation bar (the pieces called this by five names).
     */
    static int getAvailableHeight(Activity activity, int keyboardHeight, int navigationBarHeight) {
        View decor = activity.getWindow().getDecorView();
        // Before the first layout the decor view height is 0, so the screen height is used
        // instead.
        int windowHeight = decor.getHeight() > 0 ? decor.getHeight() : ScreenUtils.getScreenHeight(activity);
        // Clamped at 0: a 2000 px window with an 800 px keyboard and a 120 px bar leaves 1080.
        return Math.max(0, windowHeight - keyboardHeight - navigationBarHeight);
    }

    /**
     * Lets a checked exception leave a method that declares none: callers write
     * {@code throw sneakyThrow(t)}. Unchecked ones are returned as they are.
     */
    private static RuntimeException sneakyThrow(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        // Errors are thrown as they are and never wrapped.
        if (t instanceof Error) {
            throw (Error) t;
        }
        // Other checked throwables come back wrapped, with the original as the cause.
        return new RuntimeException(t);
    }

    /**
     * True when the selected path can take calls: the TextureView path needs the view, the
     * renderer and the renderer's player; the GLSurfaceView path needs only glRenderer2. Nearly
     * every renderer call in this document is guarded by it.
     */
    private boolean hasActiveRenderer() {
        if (RenderUtils.useSliderRenderer()) {
            return textureView != null && glRenderer != null && glRenderer.getPlayer() != null;
        } else {
            return glRenderer2 != null;
        }
    }

    /**
     * Receives the renderer created by VideoTextureView. It may be the last condition
     * initCellScenes was waiting for, so the cells are tried again.
     */
    private void attachVideoView(PostSliderView StoryVideoView) {
        glRenderer = StoryVideoView;
        initCellScenes();
    }

    /**
     * Measures the media and, on the TextureView path, splits long videos into segment cells.
     * Pictures go through decodeImageBounds. A null path with slide media only clears the paint
     * image. Failures leave as unchecked exceptions.
     */
    private void prepareMedia() {
        try {
            if (mediaPath != null) {
                if (mediaType == AddStoryMediaType.Video) {
                    // loadVideoSize ends in fitContentSize, so the container is sized before any
                    // cells are made.
                    loadVideoSize(mediaPath);
                    if (RenderUtils.useSliderRenderer()) {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(ApplicationLoader.mainActivity, Uri.fromFile(new File(mediaPath)));
                        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        long videoDurationMs = duration != null ? Long.parseLong(duration) : 0L;
                        int maxPartMs = StoryLimits.maxSegmentSeconds * 1000;
                        // Longer videos are split into at most four parts
                        if (videoDurationMs > maxPartMs) {
                            // At most four cells. With 15-second segments and a 3-second minimum
                            // for the last one, 46 500 ms gives ceil(3.1) = 4 cells, but only 46 -
                            // 45 = 1 second is left for the last, so 3 cells are kept. An
                            // 80-second video stays at 4 cells covering 0-60 s.
                            int cellCount = (int) Math.min(4,
                                    Math.ceil((videoDurationMs * 1.0f) / (StoryLimits.maxSegmentSeconds * 1000f)));
                            int totalSeconds = (int) (videoDurationMs / 1000);
                            int fullCellSeconds = (cellCount - 1) * StoryLimits.maxSegmentSeconds;
                            if (totalSeconds - fullCellSeconds <= StoryLimits.minLastSegmentSeconds) {
                                cellCount--;
                            }
                            // A video that fits in a single cell after this check gets no cells
                            // and is sent as one story.
                            if (cellCount > 1) {
                                addStoryCells(cellCount, videoDurationMs);
                            }
                        }
                        mediaMetadataRetriever.release();
                    }
                } else {
                    decodeImageBounds(mediaPath);
                }
            } else {
                if (mediaType == AddStoryMediaType.None && widgetObject != null) {
                    textEditor.paintImageView.setImageResource(R.color.transparent);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets up the GLSurfaceView rendering path: the surface under all editor layers, a filter
     * built for the media type, a GLMediaRenderer, and an ExoPlayer that loops the file. The
     * filter and geometry are pushed once more after the first layout.
     */
    private void setupGlRendering() {
       glSurfaceView = new GLSurfaceView(context);
        textEditor.addView(glSurfaceView, 0, new ViewGroup.LayoutParams((int) ScreenUtils.getScreenWidth((Activity) context),(int) ScreenUtils.getScreenHeight((Activity) context)));
        filterBuilder = new ActionBarLayoutHost();
        boolean isVideo = mediaType == AddStoryMediaType.Video;
        filterBuilder.setImageMedia(!isVideo);
        if (!isVideo) {
            filterBuilder.setImageInfo(MediaHelper.getImageInfo(mediaPath));
        }
        createCurrentFilter(false, null);
        filter = filterBuilder.build();
        // The GLES version and the config chooser must be set before setRenderer, as GLSurfaceView
        // requires.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setPreserveEGLContextOnPause(true);
        glRenderer2 = new GLMediaRenderer(context, mediaPath, filter.isImageMedia());
        glRenderer2.setMaxScreenWidth((int) ScreenUtils.getScreenWidth((Activity) context));
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.setRenderer(glRenderer2);
        glRenderer2.setGlSurfaceView(glSurfaceView);
        // The render mode can be set only after setRenderer; continuous mode draws every frame.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        glRenderer2.setMediaCoordinationInfo(filter.getOutputScaleWidth(),
                filter.getOutputScaleHeight(),
                filter.getxPosInContainer(),
                filter.getyPosInContainer(),
                filter.getRotationAngle());
        // The first page's type is applied to both the filter and the renderer.
        filter.setFilterType(RGHFilter.FilterType.None, false);
        glRenderer2.setFilterType(RGHFilter.FilterType.None);
        glRenderer2.setNextFilterValues(filter.getSaturationNext(), filter.getContrastNext(), filter.getBrightnessNext());
        // Trim limits are passed to the renderer only when the filter has trimming enabled.
        if (filter.isTrimEnabled()) {
            glRenderer2.setVideoTimeLimit(filter.getTrimStart(), filter.getTrimEnd());
        }
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)));
        new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        player.setPlayWhenReady(true);
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(mediaPath)));
        // The looping source plays the file endlessly for the preview.
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);
        player.prepare(loopingSource);
        player.setPlayWhenReady(true);
        glRenderer2.setExoMediaPlayer(player);
        filterApplyPending = true;
        glSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // On the first layout the surface has its real size, so the values and the media
                // geometry are pushed once, then the flag stops later layouts.
                if (filterApplyPending) {
                    filterApplyPending = false;
                    try {
                        glRenderer2.setFilterType(filter.getFilterType());
                        glRenderer2.setSaturation(filter.getSaturation());
                        glRenderer2.setContrast(filter.getContrast());
                        // The renderer's maximum width comes from the surface view's layout width.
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

    /**
     * Shows a segment's saved draft: its filter and pager page, its container attributes, entities
     * and strokes. On the TextureView path it then rebuilds the media view for this segment
     * starting at durationMs.
     */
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
        int basePage = entityPresenter.pager.getCurrentItem();
        // Move from the current filter page to the one of the stored filter
        int pageDelta = (editingIndex == -1 ? 0 : editingIndex - 1) - (basePage % 11);
        int targetPage = basePage + pageDelta;
        // This marks the page change as programmatic, so onPageChosen does not flash the filter
        // name. The pending hide timer is disposed and the name hidden.
        entityPresenter.userInitiated = false;
        if (disposable != null) {
            disposable.dispose();
        }
        textEditor.counterView.setVisibility(View.INVISIBLE);
        entityPresenter.pager.setCurrentItem(targetPage, false);
        textEditor.lastEntity.setByAttr(story.entityViewAttr);
        // All entity views are removed and the segment's views re-added with each view's own
        // layoutParams field.
        textEditor.entityContainer.removeAllViews();
        textEditor.entityViews.clear();
        if (story.entityArray != null) {
            for (StoryEntityView entity : story.entityArray) {
                textEditor.addStoryEntity(entity, entity.layoutParams);
            }
        }
        textEditor.setPaintPaths(story.paintPaths);
        // The old texture view, renderer and player are released before setupMediaView builds
        // fresh ones for the segment.
        if (RenderUtils.useSliderRenderer() && hasActiveRenderer()) {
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
     * Stops the preview, releases the renderer, then opens LiveStreamFragment at the given story
     * position. Errors during release are ignored so that navigation still happens.
     */
    private void navigateToPage(int targetPosition) {
        pauseRendering();
        try {
            if (hasActiveRenderer()) {
                if (RenderUtils.useSliderRenderer()) {
                    // A video TextureView releases through its own release. Otherwise the renderer
                    // is released and nulled.
                    if (mediaType == AddStoryMediaType.Video && textureView instanceof StoryTextureView) {
                        ((StoryTextureView) textureView).release();
                    } else if (glRenderer != null) {
                        glRenderer.release();
                        glRenderer = null;
                    }
                } else {
                    // The GLSurfaceView path tears down its GL objects with false here, where
                    // onFragmentDestroy passes true.
                    glRenderer2.destroyGLComponents(false);
                }
            }
        } catch (Exception e) {
        }


        presentFragment(new LiveStreamFragment(new StoryController.StoryPosition(targetPosition), false), true);
    }

    /**
     * Pauses playback on whichever renderer is active; on the GLSurfaceView path the surface view
     * is paused too. Errors are ignored.
     */
    public void pauseRendering() {
        try {
            if (hasActiveRenderer()) {
                if (RenderUtils.useSliderRenderer()) {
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

    /**
     * Loads the builder with an optional overlay file, a trim from 0 to one segment, and the
     * container entity's position, size and rotation. With isVideo true, position and size are
     * rescaled from screen pixels into output pixels.
     */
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
        // A zero scaled width means the container has no size yet, so both sides fall back to
        // fitContentSize's values. The test uses the width alone for both.
        int baseWidth = scaleWidth == 0 ? (int) defaultScaleWidth : scaleWidth;
        int baseHeight = scaleWidth == 0 ? (int) defaultScaleHeight : scaleHeight;
        if (!isVideo) {
            filterBuilder.setOutputSize(baseWidth, baseHeight).setPosition(xPos, yPos);
        } else {
            // Screen to output: x 540 with output width 720 and GLMediaRenderer.screenWidth 1080
            // gives 540 x 720 / 1080 = 360. The integer multiply comes before the divide.
            int adjustedXPos = (xPos * ScreenUtils.getOutputWidth()) / GLMediaRenderer.screenWidth;
            int adjustedYPos = (yPos * ScreenUtils.getOutputHeight()) / GLMediaRenderer.screenHeight;
            filterBuilder.setPosition(adjustedXPos, adjustedYPos);
            int adjustedWidth = (baseWidth * ScreenUtils.getOutputWidth()) / GLMediaRenderer.screenWidth;
            int adjustedHeight = (baseHeight * ScreenUtils.getOutputHeight()) / GLMediaRenderer.screenHeight;
            ErrorLogger.log("Filter", "createCurrentFilter: adjustedScaleWidth = " + adjustedWidth + " -- adjustedScaleHeight = " + adjustedHeight);
            ErrorLogger.log("Filter", "adjusted xPos = " + adjustedXPos + " -- adjusted yPos = " + adjustedYPos);
            filterBuilder.setOutputSize(adjustedWidth, adjustedHeight);
        }
        filterBuilder.setRotation(textEditor.lastEntity.getRotation());
    }

    @Override
    public boolean onFragmentCreate() {
        // The observer is removed again in onFragmentDestroy.
        getNotificationCenter().addObserver(this, NotificationCenter.storyEditorUpdate);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        if (textEditor != null && textEditor.delegates != null) {
            for (StoryEditCallback callback : textEditor.delegates) {
                callback.onFragmentDestroy();
            }
        }
        try {
            if (hasActiveRenderer()) {
                if (RenderUtils.useSliderRenderer()) {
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
        if (textEditor != null && textEditor.stickerPicker != null && !textEditor.stickerPicker.isOpen() && textEditor.delegates != null) {
            for (StoryEditCallback callback : textEditor.delegates) {
                callback.onPause();
            }
        }
        pauseRendering();
    }

    /**
     * Switches to another file and measures it again through prepareMedia.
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
        if (textEditor != null && textEditor.stickerPicker != null && !textEditor.stickerPicker.isOpen() && textEditor.delegates != null) {
            for (StoryEditCallback callback : textEditor.delegates) {
                callback.onResume();
            }
        }
        try {
            if (hasActiveRenderer()) {
                if (RenderUtils.useSliderRenderer()) {
                    glRenderer.getPlayer().resume();
                } else {
                    glSurfaceView.onResume();
                    glRenderer2.resumeMediaPlayback();
                }
            }

        } catch (Exception e) {

        }

    }
    int currentMode;


    /**
     * Gets the video's pixel size, first from the metadata and then, when a MediaPlayer can be
     * created, from the player, whose values win. Any failure leaves 0 and 0 for fitContentSize.
     */
    public void loadVideoSize(String path) {
        int w = 0, h = 0;
        android.media.MediaMetadataRetriever retriever = null;
        try {
            retriever = new android.media.MediaMetadataRetriever();
            retriever.setDataSource(path);
            String vw = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (vw != null) w = Integer.parseInt(vw);
            String vh = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (vh != null) h = Integer.parseInt(vh);
        } catch (Exception ignored) {
        } finally {
            if (retriever != null) try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        try {
            // MediaPlayer.create returns null when it cannot open the file, and the metadata
            // values are then kept.
            android.media.MediaPlayer mp = android.media.MediaPlayer.create(ir.velsavan.iptv.ApplicationLoader.applicationContext, Uri.fromFile(new File(path)));
            if (mp != null) {
                w = mp.getVideoWidth();
                h = mp.getVideoHeight();
                mp.release();
            }
        } catch (Exception ignored) {
        }
        fitContentSize(w, h);
        ErrorLogger.log("AddStoryFragment", "video " + w + " " + h);
    }

    @Override
    public void onColorPickerResult(int argb, int hue, int sat) {
        ErrorLogger.log("AddStoryFragment", "onColorPickerResult " + argb + " " + hue + " " + sat);
        if (textEditor != null) {
            textEditor.applyColorPickerResult(argb, hue, sat);
        }
    }

    @Override
    public boolean onBackPressed() {


        if (textEditor != null && textEditor.stickerPicker != null && !textEditor.stickerPicker.isHidden()) {
            textEditor.stickerPicker.hide();
            if (textEditor.delegates != null) {
                for (StoryChangeListener delegate : textEditor.delegates) {
                    delegate.onStoryChanged();
                }
            }
            return false;
        }


        return super.onBackPressed();
    }


    /**
     * Opens the editor on a file together with a shared widget. lastDistance is the scale ratio
     * used to place that widget.
     */
    public AddStoryFragment(String path, boolean isVideo, WidgetStoryObject widgetObject, float lastDistance) {
        this.mediaPath = path;
        this.mediaType = isVideo ? AddStoryMediaType.Video : AddStoryMediaType.Picture;
        this.widgetObject = widgetObject;
        this.lastDistance = lastDistance;
        setupFragmentOptions();
    }

    /**
     * Opens the editor on slide media with no file of its own.
     */
    public AddStoryFragment(WidgetStoryObject widgetObject, float lastDistance) {
        this.mediaType = AddStoryMediaType.None;
        // This constructor has no media file and takes its path from getPicturePath, which reads
        // widgetObject, so that is set first.
        this.widgetObject = widgetObject;
        this.mediaPath = getPicturePath();
        this.lastDistance = lastDistance;
        setupFragmentOptions();
    }

    /**
     * Leaves mediaPath and mediaType unset until setMediaSource is called.
     */
    public AddStoryFragment() {
        setupFragmentOptions();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.add_story_fragment;
    }


    /**
     * Paint layer: strokes are drawn into an offscreen bitmap the size of the screen, and onDraw
     * copies it to the view. Finished strokes are kept as MyPath records so the bitmap can be
     * cleared and replayed for undo, restore and shadow drawing. The editor's touch listener
     * drives startStroke, continueStroke and endStroke.
     */
    public static class FrameLayoutPaint extends FrameLayout {
        float lastX;

        float lastY;
        /**
         * Finished strokes in drawing order. redrawAllPaths replays them in this order, and undo
         * removes from the end.
         */
        private final ArrayList<MyPath> paths = new ArrayList<>();
        private float prevX;
        Bitmap bitmap;
        private float prevY;
        Canvas canvas;
        private Path currentPath;
        /**
         * Stamp positions of the bitmap stroke in progress.
         */
        private final ArrayList<BrushPoint> currentPoints;
        Paint bitmapPaint;
        /**
         * The one live brush; the set*Brush methods change it in place. Each stored stroke keeps a
         * clone so later changes do not alter it.
         */
        private final Brush brush;
        int color;
        float brushSize;

        /**
         * maxSize and maxSize1 are the bitmap's width and height. The brush starts as a white
         * Paint brush at size 0.5.
         */
        public FrameLayoutPaint(Context context, int maxSize, int maxSize1) {
            super(context);
            setWillNotDraw(false);
            this.setBackgroundColor(0);
            this.setBackground(ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.transparent));
            this.bitmap = Bitmap.createBitmap(maxSize, maxSize1, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(this.bitmap);
            this.currentPath = new Path();
            this.currentPoints = new ArrayList<>();
            this
                    .bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            brush = new Brush(Brush.BrushType.Paint, Color.WHITE, 0.5f, 0, false);

            color = Color.WHITE;
            brushSize = 0.5f;
        }

        /**
         * Path brushes begin a new Path at the touch point. The bitmap brush clears its point
         * list, stamps once and records the point.
         */
        private void startStroke(float x, float y) {
            if (brush == null) return;
            if (brush.type == Brush.BrushType.Paint || brush.type == Brush.BrushType.PaintAndShadow || brush.type == Brush.BrushType.Erase) {
                currentPath = new Path();
                currentPath.moveTo(x, y);

            } else if (brush.type == Brush.BrushType.Bitmap) {
                currentPoints.clear();
                drawBrushStamp(brush, x, y);
                currentPoints.add(new BrushPoint(x, y));
            }

            lastX = x;
            lastY = y;
            prevX = x;
            prevY = y;
        }

        /**
         * Continue stroke
         */
        private void continueStroke(float x, float y) {
            if (brush == null) return;
            if (brush.type == Brush.BrushType.Paint || brush.type == Brush.BrushType.PaintAndShadow || brush.type == Brush.BrushType.Erase) {
                // Quadratic smoothing: the previous point is the control point and the midpoint is
                // the end, so prev (10, 10) and touch (20, 30) curve to (15, 20).
                currentPath.quadTo(prevX, prevY, (x + prevX) / 2, (y + prevY) / 2);
                // The shadow brush clears and replays the stored strokes each move, so the current
                // stroke appears once on top instead of over its own earlier partial draws.
                if (brush.type == Brush.BrushType.PaintAndShadow) {
                    redrawAllPaths();
                    canvas.drawPath(currentPath, brush.getShadowPaint());
                    canvas.drawPath(currentPath, brush.getPaint());
                } else {
                    canvas.drawPath(currentPath, brush.getPaint());
                }
            } else if (brush.type == Brush.BrushType.Bitmap) {
                // Stamps are filled in so gaps never exceed the spacing: spacing 5 from (0, 0) to
                // (23, 0) gives 4 steps, so stamps at 5.75, 11.5 and 17.25 plus the final one at
                // 23. A move shorter than the spacing on both axes stamps only the touch point.
                float spacing = brush.getSpacing();
                float dx = x - lastX;
                float dy = y - lastY;
                if (Math.abs(dx) > spacing || Math.abs(dy) > spacing) {
                    int steps = Math.max((int) (Math.abs(dx) / spacing), (int) (Math.abs(dy) / spacing));
                    for (int i = 1; i < steps; i++) {
                        float interpolatedX = lastX + (dx * i) / (float) steps;
                        float interpolatedY = lastY + (dy * i) / (float) steps;
                        BrushPoint point = new BrushPoint(interpolatedX, interpolatedY);
                        currentPoints.add(point);
                        drawBrushStamp(brush, point.x, point.y);
                    }
                }
                drawBrushStamp(brush, x, y);
                currentPoints.add(new BrushPoint(x, y));
            }

            lastX = x;
            lastY = y;
            prevX = x;
            prevY = y;
            invalidate();
        }

        /**
         * End stroke
         */
        private void endStroke(float x, float y) {
            if (brush == null) return;
            if (brush.type == Brush.BrushType.Paint || brush.type == Brush.BrushType.PaintAndShadow || brush.type == Brush.BrushType.Erase) {
                // The path is closed to the last touched point, drawn, and saved with a clone of
                // the brush before all strokes are replayed.
                currentPath.lineTo(prevX, prevY);
                canvas.drawPath(currentPath, brush.getPaint());
                paths.add(new MyPath(currentPath, brush));
            } else if (brush.type == Brush.BrushType.Bitmap) {
                drawBrushStamp(brush, x, y);
                currentPoints.add(new BrushPoint(x, y));
                // MyPath copies the points, so clearing currentPoints on the next stroke leaves
                // the saved stroke intact.
                paths.add(new MyPath(currentPoints, brush));
            }
            redrawAllPaths();
            invalidate();
        }

        /**
         * Ends painting when another tool takes over: the bitmap is rebuilt from the stored
         * strokes, so a stroke still in progress is dropped.
         */
        public void finishPainting() {
            redrawAllPaths();
            invalidate();
        }

        public void setBrushColor(int color) {
            this.color = color;
            if (brush != null) {
                brush.setColor(color);
            }
        }

        public void setBrushSize(float size) {
            this.brushSize = size;
            if (brush != null) {
                brush.setSize(size);
            }
        }

        /**
         * Draws one brush bitmap. Animated brushes choose the frame and angle from x + y: (100,
         * 250) gives 350, so frame 350 % 5 = 0 turned 350 degrees, with its top-left at the point.
         * Plain brushes are centred on the point.
         */
        public void drawBrushStamp(Brush brush, float x, float y) {
            if (brush.animated) {
                int angle = (int) ((x + y) % 360);
                Bitmap bitmap = brush.getBitmapFrame((int) (x + y));
                canvas.save();
                canvas.translate(x, y);
                canvas.rotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                canvas.drawBitmap(bitmap, 0, 0, null);
                canvas.restore();
            } else {
                canvas.drawBitmap(brush.getDefaultBitmap(), x - brush.getDefaultBitmap().getWidth() / 2f, y - brush.getDefaultBitmap().getHeight() / 2f, null);
            }
        }

        public void redrawAllPaths() {
            // CLEAR empties the bitmap, then every stored stroke is drawn again with its own
            // brush, shadow first for shadow strokes.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (MyPath myPath : paths) {
                if (myPath.type == MyPath.TypeEnum.Path) {
                    if (myPath.brush.type == Brush.BrushType.PaintAndShadow) {
                        canvas.drawPath(myPath.path, myPath.brush.getShadowPaint());
                    }
                    canvas.drawPath(myPath.path, myPath.brush.getPaint());
                } else if (myPath.type == MyPath.TypeEnum.PointArray) {
                    for (BrushPoint point : myPath.points) {
                        drawBrushStamp(myPath.brush, point.x, point.y);
                    }
                }
            }
        }

        /**
         * Turns the live brush into a bitmap brush from a drawable, then reapplies the current
         * size and colour so its bitmaps are built.
         */
        public void setBitmapBrush(int resId, boolean animated) {
            brush.type = Brush.BrushType.Bitmap;
            brush.loadDrawable(resId, animated);
            brush.setSize(brushSize);
            brush.setColor(color);
        }

        /**
         * Erase strokes use a CLEAR transfer mode, so they cut transparent lines through what lies
         * under them in the bitmap.
         */
        public void setEraserBrush() {
            brush.type = Brush.BrushType.Erase;
            brush.setEraseMode();
            brush.setSize(brushSize);
        }

        /**
         * Shadow strokes are drawn white with a glow of the chosen colour, set up in
         * Brush.setColor.
         */
        public void setShadowBrush() {
            brush.type = Brush.BrushType.PaintAndShadow;
            brush.initShadowPaint();
            brush.setSize(brushSize);
            brush.setColor(color);
        }

        public void setPaintBrush() {
            brush.type = Brush.BrushType.Paint;
            brush.initStrokePaint();
            brush.setSize(brushSize);
            brush.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }

        /**
         * Drops the newest stroke of any kind and rebuilds the bitmap from the rest; with no
         * strokes it does nothing.
         */
        public void undoLastPath() {
            if (paths != null && paths.size() > 0) {
                paths.remove(paths.size() - 1);
                redrawAllPaths();
                invalidate();
            }
        }

        /**
         * Brush settings plus the cached paints and bitmaps drawn from them. Size is a 0..1 value
         * that is turned into dp measures.
         */
        public static class Brush {
            public enum BrushType {Bitmap, Paint, PaintAndShadow, Erase}

            public BrushType type;
            private BitmapDrawable drawable;
            private Paint strokePaint;
            private Paint shadowPaint;
            /**
             * Frame 0 is the full-size bitmap. Frames 1 to 4 are smaller copies built only for
             * animated brushes.
             */
            private final Bitmap[] bitmapFrames = new Bitmap[5];
            private Bitmap bitmap;
            int color;
            float size;
            int sizePx;
            int resId;
            boolean animated;

            public Brush(BrushType type, int color, float size, int resId, boolean animated) {
                this.color = color;
                this.size = size;
                if (type == BrushType.Bitmap)
                    this.sizePx = computeBitmapSize();
                else
                    this.sizePx = computeStrokeSize();
                this.resId = resId;
                this.animated = animated;
                this.type = type;
            }

            // ------------------- Brush Logic -------------------

            private int computeBitmapSize() {
                // Bitmap size in dp before conversion: size 0.5 gives 20 + 25 = 45.
                return (int) (20 + size * 50);
            }

            private int computeStrokeSize() {
                // Stroke width in dp before conversion: size 0.5 gives 8 + 10 = 18.
                return (int) (8 + size * 20);
            }

            /**
             * The resource must be a BitmapDrawable for the cast. Without the main activity the
             * old drawable is kept.
             */
            private void loadDrawable(int drawableRes, boolean isAnimated) {
                if (ApplicationLoader.mainActivity == null) return;
                this.resId = drawableRes;
                this.animated = isAnimated;
                this.drawable = (BitmapDrawable) ApplicationLoader.mainActivity.getResources().getDrawable(drawableRes);
            }

            /**
             * The paint is created once. Its transfer mode is cleared on every call, so a brush
             * leaving erase mode stops clearing pixels.
             */
            private void initStrokePaint() {
                if (strokePaint == null) {
                    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeJoin(Paint.Join.ROUND);
                    strokePaint.setStrokeCap(Paint.Cap.ROUND);
                    strokePaint.setXfermode(null);
                }
                strokePaint.setXfermode(null);
            }

            /**
             * Prepares both the stroke paint and the shadow paint, each created only once.
             */
            private void initShadowPaint() {
                if (strokePaint == null) {
                    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeJoin(Paint.Join.ROUND);
                    strokePaint.setStrokeCap(Paint.Cap.ROUND);
                    strokePaint.setXfermode(null);
                }
                if (shadowPaint == null) {
                    shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    shadowPaint.setStyle(Paint.Style.STROKE);
                    shadowPaint.setStrokeJoin(Paint.Join.ROUND);
                    shadowPaint.setStrokeCap(Paint.Cap.ROUND);
                    shadowPaint.setXfermode(null);
                }
                strokePaint.setXfermode(null);
            }

            /**
             * Applies a colour. Bitmap brushes tint their drawable with MULTIPLY and redraw all
             * frames; shadow brushes keep white strokes and use the colour as an 8 dp glow; erase
             * ignores the colour; plain brushes set the stroke colour.
             */
            public void setColor(int newColor) {

                this.color = newColor;

                if (type == BrushType.Bitmap) {
                    if (drawable == null) {
                        loadDrawable(resId, animated);
                    }
                    drawable.setColorFilter(new PorterDuffColorFilter(newColor, PorterDuff.Mode.MULTIPLY));
                    int size = computeBitmapSize();
                    if (animated) {
                        for (int i = 1, count = bitmapFrames.length; i < count; i++) {
                            // With 5 frames and size 45, frames 1 to 4 are dp(27), dp(31), dp(36)
                            // and dp(40) square, from integer (i + 5) x 45 / 10.
                            int bitmapSize = AndroidUtilities.dp((i + 5) * size / (count + 5));
                            bitmapFrames[i] = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmapFrames[i]);
                            drawable.setBounds(0, 0, bitmapSize, bitmapSize);
                            drawable.draw(canvas);
                        }
                    }
                    bitmap = Bitmap.createBitmap(AndroidUtilities.dp(size), AndroidUtilities.dp(size), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, AndroidUtilities.dp(size), AndroidUtilities.dp(size));
                    drawable.draw(canvas);
                    bitmapFrames[0] = bitmap;
                } else {
                    if (type == BrushType.PaintAndShadow) {
                        initShadowPaint();
                        strokePaint.setColor(Color.WHITE);
                        shadowPaint.setColor(Color.WHITE);
                        shadowPaint.setShadowLayer(AndroidUtilities.dp(8), 0, 0, newColor);
                    } else if (type == BrushType.Erase) {
                        setEraseMode();
                    } else {
                        initStrokePaint();
                        strokePaint.setColor(newColor);
                    }
                }
            }

            /**
             * Clamps the size to 0..1, then rebuilds the bitmaps or the stroke widths for the new
             * size. Bitmaps are redrawn with whatever colour filter the drawable already has.
             */
            public void setSize(float newSize) {
                if (newSize < 0) newSize = 0;
                if (newSize > 1) newSize = 1;
                this.size = newSize;

                // Update cached drawable/animation by recreating bitmap
                if (type == BrushType.Bitmap) {
                    sizePx = computeBitmapSize();
                } else {
                    sizePx = computeStrokeSize();
                }
                if (type == BrushType.Bitmap) {
                    if (drawable == null)
                        loadDrawable(resId, animated);
                    int size = computeBitmapSize();
                    if (animated) {
                        for (int i = 1, count = bitmapFrames.length; i < count; i++) {
                            int bitmapSize = AndroidUtilities.dp((i + 5) * size / (count + 5));
                            bitmapFrames[i] = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                            drawable.setBounds(0, 0, bitmapSize, bitmapSize);
                            Canvas canvas = new Canvas(bitmapFrames[i]);
                            drawable.draw(canvas);
                        }
                    }
                    bitmap = Bitmap.createBitmap(AndroidUtilities.dp(size), AndroidUtilities.dp(size), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, AndroidUtilities.dp(size), AndroidUtilities.dp(size));
                    drawable.draw(canvas);
                    bitmapFrames[0] = bitmap;
                } else {
                    int newStrokeSize = computeStrokeSize();
                    if (strokePaint == null) {
                        initStrokePaint();
                    }
                    // The stroke width is the dp value of computeStrokeSize; shadow strokes get
                    // the same width.
                    strokePaint.setStrokeWidth(AndroidUtilities.dp(newStrokeSize));
                    if (type == BrushType.PaintAndShadow) {
                        if (shadowPaint == null)
                            initShadowPaint();
                        shadowPaint.setStrokeWidth(AndroidUtilities.dp(newStrokeSize));
                    }
                }
            }


            /**
             * The copy has no paints or bitmaps yet; they are built lazily through initBrush on
             * first use.
             */
            @Override
            public Brush clone() {
                return new Brush(this.type, this.color, this.size, this.resId, this.animated);
            }

            public Bitmap getDefaultBitmap() {
                return getBitmapFrame(0);
            }

            /**
             * Builds the brush on first use. Animated brushes cycle through the 5 frames by frame
             * % 5; path brushes return null.
             */
            public Bitmap getBitmapFrame(int frame) {
                if (type == BrushType.Bitmap) {
                    if (bitmap == null) {
                        initBrush();
                    }
                    if (animated)
                        return bitmapFrames[frame % bitmapFrames.length];
                    else return bitmap;
                } else {
                    return null;
                }
            }

            /**
             * Stamp spacing in pixels, using integer division: at dp(45) = 90 px the smoke brush
             * spaces 22 px and other bitmaps 4 px. Path brushes return 0.
             */
            public float getSpacing() {
                if (type == BrushType.Bitmap) {
                    if (resId == R.drawable.story_smoke) {
                        return AndroidUtilities.dp(sizePx) / 4;
                    } else {
                        return AndroidUtilities.dp(sizePx) / 20;
                    }
                }
                return 0;
            }

            public Paint getPaint() {
                if (type == BrushType.Paint || type == BrushType.PaintAndShadow || type == BrushType.Erase) {
                    if (strokePaint == null) {
                        initBrush();
                    }
                    return strokePaint;
                } else {
                    return null;
                }
            }

            public Paint getShadowPaint() {
                if (type == BrushType.PaintAndShadow) {
                    if (shadowPaint == null) {
                        initBrush();
                    }
                    return shadowPaint;
                } else {
                    return null;
                }
            }

            /**
             * Builds the paints or bitmaps for the current type, then applies size and colour.
             * Erase applies its mode last.
             */
            public void initBrush() {
                if (type == BrushType.Bitmap) {
                    loadDrawable(resId, animated);
                    setSize(size);
                    setColor(color);
                } else if (type == BrushType.Paint) {
                    initStrokePaint();
                    setSize(size);
                    setColor(color);
                } else if (type == BrushType.PaintAndShadow) {
                    initStrokePaint();
                    setSize(size);
                    setColor(color);
                } else if (type == BrushType.Erase) {
                    setSize(size);
                    setEraseMode();
                }
            }


            /**
             * Forces erase type and the CLEAR mode on the stroke paint.
             */
            public void setEraseMode() {
                if (strokePaint == null)
                    initStrokePaint();
                type = BrushType.Erase;
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }

        }

        /**
         * One finished stroke: either a Path or a list of stamp points, with the brush it was
         * drawn with.
         */
        public static class MyPath {
            public enum TypeEnum {Path, PointArray}

            public TypeEnum type;
            public ArrayList<BrushPoint> points;
            public Path path;
            public Brush brush;

            public MyPath(Path path, Brush brush) {
                this.type = TypeEnum.Path;
                // The Path is held as given; startStroke makes a new Path for every stroke.
                this.path = path;
                this.brush = brush.clone();
            }

            public MyPath(ArrayList<BrushPoint> points, Brush brush) {
                this.type = TypeEnum.PointArray;
                this.points = new ArrayList<>();
                this.points.addAll(points);
                this.brush = brush.clone();
            }
        }

    }
    int selectedIndex = -1;

    /**
     * Pager adapter whose pages are StoryPageFragment instances. Each page's view is built on
     * instantiate and its fragment paused and destroyed on destroyItem. The view itself is the
     * page object, tagged with its fragment.
     */
    public static class StoryPagerAdapter extends PagerAdapter {
        ArrayList<? extends StoryPageFragment> pages;
        private final Activity activity;

        public StoryPagerAdapter(Activity activity, ArrayList<? extends StoryPageFragment> pages) {
            this.activity = activity;
            this.pages = pages;
        }

        @Override
        public int getCount() {
            if (pages == null)
                return 0;
            else
                return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View pageView = (View) object;
            PresenterFragment page = (PresenterFragment) pageView.getTag();
            // The fragment is found through the view tag set in instantiateItem.
            page.onPause();
            page.onFragmentDestroy();
            container.removeView(pageView);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            StoryPageFragment page = pages.get(position);

            // The fragment is created before its view is built, and the view is read only
            // afterwards.
            page.onFragmentCreate();
            page.createView(activity);
            View view = page.getFragmentView();
            view.setBackgroundColor(Color.TRANSPARENT);

            view.setTag(page);
            container.addView(view, LayoutHelper.createFrame(-1, -1));

            return view;
        }
    }


    /**
     * Full-screen editing layer over the media. In z-order it holds the container entity that
     * stands for the media, the paint layer, the entity container and the edit controls. Overlays
     * for text, tags, polls, quizzes, questions, emoji sliders and the sticker picker are built on
     * first use. Its touch listener routes every gesture to painting, entity dragging, the colour
     * pin or the filter pager.
     */
    public class StoryTextEditor extends FrameLayout {

        /**
         * Smallest top margin, in dp, when text is centred in the editors.
         */
        int bottomMargin = 40;

        SizeNotifierFrameLayout pollLayer;
        SizeNotifierFrameLayout quizLayer;
        SizeNotifierFrameLayout emojiPanel;
        public StoryStickerPickerLayout stickerPicker;
        private ColorPaletteView hintPanel;
        private ColorPaletteView colorPicker;
        SizeNotifierFrameLayout contentLayout;
        public StoryTextAttributeObject textAttributes;
        private boolean editing;
        private TextView fontLabel;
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
        /**
         * Shows the current filter name; the filter pager fills it in.
         */
        private TextView counterView;
        private ImageView colorButton;
        /**
         * Bottom bar that fades while a stroke is drawn; createEditControls assigns it.
         */
        public FrameLayout backgroundLayer;
        /**
         * The edit controls layer, hidden while an entity is dragged or an editor overlay is open.
         */
        public FrameLayout dimLayer;
        public FrameLayout entityContainer;
        public FrameLayout rootLayer;
        private EditText textInput;
        private boolean keyboardWasHidden;
        PinPreview bottomPanel;
        /**
         * Entity reopened in a text or tag editor. Null means the editor creates a new entity on
         * confirm.
         */
        private StoryEntityView editingEntity;
        private int activeType;
        /**
         * Upper bound for the tag field's text size in adjustTextSize, and the size of a new tag.
         */
        int maxTextSize = 40;
        float touchStartY;
        float touchStartX;
        private AnimatorSet trashAnimator;
        private ImageView resizeIcon;
        private AnimatorSet scaleAnimator;
        private float defaultScaleWidth;
        /**
         * Position in the quiz theme list, advanced by the theme tab.
         */
        private int themeIndex;
        private AnimatorSet trashFadeAnimator;
        FrameLayoutPaint paintLayer;
        /**
         * True while a dragged entity sits shrunk over the trash, after the shrink animation has
         * ended. Moving out of the trash then animates it back.
         */
        private boolean isEditing;
        /**
         * Set when paint mode is entered. It makes saveOverlayAndSend write the overlay even when
         * there are no entities.
         */
        private boolean hasTransformed;
        private StoryEntityView editingEntityView;
        private boolean needToAnimateTrashBack;
        private boolean isTrashAnimationInProgress;
        private ImageView trashIcon;
        /**
         * True when the tag editor edits a hashtag, false for a mention. It chooses the prefix,
         * the hint, the suggestion row and the default colours.
         */
        private boolean hashtagMode;
        /**
         * The first size argument of the constructor, used as the palette's default value, as a
         * width for computeAvailableWidth and to re-centre the colour pin horizontally.
         */
        private final int paletteDefaultColor;
        private boolean isDeleteAreaActive;
        /**
         * Text area height left above the keyboard. The size callbacks recompute it, and text is
         * scaled and centred within it.
         */
        int availableHeight;
        private ImageView rotateIcon;
        /**
         * True while the colour pin is shown. Touches then move the pin and sample colours instead
         * of moving entities or the media.
         */
        private boolean isBundleDragging;
        private float entityScale = 0f;
        /**
         * Tracks individual pointers keyed by pointer ID for two-finger gestures.
         */
        public Map<Integer, TouchGeometry.BrushPoint> activePointers;
        private AnimatorSet dimAnimator;
        boolean isPaintMode;
        private Animation themeAnimation;
        private Animation reverseThemeAnimation;
        /**
         * Content height. Entities taller than this are scaled down in addStoryEntity, and the pin
         * is re-centred on it vertically.
         */
        private final int maxEntityHeight;
        public Bitmap backgroundBitmap;
        private boolean backgroundChanged;
        private TextWatcher hashtagWatcher;
        private UI_melvavioSuggestionRow hashtagRowPrimary;
        private UI_melvavioSuggestionRow hashtagRow;
        private AnimatorSet animator;
        /**
         * Sticker pages, told about pause, resume, destroy and story changes.
         */
        public ArrayList<StoryPageFragment> delegates;
        private UI_melvavioSuggestionRow suggestionRow;
        private UI_melvavioSuggestionRow mentionRow;
        private DisposableObserver disposable;
        private StoryEntityView pollEntity;
        private StoryEntityView questionEntity;
        private StoryEntityView quizEntity;
        /**
         * "#" and then 1 to 39 characters taken from ASCII letters, digits, underscore and the two
         * Unicode ranges listed.
         */
        Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_\\u0621-\\u06cc\\u06f0-\\u06f9]{1,39})");
        ImageView backgroundView;
        public LinearLayout thumbnailRow;
        int entityIndex;
        /**
         * Segment cells of a split video, in time order. It is null until addStoryCells runs.
         */
        public ArrayList<MelvavioEntityController.MelvavioUploadResult> segments;
        private DisposableObserver disposable2;

        SizeNotifierFrameLayout editorContainer;
        SizeNotifierFrameLayout keyboardLayout;

        /**
         * Container entity standing for the media. Pinching, rotating and dragging with no entity
         * selected changes it, and its size, position and rotation are copied to the renderer.
         */
        StoryEntityView lastEntity;

        /**
         * Entities in drawing order. The last one is on top, and hit tests run from the end.
         */
        ArrayList<StoryEntityView> entityViews;
        public MelvavioEntityController entityController;
        /**
         * Entity grabbed by the current gesture; null when the gesture acts on the media.
         */
        StoryEntityView entityView;

        int defaultTextSize = 25;
        int horizontalPadding = 8;
        int borderWidth = AndroidUtilities.dp(2.0F);
        SizeNotifierFrameLayout emojiSliderLayer;

        // Called when an item is picked in the sticker picker
        StoryEntityAdapter.StoryClickCallback entitySelectDelegate = new StoryEntityAdapter.StoryClickCallback() {
            @Override
            public void onEntityClick(StoryEntityItem item) {

                if (item == null || ApplicationLoader.applicationContext == null)
                    return;

                // The picker is hidden and the pages paused before any editor opens.
                stickerPicker.hide();

                if (delegates != null) {
                    for (StoryPageFragment page : delegates) {
                        page.onPause();
                    }
                }

                StoryEntityItem.StoryEntityTypeEnum type = item.storyEntityType;

                if (type == StoryEntityItem.StoryEntityTypeEnum.hashtagPreview) {
                    // A hashtag entry reopens the first existing hashtag entity if there is one. A
                    // mention entry always starts a new mention.
                    StoryEntityView hashtagView = null;
                    for (StoryEntityView view : entityViews) {
                        if (view.type == StoryEntityView.TypeEnum.hashtag) {
                            hashtagView = view;
                            break;
                        }
                    }
                    hashtagMode = true;
                    showTextEditor(hashtagView);
                } else if (type == StoryEntityItem.StoryEntityTypeEnum.pollPreview) {
                    showPollSticker();
                } else if (type == StoryEntityItem.StoryEntityTypeEnum.emojiSliderPreview) {
                    showEmojiSlider();
                } else if (type == StoryEntityItem.StoryEntityTypeEnum.questionPreview) {
                    showQuestionSticker();
                } else if (type == StoryEntityItem.StoryEntityTypeEnum.quizPreview) {
                    showQuizSticker();
                } else if (type == StoryEntityItem.StoryEntityTypeEnum.mentionPreview) {
                    hashtagMode = false;
                    showTextEditor(null);
                } else if (type == StoryEntityItem.StoryEntityTypeEnum.sticker
                        || type == StoryEntityItem.StoryEntityTypeEnum.emoji
                        || type == StoryEntityItem.StoryEntityTypeEnum.clockPreview
                        || type == StoryEntityItem.StoryEntityTypeEnum.datePreview) {

                    StoryEntityView view = new StoryEntityView(ApplicationLoader.applicationContext);

                    // Clock and date previews are turned into real clock and date items, copying
                    // the mode or theme and the date, with 200 as the third argument. Each new
                    // entity is centred at its item's dp size.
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
                        addStoryEntity(view, LayoutHelper.createFrame(item.getSizeDp(), item.getSizeDp(), Gravity.CENTER));
                    }
                }

                ErrorLogger.log("addStoryFragment select", "" + item.storyEntityType);
            }
        };

        /**
         * defaultColor becomes paletteDefaultColor and screenHeight the maximum entity height. The
         * container entity and the pointer map are created before any touch.
         */
        public StoryTextEditor(Context context, int defaultColor, int screenHeight) {
            super(context);

            setWillNotDraw(false);

            entityViews=new ArrayList<>();

            lastEntity = new StoryEntityView(context);
            lastEntity.type = StoryEntityView.TypeEnum.storyContainer;

            activePointers = new HashMap<>();
            paletteDefaultColor = defaultColor;

            maxEntityHeight = screenHeight;

            setOnTouchListener((v, event) -> {

                int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;


                // Outside paint mode, handleTouchEvent first picks the entity under the finger.
                // The filter pager then gets the event when no entity is grabbed and one finger is
                // down, or on any up or cancel so its drag can end, but never while the colour pin
                // is being dragged.
                if (!isPaintMode) {
                    handleTouchEvent(event);

                    if (!isBundleDragging && (entityView == null
                            && event.getPointerCount() == 1
                            || actionMasked == MotionEvent.ACTION_POINTER_UP
                            || actionMasked == MotionEvent.ACTION_UP
                            || actionMasked == MotionEvent.ACTION_CANCEL)
                    ) {
                        try {
                            entityPresenter.pager.onTouchEvent(event);
                        } catch (Exception ignored) {
                        }
                    }

                }

                switch (actionMasked) {

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A finger down in paint mode hides the bottom bar and starts a stroke;
                        // outside paint mode, or while the pin is dragged, base positions are
                        // recorded instead.
                        if (isPaintMode)
                            setBackgroundLayerVisible(false);
                        if (isPaintMode && !isBundleDragging)

                            paintLayer.startStroke(event.getX(), event.getY());
                        else
                            handlePointerEvent(event, true);

                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // In paint mode a move only extends the stroke.
                        if (isPaintMode && !isBundleDragging) {

                            paintLayer.continueStroke(event.getX(), event.getY());
                            return true;
                        }

                        // Scaling and moving are skipped while the pin is dragged. Rotation needs
                        // two pointers and acts on whatever is selected.
                        if (!isBundleDragging) {
                            handleScale(event);
                            handleMove(event);
                        }
                        handleRotation(event);

                        boolean singleEntityDrag = false;
                        // A one-finger drag of a removable entity fades the trash in once. Any
                        // other state fades it out again.
                        if (event.getPointerCount() == 1 && entityView != null) {
                            singleEntityDrag = true;

                            if (entityView.removable && !isDeleteAreaActive) {

                                isDeleteAreaActive = true;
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


                        if (event.getPointerCount() == 1 && entityView != null && trashIcon != null) {

                            // Over the trash the entity starts shrinking into it. Already shrunk
                            // and now outside, it grows back. Outside while still shrinking,
                            // needToAnimateTrashBack makes the shrink reverse when it ends.
                            boolean inTrash = isOverDeleteArea(entityView, event.getX(), event.getY());

                            if (inTrash) {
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

                                needToAnimateTrashBack = true;
                            }

                        }

                        // Any move cancels the press feedback.
                        if (entityView != null && entityView.highlighted)
                            setEntityHighlighted(false, entityView);

                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL: {

                        // Lifting a finger in paint mode shows the bottom bar and ends the stroke.
                        if (isPaintMode)
                            setBackgroundLayerVisible(true);

                        if (isPaintMode && !isBundleDragging) {
                            paintLayer.endStroke(event.getX(), event.getY());
                            return true;
                        }

                        handlePointerEvent(event, false);
                        break;
                    }
                }

                // The editor consumes every touch.
                return true;
            });
        }




        //----- Quiz Layer ----
        private void showQuizSticker() {
    
            // Opens the quiz overlay. The overlay is built on first use. A new quiz entity is
            // made, or the existing one is taken out of the story, and its sticker is moved into
            // the overlay for editing with the keyboard up.
            setKeyboardVisible(false);
            setDimLayerVisible(false, false);
            backgroundChanged = true;
    
            if (quizLayer == null) {
    
                if (ApplicationLoader.applicationContext == null)
                    return;
    
                quizLayer = new SizeNotifierFrameLayout(ApplicationLoader.applicationContext);
                // Translucent black behind the sticker being edited.
                quizLayer.setBackgroundColor(0x8a000000);
    
                quizLayer.setOnClickListener(v -> {
                });
    
                // main layer to non pressed other clickable layouts
    
                addView(quizLayer, LayoutHelper.createFrame(-1, -1));
    
                quizLayer.setPadding(0, AndroidUtilities.statusBarHeight / 2, 0, 0);
        
        
                // Keeps the sticker vertically centred in the space above the keyboard: 1000 px
                // available and a 400 px sticker give a top margin of 300. The layout is requested
                // only when the margin changes.
                quizLayer.setDelegate(new SizeNotifierFrameLayout.SizeNotifierFrameLayoutDelegate() {
                    @Override
                    public void onSizeChanged(int height, boolean hid) {
                
                        if (quizEntity != null) {
                    
                            FrameLayout stickerLayout = quizEntity.stickerView;
                            int height1 = stickerLayout.getHeight();
                    
                    
                            int paddingTop;
                            if (height > 0) {
                        
                                // keyboard height higher than zero
                        
                                int viewPort = getAvailableHeight(getParentActivity(), height, ScreenUtils.getNavigationBarHeight());
                                paddingTop = viewPort / 2 - height1 / 2;
                        
                            } else {
                        
                                // keyboard hidden
                        
                                int viewPort = getAvailableHeight(getParentActivity(), 0, ScreenUtils.getNavigationBarHeight());
                                paddingTop = viewPort / 2 - height1 / 2;
                        
                            }
                    
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerLayout.getLayoutParams();
                    
                            if (paddingTop != layoutParams.topMargin) {
                                layoutParams.topMargin = paddingTop;
                                stickerLayout.requestLayout();
                            }
                    
                    
                        }
                        
                        
                    }
                });
        
                // The check button; it confirms the quiz only after the sticker reports
                // onLockEnabled.
                resizeIcon = new ImageView(ApplicationLoader.applicationContext);

                resizeIcon.setImageDrawable(ApplicationLoader.applicationContext.getResources().getDrawable(app.melvavio.main.R.drawable.story_overlay_check));

                quizLayer.addView(resizeIcon, LayoutHelper.createFrame(48, 48, Gravity.TOP | Gravity.RIGHT, 0, 0, 0, 0));
            }

            if (quizEntity == null) {
                quizEntity = new StoryEntityView(getParentActivity());
                StoryEntityItem entityItem = new StoryEntityItem();
                entityItem.storyEntityType = StoryEntityItem.StoryEntityTypeEnum.quiz;
                entityItem.quizObject = new StoryQuizObject();
                quizEntity.setOrEditEntityItem(entityItem);
            } else {
                // Reopening removes the quiz entity from the story until it is confirmed again.
                try {
                    entityViews.remove(quizEntity);
                    entityContainer.removeView(quizEntity);
                } catch (Exception e) {
                }
            }

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Confirming locks the sticker, moves it back into its entity and re-adds the
                    // entity centred, with the controls shown again.
                    backgroundChanged = false;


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

                    // A lock error dims the check button, removes its listener and shows the error
                    // text.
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

            FrameLayout switchThemeLayout = new EmojiThemeTab(ApplicationLoader.applicationContext);

            quizLayer.addView(switchThemeLayout, LayoutHelper.createFrame(32, 32, Gravity.CENTER_HORIZONTAL  | Gravity.TOP, 0, 8, 0, 0));


            activeType = themes.indexOf(quizEntity.stickerView.getTheme()
            );
            switchThemeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Cycles through the quiz themes: with 3 themes, index 2 wraps to 0.
                    themeIndex += 1;
                    themeIndex = themeIndex % themes.size();

                    // The sticker zooms out and, through the listener from
                    // setChangeThemeAnimation, zooms back in.
                    quizEntity.stickerView.startAnimation(zoomOutAnimation);
                    quizEntity.stickerView.setTheme(themes.get(themeIndex).getThemeModel());

                }
            });


            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Index 0 keeps the check button and theme tab above the sticker.
            quizLayer.addView(quizStickerView, 0, lp);

            quizLayer.setVisibility(View.VISIBLE);

            quizEntity.stickerView.getDefaultFocusEditText().requestFocus();
            AndroidUtilities.showKeyboard(quizEntity.stickerView.getDefaultFocusEditText());


        }

        /**
         * Opens the text editor, empty with default attributes for a new text or filled from the
         * entity being edited, which stays hidden until the editor closes.
         */
        private void showEditorForEntity(StoryEntityView e) {
            setKeyboardVisible(false);
            setDimLayerVisible(false, false);

            if (editorContainer == null) {
                createTextEditorLayout();
            }
            if (e == null || e.textAttributes == null) {
                textInput.setText("");
                textInput.setScaleY(1f);
                textInput.setScaleX(1f);
                textAttributes = new StoryTextAttributeObject(StoryTextAttributeObject.BackGroundType.none, StoryTextAttributeObject.TextFontEnum.classic, StoryTextAttributeObject.TextAlignmentEnum.center, defaultTextSize, Color.WHITE, StoryTextAttributeObject.TextColorTypeEnum.simple);
            } else {
                editingEntity = e;
                e.setVisibility(INVISIBLE);
                textInput.setText(e.textAttributes.spannableString);
                textAttributes = e.textAttributes;
            }
            onColorSelected(textAttributes.color);

            textInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textAttributes.textSizeInDp);
            // Text size back to slider position: 25 dp gives (25 - 10) / 30 = 0.5.
            fontSizeSlider.setValue((textAttributes.textSizeInDp - 10f) / (40f - 10f));
            textInput.setBackground(textAttributes.getBackground(textAttributes.layout));
            textInput.setTypeface(textAttributes.getTypeFace());
            textInput.setGravity(StoryTextAttributeObject.getGravity(textAttributes));
            fontLabel.setText(StoryTextAttributeObject.getFontStringByType(textAttributes));
            applyFontStyle();
            editorContainer.setVisibility(View.VISIBLE);

            textInput.requestLayout();
            textInput.requestFocus();
            AndroidUtilities.showKeyboard(textInput);
        }

        /**
         * One tap's style change for a tag, clock, date or post entity. Hashtags and mentions take
         * their next colour type and a matching background. Clocks cycle CIRCULAR, TEXTUAL_SIMPLE,
         * TEXTUAL_GRAY; dates cycle WHITE, BLACK, RED; posts switch style.
         */
        private void cycleEntityStyle(StoryEntityView sticker) {
            sticker.isDefaultStyle = false;
            if (sticker.type == StoryEntityView.TypeEnum.hashtag) {
                sticker.textAttributes.textColorType = StoryTextAttributeObject.getNextHashtagTextColorType(sticker.textAttributes);
                sticker.textAttributes.backGroundType = StoryTextAttributeObject.getHashtagOrMentionBackGroundByColorType(sticker.textAttributes);
                sticker.setTextAttributes(sticker.textAttributes, true);
            } else if (sticker.type == StoryEntityView.TypeEnum.mention) {
                sticker.textAttributes.textColorType = StoryTextAttributeObject.getNextMentionTextColorType(sticker.textAttributes);
                sticker.textAttributes.backGroundType = StoryTextAttributeObject.getHashtagOrMentionBackGroundByColorType(sticker.textAttributes);
                sticker.setTextAttributes(sticker.textAttributes, false);
            } else if (sticker.type == StoryEntityView.TypeEnum.clock) {
                ClockSticker.ClockMode currentMode = sticker.clockSticker.getMode();
                ClockSticker.ClockMode nextMode;
                switch (currentMode) {
                    case CIRCULAR:
                        nextMode = ClockSticker.ClockMode.TEXTUAL_SIMPLE;
                        break;
                    case TEXTUAL_SIMPLE:
                        nextMode = ClockSticker.ClockMode.TEXTUAL_GRAY;
                        break;
                    case TEXTUAL_GRAY:
                    default:
                        nextMode = ClockSticker.ClockMode.CIRCULAR;
                        break;
                }
                sticker.clockSticker.setMode(nextMode);
            } else if (sticker.type == StoryEntityView.TypeEnum.date) {
                DateSticker.DateTheme currentTheme = sticker.dateSticker.getDateTheme();
                DateSticker.DateTheme nextTheme;
                switch (currentTheme) {
                    case WHITE:
                        nextTheme = DateSticker.DateTheme.BLACK;
                        break;
                    case BLACK:
                        nextTheme = DateSticker.DateTheme.RED;
                        break;
                    case RED:
                    default:
                        nextTheme = DateSticker.DateTheme.WHITE;
                        break;
                }
                sticker.dateSticker.setDateTheme(nextTheme);
            } else if (sticker.type == StoryEntityView.TypeEnum.post) {
                sticker.postSticker.switchStyle();
            }
        }

        /**
         * Shows the buttons that fit the chosen font and sets the size. neon, strong and modern
         * get the per-line scaling in refreshTextSpans. neon and modern hide alignment and
         * background. typewriter forces right alignment. classic keeps a positive slider value, or
         * else resets it to 0.5.
         */
        private void applyFontStyle() {
            hasSpecialFont = textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.neon || textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.strong || textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.modern;

            if (textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.neon || textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.modern) {
                alignButton.setVisibility(View.GONE);
                backgroundButton.setVisibility(View.GONE);
                // Progress 0.5 is 0.5 x 30 + 10 = 25 dp.
                updateTextSize(0.5f);
            } else if (textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.typewriter || textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.classic) {
                if (textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.classic) {
                    fontSizeSlider.container.setVisibility(View.VISIBLE);
                    if (fontSizeSlider.slider.getProgress() > 0) {
                        updateTextSize(fontSizeSlider.slider.getProgress());
                    } else {
                        updateTextSize(0.5f);
                        fontSizeSlider.setValue(.5f);
                    }
                } else if (textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.typewriter) {
                    textAttributes.textAlignmentType = StoryTextAttributeObject.TextAlignmentEnum.right;
                    updateTextSize(0.5f);
                }
                alignButton.setVisibility(View.VISIBLE);
                alignButton.setImageDrawable(ApplicationLoader.applicationContext.getResources().getDrawable(StoryTextAttributeObject.getAlignmentIconIdByType(textAttributes)));
                backgroundButton.setVisibility(View.VISIBLE);
                backgroundButton.setImageDrawable(ApplicationLoader.applicationContext.getResources().getDrawable(StoryTextAttributeObject.getBackgroundIconIdByType(textAttributes)));
                ((LayoutParams) backgroundButton.getLayoutParams()).setMargins(AndroidUtilities.dp(48), 0, 0, 0);
            } else if (textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.strong) {
                backgroundButton.setVisibility(View.VISIBLE);
                backgroundButton.setImageDrawable(ApplicationLoader.applicationContext.getResources().getDrawable(StoryTextAttributeObject.getBackgroundIconIdByType(textAttributes)));
                updateTextSize(0.5f);
                ((LayoutParams) backgroundButton.getLayoutParams()).setMargins(AndroidUtilities.dp(0), 0, 0, 0);
                alignButton.setVisibility(View.GONE);
            }

            textInput.setGravity(StoryTextAttributeObject.getGravity(textAttributes));
        }

        private void finishEditing() {
            paintLayer.finishPainting();
            resetToolButtons();
            activatedButton.setActivated(true);
        }

        /**
         * A colour sampled from the rendered media (the renderer's answer to pickColorAtPoint):
         * shown in the colour pin like a sample of the drawn overlay.
         */
        void applyColorPickerResult(int argb, int hue, int sat) {
            notifyCallbackOnUi(0, 0, argb);
        }

        /**
         * Posts to the UI thread and sets the pin's colour; the offset and height arguments are
         * not used.
         */
        private void notifyCallbackOnUi(int offsetY, int height, int color) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (bottomPanel != null) {
                        bottomPanel.setColor(color);
                    }
                }
            });
        }

        /**
         * Feeds the field's text, lowercased and debounced, to handleTagInput on the main thread.
         */
        private void subscribeTextChanges(EditText editText, int debounceDelay) {
            StoryTextEditor parent = StoryTextEditor.this;
            // skip(1) drops the current text that RxTextView emits on subscription, so only edits
            // trigger lookups.
            Disposable dis = RxTextView.textChanges(editText)
                    .skip(1)
                    .map(new Function<CharSequence, Object>() {
                        @Override
                        public Object apply(CharSequence input) throws Exception {
                            String keyword = input.toString().toLowerCase();
                            return keyword;
                        }
                    })
                    .debounce(debounceDelay, TimeUnit.MILLISECONDS)
                    .observeOn(MainScheduler.mainThread())
                    .subscribe(s -> parent.handleTagInput(s));
            AddStoryFragment.this.compositeDisposable.add(dis);
        }

        /**
         * Rebuilds the text field's spans after each change. It hides the suggestion rows, links
         * every tag found, schedules suggestions for the tag under the cursor, scales lines,
         * shrinks overly tall text, then reapplies style and vertical centring.
         */
        private void refreshTextSpans() {
            Spannable s = textInput.getText();
            hintPanel.view.setVisibility(View.VISIBLE);
            mentionRow.setProfiles(new ArrayList<>(), "", 0);
            hashtagRow.setHashtags(new ArrayList<>(), "", 0);
            mentionRow.rootView.setVisibility(GONE);
            hashtagRow.rootView.setVisibility(GONE);
            // Old size and link spans are removed so each pass starts from plain text.
            if (s.length() > 0) {
                RelativeSizeSpan[] spans = s.getSpans(0, s.length(), RelativeSizeSpan.class);
                for (int i = 0; i < spans.length; i++) {
                    s.removeSpan(spans[i]);
                }

                URLSpan[] spans2 = s.getSpans(0, s.length(), URLSpan.class);
                for (int i = 0; i < spans2.length; i++) {
                    s.removeSpan(spans2[i]);
                }
            }

            try {
                if (mentionPattern == null) {
                    // Four alternatives: a "/" command, an "@" name of 1 to 32 characters, a "#"
                    // word, or "$" with 3 to 8 capitals. Each may capture the space or other
                    // character before it.
                    mentionPattern = Pattern.compile("(^|\\s)/[a-zA-Z@\\d_]{1,255}|(^|\\s|[^a-zA-Z@\\d_])@[a-zA-Z\\d_]{1,32}|(^|\\s)#[\\w.]+|(^|\\s)\\$[A-Z]{3,8}([ ,.]|$)");
                }

                Matcher matcher = mentionPattern.matcher(s);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    char ch = s.charAt(start);
                    // A captured leading character is skipped: in "hi @bob" the match " @bob"
                    // starts at 2 and the span at 3.
                    if (ch != '@' && ch != '#' && ch != '/' && ch != '$') {
                        start++;
                    }

                    // "/" commands get no link. "$" tags get a link but no suggestions.
                    if (s.charAt(start) != '/') {
                        URLSpan url = new URLSpan(s.subSequence(start, end).toString());

                        s.setSpan(url, start, end, 0);

                        // show suggestions for the tag the cursor is currently in
                        int selectionStart = textInput.getSelectionStart();
                        if (selectionStart >= start && selectionStart <= end) {
                            String link = url.getURL();
                            if (link.startsWith("#")) {
                                hintPanel.view.setVisibility(View.GONE);
                                mentionRow.rootView.setVisibility(GONE);
                                hashtagRow.rootView.setVisibility(VISIBLE);
                                // entityIndex holds the last keyboard height, so the row sits just
                                // above the keyboard.
                                int editTextHeight = getAvailableHeight(getParentActivity(), entityIndex, ScreenUtils.getNavigationBarHeight()) - AndroidUtilities.dp(16);
                                ((LayoutParams) hashtagRow.rootView.getLayoutParams()).setMargins(0, editTextHeight - hashtagRow.rootView.getHeight(), 0, 0);
                                hashtagRow.rootView.requestLayout();
                                // The tag's start offset goes to the fetch, which passes it to the
                                // row together with the results.
                                int finalStart = start;
                                if (disposable2 != null) {
                                    disposable2.dispose();
                                }

                                // The lookup waits 250 ms and is replaced by any newer tag under
                                // the cursor.
                                disposable2 = io.reactivex.Observable.timer(250, TimeUnit.MILLISECONDS)
                                        .observeOn(MainScheduler.mainThread())
                                        .subscribeWith(new DisposableObserver<Long>() {
                                            @Override
                                            public void onNext(Long value) {
                                                String keyword = link.trim().replace("#", "");
                                                fetchHashtagSuggestions(keyword, finalStart);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                            }

                                            @Override
                                            public void onComplete() {
                                            }
                                        });
                                AddStoryFragment.this.compositeDisposable.add(disposable2);
                            } else if (link.startsWith("@")) {
                                hintPanel.view.setVisibility(View.GONE);
                                hashtagRow.rootView.setVisibility(GONE);
                                mentionRow.rootView.setVisibility(VISIBLE);
                                int editTextHeight = getAvailableHeight(getParentActivity(), entityIndex, ScreenUtils.getNavigationBarHeight()) - AndroidUtilities.dp(16);
                                ((LayoutParams) mentionRow.rootView.getLayoutParams()).setMargins(0, editTextHeight - mentionRow.rootView.getHeight(), 0, 0);
                                mentionRow.rootView.requestLayout();
                                int finalStart1 = start;
                                if (disposable2 != null) {
                                    disposable2.dispose();
                                }
                                disposable2 = io.reactivex.Observable.timer(250, TimeUnit.MILLISECONDS)
                                        .observeOn(MainScheduler.mainThread())
                                        .subscribeWith(new DisposableObserver<Long>() {
                                            @Override
                                            public void onNext(Long value) {
                                                String keyword = link.trim().replace("@", "");
                                                fetchMentionSuggestions(keyword, finalStart1);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                            }

                                            @Override
                                            public void onComplete() {
                                            }
                                        });
                                AddStoryFragment.this.compositeDisposable.add(disposable2);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            textInput.getLayout();

            Layout layout = textInput.getLayout();
            if (layout == null) {
                return;
            }
            try {
                int count = layout.getLineCount();
                for (int i = 0; i < count; i++) {
                    int start = layout.getLineStart(i);
                    int end = layout.getLineEnd(i);
                    if (start == end) {
                        continue;
                    }
                    float width = layout.getLineWidth(i);
                    if (width <= 0) {
                        continue;
                    }
                    // Each line is scaled by layout width over line width, capped at 3. Normal
                    // fonts only shrink lines (a 600 px layout with an 800 px line gives 0.75);
                    // special fonts also enlarge short lines, up to 3 times.
                    float scale = layout.getWidth() * 1.0f / width;

                    if (scale > 3) {
                        scale = 3;
                    }

                    if (scale < 1 || hasSpecialFont) {
                        s.setSpan(new RelativeSizeSpan(scale), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // Text taller than the space is scaled from the top: 800 px in 400 gives 0.5. The
                // container height is set to twice the text height.
                if (layout.getHeight() > availableHeight) {
                    float scale = availableHeight / (layout.getHeight() * 1.0f);
                    textInput.setPivotY(0f);
                    editorContainer.getLayoutParams().height = (int) (layout.getHeight() * 2f);
                    textInput.setScaleX(scale);
                    textInput.setScaleY(scale);
                    textInput.requestLayout();
                }
                applyTextStyle();
                centerTextVertically();
                textInput.requestLayout();
            } catch (Exception e) {
            }
        }

        private void centerTextVertically() {
            try {
                // The top margin centres the text in the space, with dp(40) as the minimum: 1000
                // px available and 300 px text give 350.
                int textPadding = (availableHeight - textInput.getLayout().getHeight()) / 2;
                if (textPadding > AndroidUtilities.dp(bottomMargin)) {
                    ((FrameLayout.LayoutParams) textInput.getLayoutParams()).setMargins(0, textPadding, 0, 0);
                } else {
                    ((FrameLayout.LayoutParams) textInput.getLayoutParams()).setMargins(0, AndroidUtilities.dp(bottomMargin), 0, 0);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Moves the tag field's size 2 dp per line toward a fit: smaller when a line is wider than
         * the maximum width minus padding, larger when the line uses less than 1/1.3 of it and the
         * size is under maxTextSize. The global layout listener calls it again until the line
         * fits.
         */
        private void adjustTextSize() {
            Spannable s = hashtagEditText.getText();
            if (s.length() > 0) {
                RelativeSizeSpan[] spans = s.getSpans(0, s.length(), RelativeSizeSpan.class);
                for (int i = 0; i < spans.length; i++) {
                    s.removeSpan(spans[i]);
                }
            }
            Layout textInputLayout = hashtagEditText.getLayout();
            if (textInputLayout == null) {
                return;
            }
            int maxTextEditWidth = hashtagEditText.getMaxWidth();
            int paddingWidth = AndroidUtilities.dp(horizontalPadding) * 2;
            try {
                maxTextEditWidth -= paddingWidth;
                int count = textInputLayout.getLineCount();
                for (int i = 0; i < count; i++) {
                    int start = textInputLayout.getLineStart(i);
                    int end = textInputLayout.getLineEnd(i);
                    if (start == end) {
                        continue;
                    }
                    float width = textInputLayout.getLineWidth(i) + (AndroidUtilities.dp(horizontalPadding) * 2);
                    if (width <= 0) {
                        continue;
                    }
                    // With a 600 px maximum and 32 px padding, the usable width is 568; a 500 px
                    // line plus padding, 532, gives 1.07 and no change.
                    float scale = maxTextEditWidth / width;
                    if (scale < 1) {
                        textAttributes.textSizeInDp -= 2;
                    } else if (textAttributes.textSizeInDp < maxTextSize && scale > 1.3) {
                        textAttributes.textSizeInDp += 2;
                    }
                    hashtagEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(textAttributes.textSizeInDp));
                }
            } catch (Exception e) {
            }
        }

        /**
         * Adds a shared poll at its saved place. The box comes from the saved position scaled by
         * stickerScale, the entity is scaled from the default poll size to that box, and 1 dp of
         * extra room is added on each side.
         */
        private void addPollSticker(float stickerScale, StoryPollObject storyPollObject, StoryPositionObject storyPositionObject) {
            if (storyPollObject != null && storyPositionObject != null) {
                StoryEntityView pollEntityView = new StoryEntityView(getParentActivity());
                StoryEntityItem entityItem = new StoryEntityItem();
                entityItem.storyEntityType = StoryEntityItem.StoryEntityTypeEnum.pollShare;
                entityItem.pollObject = storyPollObject;
                pollEntityView.setOrEditEntityItem(entityItem);
                pollEntityView.hasFixedPosition = true;

                RectF boundsRelative = storyPositionObject.getRectPx(getParentActivity(), stickerScale);
                float desiredWidth = (int) storyPositionObject.getWidthPx(getParentActivity(), stickerScale);
                float desiredHeight = (int) storyPositionObject.getHeightPx(getParentActivity(), stickerScale);
                float w = PollSticker.getDefaultWidth(PollSticker.PollStickerMode.ADD_STORY);
                float h = PollSticker.getDefaultHeight(PollSticker.PollStickerMode.ADD_STORY);
                float locationOffset = AndroidUtilities.dp(1);
                // A 300 px default width, 150 px target and 2 px offset give (150 + 4) / 300 =
                // 0.513.
                pollEntityView.setScaleX((desiredWidth + locationOffset * 2) / w);
                pollEntityView.setScaleY((desiredHeight + locationOffset * 2) / h);
                pollEntityView.setRotationAngle((float) storyPositionObject.rotation);

                LayoutParams layoutParams = new LayoutParams((int) desiredWidth + (int) locationOffset * 2, (int) desiredHeight + (int) locationOffset * 2, Gravity.LEFT | Gravity.TOP);
                layoutParams.topMargin = (int) boundsRelative.top - (int) locationOffset;
                layoutParams.leftMargin = (int) boundsRelative.left - (int) locationOffset;
                entityContainer.addView(pollEntityView, layoutParams);
                entityViews.add(pollEntityView);
            }
        }

        /**
         * Centres the tag field vertically in availableHeight the same way as the text field, with
         * the dp(40) minimum, and restores its padding.
         */
        private void centerSecondaryText() {
            try {
                int textPadding = (availableHeight - hashtagEditText.getLayout().getHeight()) / 2;
                if (textPadding > AndroidUtilities.dp(bottomMargin)) {
                    ((FrameLayout.LayoutParams) hashtagEditText.getLayoutParams()).setMargins(0, textPadding, 0, 0);
                } else {
                    ((FrameLayout.LayoutParams) hashtagEditText.getLayoutParams()).setMargins(0, AndroidUtilities.dp(bottomMargin), 0, 0);
                }
                hashtagEditText.setPadding(AndroidUtilities.dp(horizontalPadding), AndroidUtilities.dp(2), AndroidUtilities.dp(horizontalPadding), AndroidUtilities.dp(2));
                hashtagEditText.requestLayout();
            } catch (Exception e) {
            }
        }

        /**
         * Adds a shared post, centred. If the view's current height exceeds maxHeight it is scaled
         * to maxHeight / height. Child clipping is turned off so the scaled post can draw outside
         * the container.
         */
        private void addPostSticker(MelvavioPostObject postObject, int maxHeight) {
            if (postObject == null) {
                return;
            }
            StoryEntityView postEntityView = new StoryEntityView(getParentActivity());
            StoryEntityItem entityItem = new StoryEntityItem();
            entityItem.storyEntityType = StoryEntityItem.StoryEntityTypeEnum.post;
            entityItem.postObject = postObject;
            postEntityView.setOrEditEntityItem(entityItem);

            int stickerHeight = postEntityView.getHeight();
            if (stickerHeight > maxHeight) {
                postEntityView.setScale(maxHeight * 1.0f / (stickerHeight * 1.0f));
            }

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            postEntityView.hasFixedPosition = false;
            entityContainer.setClipToPadding(false);
            entityContainer.setClipChildren(false);

            entityContainer.addView(postEntityView, layoutParams);

            entityViews.add(postEntityView);
        }
        private float lastAngle;
        private boolean hintShown;
        private ImageView fontPickerButton;
        private float lastDistance = 0.0F;

        /**
         * Adds a shared question at its saved place, scaled so its width matches QuestionSticker's
         * view width.
         */
        private void addQuestionShareEntity(float ratio, StoryShareQuestionObject shareQuestionObject, StoryPositionObject position) {
            if (shareQuestionObject != null && position != null) {
                StoryEntityView view = new StoryEntityView(AddStoryFragment.this.context);
                StoryEntityItem item = new StoryEntityItem();
                item.storyEntityType = StoryEntityItem.StoryEntityTypeEnum.questionShare;
                item.shareQuestionObject = shareQuestionObject;
                view.setOrEditEntityItem(item);
                RectF rectPx = position.getRectPx(AddStoryFragment.this.context, ratio);
                float width = (int) position.getWidthPx(AddStoryFragment.this.context, ratio);
                float height = (int) position.getHeightPx(AddStoryFragment.this.context, ratio);
                view.setScale(width / QuestionSticker.getViewWidth());
                view.setRotationAngle((float) position.rotation);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height, Gravity.TOP | Gravity.LEFT);
                params.topMargin = (int) rectPx.top;
                params.leftMargin = (int) rectPx.left;
                entityContainer.addView(view, params);
                entityViews.add(view);
            }
        }

        /**
         * Applies colour, link colour and shadow from the attributes. A background is built from
         * the current layout, which is stored in the attributes; type none clears it.
         */
        private void applyTextStyle() {
            textInput.setTextColor(textAttributes.getTextColor());
            textInput.setLinkTextColor(textAttributes.getTextColor());
            textInput.setShadowLayer(textAttributes.getShadowRadius(), textAttributes.getShadowDx(), textAttributes.getShadowDy(), textAttributes.getShadowColor());
            if (textAttributes.backGroundType != StoryTextAttributeObject.BackGroundType.none) {
                textAttributes.layout = textInput.getLayout();
                Drawable background = textAttributes.getBackground(textInput.getLayout());
                if (background != null) {
                    textInput.setBackground(background);
                }
            } else {
                textInput.setBackgroundColor(0);
            }
            textInput.invalidate();
        }

        // Rotates the point around the entity's center by the entity's reverse rotation angle.
        private TouchGeometry.BrushPoint rotatePointBack(TouchGeometry.BrushPoint point, StoryEntityView entity) {
            float rotation = entity.getReverseRotationAngle();
            if (rotation == 0) {
                return point;
            }

            rotation = (float) (rotation * Math.PI / 180);
            float originalWidth = entity.getWidthAfterScale();
            float originalHeight = entity.getHeightAfterScale();
            float x = entity.getXAfterScale();
            float y = entity.getYAfterScale();
            float pCenterX = x + originalWidth / 2;
            float pCenterY = y + originalHeight / 2;

            double dx = (point.x - pCenterX);
            double dy = (point.y - pCenterY);

            point.x = (float) (dx * Math.cos(rotation) - dy * Math.sin(rotation) + pCenterX);
            point.y = (float) (dx * Math.sin(rotation) + dy * Math.cos(rotation) + pCenterY);
            return point;
        }

        /**
         * Replaces every occurrence of oldTerm after indexStart and moves the cursor by the length
         * difference. A cursor that no longer fits is left where setText put it.
         */
        private void replaceTextAfterIndex(EditText editText, String newText, String oldTerm, int indexStart) {
            if (editText == null || oldTerm == null) return;

            int selectionStart = editText.getSelectionStart();
            Editable text = editText.getText();

            if (text.toString().substring(indexStart).indexOf(oldTerm) >= 0) {
                String newString = text.toString().substring(0, indexStart) + text.toString().substring(indexStart).replace(oldTerm, newText);
                editText.setText(newString);
                try {
                    editText.setSelection(selectionStart + newText.length() - oldTerm.length());
                } catch (Exception e) {

                }
            }
        }

        /**
         * Asks for up to 50 hashtags matching the text and gives the results to both hashtag rows.
         * It shares one disposable with the mention lookup, so a new lookup of either kind cancels
         * the other. Errors are ignored.
         */
        private void fetchHashtagSuggestions(String newText, int viewHeight) {
            if (disposable != null) {
                disposable.dispose();
            }
            InstaGetListInput input = new InstaGetListInput();
            input.content = newText;
            input.limit = 50;
            disposable = getApi().getInstaHashTags(input)
                    .subscribeWith(new DisposableObserver<MessangerOutput<InstaGetHashTagsOutput>>() {
                        @Override
                        public void onNext(MessangerOutput<InstaGetHashTagsOutput> result) {
                            if (hashtagRowPrimary != null) {
                                hashtagRowPrimary.setHashtags(result.data.hash_tags, input.content, viewHeight);
                            }
                            if (hashtagRow != null) {
                                hashtagRow.setHashtags(result.data.hash_tags, input.content, viewHeight);
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
            compositeDisposable.add(disposable);
        }

        /**
         * Asks for up to 50 profiles matching the name and gives the results to both mention rows,
         * under the same shared disposable.
         */
        private void fetchMentionSuggestions(String query, int viewHeight) {
            if (disposable != null) {
                disposable.dispose();
            }
            InstaGetListInput input = new InstaGetListInput();
            input.username = query;
            input.limit = 50;
            disposable = getApi().getInstaProfiles(input)
                    .subscribeWith(new DisposableObserver<MessangerOutput<InstaGetProfilesOutput>>() {
                        @Override
                        public void onNext(MessangerOutput<InstaGetProfilesOutput> result) {
                            if (suggestionRow != null) {
                                suggestionRow.setProfiles(result.data.profiles, input.username, viewHeight);
                            }
                            if (mentionRow != null) {
                                mentionRow.setProfiles(result.data.profiles, input.username, viewHeight);
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
            compositeDisposable.add(disposable);
        }

        /**
         * Sets isPaintMode; entering paint mode also sets hasTransformed.
         */
        private void setKeyboardVisible(boolean paintMode) {
            isPaintMode = paintMode;
            if (paintMode) {
                hasTransformed = true;
            }
        }

        /**
         * Stores the new colour and restyles the text field.
         */
        private void updateTextColor(int color) {
            if (textAttributes != null) {
                textAttributes.color = color;
                if (textInput != null) {
                    applyTextStyle();
                    textInput.invalidate();
                }
            }
        }

        // Maps the slider progress to a text size between 10 and 40 dp.
        private void updateTextSize(float progress) {
            if (textAttributes != null) {
                // Progress 0.5 gives 25 dp. The editing flag makes the next global layout run
                // refreshTextSpans with the new size.
                int sizeInDp = textAttributes.textSizeInDp = (int) (progress * 30.0F + 10.0F);
                if (textInput != null) {
                    textInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeInDp);
                    editing = true;
                }
            }
        }

        // Two-finger pinch: scales the selected entity, or the story media when none is selected.
        private boolean handleScale(MotionEvent event) {
            // The scale is the finger distance now over the distance when the second finger went
            // down: 300 px after 200 px gives 1.5. A start distance of 0 means no two-finger start
            // has been recorded.
            if (event.getPointerCount() == 2) {
                float distance = getPointerDistance(event, 0, 1);
                float startDistance = lastDistance;
                if (startDistance != 0.0F) {
                    if (entityView != null) {
                        entityView.setScale(distance / startDistance);
                    } else {
                        StoryEntityView container = lastEntity;
                        container.setScale(distance / startDistance);
                        try {
                            if (hasActiveRenderer()) {
                                if (RenderUtils.useSliderRenderer()) {
                                    glRenderer.getMediaTransform().setScale(container.getWidthAfterScale(), container.getHeightAfterScale());
                                    glRenderer.requestRender();
                                } else {
                                    glRenderer2.setScale(container.getWidthAfterScale(), container.getHeightAfterScale());
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    invalidate();
                    return true;
                }
            }
            return false;
        }

        // Two-finger twist: rotates the selected entity, or the story media when none is selected.
        private boolean handleRotation(MotionEvent event) {
            // The rotation is the change in the angle of the line between the two fingers since
            // they went down: 30 degrees at the start and 75 now give 45.
            if (event.getPointerCount() == 2) {
                double dx = event.getX(0) - event.getX(1);
                double degrees = Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), dx));
                if (Math.abs(degrees - lastAngle) > 0.0) {
                    if (entityView != null) {
                        entityView.setRotationAngle((float) (degrees - lastAngle));
                    } else {
                        StoryEntityView container = lastEntity;
                        container.setRotationAngle((float) (degrees - lastAngle));
                        try {
                            if (hasActiveRenderer()) {
                                if (RenderUtils.useSliderRenderer()) {
                                    glRenderer.getMediaTransform().setRotation(container.getRotation());
                                    glRenderer.requestRender();
                                } else {
                                    glRenderer2.setMediaRotation(container.getRotation());
                                }
                            }
                            ErrorLogger.log("AddStoryFragment", "glRenderer rotation " + container.getRotation());
                        } catch (Exception e) {

                        }
                    }
                    float rotation = lastEntity.getRotation();
                    ErrorLogger.log("AddStoryFragment",
                            "storyContainer rotation " + rotation + " to degree " + Math.toDegrees(degrees - lastAngle));
                    return true;
                }
            }
            return false;
        }

        // Moves the pin, the selected entity or the story media by the pointers' offset from where they went down.
        private void handleMove(MotionEvent event) {
            // Only events whose action index is 0 or 1 move anything. Offsets are measured from
            // where each pointer went down.
            int actionIndex = event.getActionIndex();
            int pointerCount = event.getPointerCount();
            if (actionIndex == 0 || actionIndex == 1) {
                TouchGeometry.BrushPoint firstStart = activePointers.get(event.getPointerId(0));
                if (firstStart != null) {
                    float dx = event.getX(0) - firstStart.x;
                    float dy = event.getY(0) - firstStart.y;
                    if (pointerCount == 1) {
                        // While the pin is shown, one finger drags the pin and samples the colour
                        // under its centre after every step.
                        if (isBundleDragging) {
                            bottomPanel.pinViewRef.translateBy((int) dx, (int) dy);
                            invalidate();
                            pickColorAtPoint((int) (bottomPanel.pinViewRef.getX() + bottomPanel.pinCenterX), (int) (bottomPanel.pinViewRef.getY() + bottomPanel.pinCenterY));
                        } else if (entityView != null) {
                            entityView.moveBy((int) dx, (int) dy);
                            invalidate();
                        }
                    }
                    if (pointerCount == 2 && !isBundleDragging) {
                        TouchGeometry.BrushPoint secondStart = activePointers.get(event.getPointerId(1));
                        if (secondStart != null) {
                            float secondDx = event.getX(1) - secondStart.x;
                            float secondDy = event.getY(1) - secondStart.y;
                            if (entityView != null) {
                                // Two fingers move by the average of both offsets: 10 and 20 px
                                // give 15.
                                entityView.moveBy((int) ((dx + secondDx) / 2.0F), (int) ((dy + secondDy) / 2.0F));
                            } else {
                                StoryEntityView container = lastEntity;
                                container.moveBy((int) ((dx + secondDx) / 2.0F), (int) ((dy + secondDy) / 2.0F));
                                try {
                                    if (hasActiveRenderer()) {
                                        if (RenderUtils.useSliderRenderer()) {
                                            glRenderer.getMediaTransform().setPosition(container.getXAfterScale(), container.getYAfterScale());
                                            glRenderer.requestRender();
                                        } else {
                                            glRenderer2.setMediaPosition(container.getXAfterScale(),
                                                    container.getYAfterScale());
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            invalidate();
                        }
                    }
                }
            }
        }

        /**
         * Replaces the paint layer's strokes with the given list (none for null) and redraws.
         */
        private void setPaintPaths(ArrayList<FrameLayoutPaint.MyPath> paths) {
            paintLayer.paths.clear();
            if (paths != null) {
                paintLayer.paths.addAll(paths);
            }
            paintLayer.redrawAllPaths();
            paintLayer.invalidate();
        }

        /**
         * Builds a 20-colour palette. Its custom entry shows the colour pin and samples the colour
         * under it; with b true the text editor is hidden while picking and reopened when the pin
         * is released.
         */
        private ColorPaletteView showColorPalette(boolean b) {
            if (ApplicationLoader.mainActivity == null) {
                return null;
            }

            Activity context = ApplicationLoader.mainActivity;
            ColorPaletteView colorPaletteView = new ColorPaletteView();

            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(Color.WHITE);
            colors.add(Color.BLACK);
            colors.add(Color.BLUE);
            colors.add(Color.GREEN);
            colors.add(Color.YELLOW);
            colors.add(context.getResources().getColor(R.color.orange_700));
            colors.add(context.getResources().getColor(R.color.purple_200));
            colors.add(context.getResources().getColor(R.color.purple_700));
            colors.add(Color.MAGENTA);
            colors.add(context.getResources().getColor(R.color.red_600));
            colors.add(context.getResources().getColor(R.color.red_100));
            colors.add(context.getResources().getColor(R.color.yellow_300));
            colors.add(context.getResources().getColor(R.color.yellow_600));
            colors.add(context.getResources().getColor(R.color.green_700));
            colors.add(context.getResources().getColor(R.color.grey_200));
            colors.add(context.getResources().getColor(R.color.grey_400));
            colors.add(context.getResources().getColor(R.color.grey_500));
            colors.add(context.getResources().getColor(R.color.grey_700));
            colors.add(context.getResources().getColor(R.color.grey_800));
            colors.add(context.getResources().getColor(R.color.grey_900));

            colorPaletteView.createView(context, colors, 10, paletteDefaultColor, new ColorPaletteView.ColorSelectionListener() {
                @Override
                public void onCustomClicked() {
                    try {
                        if (ApplicationLoader.mainActivity == null) {
                            return;
                        }
                        if (bottomPanel == null) {
                            bottomPanel = new PinPreview();
                            bottomPanel.createView(ApplicationLoader.mainActivity);
                        }
                        addView(bottomPanel.pinViewRef, LayoutHelper.createFrame(90, 120, Gravity.CENTER));
                        if (hasActiveRenderer()) {
                            if (RenderUtils.useSliderRenderer()) {
                                // On the TextureView path the renderer is set inactive and given
                                // this fragment as callback, so sampled colours arrive in
                                // onColorPickerResult.
                                glRenderer.setActive(false);
                                glRenderer.setEditCallback(AddStoryFragment.this);
                            }
                        }
                        StoryTextEditor.this.pickColorAtPoint((int) (bottomPanel.pinViewRef.getX() + bottomPanel.pinCenterX), (int) (bottomPanel.pinViewRef.getY() + bottomPanel.pinCenterY));
                        bottomPanel.pinViewRef.setVisibility(View.VISIBLE);
                        bottomPanel.pinViewRef.requestLayout();
                        isBundleDragging = true;
                        if (b) {
                            editorContainer.setVisibility(INVISIBLE);
                            AndroidUtilities.hideKeyboard(editorContainer);
                            keyboardWasHidden = true;
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onColorSelected(int pickedColor) {
                    try {
                        StoryTextEditor.this.onColorSelected(pickedColor);
                    } catch (Exception e) {

                    }
                }
            });

            return colorPaletteView;
        }


        /**
         * Builds the hashtag and mention editor overlay: both suggestion rows, the single-line tag
         * field with its watcher and layout listener, the keyboard size callback and the confirm
         * button.
         */
        @SuppressLint("WrongConstant")
        private void setupEditor() {
            if (ApplicationLoader.mainActivity == null) {
                return;
            }
            keyboardLayout = new SizeNotifierFrameLayout(ApplicationLoader.mainActivity);
            keyboardLayout.setBackgroundColor(0x8A000000);
            keyboardLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            addView(keyboardLayout, ir.jallavan.ui.Components.LayoutHelper.createFrame(-1, -1));
            keyboardLayout.setPadding(0, AndroidUtilities.statusBarHeight / 2, 0, 0);

            // Computed width less 56, used as the field's maximum width in dp.
            int panelHeight = ir.velsavan.iptv.helper.ScreenUtils.computeAvailableWidth(ApplicationLoader.mainActivity, paletteDefaultColor) - 56;


            hashtagRowPrimary = new UI_melvavioSuggestionRow();
            hashtagRowPrimary.createView(ApplicationLoader.mainActivity, new UI_melvavioSuggestionRow.OnSuggestionSelectedListener() {
                @Override
                public void onSuggestionSelected(String value, String type, int index) {
                    hashtagEditText.setText(value);
                    try {
                        hashtagEditText.setSelection(hashtagEditText.getText().toString().length());
                    } catch (Exception e) {
                    }
                }
            }, UI_melvavioSuggestionRow.SuggestionTypeEnum.hashtag);
            keyboardLayout.addView(hashtagRowPrimary.rootView, ir.jallavan.ui.Components.LayoutHelper.createFrame(-1, hashtagRowPrimary.itemHeight, Gravity.TOP));


            suggestionRow = new UI_melvavioSuggestionRow();
            suggestionRow.createView(ApplicationLoader.mainActivity, new UI_melvavioSuggestionRow.OnSuggestionSelectedListener() {
                @Override
                public void onSuggestionSelected(String value, String type, int index) {
                    hashtagEditText.setText(value);
                    try {
                        hashtagEditText.setSelection(hashtagEditText.getText().toString().length());
                    } catch (Exception e) {
                    }
                }
            }, UI_melvavioSuggestionRow.SuggestionTypeEnum.mention);
            keyboardLayout.addView(suggestionRow.rootView, ir.jallavan.ui.Components.LayoutHelper.createFrame(-1, suggestionRow.itemHeight, Gravity.TOP));

            // Starting space for the text until the first size callback reports the keyboard.
            availableHeight = AndroidUtilities.dp(200.0F);
            textAttributes = new StoryTextAttributeObject(StoryTextAttributeObject.BackGroundType.rounded, StoryTextAttributeObject.TextFontEnum.classic, StoryTextAttributeObject.TextAlignmentEnum.center, maxTextSize, Color.WHITE, StoryTextAttributeObject.TextColorTypeEnum.twoColorPink);
            hashtagEditText = new EditText(ApplicationLoader.mainActivity);
            hashtagEditText.setPadding(AndroidUtilities.dp(horizontalPadding), AndroidUtilities.dp(2.0F), AndroidUtilities.dp(horizontalPadding), AndroidUtilities.dp(2.0F));
            InputFilter filter = InputFilterHelper.createFilters(40, 1, hashtagEditText)[0];
            InputFilter filterHashtag = (new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (source != null) {
                        if (!source.toString().toLowerCase().matches(hashtagPattern.pattern()))
                            source = source.toString().replaceAll("[^A-Za-z0-9_\\u0621-\\u06cc\\u06f0-\\u06f9]", "");

                        String prefix;
                        // hashtagMode picks the hashtag prefix; otherwise the field edits a
                        // mention. The watcher and the hints use the same rule.
                        if (hashtagMode)
                            prefix = "#";
                        else
                            prefix = "@";


                        if (dest.length() <= 0 && source.length() > 0 && !source.toString().startsWith(prefix)) {
                            source = prefix + source.toString();
                        }

                        return source.toString().toUpperCase();
                    }
                    return "";
                }
            });
            hashtagEditText.setSingleLine(true);
            hashtagEditText.setMaxWidth(AndroidUtilities.dp(panelHeight) - AndroidUtilities.dp(horizontalPadding) * 2);
            hashtagEditText.setGravity(StoryTextAttributeObject.getGravity(textAttributes));
            hashtagEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textAttributes.textSizeInDp);
            hashtagEditText.setBackground(textAttributes.getHashtagBackground());

            // Keeps the '#' or '@' prefix in front of the typed text and updates the hint
            hashtagWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void afterTextChanged(Editable s) {


                    // The watcher removes itself while it rewrites the text, so its own setText
                    // calls do not run it again.
                    hashtagEditText.removeTextChangedListener(hashtagWatcher);


                    Editable text = hashtagEditText.getText();
                    ErrorLogger.debug("AddStoryFragment", "hashtagEditText " + hashtagEditText.getText());
                    String prefix;
                    if (hashtagMode)
                        prefix = "#";
                    else
                        prefix = "@";

                    // A missing prefix is added and the cursor moved past it: typing "a" in
                    // hashtag mode gives "#a" with the cursor at 2.
                    if (!text.toString().startsWith(prefix) && text.length() > 0) {
                        int selection = hashtagEditText.getSelectionStart();

                        hashtagEditText.setText(prefix + text.toString());

                        try {
                            hashtagEditText.setSelection(selection + 1);
                        } catch (Exception e) {
                        }
                    }
                    ErrorLogger.debug("AddStoryFragment", "hashtagEditText2 " + hashtagEditText.getText());
                    // A field holding only the prefix is emptied.
                    if (text.toString().equals(prefix)) {
                        hashtagEditText.setText("");
                    }


                    if (text.length() > 1) {
                        hashtagEditText.setHint("");
                    } else {
                        if (hashtagMode)
                            hashtagEditText.setHint("#HASHTAG");
                        else
                            hashtagEditText.setHint("@MENTION");

                        hashtagEditText.requestLayout();
                    }

                    // Flags the layout listener to refit the size and restyle after this change.
                    alignmentChanged = true;
                    adjustTextSize();
                    ErrorLogger.debug("AddStoryFragment", "hashtagEditText3 " + hashtagEditText.getText());

                    hashtagEditText.addTextChangedListener(hashtagWatcher);


                }
            };


            // Fits the text size to the available width and refreshes the text shader
            hashtagEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs only after a change. A line that is too wide or too narrow is resized,
                    // and the listener runs again on the next layout.
                    if (hashtagEditText != null && hashtagEditText.getLayout() != null && alignmentChanged) {
                        float availableWidth = (hashtagEditText.getMaxWidth() - AndroidUtilities.dp(horizontalPadding) * 2);
                        if (hashtagEditText.getLayout().getLineCount() > 0) {
                            float text_line_width = (hashtagEditText.getLayout().getLineWidth(0) + AndroidUtilities.dp(horizontalPadding) * 2);


                            if (text_line_width > 0) {
                                float scalex = availableWidth / text_line_width;
                                if (scalex < 1) {
                                    adjustTextSize();
                                } else {
                                    if (scalex > 1.3) {
                                        if (textAttributes.textSizeInDp < maxTextSize) {
                                            adjustTextSize();
                                            return;
                                        }
                                    }
                                    if (alignmentChanged) {
                                        alignmentChanged = false;
                                        if (hashtagEditText.getLayout().getLineCount() > 0) {
                                            StoryTextAttributeObject.TextColorTypeEnum colorType = textAttributes.textColorType;
                                            float text_line_x = hashtagEditText.getLayout().getLineLeft(0);


                                            // Once the size fits, the colour shader spans the
                                            // first line, inset 8 dp at the sides and 2 dp at top
                                            // and bottom. Without a shader the text is plain
                                            // white.
                                            Shader shader = textAttributes.getTextPaintShader(colorType, text_line_x + AndroidUtilities.dp(8.0F), hashtagEditText.getLayout().getLineTop(0) + AndroidUtilities.dp(2.0F), hashtagEditText.getLayout().getLineRight(0) - AndroidUtilities.dp(8.0F), hashtagEditText.getLayout().getLineBottom(0) - AndroidUtilities.dp(2.0F));
                                            if (shader == null) {
                                                hashtagEditText.getPaint().setShader(null);
                                                hashtagEditText.setTextColor(Color.WHITE);
                                            } else {
                                                hashtagEditText.getPaint().setShader(shader);
                                            }
                                        } else {
                                            hashtagEditText.getPaint().setShader(null);
                                            hashtagEditText.setTextColor(Color.WHITE);
                                        }
                                        centerSecondaryText();
                                    }
                                }
                            }
                        } else {

                            // With no line width yet, the shader spans the whole field.
                            if (alignmentChanged) {
                                alignmentChanged = false;
                                if (hashtagEditText.getLayout().getLineCount() > 0) {

                                    StoryTextAttributeObject.TextColorTypeEnum colorType = textAttributes.textColorType;
                                    Shader shader = textAttributes.getTextPaintShader(colorType, hashtagEditText.getLeft(), hashtagEditText.getTop(), hashtagEditText.getRight(), hashtagEditText.getBottom());
                                    if (shader == null) {
                                        hashtagEditText.getPaint().setShader(null);
                                        hashtagEditText.setTextColor(Color.WHITE);
                                    } else {
                                        hashtagEditText.getPaint().setShader(shader);
                                    }
                                } else {
                                    hashtagEditText.getPaint().setShader(null);
                                    hashtagEditText.setTextColor(Color.WHITE);
                                }
                                centerSecondaryText();
                            }
                        }
                    }
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hashtagEditText.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
                hashtagEditText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            }

            hashtagEditText.addTextChangedListener(hashtagWatcher);
            subscribeTextChanges(hashtagEditText, 250);
            keyboardLayout.addView(hashtagEditText, ir.jallavan.ui.Components.LayoutHelper.createFrame(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

            keyboardLayout.setDelegate(new SizeNotifierFrameLayout.SizeNotifierFrameLayoutDelegate() {
                @Override
                public void onSizeChanged(int height, boolean isWidthGreater) {
                    int topMargin;
                    if (hashtagMode)
                        topMargin = AndroidUtilities.dp(hashtagRowPrimary.itemHeight) + AndroidUtilities.dp(4.0F);
                    else
                        topMargin = AndroidUtilities.dp(suggestionRow.itemHeight);

                    // Space left for the field: window height minus keyboard and bar, minus
                    // padding, the suggestion row and the bottom margin.
                    int current_availableHeight = getAvailableHeight(getParentActivity(), height, ir.velsavan.iptv.helper.ScreenUtils.getNavigationBarHeight()) - hashtagEditText.getPaddingTop() - topMargin - AndroidUtilities.dp(bottomMargin);
                    if (current_availableHeight != availableHeight) {
                        availableHeight = current_availableHeight;

                        // Both rows sit 16 dp above the keyboard.
                        int containerHeight = getAvailableHeight((Activity) getParentActivity(), height, ir.velsavan.iptv.helper.ScreenUtils.getNavigationBarHeight()) - AndroidUtilities.dp(16.0F);
                        ((LayoutParams) hashtagRowPrimary.rootView.getLayoutParams()).setMargins(0, containerHeight - hashtagRowPrimary.rootView.getHeight(), 0, 0);
                        ((LayoutParams) suggestionRow.rootView.getLayoutParams()).setMargins(0, containerHeight - suggestionRow.rootView.getHeight(), 0, 0);

                        centerSecondaryText();
                    }
                }
            });

            ImageView closeKeybord = new ImageView(ApplicationLoader.mainActivity);
            closeKeybord.setImageDrawable(ApplicationLoader.mainActivity.getResources().getDrawable(app.melvavio.main.R.drawable.story_overlay_check));
            keyboardLayout.addView(closeKeybord, ir.jallavan.ui.Components.LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.TOP, 0.0F, 0.0F, 0.0F, 0.0F));
            closeKeybord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    // Confirming creates a new tag entity from the field, or updates the entity
                    // being edited; an emptied field deletes that entity.
                    backgroundChanged = false;
                    keyboardLayout.setVisibility(GONE);
                    AndroidUtilities.hideKeyboard(hashtagEditText);
                    dimLayer.setVisibility(VISIBLE);

                    if (editingEntity == null) {
                        if (hashtagEditText.getText().length() > 0) {
                            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            StoryEntityView entityView = new StoryEntityView(ApplicationLoader.applicationContext);

                            StoryTextAttributeObject attributes = textAttributes.clone();
                            attributes.spannableString = hashtagEditText.getText();
                            // Underline spans are stripped before the text is stored in the
                            // entity.
                            UnderlineSpan[] spans = attributes.spannableString.getSpans(0, attributes.spannableString.length(), UnderlineSpan.class);
                            for (int i = 0; i < spans.length; i++)
                                attributes.spannableString.removeSpan(spans[i]);

                            entityView.applyAttributes(attributes, hashtagMode);
                            params.gravity = Gravity.CENTER;
                            addStoryEntity(entityView, params);
                        }
                    } else {
                        if (hashtagEditText.getText().length() > 0) {
                            editingEntity.textAttributes.spannableString = hashtagEditText.getText();
                            editingEntity.textAttributes.layout = hashtagEditText.getLayout();

                            for (UnderlineSpan span : editingEntity.textAttributes.spannableString.getSpans(0, editingEntity.textAttributes.spannableString.length(), UnderlineSpan.class)) {
                                editingEntity.textAttributes.spannableString.removeSpan(span);
                            }

                            editingEntity.applyAttributes(editingEntity.textAttributes, StoryTextEditor.this.hashtagMode);
                            editingEntity.requestLayout();
                            editingEntity.setVisibility(VISIBLE);
                        } else {
                            entityViews.remove(editingEntity);
                            entityContainer.removeView(editingEntity);
                        }
                        editingEntity = null;
                    }

                }
            });

        }
        /**
         * Relation of these fields to the shown code: controlsLocked keeps the controls hidden
         * when the picker scroll asks for them.
         */
        int firstPointerId;
        private boolean deleteAreaActive;
        public Bitmap overlayBitmap;
        private boolean controlsLocked;
        public FrameLayout paintControls;
        public FrameLayout editControls;
        public FrameLayout bottomContainer;
        private BrushSizeSlider brushSizeSlider;
        SizeNotifierFrameLayout bottomLayer;
        private boolean colorPickingActive;
        SizeNotifierFrameLayout topLayer;
        ColorPickerOverlay colorPickerOverlay;
        SizeNotifierFrameLayout emojiLayer;
        SizeNotifierFrameLayout overlayLayer;
        private ImageView penButton;
        private ImageView eraserButton;
        private ImageView magicButton;
        private ImageView smokeButton;
        private ImageView chiselButton;
        private ColorPaletteView colorPalette;
        public ArrayList<StickerPage> stickerPages;
        /** The sticker picker's entries: the editor previews, clock, date and the emoji. */
        ArrayList<StoryEntityItem> stickerSet = StickerPage.createStickerSet(emojis);
        StoryEntityView currentEntity;

        /**
         * Shows or hides the edit toolbar (with the send bar in it) while another tool is open.
         * With animate the change fades in 200 ms.
         */
        private void setControlsVisible(boolean visible, boolean animate) {
            // Any running fade is cancelled first, so the last call wins.
            if (editControls == null) {
                return;
            }
            editControls.animate().cancel();
            if (animate) {
                if (visible) {
                    editControls.setAlpha(0f);
                    editControls.setVisibility(VISIBLE);
                    editControls.animate().alpha(1f).setDuration(200).start();
                } else {
                    editControls.animate().alpha(0f).setDuration(200).withEndAction(() -> editControls.setVisibility(GONE)).start();
                }
            } else {
                editControls.setAlpha(1f);
                editControls.setVisibility(visible ? VISIBLE : GONE);
            }
        }

        /** Clears the mark of every brush button, so the chosen brush can mark only its own. */
        private void deactivateBrushButtons() {
            for (ImageView button : new ImageView[]{penButton, eraserButton, magicButton, smokeButton, chiselButton}) {
                if (button != null) {
                    button.setActivated(false);
                }
            }
        }

        /** Selects the plain pen brush, the default when drawing starts, and marks its button. */
        private void selectPenBrush() {
            paintLayer.setPaintBrush();
            deactivateBrushButtons();
            if (penButton != null) {
                penButton.setActivated(true);
            }
        }

        /**
         * Builds the edit controls: text, draw and sticker buttons at the top right, close at the
         * top left, the trash icon at the bottom centre, and the bottom bar with the segment row
         * and the send button. The gravity numbers are Android constants: 53 top-right, 51
         * top-left, 81 bottom-centre, 80 bottom, 17 centre.
         */
        private void createEditControls() {
            if (ApplicationLoader.mainActivity == null) {
                return;
            }
            Activity activity = ApplicationLoader.mainActivity;
            addView(editControls = new FrameLayout(activity), LayoutHelper.createFrame(-1, -1, 17));
            // The edit controls are the layer that dims away while a sticker is dragged or an
            // editor overlay is open.
            dimLayer = editControls;
            // Half the status bar height is kept clear at the top.
            editControls.setPadding(0, AndroidUtilities.statusBarHeight / 2, 0, 0);
            ImageView view = new ImageView(activity);
            view.setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_text_filled));
            editControls.addView(view, LayoutHelper.createFrameWithMargins(48, 48, 53, 0.0F, 0.0F, 0.0F, 0.0F));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoryStickerPickerLayout picker = StoryTextEditor.this.stickerPicker;
                    if (picker != null) {
                        picker.hide();
                        for (StickerPage page : StoryTextEditor.this.stickerPages) {
                            page.onPickerHidden();
                        }
                    }
                    // The text button closes the sticker picker and opens an empty text editor.
                    showEditorForEntity(null);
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
                    // The draw button enters paint mode, hides the edit controls, builds the paint
                    // controls on first use, shows them (0 is VISIBLE) and selects the pen.
                    setKeyboardVisible(true);
                    StoryTextEditor.this.setControlsVisible(false, false);
                    StoryTextEditor editor = StoryTextEditor.this;
                    if (editor.paintControls == null) {
                        editor.createPaintControls();
                    }
                    StoryTextEditor.this.paintControls.setVisibility(0);
                    selectPenBrush();
                }
            });
            ImageView view2 = new ImageView(activity);
            view2.setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_sticker_outline));
            editControls.addView(view2, LayoutHelper.createFrameWithMargins(48, 48, 53, 0.0F, 0.0F, 100.0F, 0.0F));
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoryTextEditor editor = StoryTextEditor.this;
                    if (editor.stickerPicker == null) {
                        editor.createStickerPicker();
                    }
                    // Short delay before the picker is shown
                    Observable.timer(200L, TimeUnit.MILLISECONDS).observeOn(MainScheduler.mainThread())
                            .subscribe(new DisposableObserver<Long>() {
                        @Override
                        public void onNext(Long tick) {
                            StoryTextEditor.this.setControlsVisible(false, false);
                            // The picker is built first if needed. After the delay the controls
                            // hide and the picker opens.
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
                    try {
                        // The close button acts as the activity's back button.
                        ApplicationLoader.mainActivity.onBackPressed();
                    } catch (Exception e) {}
                }
            });
            (trashIcon = new ImageView(ApplicationLoader.mainActivity))
                    .setImageDrawable(ApplicationLoader.mainActivity.getResources()
                    .getDrawable(app.melvavio.main.R.drawable.melvavio_overlay_trash_can));
            trashIcon.setScaleX(1.0F);
            trashIcon.setScaleY(1.0F);
            // 4 is INVISIBLE; the trash shows only while an entity is dragged.
            trashIcon.setVisibility(4);
            addView(trashIcon, LayoutHelper.createFrame(52, 52, 81));
            int margin = AndroidUtilities.dp(16.0F);
            // Height of the navigation bar, if any
            int navBarHeight = (int) (ScreenUtils.getRealScreenHeight((Activity) AddStoryFragment.this.context)
                    - ScreenUtils.getScreenHeight((Activity) AddStoryFragment.this.context));
            // The trash sits 16 dp above the navigation bar, or 16 dp from the bottom when there
            // is none.
            int bottomMargin = navBarHeight > 0 ? margin + navBarHeight : margin;
            ((FrameLayout.LayoutParams) trashIcon.getLayoutParams()).setMargins(0, 0, 0, bottomMargin);
            bottomContainer = new FrameLayout(activity);
            // The bottom bar is the layer that steps aside while a stroke is drawn.
            backgroundLayer = bottomContainer;
            FrameLayout sendButton = (entityController = new MelvavioEntityController(AddStoryFragment.this.context)).sendButton;
            int bottomInset = (int) (ScreenUtils.getRealScreenHeight((Activity) AddStoryFragment.this.context)
                    - ScreenUtils.getScreenHeight((Activity) AddStoryFragment.this.context));
            // Only the part of the bottom inset beyond 68 dp lifts the bar: an inset of dp(100)
            // lifts it by about 32 dp.
            int bottomOffset = bottomInset > AndroidUtilities.dp(68.0F) ? AndroidUtilities.pxToDp(bottomInset - AndroidUtilities.dp(68.0F))
                    : 0;
            editControls.addView(bottomContainer, LayoutHelper.createFrameWithMargins(-1, -2, 80, 0.0F, 0.0F, 0.0F, bottomOffset));
            bottomContainer.addView(entityController, 0, LayoutHelper.createFrame(-1, -2, 80));
            thumbnailRow = entityController.thumbnailLayout;
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (RenderUtils.useSliderRenderer()) {
                            // Split videos flush the current cell's draft if needed, add widgets
                            // and queue every cell, then open the first cell's story. Single
                            // stories go through sendCurrentStory, and the GLSurfaceView path
                            // through saveOverlayAndSend. Any exception is dropped.
                            if (AddStoryFragment.this.multiSegmentMode && StoryTextEditor.this.segments.size() > 1) {
                                for (MelvavioEntityController.MelvavioUploadResult segment : StoryTextEditor.this.segments) {
                                    if (segment.needsRender) {
                                        fillStoryFromDraft(segment, true);
                                    }
                                    addWidgetObjects(segment.story);
                                    StoryUploader.getInstance(AddStoryFragment.this.currentAccount).enqueue(segment.story);
                                }
                                AddStoryFragment.this.compositeDisposable.add(Observable.just(Integer.valueOf(1))
                                        .observeOn(MainScheduler.mainThread()).subscribeWith(new DisposableObserver<Integer>() {
                                    @Override
                                    public void onNext(Integer integer) {
                                        StoryTextEditor editor = StoryTextEditor.this;
                                        navigateToPage(editor.segments.get(0).story.rnd);
                                    }

                                    @Override
                                    public void onComplete() {}

                                    @Override
                                    public void onError(Throwable e) {}
                                }));
                            } else {
                                sendCurrentStory();
                            }
                        } else {
                            ErrorLogger.log("AddStoryFragment", "select old method to generate video");
                            saveOverlayAndSend();
                        }
                    } catch (Exception e) {}
                }
            });
        }

        /**
         * Renders the overlay without the media: a screen-size bitmap with the strokes and then
         * the entities drawn on top. The result is also kept in overlayBitmap.
         */
        private Bitmap getOverlayBitmap() {
            Bitmap bitmap = Bitmap.createBitmap((int) ScreenUtils.getScreenWidth((Activity) AddStoryFragment.this.context),
                    (int) ScreenUtils.getScreenHeight((Activity) AddStoryFragment.this.context), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A layout pass at the current bounds runs before drawing.
            layout(getLeft(), getTop(), getRight(), getBottom());
            paintLayer.draw(canvas);
            entityContainer.draw(canvas);
            return overlayBitmap = new BitmapDrawable(bitmap).getBitmap();
        }

        /**
         * Builds the drawing controls: a check button that leaves paint mode, five brush buttons,
         * undo, the palette and the brush size slider.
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
                    // Leaving paint mode hides these controls (8 is GONE) and brings back the edit
                    // controls.
                    setKeyboardVisible(false);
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
                    selectPenBrush();
                }
            });
            (eraserButton = new ImageView(activity))
                    .setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_eraser_selector));
            // Gravity 49 places the brush buttons top-centre, set apart by their margins.
            paintControls.addView(eraserButton, LayoutHelper.createFrameWithMargins(48, 48, 49, 48.0F, 0.0F, 0.0F, 0.0F));
            eraserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoryTextEditor.this.paintLayer.setEraserBrush();
                    deactivateBrushButtons();
                    StoryTextEditor.this.eraserButton.setActivated(true);
                }
            });
            (magicButton = new ImageView(activity))
                    .setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_magic_selector));
            paintControls.addView(magicButton, LayoutHelper.createFrameWithMargins(48, 48, 49, 0.0F, 0.0F, 0.0F, 0.0F));
            magicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoryTextEditor.this.paintLayer.setShadowBrush();
                    deactivateBrushButtons();
                    StoryTextEditor.this.magicButton.setActivated(true);
                }
            });
            (smokeButton = new ImageView(activity))
                    .setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_special_selector));
            paintControls.addView(smokeButton, LayoutHelper.createFrameWithMargins(48, 48, 49, 100.0F, 0.0F, 0.0F, 0.0F));
            smokeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoryTextEditor.this.paintLayer.setBitmapBrush(app.melvavio.main.R.drawable.story_smoke, true);
                    deactivateBrushButtons();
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
                    deactivateBrushButtons();
                    StoryTextEditor.this.chiselButton.setActivated(true);
                }
            });
            ImageView view1 = new ImageView(activity);
            view1.setImageDrawable(activity.getResources().getDrawable(app.melvavio.main.R.drawable.story_overlay_undo));
            paintControls.addView(view1, LayoutHelper.createFrameWithMargins(48, 48, 51, 0.0F, 0.0F, 0.0F, 0.0F));
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ColorPickerOverlay overlay = StoryTextEditor.this.colorPickerOverlay;
                    if (overlay != null) {
                        View overlayView = overlay.view;
                        if (overlayView != null) {
                            overlayView.setVisibility(8);
                            StoryTextEditor.this.colorPickingActive = false;
                            if (hasActiveRenderer()) {
                                if (RenderUtils.useSliderRenderer()) {
                                    AddStoryFragment.this.glRenderer.setColorPickingMode(false);
                                } else {
                                    AddStoryFragment.this.glRenderer2.setColorPickingMode(false);
                                }
                            }
                        }
                    }
                    // Undo also turns colour picking off before removing the last stroke.
                    StoryTextEditor.this.paintLayer.undoLastPath();
                }
            });
            ColorPaletteView palette = colorPalette = showColorPalette(false);
            paintControls.addView(palette.view, LayoutHelper.createFrame(-1, -2, 80));
            (brushSizeSlider = new BrushSizeSlider()).init(activity, new BrushSizeSlider.Listener() {
                @Override
                public void onSizeChanged(float size) {
                    // The size applies to the live brush; a size change also ends colour picking.
                    StoryTextEditor.this.paintLayer.setBrushSize(size);
                    ColorPickerOverlay overlay = StoryTextEditor.this.colorPickerOverlay;
                    if (overlay != null) {
                        View overlayView = overlay.view;
                        if (overlayView != null) {
                            overlayView.setVisibility(8);
                            StoryTextEditor.this.colorPickingActive = false;
                            if (hasActiveRenderer()) {
                                if (RenderUtils.useSliderRenderer()) {
                                    AddStoryFragment.this.glRenderer.setColorPickingMode(false);
                                } else {
                                    AddStoryFragment.this.glRenderer2.setColorPickingMode(false);
                                }
                            }
                        }
                    }
                }
            }, 260, true);
            // The slider starts at the paint layer's current size.
            brushSizeSlider.setSize(paintLayer.brushSize);
            paintControls.addView(brushSizeSlider.view, LayoutHelper.createFrame(-2, -1, 19));
        }

        /**
         * Builds the sticker picker with a single page of stickerSet. The page is given the media
         * file's date, and the pager is added with a hidden dot indicator.
         */
        private void createStickerPicker() {
            if (ApplicationLoader.mainActivity == null) {
                return;
            }
            addView(stickerPicker = (StoryStickerPickerLayout) ApplicationLoader.mainActivity.getLayoutInflater()
                    .inflate(app.melvavio.main.R.layout.story_sticker_picker_layout, null),
                    LayoutHelper.createFrame(-1, -1));
            stickerPicker.setScrollListener(new StoryStickerPickerLayout.ScrollListener() {
                @Override
                public void onScrollStateChanged(boolean showControls) {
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
                // A null path throws and a missing file returns 0, so the page gets 0 in both
                // cases.
                lastModified = new File(AddStoryFragment.this.mediaPath).lastModified();
            } catch (Exception e) {}
            page.setMediaDate(lastModified);
            // Picking an entry on the page reaches the editor's select handler, and the page
            // follows the editor's pause, resume and destroy as one of its delegates.
            page.setSelectCallback(entitySelectDelegate);
            stickerPages.add(page);
            // The delegates are a separate list holding the same pages.
            delegates = new ArrayList<>(stickerPages);
            FrameLayout layout = (FrameLayout) stickerPicker.findViewById(app.melvavio.main.R.id.containerFrameLayout);
            ViewPager pager = new ViewPager(ApplicationLoader.applicationContext);
            layout.addView(pager, LayoutHelper.createFrameWithMargins(-1, -1, 17, 0.0F, 32.0F, 0.0F, 0.0F));
            pager.setAdapter(new StoryPagerAdapter(ApplicationLoader.mainActivity, stickerPages));
            CircleIndicator indicator = new CircleIndicator(ApplicationLoader.mainActivity);
            indicator.setViewPager(pager);
            indicator.setGravity(17);
            if (Build.VERSION.SDK_INT >= 17) {
                // 0 is left-to-right.
                indicator.setLayoutDirection(0);
            }
            layout.addView(indicator, LayoutHelper.createFrameWithMargins(-1, 32, 49, 0.0F, 0.0F, 0.0F, 0.0F));
            indicator.setVisibility(4);
            // Opens on the last page, which is the only one.
            pager.setCurrentItem(stickerPages.size() - 1);
        }

        @SuppressLint("WrongConstant")
        private void createTextEditorLayout() {
            if (ApplicationLoader.mainActivity == null) return;
            editorContainer = new SizeNotifierFrameLayout(ApplicationLoader.mainActivity);
            editorContainer.setBackgroundColor(0x8A000000);
            editorContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            addView(editorContainer, LayoutHelper.createFrame(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            ));
            editorContainer.setPadding(0, AndroidUtilities.statusBarHeight / 2, 0, 0);
            hintPanel = showColorPalette(true);
            editorContainer.addView(hintPanel.view, LayoutHelper.createFrame(-1, -2, 48));

            hashtagRow = new UI_melvavioSuggestionRow();
            hashtagRow.createView(ApplicationLoader.mainActivity, new UI_melvavioSuggestionRow.OnSuggestionSelectedListener() {
                @Override
                public void onSuggestionSelected(String text, String name, int start) {
                    replaceTextAfterIndex(textInput, text.replace("#", ""), name, start);
                }
            }, UI_melvavioSuggestionRow.SuggestionTypeEnum.hashtag);
            editorContainer.addView(hashtagRow.rootView, LayoutHelper.createFrame(-1, hashtagRow.itemHeight, Gravity.TOP));

            mentionRow = new UI_melvavioSuggestionRow();
            mentionRow.createView(ApplicationLoader.mainActivity, new UI_melvavioSuggestionRow.OnSuggestionSelectedListener() {
                @Override
                public void onSuggestionSelected(String text, String name, int start) {
                    replaceTextAfterIndex(textInput, text, name, start);
                }
            }, UI_melvavioSuggestionRow.SuggestionTypeEnum.mention);
            editorContainer.addView(mentionRow.rootView, LayoutHelper.createFrame(-1, mentionRow.itemHeight, Gravity.TOP));

            hashtagRow.rootView.setVisibility(View.GONE);
            mentionRow.rootView.setVisibility(View.GONE);

            // The same computed width less 56 is the field's width in dp.
            int maxWidth = ScreenUtils.computeAvailableWidth(ApplicationLoader.mainActivity, paletteDefaultColor) - 56;
            int hintTop = hintPanel.itemSize + AndroidUtilities.dp(8.0F);


            availableHeight = AndroidUtilities.dp(200.0F);

            textAttributes = new StoryTextAttributeObject(StoryTextAttributeObject.BackGroundType.none, StoryTextAttributeObject.TextFontEnum.classic, StoryTextAttributeObject.TextAlignmentEnum.center,
                    defaultTextSize, -1, StoryTextAttributeObject.TextColorTypeEnum.simple);
            textInput = new EditText(ApplicationLoader.mainActivity);
            textInput.setPadding(AndroidUtilities.dp(horizontalPadding), AndroidUtilities.dp(2.0F), AndroidUtilities.dp(horizontalPadding), AndroidUtilities.dp(2.0F));
            textInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // updateTextSize sets editing; the spans are rebuilt once the resized text has
                    // been laid out.
                    if (editing) {
                        editing = false;
                        refreshTextSpans();
                    }
                }
            });
            if (Build.VERSION.SDK_INT >= 23) {
                textInput.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
                textInput.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            }
            textInput.setMaxWidth(AndroidUtilities.dp(maxWidth) - AndroidUtilities.dp(horizontalPadding) * 2);
            textInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence c, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence c, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The watcher is detached while refreshTextSpans changes the same Editable,
                    // then reattached.
                    textInput.removeTextChangedListener(this);
                    refreshTextSpans();
                    textInput.addTextChangedListener(this);
                }
            });
            editorContainer.addView(textInput, LayoutHelper.createFrame(
                    maxWidth,
                    -2,
                    Gravity.TOP | Gravity.CENTER
            ));
            editorContainer.setDelegate(new SizeNotifierFrameLayout.SizeNotifierFrameLayoutDelegate() {

                @Override
                public void onSizeChanged(int keyboardHeight, boolean isWidthGreater) {
                    // Space for the text: available height minus padding, the palette row plus 8
                    // dp, and the bottom margin.
                    int animate = getAvailableHeight((Activity) AddStoryFragment.this.context, keyboardHeight, ScreenUtils.getNavigationBarHeight()) - editorContainer.getPaddingTop() - hintTop - AndroidUtilities.dp(bottomMargin);

                    if (animate != availableHeight) {
                        availableHeight = animate;
                        int height = getAvailableHeight(getParentActivity(), keyboardHeight, ScreenUtils.getNavigationBarHeight()) - AndroidUtilities.dp(16.0F);

                        // The keyboard height is kept for refreshTextSpans to place the suggestion
                        // rows.
                        entityIndex = keyboardHeight;
                        ((LayoutParams) hashtagRow.rootView.getLayoutParams()).setMargins(0, height - hashtagRow.rootView.getHeight(), 0, 0);
                        ((LayoutParams) mentionRow.rootView.getLayoutParams()).setMargins(0, height - mentionRow.rootView.getHeight(), 0, 0);
                        ((LayoutParams) hintPanel.view.getLayoutParams()).setMargins(0, height - hintPanel.view.getHeight(), 0, 0);
                        ((LayoutParams) fontSizeSlider.view.getLayoutParams()).setMargins(0, (availableHeight - AndroidUtilities.dp(fontSizeSlider.height)) / 2, 0, 0);
                        hintPanel.view.requestLayout();
                        fontSizeSlider.view.requestLayout();
                        refreshTextSpans();
                    }
                }
            });

            ImageView closeButton = new ImageView(ApplicationLoader.mainActivity);
            closeButton.setImageDrawable(ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.story_overlay_check));
            editorContainer.addView(closeButton, LayoutHelper.createFrameWithMargins(48, 48, Gravity.RIGHT | Gravity.TOP,
                    0, 0, 0, 0));
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming hides the editor and the keyboard and shows the controls. It then
                    // creates a text entity whose height is the text layout height, or updates the
                    // entity being edited; emptied text deletes that entity.
                    editorContainer.setVisibility(View.GONE);
                    AndroidUtilities.hideKeyboard(textInput);
                    backgroundLayer.setVisibility(View.VISIBLE);
                    setDimLayerVisible(true, false);
                    if (editingEntity == null) {
                        if (textInput.getText().length() > 0) {
                            FrameLayout.LayoutParams layoutParams;
                            if (textInput.getLayout() != null && textInput.getLayout().getHeight() > 0) {
                                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, textInput.getLayout().getHeight());
                            } else {
                                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            }
                            StoryEntityView view = new StoryEntityView(ApplicationLoader.applicationContext);
                            StoryTextAttributeObject attributes = textAttributes.clone();
                            attributes.spannableString = textInput.getText();
                            attributes.layout = textInput.getLayout();
                            UnderlineSpan[] spans = attributes.spannableString.getSpans(0, attributes.spannableString.length(), UnderlineSpan.class);
                            for (int i = 0; i < spans.length; i++) {
                                attributes.spannableString.removeSpan(spans[i]);
                            }
                            // The entity is as wide as the text layout plus horizontal padding on
                            // both sides.
                            view.setTextAttributes(attributes, textInput.getLayout().getWidth() + AndroidUtilities.dp(horizontalPadding) * 2, textInput.getLayout().getHeight());
                            layoutParams.gravity = Gravity.CENTER;
                            addStoryEntity(view, layoutParams);
                        }
                    } else {
                        if (textInput.getText().length() > 0) {
                            LayoutParams stickerParams = (LayoutParams) editingEntity.getLayoutParams();
                            if (textInput.getLayout() != null && textInput.getLayout().getHeight() > 0) {
                                stickerParams.height = textInput.getLayout().getHeight();
                            }
                            editingEntity.textAttributes.spannableString = textInput.getText();
                            editingEntity.textAttributes.layout = textInput.getLayout();
                            UnderlineSpan[] spans = editingEntity.textAttributes.spannableString.getSpans(0, editingEntity.textAttributes.spannableString.length(), UnderlineSpan.class);
                            for (int i = 0; i < spans.length; i++) {
                                editingEntity.textAttributes.spannableString.removeSpan(spans[i]);
                            }
                            editingEntity.setTextAttributes(editingEntity.textAttributes, textInput.getLayout().getWidth() + AndroidUtilities.dp(horizontalPadding) * 2, textInput.getLayout().getHeight());
                            editingEntity.setLayoutParams(stickerParams);
                            editingEntity.requestLayout();
                            editingEntity.setVisibility(View.VISIBLE);
                        } else {
                            entityViews.remove(editingEntity);
                            entityContainer.removeView(editingEntity);
                        }
                        editingEntity = null;
                    }
                }
            });

            fontLabel = new TextView(ApplicationLoader.mainActivity);
            fontLabel.setBackground(ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.shape_rectangle_border_white));
            fontLabel.setTextColor(Color.WHITE);
            fontLabel.setText(StoryTextAttributeObject.getFontStringByType(textAttributes));
            fontLabel.setTypeface(AndroidUtilities.getTypeface("fonts/iranyekanwebbold.ttf"));
            fontLabel.setGravity(Gravity.CENTER);
            fontLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            fontLabel.setPadding(AndroidUtilities.dp(8.0F), 0, AndroidUtilities.dp(8.0F), 0);
            editorContainer.addView(fontLabel, LayoutHelper.createFrameWithMargins(ViewGroup.LayoutParams.WRAP_CONTENT, 28, Gravity.TOP | Gravity.CENTER,
                    0, 8, 0, 0));
            fontLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next font resets the background to none and the alignment to centre
                    // before the font's own rules apply.
                    textAttributes.textFont = StoryTextAttributeObject.getNextTextFont(textAttributes);
                    textAttributes.backGroundType = StoryTextAttributeObject.BackGroundType.none;
                    textAttributes.textAlignmentType = StoryTextAttributeObject.TextAlignmentEnum.center;
                    applyFontStyle();
                    textInput.setTypeface(textAttributes.getTypeFace());
                    refreshTextSpans();
                    fontLabel.setText(StoryTextAttributeObject.getFontStringByType(textAttributes));
                }
            });

            alignButton = new ImageView(ApplicationLoader.mainActivity);
            alignButton.setImageDrawable(ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.story_text_align_center));
            editorContainer.addView(alignButton, LayoutHelper.createFrameWithMargins(48, 48, Gravity.LEFT | Gravity.TOP,
                    0, 0, 0, 0));
            alignButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cycles the alignment and updates the field and its icon.
                    textAttributes.textAlignmentType = StoryTextAttributeObject.getNextAlignment(textAttributes);
                    textInput.setGravity(StoryTextAttributeObject.getGravity(textAttributes));
                    applyTextStyle();
                    textInput.invalidate();
                    alignButton.setImageDrawable(ApplicationLoader.mainActivity.getResources().getDrawable(StoryTextAttributeObject.getAlignmentIconIdByType(textAttributes)));
                }
            });

            backgroundButton = new ImageView(ApplicationLoader.mainActivity);
            backgroundButton.setImageDrawable(ApplicationLoader.mainActivity.getResources().getDrawable(StoryTextAttributeObject.getBackgroundIconIdByType(textAttributes)));
            editorContainer.addView(backgroundButton, LayoutHelper.createFrameWithMargins(48, 48, Gravity.LEFT | Gravity.TOP,
                    48, 0, 0, 0));
            backgroundButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cycles the text background and updates the field and its icon.
                    textAttributes.backGroundType = StoryTextAttributeObject.getNextBackGround(textAttributes);
                    applyTextStyle();
                    textInput.invalidate();
                    backgroundButton.setImageDrawable(ApplicationLoader.mainActivity.getResources().getDrawable(StoryTextAttributeObject.getBackgroundIconIdByType(textAttributes)));
                }
            });

            fontSizeSlider = new ScaleCallback();
            fontSizeSlider.createView(ApplicationLoader.mainActivity, new ScaleCallback.Listener() {
                @Override
                public void onScaleChanged(float scale) {
                    // A size change also hides the colour pin.
                    updateTextSize(scale);

                    if (bottomPanel != null) {
                        View view = bottomPanel.pinViewRef;
                        if (view != null) {
                            view.setVisibility(View.GONE);
                            isBundleDragging = false;
                        }
                    }
                }
            }, 240, false);
            editorContainer.addView(fontSizeSlider.view, LayoutHelper.createFrameWithMargins(ViewGroup.LayoutParams.WRAP_CONTENT, 300, Gravity.LEFT | Gravity.TOP,
                    0, 48, 0, 0));
            return;
        }


        private void resetToolButtons() {
            activatedButton.setActivated(false);
            italicButton.setActivated(false);
            underlineButton.setActivated(false);
            rotateIcon.setActivated(false);
            colorButton.setActivated(false);
            if (bottomPanel != null) {
                View view = bottomPanel.pinViewRef;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    isBundleDragging = false;
                    if (hasActiveRenderer()) {
                        if (RenderUtils.useSliderRenderer()) {
                            glRenderer.setColorPickingMode(false);
                        } else {
                            glRenderer2.setColorPickingMode(false);
                        }
                    }
                }
            }
        }


        /**
         * Samples a colour at a screen point. Points outside the paint layer are ignored. A drawn
         * pixel is used as it is; a fully transparent one (value 0) sends the request to the
         * renderer, whose answer arrives through onColorPickerResult.
         */
        private void pickColorAtPoint(int x, int y) {
            if (x < 0 || y < 0 || y >= paintLayer.getHeight() || x >= paintLayer.getWidth()) return;
            int color = 0;
            Bitmap bitmap = getOverlayBitmap();
            if (bitmap != null) {
                color = bitmap.getPixel(x, y);
            }
            ErrorLogger.log("AddStoryFragment", "getColorOfPoint " + x + " " + y + " " + color);
            if (color == 0) {
                // Nothing drawn on the overlay here: sample the color from the media underneath.
                if (hasActiveRenderer()) {
                    if (!RenderUtils.useSliderRenderer()) {
                        glRenderer2.setColorPickerListener(AddStoryFragment.this);
                        glRenderer2.setColorPickingMode(true);
                    }
                }
                if (hasActiveRenderer()) {
                    if (RenderUtils.useSliderRenderer()) {
                        applyScaledPosition(x, y);
                    } else {
                        glRenderer2.getPixelColor(x, y);
                    }
                }

            } else {
                notifyCallbackOnUi(x, y, color);
            }
        }
        private static final int FINGERS_LIMIT = 2;
        private ScaleCallback scaleCallback;
        private float animationScale;
        private Animation zoomInAnimation;
        private Animation zoomOutAnimation;
        private ImageView paintImageView;
        private EmojiPicker emojiSliderHelper;

        /**
         * Runs on every finger down and up. It saves base positions for the pin, the grabbed
         * entity or the media, snapshots all pointers, records the start distance and angle for
         * two fingers, and handles placing and releasing the colour pin.
         */
        private void handlePointerEvent(MotionEvent event, boolean isDown) {
            /*
             * we need to init touch values everytime finger is up or down
             */
            int count = event.getPointerCount();
            final int actionIndex = event.getActionIndex();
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

                        if (hasActiveRenderer()) {
                            if (RenderUtils.useSliderRenderer()) {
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
                for (int i = 0; i < count; i++) {
                    activePointers.put(event.getPointerId(i), new TouchGeometry.BrushPoint(event.getPointerId(i), event.getX(i), event.getY(i)));
                }
            }
            // Two fingers record the distance and angle that handleScale and handleRotation
            // measure from. Any other count resets both to 0.
            if (count == FINGERS_LIMIT && !isBundleDragging) {
                lastDistance = getPointerDistance(event, 0, 1);
                float tAngle = (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
                lastAngle = tAngle;
            } else {
                lastDistance = 0;
                lastAngle = 0;
            }
            if (isDown) {

                activePointers.put(event.getPointerId(actionIndex), new TouchGeometry.BrushPoint(event.getPointerId(actionIndex), event.getX(actionIndex), event.getY(actionIndex)));
                // The first finger down while the pin is shown moves the pin's centre under the
                // finger and samples there at once.
                if (isBundleDragging && actionIndex == 0) {
                    int pinX = (int) (event.getX(0) - bottomPanel.pinCenterX);
                    int pinY = (int) (event.getY(0) - bottomPanel.pinCenterY);
                    bottomPanel.pinViewRef.setBasePosition(pinX, pinY);
                    bottomPanel.pinViewRef.setOffset(0, 0);

                    int sampleX = (int) (bottomPanel.pinViewRef.baseX + bottomPanel.pinCenterX);
                    int sampleY = (int) (bottomPanel.pinViewRef.baseY + bottomPanel.pinCenterY);
                    pickColorAtPoint(sampleX, sampleY);
                    invalidate();
                }
            } else {
                // Lifting the first finger while picking keeps the pin's colour and returns the
                // pin to the centre of the content before removing it. A text editor hidden for
                // picking is then shown again with the keyboard.
                if (isBundleDragging && actionIndex == 0) {
                    if (bottomPanel != null) {
                        int selectedColor = bottomPanel.getColor();
                        onColorSelected(selectedColor);
                    }
                    bottomPanel.pinViewRef.baseX = paletteDefaultColor / 2 - bottomPanel.pinViewRef.getWidth() / 2;
                    bottomPanel.pinViewRef.baseY = maxEntityHeight / 2 - bottomPanel.pinViewRef.getHeight() / 2;
                    bottomPanel.pinViewRef.setOffset(0, 0);
                    removeView(bottomPanel.pinViewRef);
                    isBundleDragging = false;
                    if (hasActiveRenderer()) {
                        if (RenderUtils.useSliderRenderer()) {
                            glRenderer.setColorPickingMode(false);
                        } else
                            glRenderer2.setColorPickingMode(false);
                    }
                    if (keyboardWasHidden) {
                        keyboardWasHidden = false;
                        editorContainer.setVisibility(VISIBLE);
                        textInput.requestFocus();
                        AndroidUtilities.showKeyboard(textInput);
                    }
                }
                // With the first finger gone, the remaining pointers are snapshot again at their
                // current positions, so their offsets restart from here.
                activePointers.remove(event.getPointerId(actionIndex));
                if (actionIndex == 0) { //sanitizing pointer
                    for (int i = 1; i < count; i++) {
                        activePointers.put(event.getPointerId(i), new TouchGeometry.BrushPoint(event.getPointerId(i), event.getX(i), event.getY(i)));
                    }
                }
            }
            ErrorLogger.log("AddStoryFragment", (isDown ? "down" : "up") + " " + event.getPointerId(event.getActionIndex()) + " index " + event.getActionIndex());
        }

        /**
         * Starts colour picking on the TextureView renderer and samples the point, rescaled when
         * the render size differs from the screen.
         */
        private void applyScaledPosition(int x, int y) {
            if (!hasActiveRenderer()) return;


            glRenderer.setColorPickingMode(true);
            glRenderer.setColorPickCallback(AddStoryFragment.this);

            // Get the screen dimensions
            int screenWidth = (int) ScreenUtils.getScreenWidth(getParentActivity());
            if (screenWidth != glRenderer.getRenderWidth()) {
                int screenHeight = (int) ScreenUtils.getScreenHeight(getParentActivity());

                // Calculate scaling factors
                float scaleX = (float) screenWidth / glRenderer.getRenderWidth();
                // A 1080x1920 screen over a 720x1280 render gives 1.5 on both axes, so (540, 960)
                // samples (360, 640).
                float scaleY = (float) screenHeight / glRenderer.getRenderHeight();

                // Apply scaling to touch point
                int translatedX = (int) (x / scaleX);
                int translatedY = (int) (y / scaleY);

                glRenderer.sampleColor(translatedX, translatedY);
                return;
            }
            glRenderer.sampleColor(x, y);
        }

        // Helper method to check if the view was a simple click (low movement)
        private boolean isTapWithinSlop(float startX, float endX, float startY, float endY) {
            float dx = Math.abs(startX - endX);
            float dy = Math.abs(startY - endY);
            // A tap means both axes moved at most 2 dp.
            return dx <= borderWidth && dy <= borderWidth;
        }

        /**
         * True when the entity's scaled box overlaps the trash and the finger itself is inside the
         * trash. The box is scaled about the view centre, and fixedScale, when set, replaces the
         * view scale.
         */
        private boolean isOverDeleteArea(StoryEntityView view, float x, float y) {
            if (!view.removable) return false;
            if (!isDeleteAreaActive) return false;
            float actScale = view.getScaleX();
            if (view.fixedScale > 0) {
                actScale = view.fixedScale;
            }
            float width = view.getWidth() * actScale;
            float height = view.getHeight() * actScale;
            float a = ((float) view.getWidth() / 2) - width / 2;
            float b = ((float) view.getHeight() / 2) - height / 2;
            RectF entityRect = new RectF(view.getX() + a, view.getY() + b, view.getX() + a + width, view.getY() + b + height);
            RectF trashRect = new RectF(trashIcon.getX(), trashIcon.getY(), trashIcon.getX() + trashIcon.getWidth(), trashIcon.getY() + trashIcon.getHeight());
            return RectF.intersects(trashRect, entityRect) && trashRect.contains(x, y);

        }


        /**
         * Both fingers are rotated into the entity's frame. If the line between them crosses the
         * clickable area, a pinch that straddles the entity grabs it.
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
         * Loads both zoom animations once and makes the zoom-out start a zoom-in on this view.
         * Each call rebinds the shared listener to the latest view.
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

        private boolean isPointInEntity(float x1, float y1, StoryEntityView entityView) {
            RectF rect = entityView.getEntityClickableRect();
            TouchGeometry.BrushPoint point = new TouchGeometry.BrushPoint(x1, y1);
            rotatePointBack(point, entityView);
            return rect.contains(point.x, point.y);
        }


        /**
         * Starts a hashtag or mention lookup from the tag field's debounced text; other text is
         * ignored.
         */
        private void handleTagInput(Object s) throws Exception {
            if (s.toString().startsWith("#")) {
                fetchHashtagSuggestions(s.toString().trim().replace("#", ""), 0);
            } else if (s.toString().startsWith("@")) {
                fetchMentionSuggestions(s.toString().trim().replace("@", ""), 0);
            }
        }

        /**
         * Re-adding puts the entity last in the container (drawn on top) and last in the list
         * (found first by hit tests). Trash state is reset.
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
         * Opens the emoji slider overlay. The overlay is built on first use, together with its
         * check button and emoji picker. A new slider entity is made, or the existing one is taken
         * out of the story, and its sticker is moved into the overlay with a theme tab.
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
                emojiPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                addView(emojiPanel, LayoutHelper.createFrame(-1, -1));
                emojiPanel.setPadding(0, AndroidUtilities.statusBarHeight / 2, 0, 0);
                emojiPanel.setDelegate(new SizeNotifierFrameLayout.SizeNotifierFrameLayoutDelegate() {
                    @Override
                    public void onSizeChanged(int keyboardHeight, boolean isWidthGreater) {
                        if (editingEntityView != null) {
                            FrameLayout containerView = editingEntityView.emojiSticker;
                            final int containerHeight = containerView.getHeight();
                            int topMargin;
                            if (keyboardHeight > 0) {
                                // The sticker is centred in the space above the keyboard, and the
                                // emoji picker is placed 16 dp above the keyboard.
                                topMargin = getAvailableHeight(getParentActivity(), keyboardHeight, ScreenUtils.getNavigationBarHeight()) / 2 - containerHeight / 2;
                            } else {
                                topMargin = getAvailableHeight(getParentActivity(), 0, ScreenUtils.getNavigationBarHeight()) / 2 - containerHeight / 2;
                            }
                            LayoutParams layoutParams = (LayoutParams) containerView.getLayoutParams();
                            if (topMargin != layoutParams.topMargin) {
                                layoutParams.topMargin = topMargin;
                                int newMargin = getAvailableHeight(getParentActivity(), keyboardHeight, ScreenUtils.getNavigationBarHeight()) - emojiSliderHelper.view.getHeight() - AndroidUtilities.dp(16);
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
                            // Confirming moves the sticker back into its entity and re-adds the
                            // entity centred.
                            backgroundChanged = false;

                            emojiPanel.setVisibility(View.GONE);
                            setDimLayerVisible(true, false);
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
                emojiSliderHelper.createView(ApplicationLoader.mainActivity, emojis, 8, paletteDefaultColor, new EmojiPicker.EmojiSelectionListener() {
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
            if (editingEntityView == null) {
                editingEntityView = new StoryEntityView(getParentActivity());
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
            // The theme tab cycles from the sticker's current theme, wrapping at the end of the
            // list.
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
            emojiPanel.addView(theme, 0, frameLayoutParams1);
            FrameLayout.LayoutParams deleteLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
            FrameLayout entityInput = editingEntityView.overlayView;
            if (entityInput != null) {
                if (entityInput.getParent() == null) {
                    emojiPanel.addView(editingEntityView.overlayView, deleteLayoutParams);
                }
            }
            // Touches are passed to the sticker in its own coordinates and consumed when it
            // handles them.
            emojiPanel.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
         * shows depends on hashtagMode.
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
            if (hashtagMode) {
                suggestionRow.rootView.setVisibility(View.GONE);
                hashtagRowPrimary.rootView.setVisibility(View.VISIBLE);
            } else {
                suggestionRow.rootView.setVisibility(View.VISIBLE);
                hashtagRowPrimary.rootView.setVisibility(View.GONE);
            }
            if (editingEntity != null && editingEntity.textAttributes != null) {
                this.editingEntity = editingEntity;
                editingEntity.setVisibility(View.INVISIBLE);
                hashtagEditText.setText(editingEntity.textAttributes.spannableString);
                textAttributes = editingEntity.textAttributes;
            } else {
                hashtagEditText.setText("");
                hashtagEditText.setScaleY(1);
                hashtagEditText.setScaleX(1);
                // A new hashtag uses the pink two-colour style and a new mention the orange one,
                // at maxTextSize and rounded background.
                textAttributes = new StoryTextAttributeObject(StoryTextAttributeObject.BackGroundType.rounded, StoryTextAttributeObject.TextFontEnum.classic, StoryTextAttributeObject.TextAlignmentEnum.center, maxTextSize, Color.WHITE, hashtagMode ? StoryTextAttributeObject.TextColorTypeEnum.twoColorPink : StoryTextAttributeObject.TextColorTypeEnum.twoColorOrange);

            }
            hashtagEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textAttributes.textSizeInDp);
            hashtagEditText.setTextColor(Color.WHITE);
            hashtagEditText.setBackground(textAttributes.getHashtagBackground());
            hashtagEditText.setTypeface(textAttributes.getTypeFace());
            hashtagEditText.setGravity(StoryTextAttributeObject.getGravity(textAttributes));
            keyboardLayout.setVisibility(VISIBLE);
            // Makes the layout listener refit the size and set the shader after the text is
            // loaded.
            alignmentChanged = true;
            hashtagEditText.requestLayout();
            hashtagEditText.requestFocus();
            AndroidUtilities.showKeyboard(hashtagEditText);
        }
        ImageView imageView;

        /**
         * Opens the poll overlay. The overlay is built on first use, a new poll entity is made or
         * the existing one is reopened in EDIT mode, and the sticker is moved into the overlay
         * with the keyboard up.
         */
        private void showPollSticker() {
            setKeyboardVisible(false);
            setDimLayerVisible(false, false);
            backgroundChanged = true;
            if (pollLayer == null) {
                if (ApplicationLoader.applicationContext == null) {
                    return;
                }
                pollLayer = new SizeNotifierFrameLayout(ApplicationLoader.applicationContext);
                pollLayer.setBackgroundColor(0x8A000000);
                pollLayer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                addView(pollLayer, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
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
                                margin = getAvailableHeight((Activity) AddStoryFragment.this.context, keyboardHeight, ScreenUtils.getNavigationBarHeight()) / 2 - viewHeight / 2;
                            } else {
                                margin = getAvailableHeight((Activity) AddStoryFragment.this.context, 0, ScreenUtils.getNavigationBarHeight()) / 2 - viewHeight / 2;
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
                pollLayer.addView(imageView1, LayoutHelper.createFrameWithMargins(48, 48, Gravity.TOP | Gravity.RIGHT, 0, 0,0,0 ));
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backgroundChanged = false;
                        if (pollEntity != null) {
                            // Confirming puts the poll in LOCK mode, moves it back into its entity
                            // and re-adds the entity centred.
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

                pollEntity.pollSticker.setPollAddStoryMode(PollView.PollAddStoryMode.EDIT);
                try {
                    entityViews.remove(pollEntity);
                    entityContainer.removeView(pollEntity);
                } catch (Exception e) {

                }

            }

            PollSticker pollSticker = pollEntity.getPollStickerViewAndRemoveFromParent();
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            pollLayer.addView(pollSticker, fl);

            pollLayer.setVisibility(VISIBLE);
            pollEntity.pollSticker.getDefaultFocusEditText().requestFocus();
            AndroidUtilities.showKeyboard(pollEntity.pollSticker.getDefaultFocusEditText());
        }

        /**
         * Opens the question overlay, built on first use. A new question entity is made or the
         * existing one is taken out of the story, and the sticker is moved into the overlay with
         * the keyboard up.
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
                                margin = getAvailableHeight((Activity) AddStoryFragment.this.context, keyboardHeight, ScreenUtils.getNavigationBarHeight()) / 2 - viewHeight / 2;
                            } else {
                                margin = getAvailableHeight((Activity) AddStoryFragment.this.context, 0, ScreenUtils.getNavigationBarHeight()) / 2 - viewHeight / 2;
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
                        // Confirming locks the question, moves it back into its entity and re-adds
                        // the entity centred.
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
            contentLayout.addView(questionSticker, 0, fl);
            contentLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float eventX = event.getX();
                    float stickerX = questionSticker.getX();
                    float eventY = event.getY();
                    float stickerY = questionSticker.getY();
                    return false;
                }
            });

            contentLayout.setVisibility(VISIBLE);
            questionEntity.questionSticker.getFocusEditText().requestFocus();
            AndroidUtilities.showKeyboard(questionEntity.questionSticker.getFocusEditText());

        }


        /**
         * Press feedback for tags, clocks, dates and posts: a press shrinks the entity to 95 % in
         * 75 ms and a release grows it back. A release arriving mid-animation is stored in
         * releasePending and runs when the shrink ends; a pending style action also runs then.
         */
        public void setEntityHighlighted(boolean high, StoryEntityView entity) {
            if (entity == null || (entity.type != StoryEntityView.TypeEnum.hashtag && entity.type != StoryEntityView.TypeEnum.mention && entity.type != StoryEntityView.TypeEnum.clock && entity.type != StoryEntityView.TypeEnum.date && entity.type != StoryEntityView.TypeEnum.post) || (!high && !entity.isScaledDown)) {
                return;
            }
            if (scaleAnimator != null) {
                if (!high && entity.isPressed) {
                    entity.releasePending = true;
                }
                return;
            }
            entity.isPressed = high;
            if (high) {
                entity.originalScale = entity.getScaleX();
            }
            entity.pressAnimationFinished = false;
            float currentScale = entity.originalScale;
            AnimatorSet set = scaleAnimator = new AnimatorSet();
            if (high) {
                // An original scale of 1.2 shrinks to 1.2 - 0.06 = 1.14.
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
                    if (scaleAnimator != null && scaleAnimator.equals(anim)) {
                        scaleAnimator = null;
                    }
                }

                @Override
                public void onAnimationEnd(Animator anim) {
                    if (scaleAnimator != null && scaleAnimator.equals(anim)) {
                        scaleAnimator = null;
                        if (high) {
                            float currentScale = entity.originalScale;
                            float targetScale = currentScale - 0.05f * currentScale;
                            entity.setScaleX(targetScale);
                            entity.setScaleY(targetScale);
                            entity.pressAnimationFinished = true;
                            if (entity.actionPending) {
                                cycleEntityStyle(entity);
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
                // The release path above checks entity.isScaledDown, so the argument is flagged.
                entity.isScaledDown = true;
            } else {
                scaleAnimator.setDuration(75);
            }
            scaleAnimator.start();
        }

        /**
         * Fades the filter name in or out over 150 ms. Requests matching what is already shown, or
         * already running, do nothing.
         */
        public void setHintVisible(final boolean show) {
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
            counterView.setVisibility(VISIBLE);
            hintShown = show;
            if (show) {
                animator.playTogether(ObjectAnimator.ofFloat(counterView, "alpha", 0.0f, 1.0f));
            } else {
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

        /**
         * Shows or hides the edit controls, faded over 200 ms when animated. Hidden means
         * INVISIBLE.
         */
        public void setDimLayerVisible(final boolean show, boolean animated) {
            if (dimAnimator != null) {
                dimAnimator.cancel();
            }
            if (animated) {
                dimAnimator = new AnimatorSet();
                if (show) {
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

        /**
         * Fades the bottom bar, 200 ms in and 300 ms out. It shares dimAnimator with
         * setDimLayerVisible, so either one cancels the other's fade.
         */
        public void setBackgroundLayerVisible(final boolean show) {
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


            if (show) {
                dimAnimator.setDuration(200);
            } else {
                dimAnimator.setDuration(300);
            }
            dimAnimator.start();
        }
        private EmojiPicker emojiPicker;
        private StoryEntityView emojiSliderEntity;
        private float entityRotation = 0.0F;

        /**
         * Shrinks a dragged entity into the trash, or grows it back. Only one runs at a time: a
         * call made while one is running is dropped, and a pending grow-back runs when the shrink
         * ends.
         */
        public void startTrashAnimation(boolean isToTrash, StoryEntityView entityView2) {
            ErrorLogger.log("AddStoryFragment", "startTrashAnimation  isInTrash" + isToTrash);

            if (trashAnimator != null) {
                return;
            }
            ErrorLogger.log("AddStoryFragment", "startTrashAnimation isTrashAnimationInProgress" + isTrashAnimationInProgress);
            if (isToTrash) {
                if (isTrashAnimationInProgress) {
                    return;
                }
                isEditing = false;
                isTrashAnimationInProgress = true;

                trashAnimator = new AnimatorSet();


                entityView2.savedScale = entityView2.getScaleX();
                entityView2.savedPivotX = entityView2.getPivotX();
                entityView2.savedPivotY = entityView2.getPivotY();
                // The entity shrinks to two thirds of the trash width across its longer side: a
                // 156 px trash and a 400x200 entity give 104 / 400 = 0.26.
                entityView2.trashScale = (trashIcon.getWidth() / 1.5f) / Math.max(entityView2.getWidth(), entityView2.getHeight());

                // Pivot on the trash icon's center so the entity shrinks into it
                float pivotX = trashIcon.getX() + trashIcon.getWidth() / 2.0f - entityView2.getX();
                // The pivot is the trash centre in the entity's own coordinates, so the entity
                // shrinks toward the trash.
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
                    if (trashAnimator != null && trashAnimator.equals(animation)) {
                        trashAnimator = null;
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (trashAnimator != null && trashAnimator.equals(animation)) {
                        trashAnimator = null;
                        if (isToTrash) {
                            trashIcon.setScaleX(1.2f);
                            trashIcon.setScaleY(1.2f);
                            entityView2.setScaleX(entityView2.trashScale);
                            entityView2.setScaleY(entityView2.trashScale);

                            // If the finger left the trash during the shrink, the entity now grows
                            // back.
                            if (needToAnimateTrashBack) {
                                needToAnimateTrashBack = false;
                                ErrorLogger.log("AddStoryFragment trash " , "needToAnimateTrashBack" );
                                startTrashAnimation(false, entityView2);
                            }
                            isEditing = true;
                        } else {
                            trashIcon.setScaleX(1.0f);
                            trashIcon.setScaleY(1.0f);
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
                // The shrink comes with a 50 ms vibration.
                Vibrator vibrator = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(50);
                }
            } else {
                trashAnimator.setDuration(200);
            }

            trashAnimator.start();
        }
        /**
         * Fades the trash icon in over 300 ms or out over 200 ms, cancelling any fade already
         * running.
         */
        public void fadeTrashIcon(boolean toVisible) {
            if (trashFadeAnimator != null) {
                trashFadeAnimator.cancel();
            }

            trashFadeAnimator = new AnimatorSet();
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
        /**
         * Adds an entity above the others. One taller than maxEntityHeight is scaled to fit: 2400
         * px in 1800 gives 0.75. WRAP_CONTENT heights are negative and never scaled.
         */
        public void addStoryEntity(StoryEntityView entity, FrameLayout.LayoutParams layoutParams) {
            entityContainer.addView(entity, layoutParams);
            if (layoutParams.height > maxEntityHeight) {
                float scale = (float) maxEntityHeight / layoutParams.height;
                entity.setScale(scale);
            }
            entityViews.add(entity);
        }

        /**
         * Distance between two pointers; 0 with fewer than two.
         */
        public float getPointerDistance(MotionEvent event, int pointerIndex1, int pointerIndex2) {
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
                // In paint mode the colour goes to the brush and the paint palette; otherwise to
                // the text and the text palette. Either way the pin is hidden and colour picking
                // ends.
                paintLayer.setBrushColor(color);
                colorPalette.setCustomColor(color);
            } else {

                    updateTextColor(color);
                    hintPanel.setCustomColor(color);

            }


            if (bottomPanel != null && bottomPanel.pinViewRef != null) {
                bottomPanel.pinViewRef.setVisibility(View.GONE);
                isBundleDragging = false;
                if (hasActiveRenderer()) {
                    if (RenderUtils.useSliderRenderer()) glRenderer.setColorPickingMode(false);
                    else glRenderer2.setColorPickingMode(false);
                }
            }


        }

        /**
         * Picks and releases entities. A finger down grabs the topmost entity under it, or the one
         * a two-finger line crosses. The last finger up turns a tap into an editor or style
         * change, deletes an entity dropped on the trash, and lets go of the entity. Nothing
         * happens when there are no entities.
         */
        public void handleTouchEvent(MotionEvent event) {
            int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
            // This count is the number of entities, not pointers.
            int pointerCount = entityViews.size();
            if (pointerCount == 0)return;
            switch (actionMask) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:

                    float touchX = event.getX();
                    float touchY = event.getY();
                    if (entityView == null) {
                        // The search runs from the top of the drawing order and skips entities
                        // with touch disabled.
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
                    // A single first finger records where the tap began and starts the press
                    // feedback.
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

                    if (event.getPointerCount() == 1 && event.getActionIndex() == 0) {

                        // The controls come back unless the colour pin is in use.
                        if(!isBundleDragging)setDimLayerVisible(true,true);
                        if (isTapWithinSlop(touchStartX, event.getX(), touchStartY, event.getY())) {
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
                                    // Entities that cannot change style yet only record the
                                    // request.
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

                        if (entityView != null && isOverDeleteArea(entityView, event.getX(), event.getY())) {
                            // remove the entity from the array and the entityContainer
                            if(entityView.type == StoryEntityView.TypeEnum.poll)
                            {
                                pollEntity=null;
                            }
                            else if(entityView.type == StoryEntityView.TypeEnum.emojiSlider)
                            {
                                editingEntityView=null;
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
                            // The trash animation and flags are reset, since the entity they acted
                            // on is gone.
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



                        entityView = null;

                    }
                    break;
                default:
                    return;
            }


        }

        /**
         * Builds the base layers in drawing order: the container entity, the paint layer and the
         * entity container, each screen-sized, then the edit controls and the centred filter name.
         * The media view is later inserted below all of them. A shared widget is added last.
         */
        public void buildViews() {

            removeAllViews();

            lastEntity.setBackgroundColor(Color.TRANSPARENT);
            addView(lastEntity, LayoutHelper.createFrame(-2, -2, Gravity.CENTER_HORIZONTAL));

            paintImageView = new ImageView(ApplicationLoader.applicationContext);
            paintImageView.setBackgroundColor(Color.TRANSPARENT);
            addView(paintLayer = new FrameLayoutPaint(ApplicationLoader.applicationContext, (int) ScreenUtils.getScreenWidth(getParentActivity()), (int) ScreenUtils.getScreenHeight(getParentActivity())), new ViewGroup.LayoutParams((int) ScreenUtils.getScreenWidth(getParentActivity()),
                    (int) ScreenUtils.getScreenHeight(getParentActivity())));

            addView(entityContainer = new FrameLayout(ApplicationLoader.applicationContext), new ViewGroup.LayoutParams((int) ScreenUtils.getScreenWidth(getParentActivity()),
                    (int) ScreenUtils.getScreenHeight(getParentActivity())));

            createEditControls();

            counterView = new TextView(getParentActivity());
            counterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
            counterView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            counterView.setTextColor(Color.WHITE);
            counterView.setText("");
            counterView.setVisibility(View.INVISIBLE);
            counterView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));  // 8dp padding
            counterView.setShadowLayer(AndroidUtilities.dp(3), AndroidUtilities.dp(1), AndroidUtilities.dp(1), 0xAA000000);
            addView(counterView, LayoutHelper.createFrame(-2, -2, Gravity.CENTER));

            if (widgetObject != null) {
                if (widgetObject.type == WidgetStoryObject.WidgetTypeEnum.Poll)
                    addPollSticker(AddStoryFragment.this.lastDistance, widgetObject.poll, widgetObject.position);
                else if (widgetObject.type == WidgetStoryObject.WidgetTypeEnum.PostTest)
                    addPostSticker(widgetObject.melvavioPostObject, maxEntityHeight*2/3);
                else if (widgetObject.type == WidgetStoryObject.WidgetTypeEnum.QuestionTest)
                    addQuestionShareEntity(AddStoryFragment.this.lastDistance, widgetObject.shareQuestionObject, widgetObject.position);

            }
        }


    }
    private boolean isPreviewing;
    private float touchStartX;
    private float touchStartY;
    int selectedMode;
    private boolean isVideo;
    float scaleFactor;
    private ActionBarLayoutHost actionBarHost;
    private float lastY;
    private static Pattern textPattern;
    private String videoPath;
    private boolean isSubmitting;
    private DisposableObserver<Long> timerObserver;
    private float mediaScale;
    int mode;
    /**
     * Set by addStoryCells; with more than one cell the send button queues every segment.
     */
    private boolean multiSegmentMode;
    private EditorPanel editorPanel;
    private float currentScale;
    float lastTouchX;
    float lastTouchY;

    private static Pattern pattern;
    private float previousScale;
    int containerHeight;
    int containerWidth;
    private DisposableObserver requestObserver;
    private boolean mediaReady;
    int screenHeight;
    private PagePicker pagePicker;
    private Bitmap resultBitmap = null;
    private int counter = 0;
}
