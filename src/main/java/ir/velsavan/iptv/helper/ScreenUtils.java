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

    /** Width of the context's display in pixels, in the current orientation. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
