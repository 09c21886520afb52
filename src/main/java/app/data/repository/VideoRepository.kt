/*
 * Declares four suspend calls, each taking one request object and returning a Flow that may itself
 * be null, so a caller must check for null before collecting.
 */
package app.data.repository

import kotlinx.coroutines.flow.Flow
import app.request.ServiceGetSectionItemsReq
import app.request.ServiceHomePageReq
import app.request.SetUserFavoriteServicesReq
import app.request.SetUserPredictionReq
import app.home.section.SectionPage
import app.home.section.ServiceHomePageRes

interface VideoRepository {

    suspend fun getHomePage(request: ServiceHomePageReq): Flow<ServiceHomePageRes>?

    suspend fun getSectionItems(request: ServiceGetSectionItemsReq): Flow<SectionPage>?

    suspend fun setUserPrediction(request: SetUserPredictionReq): Flow<SetUserPredictionReq>?

    suspend fun setUserFavoriteServices(request: SetUserFavoriteServicesReq): Flow<*>?

}
