/*
 * Picks the list item whose video player shows the largest share of its height.
 * findMostVisibleView walks the layout manager's visible range and keeps positions whose view is a
 * video-type ServiceSectionCard. It then scores each one with getVisibleFraction, using the
 * player's local visible rect. It only reads current layout state.
 */
package app.homepage.viewmodel

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.services.card.ServiceSectionCard

class VisibleVideoTracker(private val layoutManager: LinearLayoutManager) {

    // Visible share of the item's player view, or 0 when it is off-screen or fewer than minVisiblePixels pixels show.
    private fun getVisibleFraction(position: Int, minVisiblePixels: Float): Float {
        // No check is made here, because only positions that findMostVisibleView has confirmed as
        // ServiceSectionCard reach this line.
        val view = this.layoutManager.findViewByPosition(position) as ServiceSectionCard

        val playerView = view.videoView!!.getPlayerViewInstance()
        val rect = Rect()
        playerView.getLocalVisibleRect(rect)
        // This is the distance between the rect's edges, so top 40 and bottom 300 give 260 pixels.
        val visibleHeight = kotlin.math.abs(java.lang.Math.abs(rect.top) - java.lang.Math.abs(rect.bottom)).toFloat()
        // For example, 260 visible pixels of a 400-pixel player gives 0.65.
        val fraction = visibleHeight / playerView.measuredHeight
        return if (kotlin.math.abs(rect.top) > playerView.measuredHeight || kotlin.math.abs(rect.bottom) > playerView.measuredHeight || visibleHeight < minVisiblePixels) {
            0.0f
        } else fraction
    }

    /**
     * Returns the section item whose player view shows the largest fraction, or null when none
     * shows at least minVisiblePixels pixels.
     */
    fun findMostVisibleView(minVisiblePixels: Float): View? {
        val firstPosition = layoutManager.findFirstVisibleItemPosition()
        val lastPosition = layoutManager.findLastVisibleItemPosition()
        val videoPositions = ArrayList<Int>()
        // Walks the range inclusively, from the first through the last visible position.
        if (firstPosition <= lastPosition) {
            var i = firstPosition
            while (true) {
                val view = layoutManager.findViewByPosition(i)
                if (view != null && view is ServiceSectionCard && ServiceSectionCard.isVideoType(view.viewType)) {
                    videoPositions.add(i)
                }
                if (i == lastPosition) {
                    break
                }
                i++
            }
        }
        var bestFraction = 0.0f
        var bestPosition = 0
        for (position in videoPositions) {
            val visibleFraction = getVisibleFraction(position, minVisiblePixels)
            // The strict comparison keeps the earlier position when fractions tie.
            if (visibleFraction > bestFraction) {
                bestFraction = visibleFraction
                bestPosition = position
            }
        }
        return if (bestFraction == 0.0f) {
            null
        } else {
            // Looks the view up again by the winning position.
            return layoutManager.findViewByPosition(bestPosition)
        }
    }
}
