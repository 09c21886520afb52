/*
 * Checks PagingRepositoryBuilder on the main dispatcher, whose coroutines run only when the
 * Robolectric main looper is idled, so each step idles before reading result. The loader emits
 * Loading for key 1 and then suspends until cancelled; for any other key it emits a single Success
 * naming that key.
 */
package app.paging

import android.os.Looper
import app.result.Result
import di.PlayerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagingRepositoryBuilderTest {

    // A page load cancelled while it runs ends as an Error, and the next page then loads.
    @Test
    fun cancelledLoadLetsTheNextPageLoad() {
        val paging = PagingRepositoryBuilder<String>(CoroutineScope(Dispatchers.Main), PlayerFactory.getErrorHandler()) { key, _ ->
            if (key == "1") flow { emit(Result.Loading); awaitCancellation() } else flowOf(Result.Success("page $key"))
        }
        paging.nextPage("1")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Result.Loading, paging.result.value)
        // cancel arrives while key 1's flow is suspended; it must turn result into an Error and
        // still leave the repository able to take nextPage.
        paging.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(paging.result.value is Result.Error)
        paging.nextPage("2")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Result.Success("page 2"), paging.result.value)
    }
}
