/*
 * Checks how handleErrors maps a flow into Result values, with Loading emitted first in each case
 * shown. A value becomes Success, an ApiException with ERROR_ACTION and INVALID_INPUT becomes
 * Error(Busy), and a CancellationException becomes Error(Stopped). runBlocking lets toList collect
 * each flow to its end on the test thread.
 */
package app.result

import api.ApiException
import app.error.ErrorHandler
import app.flow.handleErrors
import ir.velsavan.iptv.model.MessangerOutput
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ResultFlowTest {

    // A loaded payload shows as Loading then Success; a refusal by the server ends in
    // Error(Busy), and a request stopped on purpose in Error(Stopped).
    @Test
    fun loadStatesFollowTheCall() = runBlocking {
        assertEquals(listOf(Result.Loading, Result.Success("page")), flowOf("page").handleErrors(ErrorHandler()).toList())
        val refused = flow<String> {
            throw ApiException(MessangerOutput.EnumStatus.ERROR_ACTION, MessangerOutput.EnumStatusDet.INVALID_INPUT)
        }
        assertEquals(listOf(Result.Loading, Result.Error(Outcome.Busy)), refused.handleErrors(ErrorHandler()).toList())
        // This is the same type that kotlinx coroutines uses for cancellation. Here it is mapped
        // to a result instead of ending the collection, and only the last value is checked.
        val stopped = flow<String> { throw java.util.concurrent.CancellationException("closed") }
        assertEquals(Result.Error(Outcome.Stopped), stopped.handleErrors(ErrorHandler()).toList().last())
    }
}
