/*
 * A static helper that works out a downscale factor and writes the scaled bitmap as a JPEG under a
 * timestamp-and-random-suffix name in the chat cache folder. It returns the path and size as an
 * ImageFile. scaleAndSaveImage is the same call with no minimum size.
 */
package ir.jallavan.rghapp;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.helper.ChatCacheHelper;
import logging.ErrorLogger;

/**
 * Scales a picture to fit a box and saves it as a JPEG in the chat cache folder, so it can be
 * uploaded as a file (the avatar's 200 px thumbnail and 800 px main picture).
 */
public class ImageLoader {

    /** Fits the bitmap into maxWidth x maxHeight (never enlarging it) and saves it; null on failure. */
    public static ImageFile scaleAndSaveImage(Bitmap bitmap, float maxWidth, float maxHeight, int quality, boolean cache) {
        return scaleAndSaveImageWithMinSize(bitmap, maxWidth, maxHeight, quality, cache, 0, 0);
    }

    /**
     * As scaleAndSaveImage, but the result is not made smaller than minWidth x minHeight when the
     * bitmap is at least that large. The bitmap itself is left as it is.
     */
    public static ImageFile scaleAndSaveImageWithMinSize(Bitmap bitmap, float maxWidth, float maxHeight, int quality, boolean cache, int minWidth, int minHeight) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // How many times too large the bitmap is; the larger ratio makes both sides fit. Example:
        // 1600x1200 into 800x800 gives max(2, 1.5) = 2, so 800x600.
        float scale = Math.max(width / maxWidth, height / maxHeight);
        // Example: 4000x1000 into 800x800 with a 400x400 minimum first gives scale 5, so 800x200.
        // The height is below 400, so scale becomes min(10, 2.5) = 2.5, giving 1600x400: the
        // minimum wins over the maximum.
        if (minWidth > 0 && minHeight > 0 && (width / scale < minWidth || height / scale < minHeight)) {
            scale = Math.min(width / minWidth, height / minHeight);
        }
        // Below 1 the bitmap already fits, so it is saved at its own size.
        if (scale < 1.0f) {
            scale = 1.0f;
        }
        // At least 1 pixel, so a very thin image never yields a zero size.
        int w = Math.max(1, (int) (width / scale));
        int h = Math.max(1, (int) (height / scale));
        try {
            // At an unchanged size the bitmap itself is written, which is why only a created copy
            // is recycled below.
            Bitmap scaled = (w == bitmap.getWidth() && h == bitmap.getHeight()) ? bitmap : Bitmap.createScaledBitmap(bitmap, w, h, true);
            File dir = ChatCacheHelper.getCacheDir(ApplicationLoader.applicationContext);
            File file = new File(dir, "image_" + System.currentTimeMillis() + ir.jallavan.messenger.AndroidUtilities.getRandomSuffix() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            if (scaled != bitmap) {
                // Recycles only the temporary copy; the caller's bitmap stays usable.
                scaled.recycle();
            }
            return new ImageFile(file.getAbsolutePath(), w, h);
        } catch (Exception e) {
            // Any failure in scaling, finding the folder or writing is logged and turns into a
            // null result.
            ErrorLogger.log(e);
            return null;
        }
    }
}
