package app.home.section

import com.google.gson.annotations.SerializedName

/**
 * One team of a predicted match: its name and flag.
 */
data class PredictionTeam(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("flag_url")
    val flagUrl: String? = null,
)
