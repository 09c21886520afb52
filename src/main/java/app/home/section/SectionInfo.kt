/*
 * Holds the header, button and action data of a home section, plus its guides. Every parameter has
 * a default, so Kotlin gives the class a no-argument constructor. Gson uses that constructor, so
 * keys absent from the JSON leave their fields null.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

import ir.velsavan.iptv.model.Link

data class SectionInfo(
    @SerializedName("priority")
    var priority: Int? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("subtitle")
    var subTitle: String? = null,
    @SerializedName("button_text")
    var button: String? = null,
    @SerializedName("info_icon_1_url")
    var iconUrl1: String? = null,
    @SerializedName("info_icon_2_url")
    var iconUrl2: String? = null,
    @SerializedName("action_link")
    var actionLink: Link? = null,
    @SerializedName("is_transparent")
    var isTransparent: Boolean? = null,
    @SerializedName("section_guides_list")
    var sectionGuides: List<SectionGuide>? = null
) {
    // The card views' names for the fields above.
    val buttonText: String? get() = button
    /**
     * Each alias reads its field at call time, so setting iconUrl1 also changes infoIcon1Url.
     */
    val infoIcon1Url: String? get() = iconUrl1
    val infoIcon2Url: String? get() = iconUrl2
    val subtitle: String? get() = subTitle
}
