/*
 * Reads a picture's EXIF rotation, decodes pictures in two passes (header first, then sampled
 * pixels) and then turns and scales them with one matrix, and checks videos on a named worker
 * thread. decodeBitmap calls getOrientation for the turn. prepareVideoAsync keeps no state between
 * calls: each call starts its own thread and posts its result to the main looper.
 */
package ir.jallavan.rghapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Media file helpers of the story editor: a picture's EXIF rotation, a picture decoded at screen
 * size, and a video checked (and if asked copied into the cache) off the main thread.
 */
public final class MediaHelper {

    /** Receives the path of a video that is ready to play. */
    public interface VideoReadyCallback {
        void onVideoReady(String path);
    }

    private MediaHelper() {
    }

    /** The picture's EXIF rotation in degrees: 0, 90, 180 or 270 (0 when unreadable). */
    public static int getOrientation(String path) {
        try {
            // A missing orientation tag reads as ORIENTATION_NORMAL, so pictures without EXIF data
            // fall to the default branch and give 0.
            int tag = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (tag) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed tags also land here as 0, so only pure turns are
                // reported.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file gives 0 instead of an exception, so callers show the picture
            // unturned.
            return 0;
        }
    }

    /** What the filter builder needs to know of a picture: its rotation in degrees. */
    public static int getImageInfo(String path) {
        return getOrientation(path);
    }

    /**
     * Decodes the picture at no more than maxWidth pixels wide (keeping its aspect), turned by its
     * EXIF rotation when applyOrientation. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeBitmap(Context context, String path, boolean mutable, int maxWidth, boolean applyOrientation) {
        // Bounds-only pass: the header fills outWidth and outHeight without allocating pixels, so
        // the sample size can be chosen before the real decode.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A header that cannot be read leaves the sizes at zero or below, and the method returns
        // null here.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int orientation = applyOrientation ? getOrientation(path) : 0;
        // After a 90 or 270 degree turn the stored height becomes the width on screen, so that
        // side is compared against maxWidth.
        int width = orientation == 90 || orientation == 270 ? bounds.outHeight : bounds.outWidth;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving still leaves at least maxWidth pixels, so
        // the decode never comes out narrower than maxWidth. Example: width 4000 and maxWidth
        // 1080. 4000/2 = 2000 passes and 4000/4 = 1000 does not, so inSampleSize is 2 and 2000
        // pixels are decoded. A maxWidth of 0 or less skips sampling.
        while (maxWidth > 0 && width / (options.inSampleSize * 2) >= maxWidth) {
            options.inSampleSize *= 2;
        }
        options.inMutable = mutable;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (orientation != 0) {
            matrix.postRotate(orientation);
        }
        int rotatedWidth = orientation == 90 || orientation == 270 ? bitmap.getHeight() : bitmap.getWidth();
        // The sampled width can still exceed maxWidth (2000 in the example), so the matrix scales
        // by 1080/2000 = 0.54 to land on exactly maxWidth. The rotation is added first, so the
        // scale applies to the turned size.
        if (maxWidth > 0 && rotatedWidth > maxWidth) {
            float scale = maxWidth / (float) rotatedWidth;
            matrix.postScale(scale, scale);
        }
        // With no turn and no scale, the decoded bitmap already has the mutability asked for
        // through inMutable, so it is returned without a copy.
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back its source. Recycling the source only when a different bitmap
        // came back keeps the returned bitmap alive.
        if (result != bitmap) {
            bitmap.recycle();
        }
        // The transformed bitmap can come back immutable, so a caller that asked for a mutable one
        // gets an ARGB_8888 copy.
        return mutable && !result.isMutable() ? result.copy(Bitmap.Config.ARGB_8888, true) : result;
    }

    /**
     * Checks on a background thread that the file holds a video track (copying it into the cache
     * first when copyToCache), then hands the playable path to the callback on the main thread.
     * Nothing is called back when the file is not a playable video.
     */
    public static void prepareVideoAsync(Context context, String path, boolean copyToCache, VideoReadyCallback callback) {
        // Only appContext is captured by the thread below, so the passed context is not held while
        // the copy and the check run.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(() -> {
            String playable = path;
            try {
                if (copyToCache) {
                    // The copy is named by the current time in milliseconds and kept in the cache
                    // directory. From here on, the path handed on is the copy's.
                    File out = new File(appContext.getCacheDir(), "story_video_" + System.currentTimeMillis() + ".mp4");
                    // try-with-resources closes both streams before the retriever probes the copy,
                    // so it reads a complete file.
                    try (InputStream in = new FileInputStream(path); OutputStream os = new FileOutputStream(out)) {
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        // read returns -1 at the end of the stream, which ends the loop over 64
                        // KiB chunks.
                        while ((n = in.read(buffer)) > 0) {
                            os.write(buffer, 0, n);
                        }
                    }
                    playable = out.getAbsolutePath();
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(playable);
                    // HAS_VIDEO is "yes" only when the file has a video track. An audio-only or
                    // unrecognised file returns here, before any callback.
                    if (!"yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                        return;
                    }
                } finally {
                    // The retriever is released on every path, including the early return above.
                    retriever.release();
                }
            } catch (Exception e) {
                // Any failure, whether a copy error or a source the retriever rejects, ends the
                // thread quietly without calling back.
                return;
            }
            final String ready = playable;
            // Posting to the main looper runs onVideoReady on the main thread, whichever thread
            // did the work.
            new Handler(Looper.getMainLooper()).post(() -> callback.onVideoReady(ready));
        }, "story-video-prepare").start();
    }
}
