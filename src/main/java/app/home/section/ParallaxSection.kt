/*
 * Holds a section of parallax items with an optional column count.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

class ParallaxSection(
    @SerializedName("parallax_items_list")
    val parallaxItems: List<ParallaxItem>? = null,
    @SerializedName("column")
    val column: Int? = null
) : SectionContent
