package app.vod.entity

import com.google.gson.annotations.SerializedName
import ir.jallavan.vod.domain.model.output.VodMediaEntity

/**
 * Gson entity for a media summary; only mediaId, title and imageUrl are public, and every field except
 * mediaId may be absent in the payload.
 */
data class VodBriefMediaEntity(

    @SerializedName("media_id")
    val mediaId: String,

    @SerializedName("media_type")
    private val mediaType: VodMediaEntity.MediaType?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("short_description")
    private val shortDescription: String?,

    @SerializedName("year")
    private val year: Long?,

    @SerializedName("seasons")
    private val seasons: Long?,

    @SerializedName("caption")
    private val caption: String?,

    @SerializedName("image_url")
    val imageUrl: String?
)
