/*
 * Maps a Throwable to an Outcome by its class, checking cancellation first, then ApiException,
 * then IOException. Anything else, such as the IllegalStateException that ServiceDataSource raises
 * for an empty reply, becomes Outcome.Unknown.
 */
package app.error

import api.ApiException
import app.result.Outcome
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Turns a failure of a backend call into the Outcome that Result.Error carries, so screens can
 * tell a stopped request from a network problem or a refusal by the server.
 */
class ErrorHandler {

    /**
     * A subclass takes its parent's branch, so a SocketTimeoutException, being an IOException,
     * gives Pending.
     */
    fun handle(throwable: Throwable): Outcome = when (throwable) {
        // The request was cancelled on purpose (screen closed, Close pressed).
        is CancellationException, is kotlinx.coroutines.CancellationException -> Outcome.Stopped
        // The server answered but refused: it is busy with or rejected the request.
        is ApiException -> Outcome.Busy
        // No answer yet (no network, time-out): the request is still pending a retry.
        is IOException -> Outcome.Pending
        else -> Outcome.Unknown
    }
}
