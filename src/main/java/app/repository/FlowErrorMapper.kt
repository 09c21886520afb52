/*
 * Turns an Rx Observable into a cold Flow: each collection subscribes again, and the subscription
 * lasts exactly as long as the collector.
 */
package app.repository

import io.reactivex.Observable
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.take

/**
 * Turns the API client's Rx streams into flows: each emission is sent on, an Rx error fails the
 * flow with the same exception (for handleErrors or a catch to map), and cancelling the collector
 * disposes the request.
 */
object FlowErrorMapper {

    fun <T : Any> mapObservable(observable: Observable<T>): Flow<T> = callbackFlow {
        val disposable = observable.subscribe(
            { trySend(it) },
            { close(it) },
            { close() }
        )
        // Holds the flow open until the observable ends or the collector cancels. Either way the
        // subscription is disposed.
        awaitClose { disposable.dispose() }
    }

    /** For a call that answers once: the flow ends after the first answer. */
    fun <T : Any> mapSingle(observable: Observable<T>): Flow<Any> = mapObservable(observable).take(1)
}
