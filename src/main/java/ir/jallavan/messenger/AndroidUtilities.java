/*
 * Static state shared across the app. checkDisplaySize fills density, displaySize, displayMetrics
 * and statusBarHeight once when the class loads, and again whenever getDisplaySize gets a context.
 * dp, pxToDp, the layout widths and getUsableHeight read those fields, so they reflect the last
 * refresh rather than the live configuration. One main-looper Handler backs every posting and
 * cancelling method, so a task posted by one of them can be removed by another. The typeface
 * cache, the two id counters and the adjust-resize owner guid are process-wide and are never
 * reset.
 */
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
    /** The display's metrics as last read by checkDisplaySize (width and height in pixels, density). */
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    /** Height of the system status bar in pixels, 0 when the system names none. */
    public static int statusBarHeight = 0;

    /**
     * Bound to the main looper at class load, so tasks posted from any thread run on the main
     * thread; runOnUIThread, postDelayed, cancelRunOnUIThread and removeCallbacks all share it.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by asset path and guarded by locking the map itself; entries are never removed,
     * including the Typeface.DEFAULT stored after a failed load.
     */
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    static {
        // Runs at the first use of the class; if the application context is not set yet, the
        // system resources supply the values until a later refresh.
        checkDisplaySize(ApplicationLoader.applicationContext);
    }

    /** Reads density, display size and status-bar height from the context (or the system). */
    public static void checkDisplaySize(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        DisplayMetrics metrics = res.getDisplayMetrics();
        density = metrics.density;
        // The Point is updated in place, so code holding a reference to displaySize sees the new
        // size without fetching it again.
        displaySize.set(metrics.widthPixels, metrics.heightPixels);
        displayMetrics.setTo(metrics);
        // getIdentifier returns 0 when the platform has no such dimen, and then statusBarHeight
        // keeps whatever value it held before.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = res.getDimensionPixelSize(id);
        }
    }

    /** dp to whole pixels, rounded up; 0 stays 0. */
    public static int dp(float value) {
        // Zero returns early; any other value rounds toward positive infinity, e.g. at density
        // 2.625 dp(1) = ceil(2.625) = 3 and dp(-1) = ceil(-2.625) = -2.
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }

    /** dp to pixels with the given context's density. */
    /** A physical distance in pixels: cm centimetres along x (isX) or y, from the screen's dpi. */
    public static float getPixelsInCM(float cm, boolean isX) {
        // Uses the system's display metrics, not the app context's, and divides by 2.54 cm per
        // inch: 1 cm at 420 xdpi gives 1 / 2.54 * 420 ≈ 165.4 px, returned unrounded.
        DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        return (cm / 2.54f) * (isX ? metrics.xdpi : metrics.ydpi);
    }

    /** A latitude or longitude cut to six decimals (about 10 cm), as it is sent to servers. */
    public static double toCoordinate(double value) {
        // Math.round gives a long count of millionths, and dividing by 1e6 turns it back into
        // degrees: 35.6891237 becomes 35689124 and then 35.689124.
        return Math.round(value * 1e6) / 1e6;
    }

    /**
     * Seeded from the low 16 bits of the current time, so each run starts somewhere in 0..65535
     * and counts up from there.
     */
    private static final java.util.concurrent.atomic.AtomicInteger lastId = new java.util.concurrent.atomic.AtomicInteger((int) (System.currentTimeMillis() & 0xffff));

    /** A new positive id, different from every earlier one of this run (upload and request ids). */
    public static int generateId() {
        // The atomic increment gives concurrent callers different values; the mask clears the sign
        // bit, so the result stays non-negative once the counter passes Integer.MAX_VALUE and
        // wraps.
        return lastId.incrementAndGet() & 0x7fffffff;
    }

    /** Copies a file, replacing the target; false when it could not be read or written. */
    public static boolean copyFile(java.io.File source, java.io.File target) {
        // A null argument or a missing source returns false before anything is opened, so the
        // target is left untouched.
        if (source == null || target == null || !source.exists()) {
            return false;
        }
        // Opening the output truncates an existing target. Both streams are closed by
        // try-with-resources on every path, and an IOException part way through returns false with
        // the target holding only what was written so far.
        try (java.io.InputStream in = new java.io.FileInputStream(source);
             java.io.OutputStream out = new java.io.FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of file, which ends the loop; each chunk writes only the
            // bytes actually read.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Unlike dp, this rounds to the nearest pixel and uses the context's own density, falling back
     * to the shared one for a null context: 0.5 dp at density 2.625 is round(1.3125) = 1 here,
     * while dp gives ceil = 2.
     */
    public static int convertDpToPixel(float dp, Context context) {
        float d = context != null ? context.getResources().getDisplayMetrics().density : density;
        return Math.round(dp * d);
    }

    /** Whether the app is shown in landscape. */
    /** Whether the device is a tablet: its smallest screen side is at least 600dp. */
    public static boolean isTablet() {
        Context context = ApplicationLoader.applicationContext;
        // A null application context yields false; smallestScreenWidthDp does not change with
        // rotation, so the answer is the same in either orientation.
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Reads the configuration's orientation when a context exists; otherwise it compares the last
     * read displaySize, where a square size counts as portrait.
     */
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
        // Math.min picks the shorter side whichever way the device is held: a 1080 x 2340 display
        // gives 1080 in both orientations, and getMaxWidth gives 2340.
        return Math.min(displaySize.x, displaySize.y);
    }

    /** Largest side in pixels a media item is shown at: the longer screen side. */
    public static int getMaxWidth() {
        return Math.max(displaySize.x, displaySize.y);
    }

    /** Typeface from the app's assets (for example "fonts/rmedium.ttf"), cached; default if absent. */
    public static Typeface getTypeface(String assetPath) {
        // The whole lookup and creation runs under the cache lock, so two threads asking for the
        // same path at once create the typeface only once.
        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(assetPath);
            if (typeface == null) {
                // Any failure, including a missing asset or a null application context, yields
                // Typeface.DEFAULT, and that result is cached so the path is not retried during
                // this run.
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
        // Each channel sum is halved with integer division, which rounds down: opaque black and
        // opaque white give 0xFF7F7F7F.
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
        // Both strings are lower-cased with Locale.ROOT, so the result does not vary with the
        // device language; an empty needle gives 0.
        return source.toLowerCase(Locale.ROOT).indexOf(needle.toLowerCase(Locale.ROOT));
    }

    /** Runs the task on the main thread: at once when already on it, else posted. */
    public static void runOnUIThread(Runnable runnable) {
        // On the main thread the task runs synchronously inside this call, so cancelRunOnUIThread
        // cannot stop it and the caller's next line runs after the task.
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
        // Only an exact zero takes the immediate path; any other delay always goes through the
        // queue, even when called on the main thread.
        if (delayMillis == 0) {
            runOnUIThread(runnable);
        } else {
            uiHandler.postDelayed(runnable, delayMillis);
        }
    }

    /** Drops a task posted with {@link #runOnUIThread} that has not run yet. */
    public static void cancelRunOnUIThread(Runnable runnable) {
        // removeCallbacks matches the same Runnable instance, so the caller must keep the object
        // it posted; every pending post of that instance is dropped.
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
        // Focus is requested first so that the input method has this view as its target when
        // showSoftInput is called.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Posts the task to the main thread after the delay in milliseconds. */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        // Unlike runOnUIThread with a delay, a delay of 0 here still queues the task instead of
        // running it in place.
        uiHandler.postDelayed(runnable, delayMillis);
    }

    /** Drops a task still waiting on the main thread. */
    public static void removeCallbacks(Runnable runnable) {
        uiHandler.removeCallbacks(runnable);
    }

    /** Text start, in dp, of list rows that show an avatar first (passed to {@link #dp}). */
    public static int leftInset = 72;

    /**
     * Guid of the screen that last turned on adjust-resize, so a screen that closes after another
     * one took over does not switch the window back to pan under it; 0 means no owner.
     */
    private static int adjustOwnerGuid = 0;

    /** Width of the app's display in pixels, in the current orientation. */
    public static int getScreenWidth() {
        return displaySize.x;
    }

    /** Width of the app's display in pixels (the story editor's name for {@link #getScreenWidth()}). */
    public static int getDisplayWidth() {
        return displaySize.x;
    }

    /** Pixels to dp at the display density, rounded up. */
    public static int pxToDp(int px) {
        // Divides in floating point and rounds up: 100 px at density 2.625 is 38.1, which becomes
        // 39, and dp(39) is then 103 px.
        return (int) Math.ceil(px / density);
    }

    /**
     * Turns the app's light markup into display text: "<br>" becomes a line break and text
     * between "**" pairs is shown bold.
     */
    public static CharSequence formatText(String text) {
        if (text == null) {
            return "";
        }
        // Line breaks are substituted before the bold scan, so a ** pair may span a converted
        // <br>.
        String plain = text.replace("<br>", "\n");
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder();
        int pos = 0;
        while (true) {
            // Each pass finds the next opening ** and its partner; with no partner, the rest of
            // the text, including an unmatched **, is appended as plain text: "a **b** c" gives "a
            // ", bold "b", " c", while "x**y" stays "x**y".
            int start = plain.indexOf("**", pos);
            int end = start < 0 ? -1 : plain.indexOf("**", start + 2);
            if (end < 0) {
                builder.append(plain.substring(pos));
                return builder;
            }
            builder.append(plain, pos, start);
            // spanStart is taken after the text before the marker has been appended, so the span
            // covers exactly the inner text and the markers themselves are dropped.
            int spanStart = builder.length();
            builder.append(plain, start + 2, end);
            builder.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), spanStart, builder.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos = end + 2;
        }
    }

    /**
     * Shakes the view sideways (an "invalid input" cue): moves it by x pixels, then recurses
     * num times with the direction flipped and the offset shrinking, and settles at 0.
     */
    public static void shakeView(final View view, final float x, final int num) {
        if (view == null) {
            return;
        }
        // The recursion ends only when num reaches 6. Started at 0 with x = 5, the view moves to
        // dp(5), dp(-5), dp(5), dp(-5), dp(5), dp(-5) in 50 ms steps, and the call with num 6 then
        // snaps it to 0 without animating.
        if (num == 6) {
            view.setTranslationX(0);
            return;
        }
        // withEndAction starts the next step only after this move finishes, so the steps never
        // overlap.
        view.animate().translationX(AndroidUtilities.dp(x)).setDuration(50).withEndAction(
                () -> shakeView(view, num == 5 ? 0 : -x, num + 1)).start();
    }

    /** Makes the activity's window resize for the soft keyboard while the screen with the guid is shown. */
    public static void requestAdjustResize(android.app.Activity activity, int classGuid) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        adjustOwnerGuid = classGuid;
    }

    /** Undoes {@link #requestAdjustResize} when the same screen asks (panning again). */
    public static void removeAdjustResize(android.app.Activity activity, int classGuid) {
        // A different guid means another screen has taken the window since, so this call leaves
        // that screen's resize mode in place.
        if (activity == null || adjustOwnerGuid != classGuid) {
            return;
        }
        activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        adjustOwnerGuid = 0;
    }

    /**
     * A new file for the camera to write a photo to, in the app's pictures folder
     * (IMG_<time>.jpg); null when there is no such folder.
     */
    public static java.io.File generatePicturePath() {
        try {
            // getExternalFilesDir returns null when shared storage is unavailable; a folder that
            // is missing and cannot be made also gives null, as does any exception.
            java.io.File dir = ir.velsavan.iptv.ApplicationLoader.applicationContext.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
            if (dir == null || (!dir.exists() && !dir.mkdirs())) {
                return null;
            }
            // The name carries the time to the millisecond, formatted with Locale.US so the digits
            // are ASCII; two calls in the same millisecond get the same name.
            return new java.io.File(dir, "IMG_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss_SSS", java.util.Locale.US).format(new java.util.Date()) + ".jpg");
        } catch (Exception e) {
            return null;
        }
    }

    /** Tells the media scanner about a new picture so the gallery shows it. */
    public static void addMediaToGallery(String path) {
        if (path == null) {
            return;
        }
        android.content.Intent scan = new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(android.net.Uri.fromFile(new java.io.File(path)));
        ir.velsavan.iptv.ApplicationLoader.applicationContext.sendBroadcast(scan);
    }

    /** A short random hex part for file names made in the same millisecond. */
    public static String getRandomSuffix() {
        // nextInt(0x100000) gives 0..0xFFFFF, so the suffix has one to five hex digits with no
        // zero padding, e.g. "_3a" or "_fffff".
        return "_" + Integer.toHexString(new java.util.Random().nextInt(0x100000));
    }

    /** The size of the display of the given context (or the last one read), in pixels. */
    public static Point getDisplaySize(Context context) {
        if (context != null) {
            // With a context, this refreshes all the shared metric fields as a side effect; the
            // returned Point is a new object, so callers may change it without touching
            // displaySize.
            checkDisplaySize(context);
        }
        return new Point(displaySize.x, displaySize.y);
    }

    /**
     * The height left for content in the activity's window: the display height less the status
     * bar (unless full screen) and less the keyboard height.
     */
    public static int getUsableHeight(android.app.Activity activity, int keyboardHeight, boolean fullScreen) {
        Point size = getDisplaySize(activity);
        android.graphics.Rect frame = new android.graphics.Rect();
        if (activity != null && activity.getWindow() != null) {
            // The visible frame excludes the area the keyboard covers once the window has resized;
            // without an activity or window it stays empty.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        }
        // With a display 2340 px tall, a 63 px status bar and an 800 px keyboard: a frame bottom
        // of 1500 is already above 2340 - 800 = 1540, so the result is 1437; a bottom of 2340 that
        // does not yet allow for the keyboard is cut to 1540, giving 1477; an empty frame gives
        // 2340 - 800 = 1540 and then 1477. A negative keyboard height counts as 0 on every path.
        int height = frame.height() > 0 ? frame.bottom : size.y;
        if (frame.height() > 0 && keyboardHeight > 0 && height > size.y - keyboardHeight) {
            height = size.y - keyboardHeight;
        } else if (frame.height() <= 0) {
            height -= Math.max(0, keyboardHeight);
        }
        return height - (fullScreen ? 0 : statusBarHeight);
    }

    /**
     * How much of a settle animation's distance a fraction f (0..1) of the page stands for: an
     * ease-out curve, sin((f - 0.5) * 0.3 * pi / 2), used to scale snap durations.
     */
    private static final java.util.concurrent.atomic.AtomicInteger lastNotificationId = new java.util.concurrent.atomic.AtomicInteger(1000);

    /** A new id for a system notification that has no id of its own (never the same twice). */
    public static int generateNotificationId() {
        // The counter starts at 1000, so the first id is 1001 and each call adds one; the atomic
        // increment keeps concurrent callers apart.
        return lastNotificationId.incrementAndGet();
    }

    /**
     * Maps f in 0..1 to an angle of (f - 0.5) times about 0.471 radians and takes its sine: f =
     * 0.5 gives 0, f = 1 about 0.233 and f = 0 about -0.233, symmetric around the midpoint.
     */
    public static float distanceInfluence(float f) {
        f -= 0.5f;
        // The factor is a double, and the compound assignment narrows the product back to float.
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }

    /**
     * Lets a list take touches or not: while a pull-to-refresh owns the gesture the list must not
     * scroll or select rows.
     */
    public static void setRecyclerViewTouchable(View view, boolean touchable) {
        if (view != null) {
            // A disabled RecyclerListView selects no row while another view owns the gesture.
            view.setEnabled(touchable);
        }
    }

    /**
     * Stops a list from scrolling (locked) or lets it scroll again: a locked list drops touches and
     * scroll calls while another view animates it into place.
     */
    public static void setScrollLocked(View view, boolean locked) {
        // Views other than a RecyclerView are left alone.
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            if (locked) {
                // A running fling is stopped only when locking; unlocking just lifts the
                // suppression so the list can lay out and scroll again.
                list.stopScroll();
            }
            list.suppressLayout(locked);
        }
    }

    /** Whether the app's language is written right to left. */
    public static boolean isRtl() {
        return localization.StringResources.isRTL;
    }

    /** The same as {@link #setRecyclerViewTouchable(View, boolean)}. */
    public static void setRecyclerViewScrollEnabled(View view, boolean enabled) {
        setRecyclerViewTouchable(view, enabled);
    }

    /** The text without leading and trailing spaces and line breaks (null gives ""). */
    public static String getTrimmedString(String text) {
        if (text == null) {
            return "";
        }
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }
}
