package app.home.section

import com.google.gson.annotations.SerializedName

/**
 * The hidden "all services" section: every service the user may add to the favourites.
 */
class AllServicesData(
    @SerializedName("services_list")
    val services: List<ServiceItem2>? = null,
) : SectionContent
