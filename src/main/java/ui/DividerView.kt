/*
 * Builds a fixed list footer in the constructor: a 32 dp spinner centred in the frame, with 8 dp
 * of padding above and below it.
 */
package ui

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import ir.jallavan.messenger.AndroidUtilities

/**
 * The footer row under a paged list of cards: a small spinner while the next page loads.
 */
class DividerView(context: Context) : FrameLayout(context) {
    init {
        val size = AndroidUtilities.dp(32f)
        addView(ProgressBar(context), LayoutParams(size, size, Gravity.CENTER))
        setPadding(0, AndroidUtilities.dp(8f), 0, AndroidUtilities.dp(8f))
    }
}
