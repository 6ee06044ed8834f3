/*
 * Holds device, locale, screen, storage, network and app details as one immutable record. Each
 * property maps to a snake_case JSON key through Gson's SerializedName, so the Kotlin names can
 * change without changing the wire format.
 */
package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

/**
 * All twenty-four properties are non-nullable. Renaming a SerializedName value changes the key
 * Gson writes or reads, while renaming the Kotlin property does not. timezone and tzOffset are
 * both Int, and the code states no unit for them or for availableStorage.
 */
data class TrackHeader(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_brand") val deviceBrand: String,
    @SerializedName("device_model") val deviceModel: String,
    @SerializedName("os_name") val osName: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("language") val language: String,
    @SerializedName("region") val region: String,
    @SerializedName("timezone") val timezone: Int,
    @SerializedName("tz_name") val tzName: String,
    @SerializedName("tz_offset") val tzOffset: Int,
    @SerializedName("screen_width") val screenWidth: Int,
    @SerializedName("screen_height") val screenHeight: Int,
    @SerializedName("available_storage") val availableStorage: Double,
    @SerializedName("network_type") val networkType: String,
    @SerializedName("network_standard") val networkStandard: String,
    @SerializedName("carrier_name") val carrierName: String,
    @SerializedName("app_name") val appName: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("build_version") val buildVersion: String,
    @SerializedName("device_type") val deviceType: String,
    @SerializedName("app_channel") val appChannel: String,
    @SerializedName("source_type") val sourceType: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("env") val env: String
)
