/*
 * Checks that `saveBitmapToCache` writes a picture as a JPEG in the chat cache directory. It also
 * checks that `decodeScaledBitmap` reads it back either fitted inside the bounds or cropped to a
 * square that fills them.
 */
package ir.velsavan.iptv.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picture is saved to the cache and read back scaled, whole or cropped square. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    // An 800x400 picture saved to the chat cache reads back within 200x200 as 200x100,
    // or, cropped to a square covering it, as 200x200.
    @Test
    public void savedPictureReadsBackScaled() {
        // The returned path must be a file directly in the chat cache dir, named with that prefix
        // and ".jpg".
        String path = BitmapUtils.saveBitmapToCache(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        File saved = new File(path);
        assertTrue(saved.isFile());
        assertEquals(ChatCacheHelper.getCacheDir(RuntimeEnvironment.getApplication()), saved.getParentFile());
        assertTrue(saved.getName().startsWith("Compressed_Image_") && saved.getName().endsWith(".jpg"));

        // Fitting keeps the aspect ratio: the scale is min(200/800, 200/400) = 0.25, so 800x400
        // becomes 200x100.
        Bitmap whole = BitmapUtils.decodeScaledBitmap(path, 200, 200, false);
        assertEquals(200, whole.getWidth());
        assertEquals(100, whole.getHeight());
        // Covering scales by max(0.25, 0.5) = 0.5 to 400x200, then crops to 200x200.
        Bitmap square = BitmapUtils.decodeScaledBitmap(path, 200, 200, true);
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
    }
}
