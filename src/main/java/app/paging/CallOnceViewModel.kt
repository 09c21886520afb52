/*
 * Exposes the result of a suspend Flow factory as LiveData: asLiveData starts a load through retry
 * and returns the shared MutableLiveData, and any later retry call loads again into that same
 * LiveData.
 */
package app.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.error.ErrorHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import repository.RepositoryCallHelper
import app.result.Result

class CallOnceViewModel<T>(
    private val errorHandler: ErrorHandler,
    viewModelScope: CoroutineScope,
    private val flow: suspend () -> Flow<Result<T>>
) : ViewModel() {

    /**
     * Adding a fresh SupervisorJob replaces the Job of the given context, so one failed child
     * coroutine in this scope does not cancel the others.
     */
    private var viewModelScope =
        CoroutineScope(SupervisorJob() + viewModelScope.coroutineContext)

    private val liveData = MutableLiveData<Result<T>>()

    // Starts the first load before handing out the LiveData.
    fun asLiveData(): LiveData<Result<T>> =
        runBlocking {
            // Every asLiveData call starts another load, not only the first one.
            retry()
            
            liveData
        }

    fun retry() {
        RepositoryCallHelper.launchFlow(
            scope = viewModelScope,
            errorHandler = errorHandler,
            liveData = liveData
        ) {
            flow()
        }
    }
}
