/*
 * Gson-serialized request for a section's items, where subSectionId is sent under the
 * section_item_id key.
 */
package app.request

import com.google.gson.annotations.SerializedName

data class ServiceGetSectionItemsReq(
    @SerializedName("section_id")
    val sectionId: String?,
    @SerializedName("section_item_id")
    val subSectionId: String?,
    @SerializedName("start_id")
    val startId: String?
)
