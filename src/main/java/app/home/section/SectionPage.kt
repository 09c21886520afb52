/*
 * Paged section content: a title, the section items and sub-items, and a cursor for fetching the
 * next page.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

class SectionPage : SectionContent {
    var title: String? = null
    var subtitle: String? = null

    /**
     * Reading this before Gson sets it throws UninitializedPropertyAccessException.
     */
    @SerializedName("next_start_id")
    lateinit var nextStartId: String

    @SerializedName("has_continue")
    var hasContinue: Boolean = false

    @SerializedName("section_items")
    var sectionItems: SectionItemList? = null

    @SerializedName("sub_section_items")
    var subSectionItems: SectionItemList? = null
}
