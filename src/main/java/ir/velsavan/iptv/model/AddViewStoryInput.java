/*
 * Request body: the viewing page, the page that owns the stories, and their ids in a list that
 * starts empty.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Payload of addViewStory: stories of a page this page has viewed.
 */
public class AddViewStoryInput {
    public String profile_id;
    public String story_profile_id;
    public ArrayList<String> story_ids = new ArrayList<>();
}
