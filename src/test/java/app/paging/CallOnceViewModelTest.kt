/*
 * Checks that CallOnceViewModel runs its supplied call when asLiveData is first read, turns a
 * thrown IOException into Result.Error through the error handler, and calls the supplier again on
 * retry. The work is dispatched on Dispatchers.Main, so each step idles the Robolectric main
 * looper before the value is read.
 */
package app.paging

import android.os.Looper
import app.result.Result
import di.PlayerFactory
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallOnceViewModelTest {

    // The call runs when its LiveData is first asked for; a call that fails becomes an
    // Error, and retry calls again.
    @Test
    fun failedCallBecomesAnErrorAndRetryCallsAgain() {
        var calls = 0
        val model = CallOnceViewModel<String>(PlayerFactory.getErrorHandler(), CoroutineScope(Dispatchers.Main)) {
            // The first call throws and the second returns a one-value flow; calls counts both.
            calls++
            if (calls == 1) throw IOException("no network") else flowOf(Result.Success("media"))
        }
        val result = model.asLiveData()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(result.value is Result.Error)
        model.retry()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Result.Success("media"), result.value)
        // Two calls show the supplier ran once for asLiveData and once for retry, and no more.
        assertEquals(2, calls)
    }
}
