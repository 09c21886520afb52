/*
 * Holds the draft of a photo-network post: its picked photo or video entries and its caption.
 */
package ir.velsavan.iptv.insta;

import java.util.ArrayList;

import org.jallavan.messenger.RGHMediaHelper;

/**
 * Drafts of photo-network posts while they are written and sent.
 */
public class MelvavioDraftManager {

    /** A post being written: its pictures or videos (with their tags) and its caption. */
    public static class MelvavioSendingPost {
        public ArrayList<RGHMediaHelper.PhotoEntry> photoEntries = new ArrayList<>();
        public String caption;

        /** A post of more than one picture or video. */
        public boolean isAlbum() {
            // False for a null list and for zero or one entry; true only from two entries up.
            return photoEntries != null && photoEntries.size() > 1;
        }
    }
}
