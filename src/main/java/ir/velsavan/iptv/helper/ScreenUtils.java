package ir.velsavan.iptv.helper;

import android.content.Context;

/**
 * Screen size and dp conversion in whole pixels, for callers holding a Context (the Kotlin
 * app.display.ScreenUtils returns float pixels, which Glide's transformations cannot take).
 */
public class ScreenUtils {

    /** dp to whole pixels at the context's density, rounded. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** dp (fractional) to whole pixels at the context's density, rounded. */
    public static int dpToPx(Context context, float dp) {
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
        if (context == null) {
            return true;
        }
        int mode = context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        return mode != android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }
}
