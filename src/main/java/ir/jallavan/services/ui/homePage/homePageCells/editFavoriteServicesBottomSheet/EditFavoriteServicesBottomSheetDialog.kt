/*
 * Wraps a FavoriteServicesEditDialog editor and reaches its views, page adapter, change listener
 * and drag state through delegating members, so the nested helpers can act on that editor. The
 * loading, error and loaded handlers switch which of the progress bar, error layout and edit
 * button are visible; the loaded handler also flattens every selected page into one list, reports
 * it and leaves edit mode. scrollNextPage moves a drag onto the next pager page. It works out the
 * new service lists for the current and next page, waits, writes them into the adapter and
 * notifies it. It then either records the new drag position or hands the item across lists through
 * moveDraggingItem, and finally scrolls the pager. The mapper objects turn a ServiceItem2 into
 * text built from its id, or from its id and type.
 */
package ir.jallavan.services.ui.homePage.homePageCells.editFavoriteServicesBottomSheet

import android.util.Log
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.home.section.ServiceItem2
import app.home.section.ServicePage
import app.result.Outcome
import app.melvavio.main.R
import adapter.ServiceAdapter
import app.services.card.ServiceIconView
import app.services.favorite.FavoriteServicesEditDialog
import ir.velsavan.iptv.helper.ToastHelper
import kotlinx.coroutines.delay

/**
 * Holds no state of its own: every property is read from or written to the editor on each access,
 * so values always match the editor's current state.
 */
class EditFavoriteServicesBottomSheetDialog(private val editor: FavoriteServicesEditDialog) {

    /* The editor state these helpers work on: that of the favourites editor they were cut from. */
    val lytError: View get() = editor.lytError
    val pbLoading: View get() = editor.pbLoading
    val btnEdit: View get() = editor.btnEdit
    val adapterSelectedServices: ServiceAdapter get() = editor.selectedAdapter
    val callback: FavoriteServicesEditDialog.ServicesChangeListener get() = editor.callBack
    val viewPagerSelectedServices: ViewPager2 get() = editor.viewPagerSelectedServices
    val viewPagerMoreServices: ViewPager2 get() = editor.viewPagerMoreServices
    /**
     * dragSourceListType and dragSourceList are separate editor fields; scrollNextPage reads the
     * first and writes the second.
     */
    val dragSourceListType: Int get() = editor.dragSourceListType
    val dragItemPosition: Int get() = editor.dragItemPosition
    /**
     * Nullable, yet scrollNextPage dereferences it with !! when the drag stays in its source list,
     * so it must be set whenever that path runs.
     */
    val draggingService: ServiceItem2? get() = editor.draggingService
    /**
     * The setters write straight back to the editor, so the values set in scrollNextPage are what
     * moveDraggingItem receives right after.
     */
    var dragSourcePage: Int
        get() = editor.dragSourcePage
        set(value) { editor.dragSourcePage = value }
    var dragSourceList: Int
        get() = editor.dragSourceList
        set(value) { editor.dragSourceList = value }
    var isDraggingAcrossLists: Boolean
        get() = editor.isDraggingAcrossLists
        set(value) { editor.isDraggingAcrossLists = value }

    /**
     * The only way to change dragItemPosition from here, since that property has no setter.
     */
    fun setDragItemPosition(position: Int) {
        editor.dragItemPosition = position
    }

    fun exitEditMode() = editor.resetEditModeViews()

    fun getString(id: Int): String = editor.getString(id)

    fun isDebugMode(): Boolean = editor.isDebugMode

    fun getEnabledServicesOf(page: ServicePage) = editor.getEnabledServicesOf(page)

    /**
     * Returns a pair of the service at the index (or null) and the remaining services;
     * scrollNextPage calls it with index 0 to take the first service off the next page.
     */
    fun splitServicesAt(index: Int, page: ServicePage) = editor.splitServicesAt(index, page)

    /**
     * Passes all arguments through to the editor unchanged and in the same order.
     */
    fun moveDraggingItem(currentList: Int, destinationList: Int, currentPage: Int, destinationPage: Int,
                         layout: FavoriteServicesEditDialog.ServicesDragLayout?, dropIndex: Int, disableTremble: Boolean) =
        editor.moveDraggingItem(currentList, destinationList, currentPage, destinationPage, layout, dropIndex, disableTremble)

