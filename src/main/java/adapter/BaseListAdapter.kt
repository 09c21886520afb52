/*
 * Keeps the rows in its own list and, while a page request is pending, adds a single footer row
 * past the last item. The scroll listener installed by attachTo decides when to ask for a page: it
 * sets loading, then posts requestMore. The flags loading, allLoaded and showFooter keep to one
 * request at a time. They also stop paging once onLoadMore answers that no page follows.
 * updateItems and hideLoading clear loading again, and reset forgets a pending request.
 */
package adapter

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter for paged lists of cards: rows are built by [creator] per view type and filled by
 * [binder]; when the user scrolls within [setVisibleThreshold] rows of the end, [onLoadMore] is
 * asked for the next page (it answers whether one is coming) and a footer row from
 * [footerCreator] shows until the page arrives through [updateItems].
 */
open class BaseListAdapter<T>(
    private val creator: (ViewGroup, Int) -> View,
    private val footerCreator: () -> View,
    private val binder: (T, Int, View) -> Unit,
    private val viewTypeOf: (T) -> Int,
    private val onLoadMore: (Int) -> Boolean,
    private val diff: DiffUtil.ItemCallback<T>,
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Only this adapter changes the list; items exposes it read-only as a live view, so callers
     * see later changes.
     */
    private val mutableItems = ArrayList<T>()
    val items: List<T>
        get() = mutableItems

    /**
     * Example: with 20 rows and a threshold of 2, a request starts once row 18 (0-based) is the
     * last one visible, since 18 + 2 >= 20.
     */
    private var visibleThreshold = 2
    private var loading = false
    private var allLoaded = false
    private var showFooter = false
    private val handler = Handler(Looper.getMainLooper())
    private var recyclerView: RecyclerView? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only linear layouts are paged; grids qualify too, since GridLayoutManager extends
            // LinearLayoutManager.
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            val last = layoutManager.findLastVisibleItemPosition()
            // An empty list never asks for a page, so the first page must come from submitItems or
            // updateItems.
            if (!loading && !allLoaded && mutableItems.isNotEmpty() &&
                last + visibleThreshold >= mutableItems.size
            ) {
                loading = true
                // Posted so that the adapter is not notified from inside the RecyclerView's scroll
                // callback.
                recyclerView.post { requestMore(last) }
            }
        }
    }

    private fun requestMore(position: Int) {
        if (onLoadMore(position)) {
            if (!showFooter) {
                showFooter = true
                // The footer goes at index size, right after the last item.
                notifyItemInserted(mutableItems.size)
            }
        } else {
            loading = false
            // A "no more pages" answer stops paging until setLoaded(false) is called.
            allLoaded = true
            hideLoading()
        }
    }

    fun getItemOrNull(position: Int): T? = mutableItems.getOrNull(position)

    /**
     * The footer, when shown, is one extra row after the items.
     */
    override fun getItemCount(): Int = mutableItems.size + if (showFooter) 1 else 0

    override fun getItemViewType(position: Int): Int {
        // Any position past the items is the footer.
        val item = getItemOrNull(position) ?: return FOOTER_TYPE
        return viewTypeOf(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = if (viewType == FOOTER_TYPE) footerCreator() else creator(parent, viewType)
        if (view.layoutParams == null) {
            view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The footer row has nothing to bind.
        val item = getItemOrNull(position) ?: return
        binder(item, holder.itemViewType, holder.itemView)
    }

    /** Replaces the rows with [list] at once. */
    fun submitItems(list: MutableList<T>) {
        mutableItems.clear()
        mutableItems.addAll(list)
        notifyDataSetChanged()
    }

    /** Replaces the rows with [list] (the rows of the page that arrived), animating the difference. */
    fun updateItems(list: MutableList<T>) {
        // The old rows are copied because mutableItems is replaced before the diff is dispatched.
        val old = ArrayList(mutableItems)
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = list.size
            override fun areItemsTheSame(o: Int, n: Int) = diff.areItemsTheSame(old[o]!!, list[n]!!)
            override fun areContentsTheSame(o: Int, n: Int) = diff.areContentsTheSame(old[o]!!, list[n]!!)
        })
        // The footer is removed first, at index old.size, so the diff's positions refer only to
        // items.
        if (showFooter) {
            showFooter = false
            notifyItemRemoved(old.size)
        }
        loading = false
        mutableItems.clear()
        mutableItems.addAll(list)
        result.dispatchUpdatesTo(this)
    }

    /** Rebinds every row after [delayMillis]. */
    fun notifyChangedDelayed(delayMillis: Int) {
        // Rebinds queued here are dropped by reset.
        handler.postDelayed({ notifyDataSetChanged() }, delayMillis.toLong())
    }

    /** Removes the loading footer; a later scroll may ask for the next page again. */
    fun hideLoading() {
        loading = false
        if (showFooter) {
            showFooter = false
            notifyItemRemoved(mutableItems.size)
        }
    }

    fun attachTo(recyclerView: RecyclerView) {
        // Attaching to a new RecyclerView unhooks the previous one, so only one list drives the
        // paging.
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
    }

    fun setVisibleThreshold(threshold: Int) {
        visibleThreshold = threshold
    }

    /** true: every page is loaded and no more are asked for; false: paging may continue. */
    fun setLoaded(loaded: Boolean) {
        allLoaded = loaded
    }

    /** Forgets a page request in progress. */
    fun reset() {
        loading = false
        showFooter = false
        // Also cancels rebinds queued by notifyChangedDelayed.
        handler.removeCallbacksAndMessages(null)
    }

    /** Removes every row. */
    fun clear() {
        mutableItems.clear()
        notifyDataSetChanged()
    }

    companion object {
        /**
         * Negative, so it stays apart from the view types that viewTypeOf returns, which must
         * never be -1.
         */
        const val FOOTER_TYPE = -1
    }
}
