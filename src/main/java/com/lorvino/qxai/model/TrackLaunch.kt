/*
 * Records one app launch: current and previous version, install channel and time, whether this is
 * the first install, launch source and duration, and session. Time is given as epoch-millisecond
 * Longs and as a datetime string, each mapped to a snake_case JSON key through Gson.
 */
package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

data class TrackLaunch(
    @SerializedName("start_timestamp_ms") val startTimestampMs: Long,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("install_channel") val installChannel: String,
    @SerializedName("install_time_ms") val installTimeMs: Long,
    @SerializedName("last_version") val lastVersion: String,
    @SerializedName("last_update_time_ms") val lastUpdateTimeMs: Long,
    @SerializedName("is_first_install") val isFirstInstall: Boolean,
    @SerializedName("launch_source") val launchSource: String,
    @SerializedName("launch_duration_ms") val launchDurationMs: Int,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("local_time_ms") val localTimeMs: Long,
    @SerializedName("datetime") val datetime: String
)
