package ir.jallavan.messenger;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Locale;

import ir.velsavan.iptv.ApplicationLoader;

/**
 * Screen metrics, dp conversion, colour mixing, asset typefaces and main-thread posting shared by
 * the views and message layouts, which have no Context of their own at hand.
 */
public class AndroidUtilities {

    /** Pixels per dp of the current display. */
    public static float density = 1;
    /** Size of the app's display in pixels, in the current orientation. */
    public static Point displaySize = new Point();
    /** Height of the system status bar in pixels, 0 when the system names none. */
    public static int statusBarHeight = 0;

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    static {
        checkDisplaySize(ApplicationLoader.applicationContext);
    }

    /** Reads density, display size and status-bar height from the context (or the system). */
    public static void checkDisplaySize(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        DisplayMetrics metrics = res.getDisplayMetrics();
        density = metrics.density;
        displaySize.set(metrics.widthPixels, metrics.heightPixels);
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = res.getDimensionPixelSize(id);
        }
    }

    /** dp to whole pixels, rounded up; 0 stays 0. */
    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }

    /** dp to pixels with the given context's density. */
    public static int convertDpToPixel(float dp, Context context) {
        float d = context != null ? context.getResources().getDisplayMetrics().density : density;
        return Math.round(dp * d);
    }

    /** Whether the app is shown in landscape. */
    public static boolean isLandscape() {
        Context context = ApplicationLoader.applicationContext;
        if (context != null) {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return displaySize.x > displaySize.y;
    }

    /**
     * Width that layouts use in landscape: the shorter screen side, so a rotation does not
     * stretch message bubbles across the whole wide screen.
     */
    public static int getLandscapeWidth() {
        return Math.min(displaySize.x, displaySize.y);
    }

    /** Largest side in pixels a media item is shown at: the longer screen side. */
    public static int getMaxWidth() {
        return Math.max(displaySize.x, displaySize.y);
    }

    /** Typeface from the app's assets (for example "fonts/rmedium.ttf"), cached; default if absent. */
    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
                } catch (Exception e) {
                    typeface = Typeface.DEFAULT;
                }
                typefaceCache.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    /** The colour half way between the two, channel by channel (alpha included). */
    public static int getAverageColor(int color1, int color2) {
        return Color.argb((Color.alpha(color1) + Color.alpha(color2)) / 2,
                (Color.red(color1) + Color.red(color2)) / 2,
                (Color.green(color1) + Color.green(color2)) / 2,
                (Color.blue(color1) + Color.blue(color2)) / 2);
    }

    /** Same mix as {@link #getAverageColor}: the caller's highlight between two theme colours. */
    public static int blendColors(int color1, int color2) {
        return getAverageColor(color1, color2);
    }

    /** Index of needle in source ignoring case, or -1; a null argument gives -1. */
    public static int indexOfIgnoreCase(String source, String needle) {
        if (source == null || needle == null) {
            return -1;
        }
        return source.toLowerCase(Locale.ROOT).indexOf(needle.toLowerCase(Locale.ROOT));
    }

    /** Runs the task on the main thread: at once when already on it, else posted. */
    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    /** Other spelling used by callers of {@link #runOnUIThread(Runnable)}. */
    public static void runOnUiThread(Runnable runnable) {
        runOnUIThread(runnable);
    }

    /** Runs the task on the main thread after the delay in milliseconds (at once for 0). */
    public static void runOnUIThread(Runnable runnable, long delayMillis) {
        if (delayMillis == 0) {
            runOnUIThread(runnable);
        } else {
            uiHandler.postDelayed(runnable, delayMillis);
        }
    }

    /** Drops a task posted with {@link #runOnUIThread} that has not run yet. */
    public static void cancelRunOnUIThread(Runnable runnable) {
        uiHandler.removeCallbacks(runnable);
    }

    /** Hides the soft keyboard shown for the view's window. */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Focuses the view and shows the soft keyboard for it. */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Posts the task to the main thread after the delay in milliseconds. */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }

    /** Drops a task still waiting on the main thread. */
    public static void removeCallbacks(Runnable runnable) {
        uiHandler.removeCallbacks(runnable);
    }
}
