package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of the hashtag search: the matching hashtags.
 */
public class InstaGetHashTagsOutput {
    public ArrayList<Melvavio.HashtagObject> hash_tags = new ArrayList<>();
    public String next_start_id;
}
