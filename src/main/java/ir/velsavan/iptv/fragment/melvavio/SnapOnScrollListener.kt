/*
 * Reports the snapped item to a tag listener once scrolling settles. When the RecyclerView goes
 * idle, it looks up the snap position and calls onTagRemoved only if that position differs from
 * the last one it recorded.
 */
package ir.velsavan.iptv.fragment.melvavio

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

class SnapOnScrollListener(
    private val snapHelper: SnapHelper,
    behavior: Behavior,
    listener: PostTagLayout.TagActionListener?
) :
    RecyclerView.OnScrollListener() {

    enum class Behavior {
        NOTIFY_ON_SCROLL,
        NOTIFY_ON_SCROLL_STATE_IDLE;
    }

    /**
     * Starts at -1, the value of RecyclerView.NO_POSITION, so an idle list with no snap view
     * triggers no call.
     */
    private var snapPosition: Int = -1
    private var listener: PostTagLayout.TagActionListener? = listener

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState==RecyclerView.SCROLL_STATE_IDLE)
        {
            notifySnapPosition(recyclerView)

        }

    }

    private fun notifySnapPosition(recyclerView: RecyclerView) {
        val snapPosition = snapHelper.getSnapPosition(recyclerView)
        // The position is recorded even when the listener is null.
        if (this.snapPosition != snapPosition) {
            listener?.onTagRemoved(snapPosition)
            this.snapPosition = snapPosition

        }
    }

}
