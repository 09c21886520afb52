/*
 * Decides the renderer once per process from the API level and the GL ES version the device
 * reports, caching the answer in a Boolean whose null means not yet decided. It also hands out
 * fresh overlay PNG paths in a cache subfolder.
 */
package ir.jallavan.rghapp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;

import java.io.File;

import ir.velsavan.iptv.ApplicationLoader;

/**
 * Which renderer the story editor uses, and where it writes its overlay pictures. The editor has
 * two renderers: the texture one (PostSliderView on a TextureView, needs OpenGL ES 2 and EGL 1.4,
 * API 18) and the GLSurfaceView one (GLMediaRenderer) for older devices. The choice is made once.
 */
public final class RenderUtils {

    private static Boolean sliderRenderer;

    private RenderUtils() {
    }

    /** True when the texture renderer (PostSliderView) is used. */
    public static synchronized boolean useSliderRenderer() {
        if (sliderRenderer == null) {
            // The method is synchronized on the class, so concurrent first calls decide only once.
            // Both API 18 or higher and GL ES 2 are required.
            sliderRenderer = Build.VERSION.SDK_INT >= 18 && supportsGles2(ApplicationLoader.applicationContext);
        }
        return sliderRenderer;
    }

    private static boolean supportsGles2(Context context) {
        // Without a context or the activity service, the texture renderer is ruled out.
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 stands for ES
        // 2.0.
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    /** A new, unused PNG path in the app's cache for the story's drawn overlay. */
    public static String createOverlayFilePath() {
        File dir = new File(ApplicationLoader.applicationContext.getCacheDir(), "story_overlays");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file;
        long stamp = System.currentTimeMillis();
        // The stamp is counted up past names already on disk. The file itself is not created here.
        do {
            file = new File(dir, "overlay_" + stamp++ + ".png");
        } while (file.exists());
        return file.getAbsolutePath();
    }
}
