/*
 * Groups the plain data types of picked media: an AlbumEntry is a bucket holding PhotoEntry items.
 * Each PhotoEntry carries its own CropState, edit info, filter state and tag map, which the post
 * editor fills in. None of them has logic except CropState.setState, which records a crop in one
 * step.
 */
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
        /**
         * The media-store bucket of the item, the same number as the AlbumEntry it was listed
         * under.
         */
        public int bucketId;
        public int imageId;
        public long dateTaken;
        public String path;
        /** The edited copy of the picture, when it was edited; null means use path. */
        public String imagePath;
        public int orientation;
        public boolean isVideo;
        /** The picture as edited for the post. */
        public Bitmap bitmap;
        /** A small version for previews. */
        public Bitmap thumbBitmap;
        /**
         * Starts empty; being a map, it holds at most one point per target key.
         */
        public HashMap<TagTarget, TagPoint> tempTaggedProfiles = new HashMap<>();
        /** The part of the picture kept for the post, set when the composer goes on to the editor. */
        public CropState cropState = new CropState();
        /** The edits made to the picture (crop zoom), null until the picture is edited. */
        public utils.EditedInfo editedInfo = new utils.EditedInfo();
        /** The filter settings last applied in the editor, null for none. */
        public SavedFilterState savedFilterState;

        public PhotoEntry(int bucketId, int imageId, long dateTaken, String path, int orientation, boolean isVideo) {
            this.bucketId = bucketId;
            this.imageId = imageId;
            this.dateTaken = dateTaken;
            this.path = path;
            this.orientation = orientation;
            this.isVideo = isVideo;
        }
    }

    /** A folder of pictures on the phone (a media-store bucket); bucketId 0 is all the media. */
    public static class AlbumEntry {
        public int bucketId;
        public String bucketName;
        /**
         * Final and empty at creation; callers add the bucket's entries to it.
         */
        public final java.util.ArrayList<PhotoEntry> photos = new java.util.ArrayList<>();

        public AlbumEntry(int bucketId, String bucketName) {
            this.bucketId = bucketId;
            this.bucketName = bucketName;
        }
    }

    /** The filter values chosen in the post editor (all zero: no filter). */
    public static class SavedFilterState {
        public float enhanceValue;
        public float exposureValue;
        public float contrastValue;
        public float warmthValue;
        public float saturationValue;
    }

    /**
     * The crop of a picture: the kept area (in the crop view's coordinates), the zoom (at least 1),
     * the rotation in degrees and whether it is mirrored.
     */
    public static class CropState {
        public final android.graphics.RectF area = new android.graphics.RectF();
        /**
         * 1 means no zoom, the value before any crop is set.
         */
        public float scale = 1.0f;
        public float rotation;
        public boolean mirrored;
        /**
         * False until setState runs. Nothing here sets it back, so a reused state stays marked as
         * set.
         */
        public boolean isSet;

        public void setState(android.graphics.RectF cropArea, float scale, float rotation, boolean mirrored) {
            if (cropArea != null) {
                // The values are copied into this state's own final rectangle, so later changes to
                // cropArea do not reach it.
                area.set(cropArea);
            } else {
                // No area still counts as set: isSet turns true below either way.
                area.setEmpty();
            }
            this.scale = scale;
            this.rotation = rotation;
            this.mirrored = mirrored;
            isSet = true;
        }
    }
}
