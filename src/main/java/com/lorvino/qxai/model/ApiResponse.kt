/*
 * Generic Gson envelope for backend replies; status defaults to 0, so a missing status reads as
 * failure.
 */
package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

//  e.g. {"status": 200, "message": "ok", "data": {...}}

data class ApiResponse<T>(
    @SerializedName("status") val status: Int = 0,
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: T? = null
) {
    val isSuccess: Boolean get() = status == 200
}
