package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.MelvavioProfileObject;

/**
 * A story shared into a chat message (sent directly or as a reply to the story).
 */
public class MelvavioStoryData {
    public String story_id;
    public String story_profile_id;
    public MelvavioProfileObject profileObject;
    public Type type;

    public enum Type {
        Direct, Reply
    }
}
