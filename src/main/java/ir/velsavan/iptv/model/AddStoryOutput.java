/*
 * Reply holding the stored StoryObject as the server returns it.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of addStory: the story as stored.
 */
public class AddStoryOutput {
    public StoryObject story;
}
