/*
 * Names two pages and holds a list of story ids; the list starts empty, so ids can be added
 * directly.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Payload of getStory: some stories of one page by id.
 */
public class GetStoryInput {
    public String profile_id;
    public String story_profile_id;
    public ArrayList<String> story_ids = new ArrayList<>();
}
