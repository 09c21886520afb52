/*
 * Adapts the messenger client's RxJava replies to the Result flows that the home page repository
 * returns. Each method starts one client call and passes it through asResultFlow with a lambda
 * that picks the payload out of the reply. The two setters fall back to their own request when the
 * reply has no data, so they still succeed. The two readers turn a reply without data into an
 * Error.
 */
package app.datasource

import app.error.ErrorHandler
import app.home.section.SectionPage
import app.home.section.ServiceHomePageRes
import app.homepage.data.HomePageRepository
import app.request.ServiceGetSectionItemsReq
import app.request.ServiceHomePageReq
import app.request.SetUserFavoriteServicesReq
import app.request.SetUserPredictionReq
import app.result.Result
import io.reactivex.Observable
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient
import ir.velsavan.iptv.model.MessangerOutput
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The home page repository over the messenger backend of one account: each call posts its request
 * through ApiMessangerClient and streams Loading, then Success with the reply's data or Error with
 * the failure's Outcome.
 */
class ServiceDataSource(
    private val accountId: Int,
    private val errorHandler: ErrorHandler,
) : HomePageRepository {

    /**
     * Looked up by account on every access rather than stored, so each call uses whatever instance
     * getInstance holds for accountId at that moment.
     */
    private val client: ApiMessangerClient
        get() = ApiMessangerClient.getInstance(accountId)

    override suspend fun getHomePage(request: ServiceHomePageReq): Flow<Result<ServiceHomePageRes>> =
        client.getServiceHomePage(request).asResultFlow { it.data }

    override suspend fun setUserFavoriteServices(request: SetUserFavoriteServicesReq): Flow<Result<Any>> =
        client.setUserFavoriteServices(request).asResultFlow { it.data ?: request }

    override suspend fun getCollectionSectionDetails(request: ServiceGetSectionItemsReq): Flow<Result<SectionPage>> =
        client.getSectionItems(request).asResultFlow { it.data }

    override suspend fun setUserPrediction(request: SetUserPredictionReq): Flow<Result<SetUserPredictionReq>> =
        client.setUserPrediction(request).asResultFlow { it.data ?: request }

    /**
     * One reply becomes Loading then one Success or Error; a reply without data is an error.
     * Closing the collector disposes the request.
     */
    private fun <O : MessangerOutput<*>, T> Observable<O>.asResultFlow(dataOf: (O) -> T?): Flow<Result<T>> =
        callbackFlow {
            trySend(Result.Loading)
            // Only the first reply counts: close() after it ends the flow, and anything the
            // Observable emits later is dropped, because trySend on a closed channel fails without
            // throwing.
            val disposable = subscribe({ output ->
                val data = dataOf(output)
                if (data != null) {
                    trySend(Result.Success(data))
                } else {
                    // For example, getHomePage with a reply whose data is null lands here, and the
                    // IllegalStateException falls through ErrorHandler's cases to Outcome.Unknown.
                    trySend(Result.Error(errorHandler.handle(IllegalStateException("empty reply"))))
                }
                close()
            }, { error ->
                trySend(Result.Error(errorHandler.handle(error)))
                close()
            })
            // Runs when the flow closes after a reply or when the collector is cancelled, so the
            // subscription ends together with the flow.
            awaitClose { disposable.dispose() }
        }
}
