/*
 * Gson DTO for one episode; every constructor parameter has a default, and the duration arrives in
 * seconds but is also exposed in milliseconds.
 */
package vod.remote.dto

import com.google.gson.annotations.SerializedName

data class EpisodeEntity(
    @SerializedName("episode_id")
    val episodeId: String = "",
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("season_title")
    val seasonTitle: String? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("short_description")
    val shortDescription: String? = null,
    @SerializedName("media_duration")
    val mediaDurationSecond: Long? = null,
    @SerializedName("last_position")
    val lastPosition: Long? = null
) {
    /**
     * A null duration stays null; for example, 90 seconds gives 90000 milliseconds.
     */
    val mediaDurationMillis get() = mediaDurationSecond?.times(1000)

    override fun toString(): String =
        "VodBriefEpisodeEntity(episodeId=$episodeId, title=$title, seasonTitle=$seasonTitle, imageUrl=$imageUrl" +
            ", shortDescription=$shortDescription, mediaDurationSecond=$mediaDurationSecond, lastPosition=$lastPosition)"
}
