/*
 * Hides the error card when a section page starts loading; the progress bar is left as it is.
 */
package ir.jallavan.services.ui.homePage

import android.view.View

class ServicesLoadingCallback(private val activity: HomePageActivity) : () -> Unit {
    override operator fun invoke() {
        activity.lytError.visibility = View.GONE

    }
}
