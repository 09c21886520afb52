/*
 * Content of a prediction section: an optional description and the list of matches.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

data class PredictionModel(
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("prediction_items_list")
    var items: List<PredictionItem>? = null
) : SectionContent
