package org.jallavan.messenger;

import android.graphics.Bitmap;

import java.util.HashMap;

import ir.jallavan.rghapp.components.TagPoint;
import ir.jallavan.rghapp.melvavioPostSlider.TagTarget;

/**
 * The media picked from the phone for a post or an avatar.
 */
public class RGHMediaHelper {

    /**
     * One picked photo or video: where it is on the phone, the bitmaps shown while the post is
     * written, and the people tagged on it (by target, at a point; a null target is a point still
     * waiting for its person).
     */
    public static class PhotoEntry {
        public int bucketId;
        public int imageId;
        public long dateTaken;
        public String path;
        public int orientation;
        public boolean isVideo;
        /** The picture as edited for the post. */
        public Bitmap bitmap;
        /** A small version for previews. */
        public Bitmap thumbBitmap;
        public HashMap<TagTarget, TagPoint> tempTaggedProfiles = new HashMap<>();

        public PhotoEntry(int bucketId, int imageId, long dateTaken, String path, int orientation, boolean isVideo) {
            this.bucketId = bucketId;
            this.imageId = imageId;
            this.dateTaken = dateTaken;
            this.path = path;
            this.orientation = orientation;
            this.isVideo = isVideo;
        }
    }
}
