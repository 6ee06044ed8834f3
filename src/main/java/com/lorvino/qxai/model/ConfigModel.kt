/*
 * Gson model of remote configuration: API and H5 base URLs, SDK settings and untyped feature
 * switches; every field may be null.
 */
package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

data class ConfigModel(
    @SerializedName("apiBaseUrl") val apiBaseUrl: String? = null,
    @SerializedName("h5BaseUrl") val h5BaseUrl: String? = null,
    @SerializedName("sdkConfig") val sdkConfig: SdkConfig? = null,
    @SerializedName("featureSwitches") val featureSwitches: Map<String, Any>? = null
)
