/*
 * Holds a section of movie categories; column is a Float, so a fractional value such as 2.5
 * parses.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

class MovieCollectionSection(
    @SerializedName("column")
    val column: Float? = null,
    @SerializedName("collection_items_list")
    val collectionItems: List<MovieCategory>? = null,
    nextStartId: String? = null,
    hasContinue: Boolean? = null
) : SectionContent
