package app.home.section

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

import ir.jallavan.services.domain.model.network.response.SectionDataType

/**
 * The type is null for a type string that this app does not know; data is null for types without
 * a mapped content class.
 */
@JsonAdapter(SectionItemDeserializer::class)
data class SectionItem(
    @SerializedName("id")
    var id: String?,
    @SerializedName("type")
    var type: SectionDataType?,
    @SerializedName("section_info")
    var sectionInfo: SectionInfo?,
    @SerializedName("data")
    var data: SectionContent?
)
