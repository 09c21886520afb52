/*
 * Top-level home page response: the sections, each decoded through SectionItemDeserializer, plus
 * the next-page cursor and whether more pages follow.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ServiceHomePageRes(
    @SerializedName("sections_list")
    var sectionsList: ArrayList<SectionItem>,
    @SerializedName("next_start_id")
    var nextStartId: String,
    @SerializedName("has_continue")
    var hasContinue: Boolean
)