    /* ------------------------------------------------------------
     * Binder for service item views
     * ------------------------------------------------------------ */

    object ServiceItemBinder {

        // Only a ServiceIconView receives the item; any other view is left untouched, and position
        // is not used.
        fun bindService(
            item: ServiceItem2,
            position: Int,
            itemView: View
        ) {
            if (itemView is ServiceIconView) {
                itemView.setData(item)
            }
        }
    }

    /* ------------------------------------------------------------
     * Service id mappers
     * ------------------------------------------------------------ */

    object ServiceIdMapperA : (ServiceItem2) -> CharSequence {
        /**
         * Gives the id as text, for example id 12 gives "12"; the other single-letter id mappers
         * below produce the same result.
         */
        override fun invoke(it: ServiceItem2): CharSequence =
            it.id.toString()
    }

    object ServiceIdMapperB : (ServiceItem2) -> CharSequence {
        override fun invoke(it: ServiceItem2): CharSequence =
            it.id.toString()
    }

    /**
     * Joins id and type with a colon, for example id 12 and type 3 give "12:3".
     */
    object ServiceKeyPairMapper : (ServiceItem2) -> CharSequence {
        override fun invoke(ss: ServiceItem2): CharSequence {
            return (ss.id.toString() + ":" + ss.type.toString())
        }
    }

    object ServiceIdMapperC : (ServiceItem2) -> CharSequence {
        override fun invoke(it: ServiceItem2): CharSequence =
            it.id.toString()
    }

    object ServiceIdMapperD : (ServiceItem2) -> CharSequence {
        override fun invoke(it: ServiceItem2): CharSequence =
            it.id.toString()
    }

    object ServiceIdMapperE : (ServiceItem2) -> CharSequence {
        override fun invoke(it: ServiceItem2): CharSequence = it.id.toString()
    }

    object ServiceIdMapperF : (ServiceItem2) -> CharSequence {
        override fun invoke(it: ServiceItem2): CharSequence = it.id.toString()
    }

    object ServiceIdMapperG : (ServiceItem2) -> CharSequence {
        override fun invoke(it: ServiceItem2): CharSequence = it.id.toString()
    }

    object ServiceIdMapperH : (ServiceItem2) -> CharSequence {
        override fun invoke(it: ServiceItem2): CharSequence = it.id.toString()
    }

    object ServiceIdMapperI : (ServiceItem2) -> CharSequence {
        override fun invoke(it: ServiceItem2): CharSequence = it.id.toString()
    }

    class LoadedServicesHandler(
        private val dialog: EditFavoriteServicesBottomSheetDialog
    ) {
        /**
         * The argument is not read. The result is rebuilt from the adapter's pages in pager order,
         * and a page with null services adds nothing: pages [a,b], null and [c] give [a,b,c]. The
         * listener is called before exitEditMode resets the views.
         */
        fun onServicesLoaded(it: Any) {
            dialog.lytError.visibility = View.GONE
            dialog.pbLoading.visibility = View.GONE
            dialog.btnEdit.visibility = View.VISIBLE
            val serviceItems = arrayListOf<ServiceItem2>()
            for (page in dialog.adapterSelectedServices.pages) {
                serviceItems.addAll(page.services ?: emptyList())
            }
            dialog.callback.onServicesChanged(serviceItems)
            dialog.exitEditMode()
        }
    }

    class ShowLoadingAction(
        private val dialog: EditFavoriteServicesBottomSheetDialog
    ) {
        fun showLoading() {
            dialog.pbLoading.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the edit button's space in the layout while
            // loading.
            dialog.btnEdit.visibility = View.INVISIBLE
            dialog.lytError.visibility = View.GONE
        }
    }

