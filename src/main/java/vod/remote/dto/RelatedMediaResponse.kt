/*
 * Gson wrapper for the "related_medias" list of brief media items, which may be null.
 */
package vod.remote.dto

import com.google.gson.annotations.SerializedName
import app.vod.entity.VodBriefMediaEntity

class RelatedMediaResponse {
    @SerializedName("related_medias")
    val relatedMedias: List<VodBriefMediaEntity>? = null
}
