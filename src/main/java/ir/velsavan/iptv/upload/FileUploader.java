/*
 * Builds GET_CONTENT intents for media, any file, or audio, and passes them to pick, which
 * registers a one-time result callback under a fresh key in the activity's result registry and
 * launches the picker. The callback unregisters itself, turns the returned uri into a local path
 * with localPath, and hands the path to the listener. File uris are passed through as they are;
 * other uris are copied into a "picked" folder under the cache. Every failure or cancel ends
 * without calling the listener.
 */
package ir.velsavan.iptv.upload;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import app.melvavio.main.R;
import ir.velsavan.iptv.helper.ToastHelper;

/**
 * Lets the user pick a photo or video, a file or a sound with the system picker, and hands the
 * picked file's local path to an UploadListener. A picked document that is not a plain file is
 * first copied into the app's cache. Picking nothing hands nothing.
 */
public class FileUploader {

    /** Told the local path of the picked file. */
    public interface UploadListener {
        void onFileSelected(String path);
    }

    /**
     * The counter is static, so every pick across all instances gets its own registry key and two
     * pending picks never share one.
     */
    private static final AtomicInteger nextRequest = new AtomicInteger();

    public void pickMedia(Activity activity, boolean images, boolean videos, UploadListener listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (images && videos) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType(videos ? "video/*" : "image/*");
        }
        pick(activity, intent, listener);
    }

    public void pickFile(Activity activity, UploadListener listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        pick(activity, intent, listener);
    }

    public void pickAudio(Activity activity, UploadListener listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        pick(activity, intent, listener);
    }

    private void pick(Activity activity, Intent intent, final UploadListener listener) {
        // For an activity that is not a ComponentActivity nothing is launched and the listener is
        // never called.
        if (!(activity instanceof ComponentActivity)) {
            return;
        }
        final ComponentActivity host = (ComponentActivity) activity;
        @SuppressWarnings("unchecked")
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        // A registration without a lifecycle owner stays until unregister is called, which is why
        // both the callback and the catch unregister it.
        launcher[0] = host.getActivityResultRegistry().register("file_uploader_" + nextRequest.incrementAndGet(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // Unregistering before anything else frees the key on every result, including
                    // a cancel.
                    launcher[0].unregister();
                    Intent data = result.getData();
                    // A cancel, a missing result intent, or an intent without a uri ends here
                    // silently.
                    if (result.getResultCode() != Activity.RESULT_OK || data == null || data.getData() == null) {
                        return;
                    }
                    String path = localPath(host, data.getData());
                    if (path != null && listener != null) {
                        listener.onFileSelected(path);
                    }
                });
        try {
            launcher[0].launch(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the unused registration is dropped and the user
            // is told by a toast.
            launcher[0].unregister();
            ToastHelper.show(activity, activity.getString(R.string.noAppForAction));
        }
    }

    /** The path of a file uri, or of a cache copy of a content uri; null when it cannot be read. */
    private static String localPath(Activity activity, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = activity.getContentResolver();
        String name = null;
        // The display name is the preferred file name, and any query failure is swallowed so the
        // fallbacks below apply.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        if (name == null || name.isEmpty()) {
            // Fallback order: the display name, then the uri's last path segment, then "file".
            name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "file";
        }
        File dir = new File(activity.getCacheDir(), "picked");
        dir.mkdirs();
        // getName() keeps only the last name part, so the copy always lands in the picked folder;
        // a later pick with the same name overwrites it.
        File copy = new File(dir, new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // The copy runs in 8 KB chunks until read returns −1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