    class ShowErrorAction(
        private val dialog: EditFavoriteServicesBottomSheetDialog
    ) {
        /**
         * The outcome is not inspected; the toast always shows the same string resource.
         */
        fun showError(outcome: Outcome) {
            dialog.lytError.visibility = View.VISIBLE
            dialog.btnEdit.visibility = View.VISIBLE
            dialog.pbLoading.visibility = View.GONE
            ToastHelper.showToast(
                dialog.getString(R.string.vod_player_error)
            )
        }
    }

    /**
     * Suspends because of the delay below, so it must run inside a coroutine. pageSize is used
     * only to decide whether a new last page may be created.
     */
    private suspend fun scrollNextPage(
        pager: ViewPager2,
        adapter: ServiceAdapter,
        pageSize: Int,
        listType: Int
    ) {
        val currentPagePosition = pager.currentItem
        val targetPagePosition = currentPagePosition + 1
        val currentPage = adapter.getPage(currentPagePosition)
        var isNewPage = false
        val targetPage: ServicePage
        // The target is always the page right after the one shown; it is taken from the adapter
        // when it exists.
        if (targetPagePosition < adapter.itemCount) {
            targetPage = adapter.getPage(targetPagePosition)
        } else {
            Log.d(
                "JORDAN", "onNextPageDrag: last page: " + targetPagePosition
            )
            val oldPageServices = currentPage.services ?: emptyList()
            // On the last page nothing happens unless the current page holds exactly pageSize
            // services and the drag comes from the other list. With pageSize 8 and 8 services, a
            // new empty page named "newPage3" is prepared for position 3.
            if ((oldPageServices.size != pageSize) || (listType == dragSourceListType)) {
                return
            }
            isNewPage = true
            Log.d(
                "JORDAN",
                "onNextPageDrag: the last page is full : create new page"
            )
            val pageName = "newPage" + targetPagePosition
            val servicesList = mutableListOf<ServiceItem2>()
            targetPage = ServicePage(pageName, servicesList)
        }
        // Debug logging only; decoding the UTF-8 bytes again yields the same text as the joined
        // ids.
        if (isDebugMode()) {
            val oldPageServices = currentPage.services ?: emptyList()
            Log.d(
                "JORDAN",
                "onNextPageDrag: current page: " + currentPagePosition + " [" + String(
                    oldPageServices.joinToString(",") { it.id.toString() }.toByteArray(Charsets.UTF_8),
                    Charsets.UTF_8
                ) + "]"
            )
            val oldNextServices = targetPage.services ?: emptyList()
            Log.d(
                "JORDAN",
                "onNextPageDrag: next page: " + targetPagePosition + " [" + String(
                    oldNextServices.joinToString(",") { it.id.toString() }.toByteArray(Charsets.UTF_8),
                    Charsets.UTF_8
                ) + "]"
            )
        }

        val newSourceServices: MutableList<ServiceItem2>
        val newTargetServices: MutableList<ServiceItem2>
        val insertPositionInTarget: Int
        // Same-list drag: the current page gets its enabled services plus the first service pulled
        // back from the next page. The dragged item then goes into the rest at dragItemPosition,
        // or at the end if that is past the end. With position 2 and rest [x,y,z] the result is
        // [x,y,D,z] at index 2; with rest [x] it is appended at index 1.
        if (listType == dragSourceListType) {
            newSourceServices = getEnabledServicesOf(currentPage)
            val (nextStartedService, remainNextServices) = splitServicesAt(0, targetPage)
            if (nextStartedService != null) {
                newSourceServices.add(nextStartedService)
            }
            newTargetServices = remainNextServices
            if (dragItemPosition < newTargetServices.size) {
                newTargetServices.add(dragItemPosition, draggingService!!)
                insertPositionInTarget = dragItemPosition
            } else {
                newTargetServices.add(draggingService!!)
                insertPositionInTarget = (newTargetServices.size - 1)
            }
        } else {
            // Cross-list drag: both pages are copied unchanged, and moveDraggingItem below does
            // the actual move at the current dragItemPosition.
            val oldSourceServices = currentPage.services ?: emptyList()
            newSourceServices = ArrayList(oldSourceServices)
            val oldNextServices = targetPage.services ?: emptyList()
            newTargetServices = ArrayList(oldNextServices)
            insertPositionInTarget = dragItemPosition
        }

        if (isDebugMode()) {
            Log.d(
                "JORDAN",
                "onNextPageDrag: new current page: [" + String(
                    newSourceServices.joinToString(",") { it.id.toString() }.toByteArray(Charsets.UTF_8),
                    Charsets.UTF_8
                ) + "]"
            )
            Log.d(
                "JORDAN",
                "onNextPageDrag: new next page: [" + String(
                    newTargetServices.joinToString(",") { it.id.toString() }.toByteArray(Charsets.UTF_8),
                    Charsets.UTF_8
                ) + "]"
            )
        }

        // Both new lists are computed before this 700 ms pause and applied after it, so any
        // changes to the pages during the pause are overwritten.
        delay(700)
        // The current page is rewritten only when the drag is within its source list, since only
        // then has it changed.
        if (listType == dragSourceListType) {
            currentPage.services = newSourceServices
            adapter.pages[currentPagePosition] = currentPage
            if (isDebugMode()) {
                val listCurrentServices = adapter.pages[currentPagePosition].services ?: emptyList()
                Log.d(
                    "JORDAN",
                    "onNextPageDrag: list current page: [" + String(
                        listCurrentServices.joinToString(",") { it.id.toString() }.toByteArray(Charsets.UTF_8),
                        Charsets.UTF_8
                    ) + "]"
                )
            }
            adapter.notifyItemChanged(currentPagePosition)
        }

        targetPage.services = newTargetServices
        // The notification matches the change made, an insert for a created page and a change for
        // an existing one, so ViewPager2's adapter stays in step with pages.
        if (isNewPage) {
            adapter.pages.add(targetPagePosition, targetPage)
            if (isDebugMode()) {
                val listNextService = adapter.pages[targetPagePosition].services ?: emptyList()
                Log.d(
                    "JORDAN",
                    "onNextPageDrag: added list next page: [" + String(
                        listNextService.joinToString(",") { it.id.toString() }.toByteArray(Charsets.UTF_8),
                        Charsets.UTF_8
                    ) + "]"
                )
            }
            adapter.notifyItemInserted(targetPagePosition)
        } else {
            adapter.pages[targetPagePosition] = targetPage
            if (isDebugMode()) {
                val listNextService = adapter.pages[targetPagePosition].services ?: emptyList()
                Log.d(
                    "JORDAN",
                    "onNextPageDrag: updated list next page: [" + String(
                        listNextService.joinToString(",") { it.id.toString() }.toByteArray(Charsets.UTF_8),
                        Charsets.UTF_8
                    ) + "]"
                )
            }
            adapter.notifyItemChanged(targetPagePosition)
        }

        // Within the source list the dragged item now sits at insertPositionInTarget on the next
        // page.
        if (listType == dragSourceListType) {
            setDragItemPosition(insertPositionInTarget)
        } else {
            // The dragged item came from the other list: move it over to this one
            val oppositePager = if (dragSourceListType == 0) {
                viewPagerSelectedServices
            } else {
                viewPagerMoreServices
            }
            val oppositeTargetPagePosition = oppositePager.currentItem
            // These fields are written first because they are then passed as moveDraggingItem's
            // destination list and page, while the old source list type and the opposite pager's
            // current page are passed as the origin.
            dragSourcePage = targetPagePosition
            dragSourceList = listType
            isDraggingAcrossLists = true
            moveDraggingItem(
                dragSourceListType,
                dragSourceList,
                oppositeTargetPagePosition,
                dragSourcePage,
                null,
                insertPositionInTarget,
                false
            )
        }

        // The pager scrolls only after the adapter holds the updated pages, with a 300 ms duration
        // argument.
        DensityUtils.smoothScrollToPage(pager, targetPagePosition, 300L)
    }

    /**
     * Same id-to-text mapping as the mappers above.
     */
    object ServiceIdMapperQ : (ServiceItem2) -> CharSequence {
        override fun invoke(it: ServiceItem2): CharSequence = it.id.toString()
    }

    object ServiceIdMapperR : (ServiceItem2) -> CharSequence {
        override fun invoke(it: ServiceItem2): CharSequence = it.id.toString()
    }
}
