/*
 * Turns bitmaps into JPEG files, and decodes image files into downsampled bitmaps that are rotated
 * to match their EXIF orientation. The two save methods compress in memory at quality 90, write
 * the bytes, then recycle the source, and return the file path or null. The two decode methods
 * share one pattern: a bounds-only pass to learn the size, a choice of inSampleSize, an
 * orientation matrix read from EXIF, then a full decode passed through BitmapCropper, optionally
 * cut to a centered square. They differ only in how the sample size is chosen. drawableToBitmap
 * rasterizes a drawable resource.
 */
package ir.velsavan.iptv.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.ApplicationLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import imaging.BitmapCropper;

public class BitmapUtils {

    /**
     * Writes into the directory from ChatCacheHelper, under a name built from the current time
     * plus AndroidUtilities.getRandomSuffix, so two calls in the same millisecond still get
     * distinct files. Returns null for a null bitmap or on IOException.
     */
    public static String saveBitmapToCache(Bitmap bitmap) {

        if (bitmap == null)
            return null;

        String path = null;
        ByteArrayOutputStream streamByteArr = new ByteArrayOutputStream();
        // Compressing into memory first means the file only ever receives the complete JPEG byte
        // array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, streamByteArr);

        File cacheDir = ChatCacheHelper.getCacheDir(ApplicationLoader.applicationContext);
        File file = new File(cacheDir, "Compressed_Image_" + System.currentTimeMillis() + AndroidUtilities.getRandomSuffix() + ".jpg");

        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(streamByteArr.toByteArray());
            // The bitmap is recycled only after its bytes are written, so on success the caller
            // must not use it again; on an IOException it is left unrecycled.
            bitmap.recycle();
            fos.flush();
            fos.close();

            path = file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Same steps as saveBitmapToCache, but writes to a file the caller chooses.
     */
    public static String saveBitmapToFile(Bitmap bitmap, File imageFile) {

        if (bitmap == null)
            return null;

        String path = null;
        ByteArrayOutputStream streamByteArr = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, streamByteArr);

        // Any previous file at this path is removed before the new JPEG is written.
        if (imageFile.exists()) {
            imageFile.delete();
        }

        try {
            imageFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imageFile);
            fos.write(streamByteArr.toByteArray());
            bitmap.recycle();
            fos.flush();
            fos.close();

            path = imageFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * For a BitmapDrawable the drawable's own bitmap is returned, not a new one, so recycling it
     * would also affect the drawable. Other drawables are drawn onto a new ARGB_8888 bitmap at
     * their intrinsic size; Bitmap.createBitmap throws when that width or height is zero or
     * negative, as it is for drawables with no intrinsic size.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must cover the canvas, or the drawable would draw into its current bounds,
            // which may be empty.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Decodes with a sample size derived from the larger ratio of image size to
     * maxWidth/maxHeight, or the smaller ratio with minSize. It then rotates per EXIF and, with
     * minSize, crops the centered square. Returns null when photoPath is null or the file cannot
     * be decoded.
     */
    public static Bitmap decodeScaledBitmap(String photoPath, float maxWidth, float maxHeight, boolean minSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;

        if (photoPath != null) {
            BitmapFactory.decodeFile(photoPath, options);
        }
        float scaleFactor = 1;
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        float widthFactor = bitmapWidth / maxWidth;
        float heightFactor = bitmapHeight / maxHeight;
        // Example: a 4000x3000 image with limits 1000x1000 gives factors 4 and 3. Without minSize
        // the max, 4, is used so both sides fit; with minSize the min, 3, is used so the shorter
        // side still reaches the limit before the square crop.
        if (minSize) {
            scaleFactor = Math.min(widthFactor, heightFactor);
        } else {
            scaleFactor = Math.max(widthFactor, heightFactor);
        }
        // Images already inside the limits are decoded at full size rather than upscaled.
        if (scaleFactor < 1.0f)
            scaleFactor = 1.0f;

        options.inJustDecodeBounds = false;
        options.inSampleSize = (int) scaleFactor;

        // An odd sample size is replaced by the largest power of two below it: 3 becomes 2, 5
        // becomes 4, and 1 stays 1. Even values such as 6 are kept as they are.
        if (options.inSampleSize % 2 != 0) {
            int sample = 1;
            while (sample * 2 < options.inSampleSize) {
                sample *= 2;
            }
            options.inSampleSize = sample;
        }

        Matrix matrix = null;
        String imageFilePath = null;

        if (photoPath != null)
            imageFilePath = photoPath;

        if (imageFilePath != null) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(imageFilePath);
                // A missing tag reads as 1, which is normal orientation. Only the three rotation
                // values add a rotation, so mirrored orientations get an identity matrix. If
                // reading EXIF throws, matrix stays null or identity and the error is ignored.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                matrix = new Matrix();

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        matrix.postRotate(90);
                    }
                    break;
                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        matrix.postRotate(180);
                    }
                    break;
                    case ExifInterface.ORIENTATION_ROTATE_270: {
                        matrix.postRotate(270);
                    }
                    break;
                    default:
                        break;
                }
            } catch (Throwable e) {
            }
        }
        Bitmap bitmap = null;

        if (photoPath != null) {
            try {
                bitmap = BitmapFactory.decodeFile(photoPath, options);
                if (bitmap != null) {
                    // bitmap1 holds the crop result. The original is recycled only when crop
                    // returns a different object, since recycling the same instance would
                    // invalidate the result.
                    Bitmap bitmap1 = null;
                    if (minSize) {
                        if (bitmap.getWidth() >= bitmap.getHeight()) {
                            // For a landscape frame the square's side is the height, centered
                            // horizontally: a 2000x1500 decode gives x = 1000 - 750 = 250 and a
                            // 1500x1500 square.
                            bitmap1 = BitmapCropper.crop(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight(), matrix, true);
                        } else {
                            bitmap1 = BitmapCropper.crop(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth(), matrix, true);
                        }
                        if (bitmap1 != bitmap) {
                            bitmap.recycle();
                            bitmap = bitmap1;
                        }
                    } else {
                        bitmap1 = BitmapCropper.crop(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        if (bitmap1 != bitmap) {
                            bitmap.recycle();
                            bitmap = bitmap1;
                        }
                    }
                }
            } catch (Throwable e) {
                // If the first attempt threw, for example an OutOfMemoryError, the decode and crop
                // are retried in two separate steps: first the full frame with the EXIF matrix,
                // then the centered square when minSize is set. Anything thrown here is printed,
                // and the bitmap held so far, possibly null, is returned.
                try {
                    if (bitmap == null)
                        bitmap = BitmapFactory.decodeFile(photoPath, options);
                    if (bitmap != null) {
                        Bitmap bitmap1 = BitmapCropper.crop(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        if (bitmap1 != bitmap) {
                            bitmap.recycle();
                            bitmap = bitmap1;
                        }
                    }
                    if (minSize) {
                        Bitmap bitmap1 = null;
                        if (bitmap.getWidth() >= bitmap.getHeight()) {
                            bitmap1 = BitmapCropper.crop(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight(), matrix, true);
                        } else {
                            bitmap1 = BitmapCropper.crop(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth(), matrix, true);
                        }
                        if (bitmap1 != bitmap) {
                            bitmap.recycle();
                            bitmap = bitmap1;
                        }
                    }
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    /**
     * Same pipeline as decodeScaledBitmap, but the sample size comes from a fixed pixel budget.
     */
    public static Bitmap decodeBitmapWithinLimit(String photoPath, float maxWidth, float maxHeight, boolean minSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        if (photoPath != null) {
            BitmapFactory.decodeFile(photoPath, options);
        }

        options.inJustDecodeBounds = false;

        // Starting at 1, the loop below doubles the sample and halves the tracked size until the
        // image no longer has both sides above 3000 and its area is no more than 1,640,000 pixels.
        options.inSampleSize = 1;

        // Halve the sample until the decoded size fits the pixel budget
        while ((options.outHeight > 3000 && options.outWidth > 3000) || options.outWidth * options.outHeight > 1640000) {
            // Example: 4000x3000 is 12,000,000 pixels, so the sample goes to 2 (2000x1500,
            // 3,000,000) and then 4 (1000x750, 750,000), which ends the loop. The out fields are
            // changed here only to track the estimate; the real decode sets them again.
            options.inSampleSize *= 2;
            options.outHeight /= 2;
            options.outWidth /= 2;
        }

        Matrix matrix = null;
        String imageFilePath = null;

        if (photoPath != null)
            imageFilePath = photoPath;

        if (imageFilePath != null) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(imageFilePath);
                // Orientation handling matches decodeScaledBitmap: only 90, 180 and 270 add a
                // rotation.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                matrix = new Matrix();

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        matrix.postRotate(90);
                    }
                    break;
                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        matrix.postRotate(180);
                    }
                    break;
                    case ExifInterface.ORIENTATION_ROTATE_270: {
                        matrix.postRotate(270);
                    }
                    break;
                    default:
                        break;
                }
            } catch (Throwable e) {
            }
        }
        Bitmap bitmap = null;

        if (photoPath != null) {
            try {
                // Cropping, recycling and the fallback path below follow the same rules as in
                // decodeScaledBitmap.
                bitmap = BitmapFactory.decodeFile(photoPath, options);
                if (bitmap != null) {
                    Bitmap bitmap1 = null;
                    if (minSize) {
                        if (bitmap.getWidth() >= bitmap.getHeight()) {
                            bitmap1 = BitmapCropper.crop(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight(), matrix, true);
                        } else {
                            bitmap1 = BitmapCropper.crop(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth(), matrix, true);
                        }
                        if (bitmap1 != bitmap) {
                            bitmap.recycle();
                            bitmap = bitmap1;
                        }
                    } else {
                        bitmap1 = BitmapCropper.crop(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        if (bitmap1 != bitmap) {
                            bitmap.recycle();
                            bitmap = bitmap1;
                        }
                    }
                }
            } catch (Throwable e) {
                try {
                    if (bitmap == null)
                        bitmap = BitmapFactory.decodeFile(photoPath, options);
                    if (bitmap != null) {
                        Bitmap bitmap1 = BitmapCropper.crop(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        if (bitmap1 != bitmap) {
                            bitmap.recycle();
                            bitmap = bitmap1;
                        }
                    }
                    if (minSize) {
                        Bitmap bitmap1 = null;
                        if (bitmap.getWidth() >= bitmap.getHeight()) {
                            bitmap1 = BitmapCropper.crop(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight(), matrix, true);
                        } else {
                            bitmap1 = BitmapCropper.crop(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth(), matrix, true);
                        }
                        if (bitmap1 != bitmap) {
                            bitmap.recycle();
                            bitmap = bitmap1;
                        }
                    }
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
