/*
 * Reply that carries only the story_id of the removed story.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of deleteStory: the id of the removed story.
 */
public class DeleteStoryOutput {
    public String story_id;
}
