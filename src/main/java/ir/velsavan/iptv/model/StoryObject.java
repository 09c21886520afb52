package ir.velsavan.iptv.model;

/**
 * One story of a profile: its id, owner and the preview image shown when it is shared.
 */
public class StoryObject {
    public String id;
    public String profile_id;
    public String full_thumbnail_url;
    public String full_file_url;
    public long create_time;
}
