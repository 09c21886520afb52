package ir.velsavan.iptv.model;

import java.util.ArrayList;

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
    public ArrayList<WidgetStoryObject> widget_story_list = new ArrayList<>();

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
            if (widget != null && widget.type == type) {
                return widget;
            }
        }
        return null;
    }
}
