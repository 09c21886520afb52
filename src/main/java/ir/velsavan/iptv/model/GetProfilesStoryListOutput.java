/*
 * Holds one list of story objects, which starts out empty until filled.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getProfileStories: the page's current stories.
 */
public class GetProfilesStoryListOutput {
    public ArrayList<StoryObject> stories = new ArrayList<>();
}
