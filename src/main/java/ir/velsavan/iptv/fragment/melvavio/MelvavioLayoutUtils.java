/*
 * Gives the pixel side of a square cell from the device's screen width; the opened-post screen
 * uses it for its full-width picture.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.res.Resources;

/**
 * Sizes of the post grid: a row of the grid splits the screen width into equal square cells.
 */
public final class MelvavioLayoutUtils {

    private MelvavioLayoutUtils() {
    }

    /** The side of one cell when a row of the screen's width holds columns cells. */
    public static int getItemSize(int columns) {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Zero or negative columns fall back to the full width; e.g. 1080 pixels and 3 columns
        // give 360.
        return columns <= 0 ? width : width / columns;
    }
}
