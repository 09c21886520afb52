/*
 * Gson-serialized request that wraps a list of prediction entries under predictions_list.
 */
package app.request

import com.google.gson.annotations.SerializedName

data class SetUserPredictionReq(
    @SerializedName("predictions_list")
    val predictionsList: List<SetUserPredictionReqItem>?
)
