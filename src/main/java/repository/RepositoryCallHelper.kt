/*
 * Two layers turn failures into Result.Error. catch converts exceptions thrown while the flow runs
 * into an emitted Error, and the outer try covers call() throwing before any flow exists.
 * postValue lets collection run off the main thread.
 */
package repository

import androidx.lifecycle.MutableLiveData
import app.error.ErrorHandler
import app.result.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Runs a repository call in a scope and copies each Result it emits into a LiveData; a call that
 * throws instead of emitting an Error becomes an Error through the error handler.
 */
object RepositoryCallHelper {

    fun <T> launchFlow(
        scope: CoroutineScope,
        errorHandler: ErrorHandler,
        liveData: MutableLiveData<Result<T>>,
        call: suspend () -> Flow<Result<T>>,
    ): Job = scope.launch {
        try {
            call()
                .catch { emit(Result.Error(errorHandler.handle(it))) }
                .collect { liveData.postValue(it) }
        } catch (e: Exception) {
            liveData.postValue(Result.Error(errorHandler.handle(e)))
        }
    }
}
