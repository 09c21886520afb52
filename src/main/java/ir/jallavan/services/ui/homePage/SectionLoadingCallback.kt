package ir.jallavan.services.ui.homePage

import android.view.View

/**
 * Shows the full-screen progress bar only until the first home page has loaded, and hides the
 * error card every time.
 */
class SectionLoadingCallback(private val activity: HomePageActivity) : () -> Unit {
    override operator fun invoke() {
        if (activity.sectionResponse == null) {
            activity.progressBar.visibility = View.VISIBLE
        }

        activity.lytError.visibility = View.GONE

    }
}
