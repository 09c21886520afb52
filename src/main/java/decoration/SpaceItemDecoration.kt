/*
 * Adds a leading offset to the adapter's first item only, choosing left or right from the list's
 * layout direction.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [space] pixels before the first item of a horizontal list (on its leading side), so the
 * list starts beside the slider's title and background instead of at the edge.
 */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every other item, and any view with no adapter position, keeps the zero offsets it came
        // with.
        if (parent.getChildAdapterPosition(view) != 0) return
        if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) outRect.right = space else outRect.left = space
    }
}
