/*
 * Gson model for an app key and app ID, both nullable.
 */
package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

data class ClConfig(
    @SerializedName("clAppKey") val clAppKey: String? = null,
    @SerializedName("clAppID") val clAppId: String? = null
)
