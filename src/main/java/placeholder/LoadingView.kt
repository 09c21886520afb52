/*
 * Builds its whole layout in the constructor: a 28dp ProgressBar centred in a frame whose own
 * params are 64dp wide and full height.
 */
package placeholder

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import ir.jallavan.messenger.AndroidUtilities

/**
 * The cell after a row's items while its next page loads: a small centred spinner.
 */
class LoadingView(context: Context) : FrameLayout(context) {
    init {
        val size = AndroidUtilities.dp(28f)
        addView(ProgressBar(context), LayoutParams(size, size, Gravity.CENTER))
        layoutParams = LayoutParams(AndroidUtilities.dp(64f), LayoutParams.MATCH_PARENT)
    }
}
