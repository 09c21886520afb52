/*
 * Carries a promotion banner's image, hex color strings, font sizes and a countdown expiration in
 * seconds; startTime and endTime are constructor parameters only and are not kept as properties.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

class PromotionBanner(
    // image
    @SerializedName("image_url")
    val imageUrl: String? = null,

    // hex colors
    @SerializedName("background_color_code")
    val backgroundColorCode: String? = null,
    @SerializedName("expiration_time_color_code")
    val expirationTimeColorCode: String? = null,
    @SerializedName("subtitle_color_code")
    val subtitleColorCode: String? = null,
    @SerializedName("title_color_code")
    val titleColorCode: String? = null,

    // countdown
    @SerializedName("expiration_time")
    val expirationTime: Long? = null, // seconds
    startTime: Long? = null,
    endTime: Long? = null,

    // text
    @SerializedName("expiration_time_font_size")
    val expirationTimeFontSize: Int? = null,
    @SerializedName("subtitle_font_size")
    val subtitleFontSize: Int? = null,
    @SerializedName("title_font_size")
    val titleFontSize: Int? = null
) : SectionContent {
    /**
     * Converts expiration_time from seconds to milliseconds on each read, so 90 gives 90000; a
     * missing value stays null.
     */
    val expirationTimeMillis: Long?
        get() = expirationTime?.times(1000)
}
