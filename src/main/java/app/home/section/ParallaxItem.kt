/*
 * Holds one parallax image; id, priority and actionLink are constructor parameters only, so
 * imageUrl is its sole property.
 */
package app.home.section

import com.google.gson.annotations.SerializedName
import ir.velsavan.iptv.model.Link

class ParallaxItem(
    id: String? = null,
    priority: Int = 0,
    actionLink: Link? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null
)
