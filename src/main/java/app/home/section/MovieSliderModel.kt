/*
 * Holds a movie slider section: its items, an image URL, the title's hex color and font size, a
 * column count, and the var fields next_start_id and has_continue.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

data class MovieSliderModel(
    @SerializedName("column")
    val column: Float? = null,
    @SerializedName("slider_items_list")
    val movies: ArrayList<MovieItem>? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("title_color_code")
    val titleColorHex: String? = null,
    @SerializedName("title_font_size")
    val titleFontSize: Int? = null,
    @SerializedName("next_start_id")
    var nextStartId: String? = null,
    @SerializedName("has_continue")
    var hasContinue: Boolean? = null
) : SectionContent {
    // The slider view's names for the fields above.
    val sliderItems: ArrayList<MovieItem>? get() = movies
    /**
     * Both aliases are getters with no backing field, so Gson skips them, and they return the same
     * objects as movies and titleColorHex.
     */
    val titleColorCode: String? get() = titleColorHex
}
