/*
 * Request body of a new story: the uploaded file and thumbnail ids with their receive hashes, the
 * media width, height and duration, the rnd field and the widget stickers.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of addStory: a new story from an uploaded file.
 */
public class AddStoryInput {
    public String profile_id;
    public String file_id;
    public String hash_file_receive;
    public String thumbnail_file_id;
    public String thumbnail_hash_file_receive;
    public int duration;
    public int width;
    public int height;
    public long rnd;
    /** The story's interactive stickers (poll, emoji slider, hashtag, mention) and their places. */
    public java.util.ArrayList<WidgetStoryObject> widget_story_list;
}
