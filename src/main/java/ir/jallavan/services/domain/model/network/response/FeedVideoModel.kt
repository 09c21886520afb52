package ir.jallavan.services.domain.model.network.response

import app.home.section.SectionContent
import com.google.gson.annotations.SerializedName

/**
 * A feed item that can be placed in a home section, since it implements SectionContent.
 */
class FeedVideoModel(
    /** The address of the video file or stream. */
    @SerializedName("url")
    val url: String? = null
) : SectionContent {
    enum class FeedVideoType {
        MP4, HLS
    }
}
