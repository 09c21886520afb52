/*
 * Appends each new home page response's sections after the rows already shown and gives the
 * filtered list back to the adapter.
 */
package ir.jallavan.services.ui.homePage

import android.view.View
import ir.jallavan.services.domain.model.network.response.SectionDataType
import app.home.section.SectionItem
import app.home.section.ServiceHomePageRes

class SectionLoadedCallback(private val activity: HomePageActivity) : (ServiceHomePageRes) -> Unit {

    override operator fun invoke(response: ServiceHomePageRes) {
        // The progress bar is hidden only for the first page; later pages arrive while rows are
        // already visible.
        if (activity.sectionResponse == null) {
            activity.progressBar.visibility = View.GONE
        }
        activity.lytError.visibility = View.GONE

        activity.sectionResponse = response

        // The existing items come first and the new sections are appended after them. For example,
        // 4 shown rows plus a response of 3 sections gives 7 before filtering. After a refresh the
        // adapter was cleared, so this starts from the new sections alone.
        val list: ArrayList<SectionItem> = ArrayList(activity.pageAdapter?.items?.toMutableList()?:mutableListOf())
        list.addAll(
            activity.sectionResponse?.sectionsList?.toMutableList() ?: mutableListOf()
        )
        activity.pageAdapter?.updateItems(
            list.filter {
                // AllServices sections, and sections of an unknown type, are not shown as rows; the
                // last AllServices met becomes the adapter's selectedItem.
                if (it.type == SectionDataType.AllServices) {
                    activity.pageAdapter?.selectedItem = it
                }
                it.type != null && it.type !in arrayOf(SectionDataType.AllServices)
            }.toMutableList()
        )


        activity.pageAdapter?.notifyChangedDelayed( 100)
    }
}
