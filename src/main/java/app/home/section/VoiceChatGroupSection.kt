/*
 * Holds voice chat group items; because every parameter has a default, column is 3 when its key is
 * absent.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

class VoiceChatGroupSection(
    @SerializedName("group_voice_chat_items_list")
    val groupVoiceChatItems: List<GroupVoiceChatItem>? = null,

    @SerializedName("column")
    val column: Int? = 3
) : SectionContent
