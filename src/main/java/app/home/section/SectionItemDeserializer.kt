/*
 * Turns one raw section object into a SectionItem, choosing the content class from the type
 * string. It reads id and type as strings and parses section_info with a fresh Gson. It then finds
 * the payload key and maps the payload to the class for that type. SectionItem names this class in
 * its JsonAdapter annotation, so every SectionItem that Gson reads goes through here.
 */
package app.home.section

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import ir.jallavan.services.domain.model.network.response.SectionDataType

import java.lang.reflect.Type

class SectionItemDeserializer : JsonDeserializer<SectionItem> {
    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): SectionItem {
        // The element must be a JSON object with id and type present; a missing key gives null
        // here, and the asString call then throws.
        val jsonObject = element!!.asJsonObject
        val id = jsonObject["id"].asString
        val typeString = jsonObject["type"].asString
        val sectionInfo =
            Gson().fromJson(jsonObject["section_info"], SectionInfo::class.java)
        // The payload sits under the key of the first section type present, else under "data".
        val contentKeyNullable = SectionDataType.values().find {
            // The search follows enum declaration order, so if two type keys appear, the earlier
            // constant wins, whatever the type field says.
            jsonObject[it.key] != null
        }?.key ?: "data"
        // If neither a type key nor data is present, itemData is null, and Gson's fromJson returns
        // null for it, so data stays null.
        val itemData = jsonObject[contentKeyNullable]
        var responseData: SectionContent? = null
        // A type string that names no enum constant exactly (a type newer than this app) gives a
        // null type.
        val sectionType = SectionDataType.values().find { it.name == typeString }
        // Each branch uses a new Gson with default settings; a payload whose shape does not fit
        // the chosen class makes fromJson throw.
        when (sectionType) {
            SectionDataType.Slider -> {
                responseData = Gson().fromJson(itemData, MovieSliderModel::class.java)
            }
            SectionDataType.Collection -> {
                responseData = Gson().fromJson(itemData, MovieCollectionSection::class.java)
            }
            SectionDataType.Container -> {
                responseData = Gson().fromJson(itemData, ContainerSection::class.java)
            }
            SectionDataType.Ad -> {
                responseData = Gson().fromJson(itemData, AdGridSection::class.java)
            }
            SectionDataType.Banner -> {
                responseData = Gson().fromJson(itemData, PromotionBanner::class.java)
            }
            SectionDataType.Feed -> {
                responseData = Gson().fromJson(itemData, VideoBanner::class.java)
            }
            SectionDataType.GroupVoiceChat -> {
                responseData = Gson().fromJson(itemData, VoiceChatGroupSection::class.java)
            }
            SectionDataType.UserFavoriteServices -> {
                responseData = Gson().fromJson(itemData, UserFavoriteServicesData::class.java)
            }
            SectionDataType.AllServices -> {
                responseData = Gson().fromJson(itemData, AllServicesData::class.java)
            }
            SectionDataType.Parallax -> {
                responseData = Gson().fromJson(itemData, ParallaxSection::class.java)
            }
            SectionDataType.Prediction -> {
                responseData = Gson().fromJson(itemData, PredictionModel::class.java)
            }
            else -> {}
        }
        // Types with no branch, and unknown types, still produce an item, with data left null.
        return SectionItem(
            id = id,
            type = sectionType,
            sectionInfo = sectionInfo,
            data = responseData
        )
    }
}
