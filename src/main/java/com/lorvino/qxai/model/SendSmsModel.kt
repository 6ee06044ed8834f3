package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

/**
 * 发送短信响应
 */
data class SendSmsModel(
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("operationType")
    val operationType: String? = null,
    @SerializedName("failReason")
    val failReason: String? = null,
    @SerializedName("message")
    val message: String? = null,
)
