/*
 * Declares the home-page data operations. Each suspend call returns a Flow of Result, so callers
 * collect the response or its failure instead of receiving a value directly.
 */
package app.homepage.data

import app.home.section.SectionPage
import app.home.section.ServiceHomePageRes
import app.request.ServiceGetSectionItemsReq
import app.request.ServiceHomePageReq
import app.request.SetUserFavoriteServicesReq
import app.request.SetUserPredictionReq
import app.result.Result
import kotlinx.coroutines.flow.Flow

interface HomePageRepository {
    suspend fun getHomePage(request: ServiceHomePageReq): Flow<Result<ServiceHomePageRes>>

    suspend fun setUserFavoriteServices(request:SetUserFavoriteServicesReq): Flow<Result<Any>>

    suspend fun getCollectionSectionDetails(request: ServiceGetSectionItemsReq): Flow<Result<SectionPage>>

    /**
     * The success type is the request class itself, not a separate response class.
     */
    suspend fun setUserPrediction(request: SetUserPredictionReq): Flow<Result<SetUserPredictionReq>>

}
