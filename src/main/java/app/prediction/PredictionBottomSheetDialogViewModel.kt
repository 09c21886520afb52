/*
 * Holds the flow for saving a user's prediction, built lazily on the view model's scope with a
 * shared error handler, plus a factory that builds the view model from a data source.
 */
package app.prediction

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import app.homepage.data.HomePageRepository
import app.paging.SimpleRepositoryBuilder
import app.request.SetUserPredictionReq
import app.result.Result

import app.datasource.ServiceDataSource

import kotlinx.coroutines.flow.map

import di.PlayerFactory

class PredictionBottomSheetDialogViewModel constructor(
    private val repository: HomePageRepository
) : ViewModel() {

    /**
     * Built on first access; request and result types are both SetUserPredictionReq, which lets a
     * successful result's data be replaced by the request.
     */
    val setUserPredictionUseCase by lazy {
        SimpleRepositoryBuilder<SetUserPredictionReq, SetUserPredictionReq>(
            viewModelScope = viewModelScope,
            errorHandler = PlayerFactory.instance.createErrorHandler(),
            requestFlow = { request ->
                repository.setUserPrediction(request).map { result ->
                    // successful results are given the request that produced them
                    if (result is Result.Success) result.data = request
                    result
                }
            }
        )
    }


    class ViewModelFactory(
        private val repository: ServiceDataSource
    ) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Builds a new instance whatever modelClass is, so the unchecked cast holds only when
            // this view model is requested.
            return PredictionBottomSheetDialogViewModel(repository) as T
        }
    }
}
