/*
 * Lazily builds a request runner that sends a user's favourite-service selection to the repository
 * through its setUserFavoriteServices call, running in viewModelScope and passing failures to the
 * error handler from PlayerFactory. The nested factory builds this view model from a
 * ServiceDataSource.
 */
package app.services.favorite

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import app.homepage.data.HomePageRepository
import app.paging.SimpleRepositoryBuilder
import app.request.SetUserFavoriteServicesReq

import app.datasource.ServiceDataSource

import di.PlayerFactory

class EditFavoriteServicesViewModel(private val repository: HomePageRepository) : ViewModel() {

        /**
         * Built on first access, so the scope and error handler are only fetched once something
         * reads this field.
         */
        val session: SimpleRepositoryBuilder<SetUserFavoriteServicesReq, Any> by lazy {
            SimpleRepositoryBuilder(
                viewModelScope = viewModelScope,
                errorHandler = PlayerFactory.instance.errorHandler(),
                requestFlow = { repository.setUserFavoriteServices(it) }
            )
        }

    class EditFavoriteServicesViewModelFactory(private val repository: ServiceDataSource) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, so this factory returns an EditFavoriteServicesViewModel
            // whatever class is asked for.
            return EditFavoriteServicesViewModel(repository) as T
        }
    }
}
