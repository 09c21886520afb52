/*
 * Gson-serialized request that pairs a section id with its favorite service entries under
 * services_list.
 */
package app.request

import com.google.gson.annotations.SerializedName

data class SetUserFavoriteServicesReq(
    @SerializedName("section_id")
    val sectionId: String?,
    @SerializedName("services_list")
    val serviceItems: List<SetUserFavoriteServicesItem>?
)
