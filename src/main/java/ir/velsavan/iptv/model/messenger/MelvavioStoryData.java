/*
 * Identifies a shared story by its id and owning profile, and type tells a direct share from a
 * reply; the transient storyObject is local only.
 */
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
    /** The story itself, for showing it in the chat before the server echoes it (not sent). */
    public transient ir.velsavan.iptv.model.StoryObject storyObject;

    public enum Type {
        Direct, Reply
    }
}
