/*
 * Builds a fixed placeholder tile in its constructor: a rounded, tinted background and its own
 * layout params with 4 dp side margins.
 */
package views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import ir.jallavan.messenger.AndroidUtilities

/**
 * The cell a movie row shows while it has no movies yet: a grey card the size of a poster, so the
 * row keeps its height until the items arrive.
 */
class EmptyStateView(context: Context) : FrameLayout(context) {
    init {
        background = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dp(8f).toFloat()
            setColor(0x1F000000)
        }
        // The params are set here so that a parent adding the view without params gets the poster
        // size; 110 by 165 is exactly a 2:3 shape.
        layoutParams = ViewGroup.MarginLayoutParams(AndroidUtilities.dp(110f), AndroidUtilities.dp(165f)).apply {
            setMargins(AndroidUtilities.dp(4f), 0, AndroidUtilities.dp(4f), 0)
        }
    }
}
