/*
 * Handles a failed home page load: it hides the progress bar, shows the error card, and points
 * retry at homePageState and close at cancelling it. Each call replaces the shared buttons'
 * listeners, so the buttons act on whichever state failed last.
 */
package ir.jallavan.services.ui.homePage

import android.view.View
import app.result.Outcome

class SectionErrorCallback(private val activity: HomePageActivity) : (Outcome) -> Unit {
    override operator fun invoke(it: Outcome) {
        activity.progressBar.visibility = View.GONE
        activity.lytError.visibility = View.VISIBLE

        fun onRetryClick(activity: HomePageActivity, view: View) {
            activity.viewModel.homePageState.retry()
        }

        activity.btnRetry.setOnClickListener {
            onRetryClick(activity, it)
        }

        // Close also hides the adapter's loading indicator, because the cancelled page will never
        // arrive.
        fun onCloseClick(activity: HomePageActivity, view: View) {
            activity.viewModel.homePageState.cancel()
            activity.pageAdapter?.hideLoading()

            activity.lytError.visibility = View.GONE
        }

        activity.btnClose.setOnClickListener {
            onCloseClick(activity, it)
        }

    }
}
