/*
 * A grid layout manager with a single span that reports each finished layout pass. After the base
 * class completes a layout, it calls the stored OnLayoutCompletedListener if one is present.
 */
package ir.jallavan.services.util

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class NotifyingGridLayoutManager protected constructor() : GridLayoutManager(null, 1) {
    private var onLayoutCompletedListener: OnLayoutCompletedListener? = null

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        if (onLayoutCompletedListener != null) {
            onLayoutCompletedListener!!.onCompleted()
        }
    }

    interface OnLayoutCompletedListener {
        fun onCompleted()
    }

    companion object
}
