package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

/**
 * SDK 配置信息
 */
data class SdkConfig(
    @SerializedName("cl")
    val clConfig: ClConfig? = null
)
