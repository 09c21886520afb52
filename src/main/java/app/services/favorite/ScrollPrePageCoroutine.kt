/*
 * Handles a dragged service held over the previous page of a pager. Within the drag's own list,
 * the previous page's last item moves to the front of the current page and the dragged item is
 * inserted into the previous page. Across lists, both pages are copied unchanged. After a 700 ms
 * pause the new lists are written into the adapter, cross-list drag state is handed to
 * moveDraggingItem, and the pager scrolls back one page.
 */
package app.services.favorite

import android.util.Log

import androidx.viewpager2.widget.ViewPager2

import app.home.section.ServiceItem2
import app.home.section.ServicePage

import kotlinx.coroutines.delay

import recycler.ServiceAdapter

internal suspend fun FavoriteServicesEditDialog.scrollPrePage(
    pager: ViewPager2,
    adapter: ServiceAdapter<ServicePage>,
    sourceList: Int
) {

    val indexFrom = pager.currentItem
    // For example, currentItem 3 gives indexTo 2, while page 0 gives -1 and the function returns
    // without changes.
    val indexTo = indexFrom - 1

    val srcPage = adapter.pageAt(indexFrom)

    if (indexTo < 0) {
        if(isDebugMode) Log.d("DRAG_TRACE", "onPrePageDrag: first page: $indexTo")
        return
    }

    val dstPage = adapter.pageAt(indexTo)

    if(isDebugMode) {
        Log.d(
            "DRAG_TRACE",
            "onPrePageDrag: current page: $indexFrom [${
                String((srcPage.services?:emptyList()).joinToString(",") { it.id.toString() }.toByteArray())
            }]"
        )
        Log.d(
            "DRAG_TRACE",
            "onPrePageDrag: pre page: $indexTo [${
                String((dstPage.services?:emptyList()).joinToString(",") { it.id.toString() }.toByteArray())
            }]"
        )
    }

    val newItem: ServiceItem2
    val newSrcPageServiceList: MutableList<ServiceItem2>
    val newDstPageServiceList: MutableList<ServiceItem2>

    // True when the drag stays in the list it started from.
    if (sourceList == dragSourceListType) {

        newSrcPageServiceList = getEnabledServicesOf(srcPage)
        // The split is taken at the previous page's last index. Any split-off item becomes the
        // current page's first entry, and the rest becomes the previous page's new list.
        val dstSplit = splitServicesAt((dstPage.services ?: emptyList()).size - 1, dstPage)
        if (dstSplit.first != null) {
            newSrcPageServiceList.add(0, dstSplit.first!!)
        }
        // Throws if no service is being dragged.
        newItem = draggingService!!

        newDstPageServiceList = dstSplit.second
        // dragItemPosition must lie in 0..size of the remaining list, otherwise add throws.
        newDstPageServiceList.add(dragItemPosition, newItem)

    } else {
        newSrcPageServiceList = ArrayList(srcPage.services?: emptyList())
        newDstPageServiceList = ArrayList(dstPage.services?: emptyList())
    }

    if(isDebugMode) {
        Log.d(
            "DRAG_TRACE",
            "onPrePageDrag: new current page: [${
                String(newSrcPageServiceList.joinToString(",") { it.id.toString() }.toByteArray())
            }]"
        )
        Log.d(
            "DRAG_TRACE",
            "onPrePageDrag: new pre page: [${
                String(newDstPageServiceList.joinToString(",") { it.id.toString() }.toByteArray())
            }]"
        )
    }

    // If the coroutine is cancelled during this pause, none of the computed lists are applied.
    delay(700)

    if (sourceList == dragSourceListType) {

        srcPage.services = newSrcPageServiceList
        adapter.pages[indexFrom] = srcPage
        if(isDebugMode) Log.d(
            "DRAG_TRACE",
            "onNextPageDrag: list current page: [${
                String((adapter.pages[indexFrom].services?:emptyList()).joinToString(",") { it.id.toString() }.toByteArray())
            }]"
        )
        adapter.notifyItemChanged(indexFrom)

    }

    // Written back in both branches; across lists it is a copy of the page's unchanged items.
    dstPage.services = newDstPageServiceList
    adapter.pages[indexTo] = dstPage
    if(isDebugMode) Log.d(
        "DRAG_TRACE",
        "onPrePageDrag: list pre page: [${
            String((adapter.pages[indexTo].services?:emptyList()).joinToString(",") { it.id.toString() }.toByteArray())
        }]"
    )
    adapter.notifyItemChanged(indexTo)


    // Across lists, the previous page becomes the drag source page and sourceList becomes the
    // source list. moveDraggingItem then receives the page currently shown in the original list's
    // pager: viewPagerSelectedServices for type 0, viewPagerMoreServices otherwise.
    if (sourceList != dragSourceListType) {

        val sourcePager = if (dragSourceListType == 0) {
            viewPagerSelectedServices
        } else  {
            viewPagerMoreServices
        }

        val desCurrentPage = sourcePager.currentItem

        dragSourcePage = indexTo
        dragSourceList = sourceList
        isDraggingAcrossLists = true
        moveDraggingItem(dragSourceListType, dragSourceList, desCurrentPage, dragSourcePage, null, dragItemPosition, disableTremble = true)
    }

    pager.setCurrentItemWithDuration(indexTo, 300)

}
