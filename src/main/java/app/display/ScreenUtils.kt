/*
 * Converts dp to pixels through Material's ViewUtils and reports the larger side of the real
 * display size.
 */
package app.display

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.material.internal.ViewUtils

object ScreenUtils {

    @SuppressLint("RestrictedApi")
    fun dpToPx(context: Context, dp: Int): Float {
        return ViewUtils.dpToPx(context, dp)
    }

    fun getMaxScreenDimension(context: Context): Int {
        val point = DisplayUtils.getRealDisplaySize(context)
        // The larger of width and height, so 1080x2400 gives 2400 whether the screen is in
        // portrait or landscape.
        return Math.max(point.x, point.y)
    }
}
