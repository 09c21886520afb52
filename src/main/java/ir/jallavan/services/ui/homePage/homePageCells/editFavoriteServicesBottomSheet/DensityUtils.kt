/*
 * Turns the page with a fake drag instead of setCurrentItem, so the turn takes a chosen time. A
 * ValueAnimator runs from zero to the full pixel distance, and each frame drags the pager by the
 * step since the previous frame. The end listener finishes the drag so the pager settles on a
 * page.
 */
package ir.jallavan.services.ui.homePage.homePageCells.editFavoriteServicesBottomSheet

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import androidx.viewpager2.widget.ViewPager2

/**
 * Paging helper of the favourites editor's drag paging: turns a ViewPager2 to a page slowly (over
 * a given time) while an item is held over the list's edge, which setCurrentItem cannot do.
 */
object DensityUtils {

    /**
     * Scrolls [pager] to [page] over [duration] ms by fake-dragging it. Out-of-range pages are
     * ignored; a pager not laid out yet (or already being dragged) just jumps to the page.
     */
    fun smoothScrollToPage(pager: ViewPager2, page: Int, duration: Long) {
        val count = pager.adapter?.itemCount ?: 0
        if (page < 0 || page >= count || page == pager.currentItem) return
        // A width of 0 would make the distance 0, and a fake drag already in progress cannot start
        // another. Both cases fall back to the pager's own smooth scroll.
        if (pager.width == 0 || pager.isFakeDragging) {
            pager.setCurrentItem(page, true)
            return
        }
        // For example, going from page 1 to page 3 on a 1080px pager gives a distance of 2160px.
        // The offset is negated below because a negative fakeDragBy moves toward later pages.
        val distance = ((page - pager.currentItem) * pager.width).toFloat()
        var dragged = 0f
        val animator = ValueAnimator.ofFloat(0f, distance)
        animator.duration = duration
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            // Only the step since the last frame is applied, so the drags add up to exactly the
            // distance. The isFakeDragging check stops updates once something else has ended the
            // drag.
            if (pager.isFakeDragging) pager.fakeDragBy(-(value - dragged))
            dragged = value
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (pager.isFakeDragging) pager.endFakeDrag()
            }
        })
        // The drag must begin before the animator starts. Otherwise the isFakeDragging check would
        // skip the first updates.
        pager.beginFakeDrag()
        animator.start()
    }
}
