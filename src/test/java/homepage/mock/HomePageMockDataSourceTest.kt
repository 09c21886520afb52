/*
 * Collects every flow of HomePageMockDataSource inside runBlocking, so the test waits for each
 * suspending collection to finish. toList gathers all emissions, which lets the test count pages
 * and tell an empty flow from one that emitted.
 */
package homepage.mock

import app.request.ServiceGetSectionItemsReq
import app.request.ServiceHomePageReq
import app.request.SetUserFavoriteServicesReq
import app.request.SetUserPredictionReq
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HomePageMockDataSourceTest {

    // The mock home page is one last page (nothing to page on to), parsed afresh on each
    // collection; its empty snippets sit under "sections", a key the page does not read, so it has
    // no section list. The other three calls complete without a value.
    @Test
    fun homePageIsOneFreshLastPageAndTheRestIsEmpty() = runBlocking {
        val source = HomePageMockDataSource()
        val pages = source.getHomePage(ServiceHomePageReq("0")).toList()
        assertEquals(1, pages.size)
        assertFalse(pages[0].hasContinue)
        assertNull(pages[0].sectionsList as Any?)
        // single() fails unless the second collection also emits exactly one page. assertNotSame
        // shows that page is a different object from the first, even with a null rather than a "0"
        // request argument.
        assertNotSame(pages[0], source.getHomePage(ServiceHomePageReq(null)).toList().single())
        assertTrue(source.getSectionItems(ServiceGetSectionItemsReq("s1", null, null)).toList().isEmpty())
        assertTrue(source.setUserPrediction(SetUserPredictionReq(emptyList())).toList().isEmpty())
        assertTrue(source.setUserFavoriteServices(SetUserFavoriteServicesReq("favorites", emptyList())).toList().isEmpty())
    }
}
