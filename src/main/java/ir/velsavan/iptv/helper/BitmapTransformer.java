/*
 * Caps a decoded bitmap at the screen's longer side. transform compares the bitmap's longer side
 * with the screen's and returns either the input untouched or a proportionally shrunk version, so
 * small images and null inputs pass straight through.
 */
package ir.velsavan.iptv.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Prepares a bitmap that Glide decoded at its original size for display: one larger than the
 * screen is scaled down, keeping its aspect ratio, so its longer side fits the screen's longer
 * side and no oversized texture is drawn.
 */
public class BitmapTransformer {

    /** The bitmap itself when it fits the screen (or no context is given), else a scaled copy. */
    public static Bitmap transform(Context context, Bitmap bitmap) {
        if (bitmap == null || context == null) {
            return bitmap;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSide <= 0 || side <= maxSide) {
            return bitmap;
        }
        // Example: on a 1080x2400 screen, a 4000x3000 bitmap gives scale 0.6 and becomes
        // 2400x1800. Math.max(1, ...) keeps a very thin side from rounding to zero pixels.
        float scale = (float) maxSide / side;
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
