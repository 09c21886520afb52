/*
 * Describes one movie tile read from JSON: a required id, and an optional priority, title, image
 * URL and Link to open.
 */
package app.home.section

import com.google.gson.annotations.SerializedName
import ir.velsavan.iptv.model.Link

data class MovieItem(
    @SerializedName("id")
    val id: String,
    @SerializedName("priority")
    val priority: Int? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("action_link")
    val actionLink: Link? = null
)
