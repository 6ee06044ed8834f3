/*
 * Maps snake_case JSON keys onto user identity fields via Gson; only anonymousId is declared
 * non-null, so every other field may be missing.
 */
package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

data class TrackUser(
    @SerializedName("user_id") val userId: String?,
    @SerializedName("uuid") val uuid: String?,
    @SerializedName("nick_name") val nickName: String?,
    @SerializedName("sex") val sex: Int?,
    @SerializedName("gender") val gender: String?,
    @SerializedName("anonymous_id") val anonymousId: String,  // 匿名ID
)
