/*
 * Answers screen questions in whole pixels. dp conversions round density times dp. Sizes come from
 * the display metrics or, once laid out, from the activity's decor view. Theme and navigation-bar
 * answers read the application context and fall back to fixed values while it is null. A few
 * members only forward to other classes: the selected account and the story output frame.
 */
package ir.velsavan.iptv.helper;

import android.content.Context;

/**
 * Screen size and dp conversion in whole pixels, for callers holding a Context (the Kotlin
 * app.display.ScreenUtils returns float pixels, which Glide's transformations cannot take).
 */
public class ScreenUtils {

    /** The account shown on screen now (the one the next screen works for). */
    public static int getCurrentAccount() {
        return org.jallavan.messenger.voip.ui.UserConfig.selectedAccount;
    }

    /** dp to whole pixels at the context's density, rounded. */
    public static int dpToPx(Context context, int dp) {
        // Example: 16 dp at density 2.75 is 44.0, so 44; 3 dp at density 1.5 is 4.5, which
        // Math.round takes up to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** dp (fractional) to whole pixels at the context's density, rounded. */
    public static int dpToPx(Context context, float dp) {
        // Same rounding for fractional dp, e.g. 0.5 dp at density 3 gives 1.5 and so 2.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Width of the context's display in pixels, in the current orientation. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the context's display in pixels, in the current orientation. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** True unless the device is in night mode, when screens use light status-bar icons. */
    public static boolean isLightTheme() {
        Context context = ir.velsavan.iptv.ApplicationLoader.applicationContext;
        // Before the application context exists, the answer defaults to light.
        if (context == null) {
            return true;
        }
        // Only the night bits of uiMode are kept; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
        // both count as light.
        int mode = context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        return mode != android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    /** True where the window can hide the system bars (immersive mode, API 19 and later). */
    public static boolean isImmersiveSupported() {
        return android.os.Build.VERSION.SDK_INT >= 19;
    }

    /** True where full-screen screens hide the status bar: on every device that has immersive mode. */
    public static boolean isFullScreenEnabled() {
        return isImmersiveSupported();
    }

    /** Width in pixels of the activity's content area (its decor view once laid out, else the display). */
    public static int getContentWidth(android.app.Activity activity) {
        android.view.View decor = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        // Before the first layout the decor view's width is 0, so the display width is used
        // instead.
        return decor != null && decor.getWidth() > 0 ? decor.getWidth() : getScreenWidth(activity);
    }

    /** Height in pixels of the activity's content area (its decor view once laid out, else the display). */
    public static int getContentHeight(android.app.Activity activity) {
        android.view.View decor = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        return decor != null && decor.getHeight() > 0 ? decor.getHeight() : getScreenHeight(activity);
    }

    /** Full height of the display in pixels, system bars included. */
    public static int getRealScreenHeight(android.app.Activity activity) {
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // getRealMetrics counts the system bars; taking the larger value means the answer is never
        // below the usable display height.
        return Math.max(metrics.heightPixels, getScreenHeight(activity));
    }

    /** Width in pixels of a rendered story (the output frame the story editor exports). */
    public static int getOutputWidth() {
        return ir.jallavan.rghapp.RGHFilter.OUTPUT_WIDTH;
    }

    /** Height in pixels of a rendered story. */
    public static int getOutputHeight() {
        return ir.jallavan.rghapp.RGHFilter.OUTPUT_HEIGHT;
    }

    /** Height in pixels of the navigation bar, 0 when the system declares none. */
    public static int getNavigationBarHeight() {
        Context context = ir.velsavan.iptv.ApplicationLoader.applicationContext;
        if (context == null) {
            return 0;
        }
        // The dimen is looked up by name in the framework package; getIdentifier returns 0 when it
        // is absent, which gives 0 here.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The given width in pixels as dp, less nothing else: the room a row of that width offers. */
    public static int computeAvailableWidth(android.app.Activity activity, int widthPx) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Example: 1080 px at density 2.625 is 411.43 dp, rounded to 411.
        return Math.round(widthPx / density);
    }
}
