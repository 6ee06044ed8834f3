/*
 * Describes the result of a version check, with each property bound by Gson to the JSON key of the
 * same name.
 */
package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

data class VersionModel(
    @SerializedName("needUpdate") val needUpdate: Boolean = false,
    @SerializedName("forceUpdate") val forceUpdate: Boolean = false,
    @SerializedName("targetVersion") val targetVersion: String? = null,
    @SerializedName("updateContent") val updateContent: String? = null,
    @SerializedName("downloadUrl") val downloadUrl: String? = null,
    @SerializedName("updateType") val updateType: String? = null
)
