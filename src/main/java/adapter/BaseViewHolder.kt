package adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The holder of BaseListAdapter rows: the row is the whole card view, so nothing else is kept.
 */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
