/*
 * Holds one story as the server sends it (ids, file addresses, creation time, sticker list),
 * together with transient editor state for a story being composed on the device. Every editor
 * constructor chains to the three-argument one. That constructor stores the scene, media path and
 * preview and draws a random positive id; the other constructors then set the media kind and
 * duration. Both sticker getters go through findWidget, which returns the first widget of the
 * wanted type in widget_story_list, so a story holding two polls exposes only the first.
 */
package ir.velsavan.iptv.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Random;

import ir.jallavan.rghapp.GLSceneState;
import ir.jallavan.rghapp.RGHFilter;
import ir.velsavan.iptv.fragment.AddStoryFragment;
import ir.velsavan.iptv.helper.StoryEntityView;

/**
 * One story of a profile: its id, owner, the preview image shown when it is shared and its
 * interactive stickers (poll, emoji slider).
 */
public class StoryObject {
    public String id;
    public String profile_id;
    public String full_thumbnail_url;
    public String full_file_url;
    public long create_time;
    /**
     * Starts empty, so a freshly made object can be searched at once; findWidget still copes with
     * the field being replaced by null.
     */
    public ArrayList<WidgetStoryObject> widget_story_list = new ArrayList<>();

    /** Kind of media of a story made here. */
    public enum StoryTypeEnum {Picture, Video}

    /**
     * Set by the editor constructors; the no-argument constructor leaves it null until it is
     * filled from outside.
     */
    public StoryTypeEnum story_type;

    // A story composed on this device (story editor), kept until the uploader has sent it.
    /** Random id of a story made here; the uploader sends it and the editor hands it on. */
    public transient int rnd;
    /** The page the story is made for, on this device. */
    public transient String localProfileId;
    public transient String mediaPath;
    public transient boolean isVideo;
    public transient long duration;
    public transient GLSceneState glSceneState;
    public transient RGHFilter rghFilter;
    public transient RGHFilter rghFilterWithOverlay;
    public transient Bitmap overlay;
    public transient Bitmap previewBitmap;
    public transient Bitmap paintBitmap;
    public transient String text;
    public transient int index;
    public transient int pinkTheme;
    public transient video.VideoEditedInfo videoEditedInfo;
    public transient ArrayList<StoryEntityView> entityArray;
    public transient StoryEntityView.Attr entityViewAttr;
    public transient ArrayList<AddStoryFragment.FrameLayoutPaint.MyPath> paintPaths;

    public StoryObject() {
    }

    /** A story made in the editor by the legacy path: filters with and without the overlay. */
    public StoryObject(GLSceneState glSceneState, String mediaPath, RGHFilter rghFilter, RGHFilter rghFilterWithOverlay,
                       boolean isVideo, long durationMs, Bitmap overlay, String text, int index, int pinkTheme) {
        // The chained constructor also draws rnd, and it stores overlay as previewBitmap; overlay
        // is then assigned again to its own field below.
        this(glSceneState, mediaPath, overlay);
        this.rghFilter = rghFilter;
        this.rghFilterWithOverlay = rghFilterWithOverlay;
        this.isVideo = isVideo;
        this.story_type = isVideo ? StoryTypeEnum.Video : StoryTypeEnum.Picture;
        this.duration = durationMs;
        this.overlay = overlay;
        this.text = text;
        this.index = index;
        this.pinkTheme = pinkTheme;
    }

    /** A video story made in the editor: the clip's edit info (range, size, bit rate). */
    public StoryObject(GLSceneState glSceneState, String mediaPath, Bitmap previewBitmap, video.VideoEditedInfo videoEditedInfo) {
        this(glSceneState, mediaPath, previewBitmap);
        this.videoEditedInfo = videoEditedInfo;
        this.isVideo = true;
        this.story_type = StoryTypeEnum.Video;
        if (videoEditedInfo != null) {
            // Duration is the length of the clip's range, in the unit VideoEditedInfo uses for its
            // times; for example, start 2000 and end 9000 give 7000. Without edit info, duration
            // stays 0.
            this.duration = (videoEditedInfo.endTime - videoEditedInfo.startTime);
        }
    }

    /** A picture story made in the editor: the drawn overlay and the rendered picture. */
    public StoryObject(GLSceneState glSceneState, String mediaPath, Bitmap previewBitmap, Bitmap paintBitmap) {
        this(glSceneState, mediaPath, previewBitmap);
        this.paintBitmap = paintBitmap;
        this.story_type = StoryTypeEnum.Picture;
    }

    /** A story made in the editor from a media file, with a new random id. */
    public StoryObject(GLSceneState glSceneState, String mediaPath, Bitmap previewBitmap) {
        this.glSceneState = glSceneState;
        this.mediaPath = mediaPath;
        this.previewBitmap = previewBitmap;
        // nextInt(MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, so adding 1 gives 1 to MAX_VALUE - 1:
        // never zero and never overflowing.
        this.rnd = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    /** The story's emoji slider, or null when it has none. */
    public EmojiSliderObject getEmojiSliderIfExist() {
        WidgetStoryObject widget = findWidget(WidgetStoryObject.WidgetTypeEnum.EmojiSlider);
        return widget != null ? widget.emoji_slider : null;
    }

    /** The story's poll, or null when it has none. */
    public StoryPollObject getPollIfExist() {
        WidgetStoryObject widget = findWidget(WidgetStoryObject.WidgetTypeEnum.Poll);
        return widget != null ? widget.poll : null;
    }

    private WidgetStoryObject findWidget(WidgetStoryObject.WidgetTypeEnum type) {
        if (widget_story_list == null) {
            return null;
        }
        for (WidgetStoryObject widget : widget_story_list) {
            // Null entries are skipped and the first entry of the requested type wins.
            if (widget != null && widget.type == type) {
                return widget;
            }
        }
        return null;
    }
}
