/*
 * Pairs a profile with a tag type and matches tags by profile id. containsProfile scans the
 * collection in order and stops at the first tag whose profile id equals the given id.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import ir.velsavan.iptv.model.MelvavioProfileObject;

/**
 * What one tag of a draft post's picture names: a page, and the kind of target. Used as the key
 * of a picture's tag positions (PhotoEntry.tempTaggedProfiles).
 */
public class TagTarget {
    public MelvavioProfileObject profile;
    public PostTagType type;

    /** Whether this tag names the page with this id. */
    public boolean isProfile(String profileId) {
        // A missing profile or a null stored id never matches. A null profileId never matches
        // either, because equals is called on the stored id.
        return profile != null && profile.id != null && profile.id.equals(profileId);
    }

    /** Whether one of these tags names the page with this id. */
    public static boolean containsProfile(java.util.Collection<TagTarget> targets, String profileId) {
        for (TagTarget target : targets) {
            // Null entries in the collection are skipped instead of failing. The collection itself
            // must not be null.
            if (target != null && target.isProfile(profileId)) {
                return true;
            }
        }
        return false;
    }
}
