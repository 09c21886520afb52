package ir.jallavan.services.ui.homePage

import android.view.View
import ir.jallavan.messenger.NotificationCenter
import app.home.section.MovieCollectionSection
import app.home.section.SectionPage

class ServicesSuccessCallback(private val activity: HomePageActivity) : (SectionPage) -> Unit {
    override operator fun invoke(it: SectionPage) {
        activity.lytError.visibility = View.GONE
        // A collection row's page goes into its category (section id as title, category id as
        // subtitle) here, so it is kept while the row is off screen and not listening.
        activity.pageAdapter?.items?.firstOrNull { s -> s.id == it.title }
            ?.let { s -> (s.data as? MovieCollectionSection)?.collectionItems?.firstOrNull { c -> c.id == it.subtitle } }
            ?.let { category ->
                category.nextStartId = it.nextStartId
                category.hasContinue = it.hasContinue
                category.subCollectionItems?.addAll(it.subSectionItems ?: emptyList())
            }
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
