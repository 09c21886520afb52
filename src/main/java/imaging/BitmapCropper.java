/*
 * One static call passes the region, matrix and filter flag unchanged to Bitmap.createBitmap, so
 * the region must lie inside the source or that call throws IllegalArgumentException.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Cuts a region out of a bitmap and transforms it (rotation from EXIF, scaling) in one step.
 * It may return the source itself when nothing changes, so callers recycle the source only when
 * they get a different bitmap back.
 */
public class BitmapCropper {

    public static Bitmap crop(Bitmap source, int x, int y, int width, int height, Matrix matrix, boolean filter) {
        return Bitmap.createBitmap(source, x, y, width, height, matrix, filter);
    }
}
