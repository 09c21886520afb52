/*
 * Handles a failed section page load. It shows the error card and points the shared retry and
 * close buttons at sectionDetailsState, replacing whatever listeners the last error set.
 */
package ir.jallavan.services.ui.homePage

import android.view.View
import ir.jallavan.messenger.NotificationCenter
import app.result.Outcome

class ServicesErrorCallback(private val activity: HomePageActivity) : (Outcome) -> Unit {
    override operator fun invoke(it: Outcome) {
        activity.lytError.visibility = View.VISIBLE

        fun onRetryClick(activity: HomePageActivity, view: View) {
            activity.viewModel.sectionDetailsState.retry()
        }

        activity.btnRetry.setOnClickListener {
            onRetryClick(activity, it)
        }

        // Close cancels the request and posts all three loaded notifications with no page
        // attached, so the row or slider that asked is told the request has ended.
        fun onCloseClick(activity: HomePageActivity, view: View) {
            activity.viewModel.sectionDetailsState.cancel()
            NotificationCenter.getInstance(activity.currentAccountId).postNotificationName(
                NotificationCenter.servicesSectionLoaded
            )
            NotificationCenter.getInstance(activity.currentAccountId).postNotificationName(NotificationCenter.collectionItemsLoaded)
            NotificationCenter.getInstance(activity.currentAccountId).postNotificationName(NotificationCenter.sectionDetailsUpdated)

            activity.lytError.visibility = View.GONE
        }

        activity.btnClose.setOnClickListener {
            onCloseClick(activity, it)
        }
    }
}
