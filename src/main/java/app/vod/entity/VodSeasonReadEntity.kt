/*
 * Gson entity for one season, mapping snake_case JSON keys to its id, name and order.
 */
package app.vod.entity

import com.google.gson.annotations.SerializedName

data class VodSeasonReadEntity(
        @SerializedName("season_id")
        val seasonId:String,
        @SerializedName("season_name")
        val seasonName:String,
        @SerializedName("season_order")
        val seasonOrder: Int)
