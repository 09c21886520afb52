/*
 * Names a post and its profile for sharing into a chat; rnd is the client's random value for this
 * send.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of sendMelvavioPost, sent inside a MessengerInput.
 */
public class SendMelvavioPostInput {
    /** The chat the post is sent to. */
    public String object_guid;
    public long rnd;
    public String post_id;
    public String post_profile_id;
}
