/*
 * Holds an ad grid section that Gson fills from JSON: its ad items, row and column counts, and a
 * scroll flag.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

class AdGridSection(
    @SerializedName("ad_items_list")
    val adItems: List<AdItem>? = null,
    @SerializedName("row")
    val row: Int? = null,
    @SerializedName("column")
    val column: Int? = null,
    @SerializedName("scrollable")
    val scrollable: Boolean? = null
) : SectionContent
