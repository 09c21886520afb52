/*
 * A list of hashtags that starts empty, plus a next_start_id string.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of the hashtag search: the matching hashtags.
 */
public class InstaGetHashTagsOutput {
    public ArrayList<InstaHashTagObject> hash_tags = new ArrayList<>();
    public String next_start_id;
}
