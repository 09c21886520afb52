/*
 * Holds mutable edit state for one picked picture. The transform object is final and created once,
 * so callers change its fields in place.
 */
package utils;

/**
 * The edits made to a picture picked for a post: for now its crop transform (the zoom the user
 * gave it in the composer's preview).
 */
public class EditedInfo {

    /** How the picture is zoomed and moved inside the crop frame. */
    public static class CropTransform {
        public float scale = 1.0f;
        public float translateX;
        public float translateY;
    }

    public final CropTransform cropTransform = new CropTransform();
}
