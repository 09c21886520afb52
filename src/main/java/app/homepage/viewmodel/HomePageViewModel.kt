/*
 * Holds two paged sources that are built lazily on viewModelScope: the home page, which has
 * autoLoad set, and section details. Both page loaders call the repository with the current page
 * token and pass errors to the handler from PlayerFactory. The nested factory builds the view
 * model from a ServiceDataSource.
 */
package app.homepage.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.datasource.ServiceDataSource
import app.home.section.SectionPage
import app.home.section.ServiceHomePageRes
import app.homepage.data.HomePageRepository
import app.paging.PagingRepositoryBuilder
import di.PlayerFactory
import app.request.ServiceGetSectionItemsReq
import app.request.ServiceHomePageReq
import app.result.Result
import kotlinx.coroutines.flow.map

class HomePageViewModel(private val repository: HomePageRepository) : ViewModel() {

    /**
     * Created on first read, not when the view model is constructed.
     */
    val homePageState: PagingRepositoryBuilder<ServiceHomePageRes> by lazy {
         PagingRepositoryBuilder(
             viewModelScope,
             errorHandler = PlayerFactory.getErrorHandler(),
             autoLoad = true,
             queryKey = "0",
             pageLoader = { pageToken, _ ->
                 repository.getHomePage(ServiceHomePageReq(pageToken))
            }
        )
    }

    val sectionDetailsState  by lazy {
        // The section and subsection ids are read from the extras on every page load. If extras is
        // null, both ids are null and the request is built with them null.
        PagingRepositoryBuilder<SectionPage>(
            viewModelScope,
            errorHandler = PlayerFactory.getErrorHandler(),
            pageLoader = { pageToken, extras ->
                val sectionId = extras?.getString("sectionId")
                val subSectionId = extras?.getString("subSectionId")
                repository.getCollectionSectionDetails(
                    ServiceGetSectionItemsReq(
                        sectionId = sectionId,
                        subSectionId = subSectionId,
                        startId = pageToken,
                    )
                ).map { result ->
                    if (result is Result.Success) {
                        // Copies the requested ids onto a successful page's title and subtitle.
                        // Any result that is not a Success passes through unchanged.
                        result.data.title = sectionId
                        result.data.subtitle = subSectionId
                    }
                    result
                }
            }
        )
    }

    class HomePageViewModelFactory(private val repository: ServiceDataSource) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always returns a HomePageViewModel through an unchecked cast.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            HomePageViewModel(repository) as T
    }
}
