/*
 * Chooses one picture size from a message's list by comparing each entry's longer side with a
 * target, in a single pass that tracks both the best fit and the largest.
 */
package ir.jallavan.rghapp;

import java.util.List;

/**
 * Helpers for the picture sizes a message carries.
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    /**
     * Picks the size to show in a box whose longer side is maxSide pixels: the smallest size that
     * still fills the box, or, when none is large enough, the largest. Returns null for an empty
     * or missing list.
     */
    public static MediaAttachment findMedia(List<MediaAttachment> sizes, int maxSide) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        MediaAttachment bestFitting = null;
        MediaAttachment largest = null;
        for (MediaAttachment media : sizes) {
            // Null entries are skipped, so a list holding only nulls returns null.
            if (media == null) {
                continue;
            }
            int side = Math.max(media.width, media.height);
            if (largest == null || side > Math.max(largest.width, largest.height)) {
                largest = media;
            }
            // Example with longer sides 320, 800 and 1280: maxSide 700 gives 800, the smallest
            // side of at least 700. maxSide 2000 finds no fit, so the 1280 entry is returned. When
            // sides are equal, the first entry met is kept.
            if (side >= maxSide && (bestFitting == null || side < Math.max(bestFitting.width, bestFitting.height))) {
                bestFitting = media;
            }
        }
        return bestFitting != null ? bestFitting : largest;
    }
}
