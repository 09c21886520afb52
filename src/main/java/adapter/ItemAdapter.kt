/*
 * Wraps ListAdapter, whose background diff maintains currentList, and adds an optional loading
 * cell after the items. The secondary constructor is the paged form: it stores the loading-view
 * factory and the load-more check. The scroll listener, hooked up by attachRecyclerView, calls
 * that check near the end of the list. While showLoading is set, the row count has one extra row;
 * submitList, clear and refresh remove it. Without the paged constructor, loadMore stays null and
 * the listener does nothing.
 */
package adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter for the small lists inside home page cards: each row is a plain view built by
 * [itemFactory] for its view type and filled by [binder] (item, position, view); lists are
 * swapped with submitList (or its short name c), diffed with [diffUtilCallback].
 *
 * A paged list (the slider) also gives a loading view and a shouldShowLoading check: when the user
 * scrolls near the end of an attached list, the check asks for the next page and, if one is
 * coming, a loading cell is shown after the items until the next submitList.
 */
open class ItemAdapter<T>(
    private val itemFactory: (ViewGroup, Int) -> View,
    private val binder: (T, Int, View) -> Unit,
    private val viewTypeSelector: (T?) -> Int = { 0 },
    diffUtilCallback: DiffUtil.ItemCallback<T>,
) : ListAdapter<T, ItemAdapter.Holder>(diffUtilCallback) {

    constructor(
        createView: (ViewGroup, Int) -> View,
        createLoadingView: () -> View,
        bindView: (T, Int, View) -> Unit,
        shouldShowLoading: (Int) -> Boolean,
        itemCallback: DiffUtil.ItemCallback<T>,
    ) : this(createView, bindView, { 0 }, itemCallback) {
        loadingViewFactory = createLoadingView
        loadMore = shouldShowLoading
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var loadingViewFactory: (() -> View)? = null
    private var loadMore: ((Int) -> Boolean)? = null
    private var showLoading = false
    // Example: with 10 items and prefetch 3, the check runs once position 7 is the last one
    // visible, since 7 >= 10 - 3.
    private var prefetch = 3
    private var animationDuration = -1L

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            val check = loadMore ?: return
            val last = manager.findLastVisibleItemPosition()
            // While the loading cell shows, no new check is made, so only one page is asked for at
            // a time. A check that answered false is asked again on a later scroll.
            if (!showLoading && currentList.isNotEmpty() && last >= currentList.size - prefetch) {
                if (check(last)) {
                    showLoading = true
                    // Posted so the adapter changes after the scroll callback; the cell sits at
                    // index currentList.size.
                    recyclerView.post { notifyItemInserted(currentList.size) }
                }
            }
        }
    }

    override fun getItemCount(): Int = super.getItemCount() + if (showLoading) 1 else 0

    // Positions past the list belong to the loading cell.
    override fun getItemViewType(position: Int): Int =
        if (position >= currentList.size) LOADING_TYPE else viewTypeSelector(getItem(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // The loading type only appears when loadMore is set, and the paged constructor sets
        // loadMore together with the factory.
        val view = if (viewType == LOADING_TYPE) loadingViewFactory!!.invoke() else itemFactory(parent, viewType)
        if (view.layoutParams == null) {
            view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The loading cell has nothing to bind.
        if (position >= currentList.size) return
        binder(getItem(position), position, holder.itemView)
    }

    /** Shows a copy of [list] (so a list changed in place is still diffed) and ends the loading cell. */
    override fun submitList(list: List<T>?) {
        if (showLoading) {
            showLoading = false
            // The cell is removed before the new list is diffed, so the diff's positions match the
            // items alone.
            notifyItemRemoved(currentList.size)
        }
        super.submitList(list?.toList())
    }

    /** Drops every row at once, without animation. */
    fun clear() {
        showLoading = false
        // Null empties currentList, and notifyDataSetChanged drops the rows and any loading cell
        // at once rather than waiting for the background diff.
        super.submitList(null)
        notifyDataSetChanged()
    }

    /** Rebinds the rows and ends a loading cell that no page will follow. */
    fun refresh() {
        showLoading = false
        notifyDataSetChanged()
    }

    /** Duration of the item animations of the attached list, in ms. */
    fun setAnimationDuration(millis: Int) {
        // Only attachRecyclerView reads this value, so it must be set before attaching to take
        // effect.
        animationDuration = millis.toLong()
    }

    /** How many rows before the end the next page is asked for. */
    fun setCacheSize(size: Int) {
        prefetch = size
    }

    fun attachRecyclerView(recyclerView: RecyclerView) {
        // Removing the listener first keeps a second attach from adding it twice.
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)
        // The default of -1 leaves the animator's own durations untouched.
        if (animationDuration >= 0) {
            recyclerView.itemAnimator?.let {
                it.addDuration = animationDuration
                it.removeDuration = animationDuration
                it.changeDuration = animationDuration
                it.moveDuration = animationDuration
            }
        }
    }

    fun detachRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(scrollListener)
    }

    companion object {
        private const val LOADING_TYPE = -2
    }
}
