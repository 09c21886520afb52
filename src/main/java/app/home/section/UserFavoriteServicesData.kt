/*
 * Carries the size and limit of the favourites grid as nullable Ints, which stay null whenever the
 * reply omits them; rowCount and columnCount only pass rows and columns through.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

/**
 * The "my services" section: the user's chosen services and the grid they are shown in.
 */
class UserFavoriteServicesData(
    @SerializedName("row")
    val rows: Int? = null,
    @SerializedName("column")
    val columns: Int? = null,
    @SerializedName("max_services")
    val maxServices: Int? = null,
    @SerializedName("services_list")
    var services: List<ServiceItem2>? = null,
) : SectionContent {
    val rowCount: Int?
        get() = rows
    val columnCount: Int?
        get() = columns
}
