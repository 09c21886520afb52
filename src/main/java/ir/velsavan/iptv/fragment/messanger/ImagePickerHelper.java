package ir.velsavan.iptv.fragment.messanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.helper.BitmapUtils;
import ir.velsavan.iptv.helper.ChatCacheHelper;
import logging.ErrorLogger;

/**
 * Lets a screen take a picture from the phone's gallery: openGallery starts the system picker,
 * and the screen passes its activity result on; the picked image is copied into the app's cache
 * and handed to the callback with a preview bitmap.
 */
public class ImagePickerHelper {

    /** What the screen hears about a pick. */
    public interface Callback {
        void onPickCanceled();

        void onImagePicked(File file, Bitmap bitmap, boolean isVideo);
    }

    public static final int REQUEST_GALLERY = 14;

    private Activity activity;
    private final ActionBarHost fragment;
    private Callback callback;

    public ImagePickerHelper(Activity activity, ActionBarHost fragment, Callback callback) {
        this.activity = activity;
        this.fragment = fragment;
        this.callback = callback;
    }

    /** Opens the system gallery for an image (or also videos when allowVideo). */
    public void openGallery(boolean allowVideo) {
        Activity host = activity != null ? activity : fragment.getParentActivity();
        if (host == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(allowVideo ? "*/*" : "image/*");
        if (allowVideo) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        host.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** Takes the gallery's answer; other requests are ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY || callback == null) {
            return;
        }
        Uri uri = data != null ? data.getData() : null;
        Activity host = activity != null ? activity : fragment.getParentActivity();
        if (resultCode != Activity.RESULT_OK || uri == null || host == null) {
            callback.onPickCanceled();
            return;
        }
        String mime = host.getContentResolver().getType(uri);
        boolean isVideo = mime != null && mime.startsWith("video/");
        File file = new File(ChatCacheHelper.getCacheDir(host), "picked_" + System.currentTimeMillis() + (isVideo ? ".mp4" : ".jpg"));
        try (InputStream in = host.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                callback.onPickCanceled();
                return;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            ErrorLogger.logException(e);
            callback.onPickCanceled();
            return;
        }
        Bitmap preview = isVideo ? null : BitmapUtils.decodeScaledBitmap(file.getAbsolutePath(), 1280, 1280, false);
        callback.onImagePicked(file, preview, isVideo);
    }

    /** Forgets the screen; later results are ignored. */
    public void destroy() {
        callback = null;
        activity = null;
    }
}
