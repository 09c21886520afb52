package app.home.section

import com.google.gson.annotations.SerializedName
import ir.velsavan.iptv.model.Link

/**
 * One live group voice chat of the voice chat section: its picture and name, opening the chat.
 */
data class GroupVoiceChatItem(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("action_link")
    val actionLink: Link? = null,
)
