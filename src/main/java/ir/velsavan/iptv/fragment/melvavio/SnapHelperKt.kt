/*
 * Returns the adapter position of the view a SnapHelper would snap to, or NO_POSITION when there
 * is no layout manager or no snap view.
 */
package ir.velsavan.iptv.fragment.melvavio

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

fun SnapHelper.getSnapPosition(recyclerView: RecyclerView): Int {

    val layoutManager = recyclerView.layoutManager ?: return RecyclerView.NO_POSITION

    val snappedView = this.findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION

    return layoutManager.getPosition(snappedView)

}
