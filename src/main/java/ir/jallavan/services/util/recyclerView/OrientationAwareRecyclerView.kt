/*
 * Tracks the down position and the scroll state. onInterceptTouchEvent refuses a move whose larger
 * component runs across the list's own axis, leaving that move to the parent. A touch that lands
 * while the list is still flinging stops the fling and is intercepted at once. Layout managers
 * that are not LinearLayoutManager get RecyclerView's normal interception.
 */
package ir.jallavan.services.util.recyclerView

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A RecyclerView for lists nested in the home page's vertical list: a horizontal list claims a
 * drag only once it moves more sideways than up or down, so vertical drags keep scrolling the page.
 */
open class OrientationAwareRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {

    private var lastX = 0f
    private var lastY = 0f
    /**
     * True whenever the list is not idle, whether it is dragged or settling. Updated by the scroll
     * listener below.
     */
    private var scrolling = false

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                scrolling = newState != SCROLL_STATE_IDLE
            }
        })
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val manager = layoutManager as? LinearLayoutManager ?: return super.onInterceptTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = e.x
                lastY = e.y
                // A touch that stops a fling is kept by this list.
                val wasScrolling = scrolling
                if (scrolling) stopScroll()
                // Returning true on the down event claims the whole gesture for this list, so the
                // parent does not scroll.
                return super.onInterceptTouchEvent(e) || wasScrolling
            }
            MotionEvent.ACTION_MOVE -> {
                // Distances are measured from the down point, not from the previous move, so the
                // decision reflects the whole gesture so far.
                val dx = abs(e.x - lastX)
                val dy = abs(e.y - lastY)
                val horizontal = manager.orientation == LinearLayoutManager.HORIZONTAL
                // For example, a horizontal list moved 10px sideways and 25px down returns false,
                // so the parent keeps the drag. When dx and dy are equal, RecyclerView's own rule
                // decides.
                if (horizontal && dy > dx) return false
                if (!horizontal && dx > dy) return false
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}
