package ir.jallavan.ui.ActionBar

import android.view.View
import androidx.recyclerview.overridedWidget.s_2

class HighlightCellViewHolder(itemView: View) : s_2.d0_2(itemView) {
    /**
     * Binds the listener to the item view held in a.
     */
    fun bindClickListener(function: View.OnClickListener) {
        a.setOnClickListener(function)
    }
}
