/*
 * Extends LinearSnapHelper for horizontal layouts. findSnapView picks the first or last visible
 * card, or that card's neighbour when less than half of it shows. calculateDistanceToFinalSnap
 * measures how far that card's edge is from the padded edge of the list. createScroller builds a
 * smooth scroller that reuses the same distance and a speed scaled by setSpeed. Vertical and
 * non-linear layout managers fall back to the base behaviour.
 */
package ir.jallavan.services.util.recyclerView

import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps a horizontal list so that a whole card lines up with the start or end edge (by
 * [gravity]) after a drag or fling; [setSpeed] scales how fast the snap scroll moves.
 */
class GravitySnapHelper(private val gravity: Int) : LinearSnapHelper() {

    private var speed = 1f
    /**
     * Kept from attachToRecyclerView, only to give the scroller a Context. Until it is set,
     * createScroller uses the base scroller.
     */
    private var recyclerView: RecyclerView? = null

    /** 1 is the normal speed, 2 twice as fast. */
    fun setSpeed(value: Float) {
        // Zero or negative values reset to 1, so the speed divisor is never zero or negative.
        speed = if (value > 0f) value else 1f
    }

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
        super.attachToRecyclerView(recyclerView)
    }

    private fun alignsToEnd(layoutManager: RecyclerView.LayoutManager): Boolean {
        val rtl = layoutManager.layoutDirection == View.LAYOUT_DIRECTION_RTL
        // Physical edges are compared. For example, START in a right-to-left layout gives false !=
        // true, so cards line up with the right edge. Any gravity other than END or RIGHT counts
        // as start.
        val end = gravity == Gravity.END || gravity == Gravity.RIGHT
        // END means the trailing edge: the left edge in right-to-left layouts.
        return end != rtl
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2)
        // Vertical lists use the base snap distance, and a null from it becomes zeros.
        if (!layoutManager.canScrollHorizontally()) return super.calculateDistanceToFinalSnap(layoutManager, targetView) ?: out
        val helper = OrientationHelper.createHorizontalHelper(layoutManager)
        // A positive value scrolls the list forward. For example, a card whose left edge is at
        // 40px in a list with 16px left padding gives dx = 24, which brings it flush.
        out[0] = if (alignsToEnd(layoutManager)) {
            helper.getDecoratedEnd(targetView) - helper.endAfterPadding
        } else {
            helper.getDecoratedStart(targetView) - helper.startAfterPadding
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val manager = layoutManager as? LinearLayoutManager ?: return super.findSnapView(layoutManager)
        if (!manager.canScrollHorizontally()) return super.findSnapView(layoutManager)
        val toEnd = alignsToEnd(layoutManager)
        // In end mode the last visible card is the candidate, otherwise the first.
        val position = if (toEnd) manager.findLastVisibleItemPosition() else manager.findFirstVisibleItemPosition()
        if (position == RecyclerView.NO_POSITION) return null
        val view = manager.findViewByPosition(position) ?: return null
        val helper = OrientationHelper.createHorizontalHelper(layoutManager)
        // This is how much of the card shows. For example, a 300px card whose right edge is at
        // 120px shows 120 < 150, so the next card (position + 1) is chosen instead.
        val visible = if (toEnd) helper.totalSpace - helper.getDecoratedStart(view) else helper.getDecoratedEnd(view)
        val size = helper.getDecoratedMeasurement(view)
        // A card less than half shown gives way to its neighbour.
        if (visible >= size / 2) return view
        val neighbour = if (toEnd) position - 1 else position + 1
        // If the neighbour is not laid out, the partly shown card is kept.
        return manager.findViewByPosition(neighbour) ?: view
    }

    override fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? {
        val list = recyclerView ?: return super.createScroller(layoutManager)
        // Without scroll vectors the scroller could not reach off-screen targets, so no snap
        // scroller is made.
        if (layoutManager !is RecyclerView.SmoothScroller.ScrollVectorProvider) return null
        return object : LinearSmoothScroller(list.context) {
            override fun onTargetFound(targetView: View, state: RecyclerView.State, action: Action) {
                // The distance is recalculated once the target is laid out, so the scroll ends
                // exactly flush.
                val distances = calculateDistanceToFinalSnap(layoutManager, targetView)
                val dx = distances[0]
                val dy = distances[1]
                // The time comes from the larger of the two distances. A zero distance gives zero
                // time, and the action is then left unchanged.
                val time = calculateTimeForDeceleration(maxOf(Math.abs(dx), Math.abs(dy)))
                if (time > 0) action.update(dx, dy, time, mDecelerateInterpolator)
            }

            /**
             * The base value is 100 ms per inch, and the speed divides it. For example, at 480 dpi
             * and speed 1 a pixel takes about 0.21 ms, so a 1000px snap gets about 209 ms of
             * linear time before calculateTimeForDeceleration lengthens it.
             */
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                100f / displayMetrics.densityDpi / speed
        }
    }
}
