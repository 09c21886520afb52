/*
 * Works like the post request, but names a story and its profile, and adds the story type from
 * MelvavioStoryData.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of sendMelvavioStory, sent inside a MessengerInput.
 */
public class SendMelvavioStoryInput {
    /** The chat the story is sent to. */
    public String object_guid;
    public long rnd;
    public String story_id;
    public String story_profile_id;
    public MelvavioStoryData.Type type;
}
