/*
 * One prediction for a section item, holding an integer value for each of two teams, with all
 * fields nullable.
 */
package app.request

import com.google.gson.annotations.SerializedName

data class SetUserPredictionReqItem(
    @SerializedName("section_item_id")
    val sectionItemId: String?,
    @SerializedName("prediction_team_1")
    val team1: Int?,
    @SerializedName("prediction_team_2")
    val team2: Int?
)
