/*
 * Draws a thin progress bar made of two filled rectangles dp(3) tall at the top of the view. The
 * watched part runs from the left edge to a fraction of the width, and the remaining part runs
 * from there to the right edge. setWatchedPercent moves the shared boundary, shows the view and
 * requests a redraw, which onDraw then paints.
 */
package ir.jallavan.youtube.ui.customviews.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.melvavio.main.R
import ir.jallavan.messenger.AndroidUtilities

class WatchedDurationIndicator @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {

    /**
     * Top 0 and bottom dp(3), so the bars keep this height whatever height the view is measured
     * to.
     */
    private var watchedRect = Rect(0, 0, 0, AndroidUtilities.dp(3f))
    private var remainingRect = Rect(0, 0, 0, AndroidUtilities.dp(3f))
    private var watchedPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.youtube_secondary_variant_color)
        style = Paint.Style.FILL
    }
    private var remainingPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.red_500)
        style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        canvas?.drawRect(remainingRect,remainingPaint)
        canvas?.drawRect(watchedRect,watchedPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        // The bar takes the width and height it is offered.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
        )
    }

    /**
     * Takes a fraction, not 0–100: 0.4 on a 200 px view gives watched 0–80 and remaining 80–200.
     * Reads the current width, so before layout both rectangles stay zero wide.
     */
    fun setWatchedPercent(percent:Float){
        watchedRect.right = (width * percent).toInt()
        remainingRect.left = (percent * width).toInt()
        remainingRect.right = width

        visibility = VISIBLE

        invalidate()
    }

}
