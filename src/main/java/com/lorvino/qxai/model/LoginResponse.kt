/*
 * Carries the login reply as Gson maps it: every field is nullable with a null default, so a key
 * missing from the JSON leaves that field null instead of failing.
 */
package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("userId")
    val userId: Long? = null,
    @SerializedName("uuid")
    val uuid: String? = null,
    @SerializedName("mobile")
    val mobile: String? = null,
    @SerializedName("nickName")
    val nickName: String? = null,
    @SerializedName("sex")
    val sex: Int? = null,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("success")
    val success: Boolean? = null,
    @SerializedName("triggerReason")
    val triggerReason: String? = null,
    @SerializedName("message")
    val message: String? = null
)
