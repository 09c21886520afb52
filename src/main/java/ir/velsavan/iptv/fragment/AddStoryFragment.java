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
import ir.jallavan.rghapp.melvavioPostSlider.PendingTask;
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
import media.MediaController;
import schedulers.MainScheduler;
import app.melvavio.widgets.PagePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class AddStoryFragment extends PresenterFragment implements NotificationCenter.NotificationCenterDelegate, StoryEditCallback {

    public CharSequence[] emojis = new CharSequence[]{
            "😍", "😂", "😀", "🔥", "😡", "😱\t", "😢", "🙌", "\u2764\ufe0f", "🎉", "👍\t", "🙏\t", "😮", "💯\t", "😴\t", "😭\t", "👏"
    };
    String mediaPath;
    public RGHFilter filter;
    private GLMediaRenderer glRenderer2;
    private ActionBarLayoutHost filterBuilder;

    private PostSliderView glRenderer;
    private FrameLayout rootLayout;
    int editingIndex = -1;
    int isPinkTheme;
    int currentIndex;
    private StoryTextEditor textEditor;
    private static Pattern mentionPattern;
    private PagePicker entityPresenter;
    float currentZoom;
    private Bitmap backgroundBitmap = null;
    private String storyText;
    private AddStoryMediaType mediaType;
    private float lastDistance;
    private boolean cellsCreated;
    private int pendingAction = 0;
    private PendingTask videoPlayer;
    private DisposableObserver disposable;
    private boolean filterApplyPending;
    private DisposableObserver<Long> tickObserver;
    private GLSurfaceView glSurfaceView;
    private TextureView textureView;
    int screenWidth;
    int pageIndex;
    private boolean glScenesInitiated;
    private boolean isPaused;
    float maxHeight;
    private WidgetStoryObject widgetObject;
    private MediaController mediaController;
    private float defaultScaleWidth;
    private float defaultScaleHeight;

    public AddStoryFragment(String mediaPath, boolean isVideo) {
        this.mediaPath = mediaPath;
        this.mediaType = isVideo ? AddStoryMediaType.Video : AddStoryMediaType.Picture;
        setupFragmentOptions();
    }

    /**
     * Maps a pager position to one of the eleven filters. Example: pageIndex 13 gives 13 % 11 + 1
     * = 3, which is Greish. With a negative pageIndex, Java's % keeps the sign, so -3 gives -2
     * (Pinky) with reverseOrder true. When pageIndex % 11 is -1 the indicator is 0, and the method
     * returns before touching the filter.
     */
    private void onFilterProgress(int pageIndex, float offset) {
        ErrorLogger.log("AddStoryFragment", "onFilterProgressChange " + offset);
        // Maps the pager position to a filter; a negative indicator means reversed order
        int indicator = pageIndex % 11 + 1;
        if (indicator == 0) return;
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

        // The full filter values are pushed to the renderer only when the indicator changes.
        // Offset-only scroll updates just move the blend below.
        if (this.editingIndex != indicator) {
            this.editingIndex = indicator;
            applyFilterValues();
        }

        ErrorLogger.log("AddStoryFragment", "" + filter.getFilterType());
        // The slider renderer needs an explicit requestRender after the update. The other renderer
        // takes the filter info alone.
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
     * The filter is cleared before the draft is applied. The draft is marked consumed only after
     * applyStoryObject returns.
     */
    private void restoreDraft(MelvavioEntityController.MelvavioUploadResult data) {
        filter = null;
        applyStoryObject(data.story, data.index, data.timestamp);
        data.consumed = true;
    }

    private void prepareVideoPreview(long startPosition) {
        Uri path = Uri.fromFile(new File(mediaPath));
        videoPlayer.setVideoSource(path, "other");
        videoPlayer.setLooping(true);
        videoPlayer.seekTo(startPosition);

    }

    /**
     * Builds two filters from the same current settings: one carrying the overlay file and one
     * without it. createCurrentFilter changes what filterBuilder.buildFilter returns, so each
     * build must directly follow its own create call. The filter type and order are copied from
     * the live filter onto both.
     */
    private void saveOverlayAndSend() {
        if (defaultScaleWidth > 0 && !mediaPath.isEmpty()) {
            String overlayFilePath = null;
            Bitmap overlayBitmap = StoryTextEditor.createOverlayBitmap(textEditor);

            // An overlay file is written only when there are entity views or the editor was
            // transformed. Otherwise, or when writing fails, overlayFilePath stays null.
            if (overlayBitmap != null && (textEditor.entityViews != null && textEditor.entityViews.size() > 0 || textEditor.hasTransformed)) {
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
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

            createCurrentFilter(true, overlayFilePath);
            RGHFilter fWithOverlay = filterBuilder.buildFilter();
            fWithOverlay.setFilterType(filter.getFilterType(), filter.reverseOrder);
            createCurrentFilter(false, null);
            RGHFilter f = filterBuilder.buildFilter();
            f.setFilterType(filter.getFilterType(), filter.reverseOrder);
            // The overlay path argument is passed as null here. The file path reaches the story
            // only through fWithOverlay.
            saveAndSendLegacy(mediaPath, f, fWithOverlay, overlayBitmap, null);
        }
    }

    private void sendCurrentStory() {
        StoryObject story = createStoryObject();
        publishStory(story);
    }

    /**
     * Returns without publishing when no renderer is active, so nothing is queued in that case.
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
            // The duration metadata is in milliseconds. A missing value leaves 0.
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (time != null) {
                videoTimeSpaced = Long.parseLong(time);
            }
            // Caps the duration at maxVideoDurationSeconds converted to milliseconds. For example,
            // a 40000 ms clip with a 30 s cap becomes 30000.
            if (videoTimeSpaced > StorySettings.maxVideoDurationSeconds * 1000) {
                videoTimeSpaced = StorySettings.maxVideoDurationSeconds * 1000;
            }
            retriever.release();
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
        // Both profile fields are taken from the account's current profile at publish time.
        story.localProfileId = AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile().id;
        story.profile_id = AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile().id;
        // The story shares the editor's entity list instance and does not get a separate copy.
        story.entityArray = textEditor.entityViews;
        publishStory(story);
    }

    /**
     * Snapshots the editor state into a draft. The entity views themselves are stored, with their
     * current layout params saved on each one so they can be placed again later.
     */
    private void fillStoryFromDraft(MelvavioEntityController.MelvavioUploadResult data, boolean removeFilter) {

        if (data == null) return;
        if (data.story == null) return;

        data.story.entityArray = new ArrayList<>();
        if (textEditor.entityViews != null)
            for (StoryEntityView entityView : textEditor.entityViews) {
                entityView.savedLayoutParams = (FrameLayout.LayoutParams) entityView.getLayoutParams();
                data.story.entityArray.add(entityView);
            }

        // This reads lastEntity only when includeAttr is set.
        if (data.includeAttr)
            data.story.entityViewAttr = textEditor.lastEntity.getAttr();
        data.story.paintPaths = new ArrayList<>();
        if (textEditor.paintLayer.paths != null) {
            data.story.paintPaths.addAll(textEditor.paintLayer.paths);
        }

        data.story.overlay = StoryTextEditor.createOverlayBitmap(textEditor);

        // The GL scene state and filter are captured only for the slider renderer and only when
        // includeGlState is set. removeFilter has no effect outside that branch.
        if (RenderUtils.useSliderRenderer() && glRenderer != null) {
            if (data.includeGlState) {
                data.story.glSceneState = glRenderer.getRenderer().getCurrentSceneState();
                if (filter != null) {
                    data.story.rghFilter = filter;
                    // Records the current pager indicator on the filter so the same filter page
                    // can be selected again on restore.
                    data.story.rghFilter.filterUiIndicator = editingIndex;
                }
                if (removeFilter) {
                    filter = null;
                }
            }
        }
    }

    /**
     * Widgets are derived from the entities before the story is queued with the uploader.
     * Observable.just moves the forwardSetIndex call onto the main thread. Errors from that step
     * are ignored.
     */
    private void publishStory(final StoryObject story) {
        addWidgetObjects(story);
        StoryUploader.getInstance(currentAccount).addStory(story);
        compositeDisposable.add(Observable.just(1)
                .observeOn(MainScheduler.mainThread()).subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer aBoolean) {
                        forwardSetIndex(AddStoryFragment.this, story.rnd);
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
     * Converts interactive entities into widget_story_list entries, with positions in the entity's
     * rotated and scaled frame. The list is created lazily, so it stays null when no entity
     * qualifies. Deleted entities are skipped.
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

                    RectF rectF = new RectF();
                    rectF.left = storyEntityView.pollView.getPollViewOffsetX();
                    rectF.top = storyEntityView.pollView.getPollViewOffsetY();
                    rectF.right = rectF.left + PollSticker.getStickerWidth(ir.velsavan.iptv.story.poll.PollSticker.PollStickerMode.ADD_STORY);
                    rectF.bottom = rectF.top + PollSticker.getStickerHeight(ir.velsavan.iptv.story.poll.PollSticker.PollStickerMode.ADD_STORY);

                    float cX = storyEntityView.getCenterX();
                    float cY = storyEntityView.getCenterY();

                    // Sticker center in parent coordinates: the poll's offset rectangle midpoint
                    // shifted by the view's position.
                    float eX = (rectF.left + rectF.right) / 2 + storyEntityView.getX();
                    float eY = (rectF.bottom + rectF.top) / 2 + storyEntityView.getY();

                    double radAngle = storyEntityView.getRotation();

                    double x = eX - cX;
                    double y = eY - cY;

                    // Rotate the sticker center around the entity center, then apply the entity scale
                    double newX = x * Math.cos(Math.toRadians(radAngle)) - y * Math.sin(Math.toRadians(radAngle));
                    double newY = x * Math.sin(Math.toRadians(radAngle)) + y * Math.cos(Math.toRadians(radAngle));

                    float translateX = (float) (newX + cX);
                    float translateY = (float) (newY + cY);

                    // Scales the rotated point's distance from the entity center. Example: cX =
                    // 100, translateX = 140, scaleX = 2 gives 100 - (-40 * 2) = 180.
                    double scaledTranslateX = cX - ((cX - (double) translateX) * storyEntityView.getScaleX());
                    double scaledTranslateY = cY - ((cY - (double) translateY) * storyEntityView.getScaleY());


                    // The width and height passed on are the unrotated sticker size times the view
                    // scale. The rotation travels separately as radAngle.
                    float scaledWidth = (rectF.right - rectF.left) * storyEntityView.getScaleX();
                    float scaledHeight = (rectF.bottom - rectF.top) * storyEntityView.getScaleY();
                    StoryPositionObject spo = new StoryPositionObject(context, (float) scaledTranslateX, (float) scaledTranslateY, scaledWidth, scaledHeight, radAngle);
                    WidgetStoryObject newWidgetObject = new WidgetStoryObject(storyEntityView.stickerData.pollObject, spo);
                    storyObject.widget_story_list.add(newWidgetObject);
                } else if (storyEntityView.type == StoryEntityView.TypeEnum.emojiSlider) {

                    if (storyObject.widget_story_list == null) {
                        storyObject.widget_story_list = new ArrayList<>();
                    }
                    StoryPositionObject spo = new StoryPositionObject(context, storyEntityView.getCenterX(), storyEntityView.getCenterY(), storyEntityView.getWidthAfterScale(), storyEntityView.getHeightAfterScale(), storyEntityView.getRotation());
                    WidgetStoryObject newWidgetObject = new WidgetStoryObject(storyEntityView.stickerData.emojiSliderObject, spo);
                    storyObject.widget_story_list.add(newWidgetObject);

                } else if (storyEntityView.type == StoryEntityView.TypeEnum.hashtag) {
                    if (storyObject.widget_story_list == null) {
                        storyObject.widget_story_list = new ArrayList<>();
                    }
                    StoryPositionObject spo = new StoryPositionObject(context, storyEntityView.getCenterX(), storyEntityView.getCenterY(), storyEntityView.getWidthAfterScale(), storyEntityView.getHeightAfterScale(), storyEntityView.getRotation());
                    // Text is trimmed and every '#' is removed, not only a leading one.
                    HashtagStoryObject newHashtagStoryObject = new HashtagStoryObject(storyEntityView.getText().trim().replace("#", ""));
                    // The 20-entry cap counts every widget already in the list, including polls
                    // and sliders added earlier. Once 20 is reached, further hashtags and mentions
                    // are dropped silently.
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
                    Spannable spanString = storyEntityView.textData.spannableString;
                    URLSpan[] spans = spanString.getSpans(0, spanString.length(), URLSpan.class);
                    for (URLSpan span : spans) {
                        int startIndex = spanString.getSpanStart(span);
                        int endIndex = spanString.getSpanEnd(span);

                        Path mPath = new Path();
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
                        // Only URLs starting with '#' or '@' produce widgets, with that first
                        // character stripped. Any other URL span is positioned but then ignored.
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
     * Pushes the current filter's type, its base values and its "next" values to whichever
     * renderer is active. filter must be non-null when a renderer is active.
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
     * Reads only the image dimensions, since inJustDecodeBounds means no pixels are decoded, plus
     * the EXIF rotation, then sizes the content. If the EXIF read fails, orientation stays 0.
     */
    private void decodeImageBounds(String dataImage) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(dataImage).getAbsolutePath(), bmOptions);
        // imageHeight holds outWidth and imageWidth holds outHeight.
        float imageHeight = bmOptions.outWidth;
        float imageWidth = bmOptions.outHeight;

        ErrorLogger.log("AddStoryFragment", "imageHeight " + imageWidth + " " + imageHeight);

        int orientation = 0;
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

        // For 90 or 270 degrees the smaller side is passed first, otherwise the larger side. For
        // example, a 4000 x 3000 file tagged 90 gives fitContentSize(3000, 4000). Without
        // rotation, outWidth and then outHeight are passed unchanged.
        if (orientation != 0) {
            if (orientation == 90 || orientation == 270) {
                fitContentSize(Math.min(imageWidth, imageHeight), Math.max(imageWidth, imageHeight));
            } else {
                fitContentSize(Math.max(imageWidth, imageHeight), Math.min(imageWidth, imageHeight));
            }
        } else {
            fitContentSize(imageHeight, imageWidth);
        }
    }
}
