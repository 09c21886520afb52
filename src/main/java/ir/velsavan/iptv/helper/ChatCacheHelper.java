/*
 * Gives callers a folder to write local files into: a named sub-folder of the app's cache or files
 * directory, made on demand. When the sub-folder cannot be made, the parent directory is returned
 * instead.
 */
package ir.velsavan.iptv.helper;

import android.content.Context;

import java.io.File;

/**
 * Where chat media made on the device (compressed photos and the like) is kept before it is
 * sent: a folder in the app's cache, created on first use.
 */
public class ChatCacheHelper {

    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "chat");
        if (!dir.exists() && !dir.mkdirs()) {
            // Without the sub-folder the cache itself still works.
            return context.getCacheDir();
        }
        return dir;
    }

    /** The folder of wallpaper images kept on the device, in the app's files; created on first use. */
    public static File getWallpaperDirectory() {
        // Reads the application's static context, so that context must be set before this is
        // called.
        Context context = ir.velsavan.iptv.ApplicationLoader.applicationContext;
        File dir = new File(context.getFilesDir(), "wallpapers");
        if (!dir.exists() && !dir.mkdirs()) {
            return context.getFilesDir();
        }
        return dir;
    }
}
