/*
 * Reply listing story ids; the list starts empty rather than null.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of addViewStory.
 */
public class AddViewStoryOutput {
    public ArrayList<String> story_ids = new ArrayList<>();
}
