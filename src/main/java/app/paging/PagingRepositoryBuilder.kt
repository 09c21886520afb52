/*
 * Loads pages of T through the supplied pageLoader and publishes each emitted Result as LiveData.
 * Every request is a query key and Bundle pair sent into a shared flow. A collector started at
 * construction turns each pair into a load. retry reruns the last pair without sending it again.
 */
package app.paging

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.error.ErrorHandler
import app.result.Result
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

class PagingRepositoryBuilder<T>(
  viewModelScope: CoroutineScope,
  private val errorHandler: ErrorHandler,
  private val autoLoad: Boolean = false,
  private val queryKey: String? = null,
  private val extras: Bundle? = null,
  private val pageLoader: suspend (queryKey: String?, bundle: Bundle?) -> Flow<Result<T>>,
) {

  /**
   * With a SupervisorJob, a failing child launch does not cancel its siblings or the request
   * collector.
   */
  private val scope = CoroutineScope(SupervisorJob() + viewModelScope.coroutineContext)

  private var job: Job? = null

  /**
   * replay = 1 keeps the latest pair for retry, and emit suspends while the collector lags.
   */
  private val requests =
    MutableSharedFlow<Pair<String?, Bundle?>>(
      replay = 1,
      extraBufferCapacity = 0,
      onBufferOverflow = BufferOverflow.SUSPEND,
    )

  private val mutableResult: MutableLiveData<Result<T>> = MutableLiveData()

  val result: LiveData<Result<T>> = mutableResult

  init {
    scope.launch {
      // The pair is emitted before collection starts, but the replay cache hands it to the
      // collector as its first item.
      if (autoLoad) requests.emit(Pair(queryKey, extras))

      requests.onEach {
        invokeFlow(it.first, it.second)
      }.collect()
    }
  }

  fun cancel() {
    job?.cancel()
  }

  /**
   * The new pair replaces the cached one, so later retries repeat this page.
   */
  fun nextPage(queryKey: String?, extras: Bundle? = null) {
    scope.launch {
      requests.emit(Pair(queryKey, extras))
    }
  }

  fun refresh() {
    scope.launch {
      requests.emit(Pair(queryKey, extras))
    }
  }

  fun retry() {
    // Nothing happens if no request has been made yet.
    requests.replayCache.lastOrNull()?.let { invokeFlow(it.first, it.second) }
  }

  private fun invokeFlow(queryKey: String?, extras: Bundle?) {
    scope.launch {
      // A page that is still loading is not requested again.
      if (mutableResult.value is Result.Loading) return@launch

      // Only the newest load is held, so cancel() stops that one and earlier loads keep running.
      // A cancelled load ends as an Error, so the next request is not taken for a running one.
      job = launch {
        try {
          pageLoader(queryKey, extras)
            .cancellable()
            .onEach {
              // Every item, including Loading, replaces the published value. LiveData.value must
              // be set on the main thread, so this relies on the scope's dispatcher.
              mutableResult.value = it
            }
            .buffer(capacity = 1, onBufferOverflow = BufferOverflow.SUSPEND)
            .collect()
        } catch (e: CancellationException) {
          // Cancellation is turned into an Error through errorHandler.
          mutableResult.value = Result.Error(errorHandler.handle(e))
        }
      }
    }
  }
}
