/*
 * Holds one prediction match as Gson reads it: the two teams, the user's guessed score for each
 * side and the final result for each side. The three timestamps stay private, in seconds, and are
 * read only through the millisecond getters below.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

data class PredictionItem(
    @SerializedName("id")
    val id: String,
    @SerializedName("team_1")
    var team1: PredictionTeam?,
    @SerializedName("team_2")
    var team2: PredictionTeam?,
    @SerializedName("match_start_datetime")
    private val matchStartDate: Long?,
    @SerializedName("match_end_datetime")
    private var matchEndDate: Long?,
    @SerializedName("predict_end_datetime")
    private var predictEndDate: Long?,
    @SerializedName("user_prediction_team_1")
    var userPredictionTeam1: Int?,
    @SerializedName("user_prediction_team_2")
    var userPredictionTeam2: Int?,
    @SerializedName("result_team_1")
    var resultTeam1: Int?,
    @SerializedName("result_team_2")
    var resultTeam2: Int?
) {
    // The raw values are in seconds; these expose them in milliseconds.
    val matchEndDateMillis: Long?
        get() = matchEndDate?.times(1000L)

    /**
     * Computed on each read, so a later change to predictEndDate shows up here; null stays null,
     * and 90 becomes 90000.
     */
    val predictEndDateMillis: Long?
        get() = predictEndDate?.times(1000L)

    val matchStartDateMillis: Long?
        get() = matchStartDate?.times(1000L)
}
