/*
 * Carries two page ids, profile_id and target_profile_id, and no logic.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getStoryIds: the story ids of one page.
 */
public class GetStoryIdsInput {
    public String profile_id;
    public String target_profile_id;
}
