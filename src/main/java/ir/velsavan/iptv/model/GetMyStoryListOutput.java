/*
 * Stories are StoryObject entries in a list that starts empty.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getMyStoryList: the page's current stories.
 */
public class GetMyStoryListOutput {
    public ArrayList<StoryObject> stories = new ArrayList<>();
}
