/*
 * Gson fills these fields from the JSON keys named by @SerializedName, and only likeStatus can be
 * changed after parsing. Enums are matched by constant name, so a media_type of "Movie" or a
 * like_status of "LIKED" parses, while an unknown value becomes null.
 */
package ir.jallavan.vod.domain.model.output

import com.google.gson.annotations.SerializedName

/**
 * A video-on-demand media item as the backend sends it; its nested enums name what kind of media
 * it is and how the user rated it.
 */
class VodMediaEntity {

    @SerializedName("media_id")
    val mediaId: String? = null

    @SerializedName("media_type")
    val mediaType: MediaType? = null

    @SerializedName("title")
    val title: String? = null

    @SerializedName("short_description")
    val shortDescription: String? = null

    /** The signed-in user's own rating; the detail screen changes it when the server took a new one. */
    @SerializedName("like_status")
    var likeStatus: LikeStatus? = null

    /**
     * The user's rating of a media item; NONE means neither liked nor disliked.
     */
    enum class LikeStatus {
        LIKED,
        DISLIKED,
        NONE
    }

    /**
     * A single film, or a series with seasons and episodes.
     */
    enum class MediaType {
        Movie,
        Series
    }
}
