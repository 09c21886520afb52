/*
 * One guide entry inside a section's info, with its priority, text and image address.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

data class SectionGuide(
    @SerializedName("priority")
    var priority: Int? = null,
    @SerializedName("text")
    var text: String? = null,
    @SerializedName("image_url")
    var imageUrl: String? = null
)
