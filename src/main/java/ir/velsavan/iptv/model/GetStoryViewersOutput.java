/*
 * Holds viewer pages in a list that starts empty, an int total_count, and a next_start_id string
 * that continues the listing.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getStoryViewers: one page of viewer pages and where the next page starts.
 */
public class GetStoryViewersOutput {
    public ArrayList<MelvavioProfileObject> profiles = new ArrayList<>();
    public int total_count;
    public String next_start_id;
}
