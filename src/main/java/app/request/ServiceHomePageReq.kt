/*
 * Gson-serialized request that carries only a nullable start_id.
 */
package app.request

import com.google.gson.annotations.SerializedName

data class ServiceHomePageReq(
    @SerializedName("start_id")
    val startId: String?
)
