/*
 * Calls FavoriteServicesEditDialog.scrollPrePage directly, with the drag state set by hand, on a
 * two-page ServiceAdapter inside a ViewPager2, without showing the dialog. It checks both the swap
 * of services across the page edge and that the pager moves back a page.
 */
package app.services.favorite

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.home.section.ServiceItem2
import app.home.section.ServicePage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import recycler.ServiceAdapter

@RunWith(RobolectricTestRunner::class)
class ScrollPrePageCoroutineTest {

    // A service held over the previous-page edge within its own list swaps places: the
    // previous page's last service moves to the front of the current page, the held service takes
    // its index in the previous page, and the pager turns back a page.
    @Test
    fun heldServiceMovesToThePreviousPage() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val editor = FavoriteServicesEditDialog(context, 40, null, null) { }
        // The held service is marked as dragging and is also the page item the editor is told it
        // is dragging.
        val held = ServiceItem2("e").apply { isDragging = true }
        editor.dragSourceListType = 0
        editor.draggingService = held
        // 1 is the held service's index in page p1, the page the drag starts from.
        editor.dragItemPosition = 1
        // The item view factory returns a plain View and the binder does nothing; only the page
        // data is checked.
        val adapter = ServiceAdapter<ServicePage>({ parent, _ -> View(parent.context) }, { _, _, _ -> })
        adapter.setData(listOf(ServicePage("p0", listOf(ServiceItem2("a"), ServiceItem2("b"), ServiceItem2("c"))),
            ServicePage("p1", listOf(ServiceItem2("d"), held))))
        val pager = ViewPager2(context)
        pager.adapter = adapter
        // Starting on page 1, without animation, makes the turn back to page 0 visible in the
        // result.
        pager.setCurrentItem(1, false)
        // Trace: c leaves the end of page 0, leaving a, b; e goes in at its index 1, giving a, e,
        // b; e leaves page 1 and c goes to the front, giving c, d.
        editor.scrollPrePage(pager, adapter, 0)
        assertEquals(listOf("a", "e", "b"), adapter.pageAt(0).services!!.map { it.id })
        assertEquals(listOf("c", "d"), adapter.pageAt(1).services!!.map { it.id })
        assertEquals(0, pager.currentItem)
    }
}
