package ir.jallavan.services.ui.homePage

import android.view.View
import ir.jallavan.messenger.NotificationCenter
import app.home.section.SectionPage

class ServicesSuccessCallback(private val activity: HomePageActivity) : (SectionPage) -> Unit {
    override operator fun invoke(it: SectionPage) {
        activity.lytError.visibility = View.GONE
        // Hands the loaded page to whoever posted servicesSectionRequested on the same account.
        NotificationCenter.getInstance(activity.currentAccountId).postNotificationName(
            NotificationCenter.servicesSectionLoaded,
            it
        )
        // The collection rows and the slider wait for the page under these names.
        NotificationCenter.getInstance(activity.currentAccountId).postNotificationName(NotificationCenter.collectionItemsLoaded, it)
        NotificationCenter.getInstance(activity.currentAccountId).postNotificationName(NotificationCenter.sectionDetailsUpdated, it)
    }
}
