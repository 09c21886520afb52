/*
 * Gson DTO for one page of brief media items, with a has-continue flag and a next-start id.
 */
package vod.remote.dto

import com.google.gson.annotations.SerializedName
import app.vod.entity.VodBriefMediaEntity

class MediaPage {
    @SerializedName("medias")
    val medias: List<VodBriefMediaEntity>? = null

    @SerializedName("has_continue")
    val hasContinue: Boolean? = null

    @SerializedName("next_start_id")
    val nextStartId: String? = null
}
