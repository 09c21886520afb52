/*
 * Describes one entry of a container section as Gson reads it: an id, plus an optional title,
 * subtitle, button text, image URL and Link to follow.
 */
package app.home.section

import com.google.gson.annotations.SerializedName
import ir.velsavan.iptv.model.Link

data class ContainerItem(

    @SerializedName("id")
    val id: String,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("subtitle")
    val subtitle: String? = null,

    @SerializedName("button_text")
    val buttonText: String? = null,

    @SerializedName("image_url")
    val imageUrl: String? = null,

    @SerializedName("action_link")
    val actionLink: Link? = null
)
