/*
 * Runs a suspending request that yields a flow of Result values for a parameter and publishes each
 * value through the result LiveData. request stores the parameter, launches collection in its own
 * scope and keeps the job, while retry repeats the last parameter; with loadImmediately, init
 * retries using initialValue.
 */
package app.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.error.ErrorHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.result.Result

class SimpleRepositoryBuilder<R : Any, T : Any>(
    viewModelScope: CoroutineScope,
    private val errorHandler: ErrorHandler,
    private val loadImmediately: Boolean = false,
    private val initialValue: R? = null,
    private val requestFlow: suspend (R) -> Flow<Result<T>>,
) : ViewModel() {

    private var job: Job? = null

    private val scope: CoroutineScope = CoroutineScope(Job() + viewModelScope.coroutineContext)

    private val mutableResult = MutableLiveData<Result<T>>()
    val result: LiveData<Result<T>> = mutableResult

    private var lastParam: R? = null

    init {
        if (loadImmediately) {
            lastParam = initialValue
            retry()
        }
    }

    fun request(param: R) {
        lastParam = param
        scope.launch {
            try {
                // job holds only the most recent launch; request does not cancel an earlier one.
                job = launch {
                    // Each emitted Result is written to result as it passes onEach; the
                    // argument-free collect only drives the flow.
                    requestFlow(param)
                        .cancellable()
                        .onEach { mutableResult.value = it }
                        .buffer(1, BufferOverflow.SUSPEND)
                        .collect()
                }
            } catch (e: CancellationException) {
                // A caught CancellationException becomes an Error result built by errorHandler.
                mutableResult.value = Result.Error(errorHandler.handle(e))
            }
        }
    }

    fun retry() {
        // Does nothing while no parameter is stored, for example when loadImmediately is true but
        // initialValue is null.
        lastParam?.let { request(it) }
    }
}
