package ir.jallavan.vod.domain.model.output

/**
 * A video-on-demand media item as the backend sends it; its nested enums name what kind of media
 * it is and how the user rated it.
 */
class VodMediaEntity {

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
