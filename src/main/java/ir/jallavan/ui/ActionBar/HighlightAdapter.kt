/*
 * Turns a list of highlights into HighlightCell items and appends one add-new cell after them.
 * Each bind stores the item's position in the cell's tag. The click listener, attached once when
 * the holder is created, reads that tag and reports it to the select listener together with the
 * cell's type. The type comes from the view type the holder was created for, so a recycled holder
 * keeps reporting the same type.
 */
package ir.jallavan.ui.ActionBar

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ir.jallavan.ui.Cells.HighlightCell
import ir.jallavan.ui.Cells.HighlightCell.HighlightType
import ir.velsavan.iptv.model.HighlightObject

class HighlightAdapter :
    RecyclerView.Adapter<HighlightCellViewHolder>() {
    /**
     * Assigning a new list redraws every item through notifyDataSetChanged.
     */
    var highlights: List<HighlightObject>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    private var onSelectListener: ((Int, HighlightType) -> Unit)? = null

    /**
     * The last position is the add-new cell (type 0) and every earlier one is a highlight (type
     * 1): three highlights give itemCount 4, so positions 0 to 2 are type 1 and position 3 is type
     * 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position >= 0 && position < itemCount - 1) 1 else 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HighlightCellViewHolder {
        val highlightCell = if (viewType == 1)
            HighlightCell(
                parent.context,
                HighlightType.HIGHLIGHT
            )
        else
            HighlightCell(
                parent.context,
                HighlightType.ADD_NEW
            )
        val holder = HighlightCellViewHolder(highlightCell)
        holder.bindClickListener { view: View ->
            val tempInt = view.tag
            // A view whose tag is not an Int, such as one that was never bound, is ignored.
            val tag = tempInt as? Int ?: return@bindClickListener
            Log.d("JANEDOE", "setClickListener: $tag ")

            if (viewType == 1) {
                onSelectListener?.invoke(tag, HighlightType.HIGHLIGHT)
            } else {
                onSelectListener?.invoke(tag, HighlightType.ADD_NEW)
            }
        }
        return holder
    }

    override fun onBindViewHolder(
        holder: HighlightCellViewHolder,
        position: Int
    ) {
        val cell = holder.itemView as HighlightCell
        cell.tag = position

        // Only highlight cells get data; the add-new cell keeps the content it was built with.
        if (holder.itemViewType == 1 && highlights?.get(position) != null) {
            highlights?.get(position)?.let {
                cell.setData(
                    it
                )
            }
        }
    }

    override fun getItemCount(): Int {
        // A null or empty list yields zero items, so the add-new cell is not shown either;
        // otherwise the count is the list size plus one.
        return if (highlights.isNullOrEmpty()) 0 else highlights!!.size + 1
    }

    fun setOnSelectListener(listener: ((Int, HighlightType) -> Unit)?) {
        onSelectListener = listener
    }
}
