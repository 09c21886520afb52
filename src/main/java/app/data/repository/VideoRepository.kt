package app.data.repository

import kotlinx.coroutines.flow.g_2
import app.request.ServiceGetSectionItemsReq
import app.request.ServiceHomePageReq
import app.request.SetUserFavoriteServicesReq
import app.request.SetUserPredictionReq
import app.home.section.SectionPage
import app.home.section.ServiceHomePageRes

interface VideoRepository {

    /**
     * Each call may return null instead of a result wrapper.
     */
    suspend fun loadList(request: ServiceHomePageReq): g_2<ServiceHomePageRes>?

    suspend fun loadFeed(request: ServiceGetSectionItemsReq): g_2<SectionPage>?

    suspend fun loadItem(request: SetUserPredictionReq): g_2<SetUserPredictionReq>?

    suspend fun search(request: SetUserFavoriteServicesReq): g_2<*>?

}
