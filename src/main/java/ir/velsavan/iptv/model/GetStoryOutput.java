/*
 * Holds one list of story objects, which starts out empty until filled.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getStory: the stories asked for.
 */
public class GetStoryOutput {
    public ArrayList<StoryObject> stories = new ArrayList<>();
}
