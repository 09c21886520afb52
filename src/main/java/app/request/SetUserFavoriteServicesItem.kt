/*
 * One favorite service entry: a section item id and its integer priority, both nullable.
 */
package app.request

import com.google.gson.annotations.SerializedName

data class SetUserFavoriteServicesItem(
    @SerializedName("section_item_id")
    val sectionItemId: String?,
    @SerializedName("priority")
    val priority: Int?
)
