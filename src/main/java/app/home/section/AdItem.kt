package app.home.section

import com.google.gson.annotations.SerializedName
import ir.velsavan.iptv.model.Link

/**
 * One ad of an ad grid section: an image that opens a link.
 */
data class AdItem(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("action_link")
    val link: Link? = null,
)
