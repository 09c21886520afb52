package ir.jallavan.ui.ActionBar

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HighlightCellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Binds the listener to the item view held in itemView.
     */
    fun bindClickListener(function: View.OnClickListener) {
        itemView.setOnClickListener(function)
    }
}
