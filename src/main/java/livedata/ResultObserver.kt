/*
 * Wraps a LiveData of Result and its LifecycleOwner so handlers can be set in a builder block.
 * callbacks then subscribes once and routes each emitted Result to the matching handler. Dispatch
 * reads the handler fields at the moment of each emission, so setting a handler later replaces it
 * for future values.
 */
package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.result.Outcome
import app.result.Result

/**
 * Lets a screen handle the three states of a LiveData of Result in one block:
 * `liveData.observe(owner).callbacks { Success { } ; Error { } ; Loading { } }`. The handlers
 * can also be given as onSuccess/onError/onLoading; the last one given for a state wins.
 */
class ResultObserver<T>(
    private val liveData: LiveData<Result<T>>,
    private val owner: LifecycleOwner,
) {
    /**
     * A null handler means that state is ignored.
     */
    private var onSuccess: ((T) -> Unit)? = null
    private var onError: ((Outcome) -> Unit)? = null
    private var onLoading: (() -> Unit)? = null

    fun Success(handler: (T) -> Unit) {
        onSuccess = handler
    }

    fun Error(handler: (Outcome) -> Unit) {
        onError = handler
    }

    fun Loading(handler: () -> Unit) {
        onLoading = handler
    }

    fun onSuccess(handler: (T) -> Unit) = Success(handler)

    fun onError(handler: (Outcome) -> Unit) = Error(handler)

    fun onLoading(handler: () -> Unit) = Loading(handler)

    /** Sets the handlers, then starts observing for as long as the owner lives. */
    fun callbacks(block: ResultObserver<T>.() -> Unit): ResultObserver<T> {
        // The block runs before observe, so the handlers are in place when LiveData delivers its
        // current value on becoming active.
        block()
        liveData.observe(owner) { result ->
            when (result) {
                is Result.Success -> onSuccess?.invoke(result.data)
                is Result.Error -> onError?.invoke(result.error)
                is Result.Loading -> onLoading?.invoke()
                // A null value is ignored.
                null -> Unit
            }
        }
        // Each call adds another observer, so calling callbacks twice dispatches each value twice.
        return this
    }
}

/**
 * These three names build the same wrapper, and none of them observes until callbacks is called.
 */
fun <T> LiveData<Result<T>>.observe(owner: LifecycleOwner): ResultObserver<T> = ResultObserver(this, owner)

fun <T> LiveData<Result<T>>.observeResults(owner: LifecycleOwner): ResultObserver<T> = ResultObserver(this, owner)

fun <T> LiveData<Result<T>>.observeResult(owner: LifecycleOwner): ResultObserver<T> = ResultObserver(this, owner)
