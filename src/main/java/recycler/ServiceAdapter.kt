/*
 * Holds one list that every accessor reads: pages returns the same list object as items, and
 * getItem, pageAt and getPage all index it, so an edit made through either name shows in both.
 */
package recycler

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The adapter of the services pagers (one row per page of service icons): rows are plain views
 * built by [onCreateBinder] and filled by [onBindItem] (page, position, view). The services view
 * calls the pages "pages"/pageAt/setItems, the favourites editor "items"/getItem/setData.
 */
open class ServiceAdapter<T>(
    private val onCreateBinder: (ViewGroup, Int) -> View,
    private val onBindItem: (T, Int, View) -> Unit,
) : RecyclerView.Adapter<ServiceAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    val items: MutableList<T> = ArrayList()

    val pages: MutableList<T>
        get() = items

    override fun getItemCount(): Int = items.size

    /**
     * With stable ids on, an item's id is its hashCode, so equal items share an id.
     */
    override fun getItemId(position: Int): Long =
        if (hasStableIds()) items[position].hashCode().toLong() else RecyclerView.NO_ID

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = onCreateBinder(parent, viewType)
        // A view built without params gets MATCH_PARENT in both directions, so each page fills its
        // parent.
        if (view.layoutParams == null) {
            view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        onBindItem(items[position], position, holder.itemView)
    }

    fun getItem(position: Int): T = items[position]

    fun pageAt(position: Int): T = items[position]

    fun getPage(position: Int): T = items[position]

    /** Replaces every page. */
    fun setData(list: List<T>) {
        // The entries are copied into items, so later changes to the passed list are not seen.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setItems(list: List<T>) = setData(list)
}
