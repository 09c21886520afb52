package app.homepage.viewmodel

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.services.card.ServiceSectionCard

class VisibleVideoTracker(private val layoutManager: LinearLayoutManager) {

    // Visible share of the item's player view, or 0 when it is off-screen or fewer than f pixels show.
    private fun getVisibleFraction(i: Int, f: Float): Float {
        // Assumes every position passed here holds a FeedView with a videoView.
        val view = this.layoutManager.findViewByPosition(i) as ServiceSectionCard

        val view2 = view.videoView!!.getPlayerViewInstance()
        val rect = Rect()
        view2.getLocalVisibleRect(rect)
        // Visible height in pixels. Example: rect top 0, bottom 300 gives 300; against height 600
        // the fraction is 0.5.
        val fabs = kotlin.math.abs(java.lang.Math.abs(rect.top) - java.lang.Math.abs(rect.bottom)).toFloat()
        val measuredHeight = fabs / view2.measuredHeight
        // A rect edge beyond the measured height means the view is not on screen, so it scores
        // zero.
        return if (kotlin.math.abs(rect.top) > view2.measuredHeight || kotlin.math.abs(rect.bottom) > view2.measuredHeight || fabs < f) {
            0.0f
        } else measuredHeight
    }

    /**
     * Returns the section item whose player view shows the largest fraction, or null when none
     * shows at least f pixels.
     */
    fun findMostVisibleView(f: Float): View? {
        val findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        val arrayList = ArrayList<Int>()
        if (findFirstVisibleItemPosition <= findLastVisibleItemPosition) {
            var i = findFirstVisibleItemPosition
            while (true) {
                val view = layoutManager.findViewByPosition(i)
                // Only section view types are candidates, so other visible rows are never
                // returned.
                if (view != null && view is ServiceSectionCard && ServiceSectionCard.isVideoType(view.viewType)) {
                    arrayList.add(i)
                }
                if (i == findLastVisibleItemPosition) {
                    break
                }
                i++
            }
        }
        var f2 = 0.0f
        var i2 = 0
        for (intValue in arrayList) {
            val visibleFraction = getVisibleFraction(intValue, f)
            // Strict comparison keeps the earliest position on ties.
            if (visibleFraction > f2) {
                f2 = visibleFraction
                i2 = intValue
            }
        }
        return if (f2 == 0.0f) {
            null
        } else {
            return layoutManager.findViewByPosition(i2)
        }
    }
}
