package app.flow

import app.error.ErrorHandler
import app.result.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/**
 * Wraps a flow of payloads as Results: Loading first, Success for each payload, and Error with
 * the handler's Outcome instead of a thrown failure.
 */
fun <T> Flow<T>.handleErrors(errorHandler: ErrorHandler): Flow<Result<T>> =
    map<T, Result<T>> { Result.Success(it) }
        .onStart { emit(Result.Loading) }
        .catch { emit(Result.Error(errorHandler.handle(it))) }
