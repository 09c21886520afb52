/*
 * Request body naming the owning profile and the story to remove.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of deleteStory: removes one of the page's stories.
 */
public class DeleteStoryInput {
    public String profile_id;
    public String story_id;
}
