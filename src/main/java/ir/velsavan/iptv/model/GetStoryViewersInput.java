/*
 * Page and story ids plus a limit and a start_id; if unset, limit is 0 and start_id is null.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getStoryViewers: one page of the viewers of a story.
 */
public class GetStoryViewersInput {
    public String profile_id;
    public String story_id;
    public int limit;
    public String start_id;
}
