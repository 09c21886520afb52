/*
 * Every factory method builds a fresh ServiceDataSource from the account selected at that moment
 * and the shared error handler from PlayerFactory. The one instance lives in the companion object,
 * and both getters return it.
 */
package di

import android.content.Context
import app.datasource.ServiceDataSource
import app.homepage.viewmodel.HomePageViewModel
import app.prediction.PredictionBottomSheetDialogViewModel
import app.services.favorite.EditFavoriteServicesViewModel
import org.jallavan.messenger.voip.ui.UserConfig

/**
 * Builds the ViewModel factories of the home page, the favourites editor and the prediction sheet,
 * each over the services data source of the signed-in account.
 */
class PredictionInjector private constructor() {

    /**
     * UserConfig.selectedAccount is read on each call, so a factory made after an account switch
     * works on the new account.
     */
    private fun dataSource(): ServiceDataSource =
        ServiceDataSource(UserConfig.selectedAccount, PlayerFactory.getErrorHandler())

    fun createHomePageViewModelFactory(context: Context?): HomePageViewModel.HomePageViewModelFactory =
        HomePageViewModel.HomePageViewModelFactory(dataSource())

    fun getViewModelFactory(context: Context?): EditFavoriteServicesViewModel.EditFavoriteServicesViewModelFactory =
        EditFavoriteServicesViewModel.EditFavoriteServicesViewModelFactory(dataSource())

    fun createFactory(context: Context?): PredictionBottomSheetDialogViewModel.ViewModelFactory =
        PredictionBottomSheetDialogViewModel.ViewModelFactory(dataSource())

    companion object {
        // The private constructor makes this the only instance.
        private val container = PredictionInjector()

        @JvmStatic
        fun getContainer(): PredictionInjector = container

        @JvmStatic
        fun getInstance(): PredictionInjector = container
    }
}
