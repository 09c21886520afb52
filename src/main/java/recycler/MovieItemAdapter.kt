/*
 * Keeps its own copy of the items and lets a single empty-state cell stand in for an empty list,
 * in the count, the view type and the diff alike. Paging runs as a loop: once attached, the scroll
 * listener calls virtualCount near the end and blocks further requests while a page is awaited;
 * setItems, clearItems and reset lift the block. setItems may be deferred on a main-thread
 * handler, and clearItems and detachFrom drop such pending updates.
 */
package recycler

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The adapter of a horizontal row of movie cards that pages itself: while the row has no items
 * it shows one empty-state cell; when the user scrolls within the prefetch count of the end it
 * asks [virtualCount] for more (true: a page is coming) and waits for the next [setItems].
 */
class MovieItemAdapter<T>(
    private val createHolder: (ViewGroup, Int) -> View,
    private val createEmptyStateHolder: (ViewGroup) -> View,
    private val bindHolder: (T, Int, View) -> Unit,
    private val virtualCount: (Int) -> Boolean,
    private val areItemsTheSame: DiffUtil.ItemCallback<T>,
) : RecyclerView.Adapter<MovieItemAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val items = ArrayList<T>()
    private var waitingForPage = false
    private var delayMillis = 0L
    private var prefetchCount = 3
    private val handler = Handler(Looper.getMainLooper())

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            val last = manager.findLastVisibleItemPosition()
            // Example: with 10 items and a prefetch count of 3, a request fires once the last
            // visible position reaches 7. An empty row never asks, and a false answer leaves the
            // block off, so the next scroll asks again.
            if (!waitingForPage && items.isNotEmpty() && last >= items.size - prefetchCount) {
                waitingForPage = virtualCount(last)
            }
        }
    }

    override fun getItemCount(): Int = if (items.isEmpty()) 1 else items.size

    override fun getItemViewType(position: Int): Int = if (items.isEmpty()) EMPTY_TYPE else ITEM_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(if (viewType == EMPTY_TYPE) createEmptyStateHolder(parent) else createHolder(parent, viewType))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (items.isEmpty()) return
        bindHolder(items[position], position, holder.itemView)
    }

    /** Shows [list] (after the delay set with [setDelay]); the awaited page, if any, has arrived. */
    fun setItems(list: List<T>?) {
        // Copied now, so later changes to the caller's list never reach a delayed update; null
        // counts as an empty list.
        val copy = ArrayList(list ?: emptyList())
        val apply = Runnable {
            // The old list is read when the update runs, not when it is posted, so queued updates
            // diff against each other in order.
            val old = ArrayList(items)
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                // Sizes count the empty-state cell as one row to match getItemCount. Example:
                // going from empty to 3 items diffs 1 old row against 3 new ones; no pair matches
                // when one side is empty, so the placeholder is removed and 3 rows are inserted.
                override fun getOldListSize() = if (old.isEmpty()) 1 else old.size
                override fun getNewListSize() = if (copy.isEmpty()) 1 else copy.size
                override fun areItemsTheSame(o: Int, n: Int) =
                    old.isNotEmpty() && copy.isNotEmpty() && areItemsTheSame.areItemsTheSame(old[o]!!, copy[n]!!)
                override fun areContentsTheSame(o: Int, n: Int) =
                    old.isNotEmpty() && copy.isNotEmpty() && areItemsTheSame.areContentsTheSame(old[o]!!, copy[n]!!)
            })
            // Items are replaced before dispatch so that binds triggered by the update read the
            // new list.
            items.clear()
            items.addAll(copy)
            waitingForPage = false
            diff.dispatchUpdatesTo(this)
        }
        if (delayMillis > 0) handler.postDelayed(apply, delayMillis) else apply.run()
    }

    /** Stops waiting for a requested page, so a later scroll may ask again. */
    fun reset() {
        waitingForPage = false
    }

    /** Drops the rows at once (pending delayed updates included). */
    fun clearItems() {
        // Pending delayed setItems runs are dropped first, or one could refill the row after the
        // clear.
        handler.removeCallbacksAndMessages(null)
        items.clear()
        waitingForPage = false
        notifyDataSetChanged()
    }

    fun setDelay(millis: Int) {
        delayMillis = millis.toLong()
    }

    /** How many cards before the end the next page is asked for. */
    fun setPrefetchCount(count: Int) {
        prefetchCount = count
    }

    fun attachTo(recyclerView: RecyclerView) {
        // Removing first keeps repeated attachTo calls from adding the listener twice.
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)
    }

    fun detachFrom(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(scrollListener)
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val ITEM_TYPE = 0
        private const val EMPTY_TYPE = 1
    }
}
