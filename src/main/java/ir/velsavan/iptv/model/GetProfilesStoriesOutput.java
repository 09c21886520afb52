/*
 * Holds a list of per-page entries, each pairing a page object with its story id strings and an
 * is_all_seen flag; both lists start empty until filled.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getProfilesStories: per page, its story ids and whether all were seen.
 */
public class GetProfilesStoriesOutput {
    /** One page with stories. */
    public static class ProfileStoriesItem {
        public MelvavioProfileObject profile;
        public ArrayList<String> story_ids = new ArrayList<>();
        public boolean is_all_seen;
    }

    public ArrayList<ProfileStoriesItem> profiles = new ArrayList<>();
}
