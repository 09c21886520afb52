/*
 * Gson wrapper for the "episodes" array, which may be null.
 */
package vod.remote.dto

import com.google.gson.annotations.SerializedName

class EpisodeListResponse(
    @SerializedName("episodes")
    val episodes: List<EpisodeEntity>?
)
