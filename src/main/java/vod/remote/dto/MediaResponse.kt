/*
 * Gson wrapper for a single media object under "media", which may be null.
 */
package vod.remote.dto

import com.google.gson.annotations.SerializedName
import ir.jallavan.vod.domain.model.output.VodMediaEntity

class MediaResponse {
    @SerializedName("media")
    val media: VodMediaEntity? = null
}
