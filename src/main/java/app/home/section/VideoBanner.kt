package app.home.section

import com.google.gson.annotations.SerializedName
import ir.jallavan.services.domain.model.network.response.FeedVideoModel

/**
 * Video banner whose model parameter is ignored; the video reaches the object only through Gson
 * setting the field.
 */
class VideoBanner(
    @SerializedName("description")
    val description: String? = null,

    // image
    @SerializedName("image_url")
    val imageUrl: String? = null,

    // not stored; the video is filled in only by deserialization
    model: FeedVideoModel? = null,

    // expiration as seconds
    @SerializedName("expiration_time")
    val expirationTime: Long? = null
) : SectionContent {
    /**
     * Always null when built through the constructor.
     */
    @SerializedName("video")
    val video: FeedVideoModel? = null

    /**
     * Seconds to milliseconds, e.g. 3600 becomes 3600000; null stays null.
     */
    val expirationTimeMillis: Long?
        get() = expirationTime?.times(1000)
}
