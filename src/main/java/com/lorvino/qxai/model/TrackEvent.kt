package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

/**
 * 埋点事件
 */
data class TrackEvent(
    /** 事件类型 */
    @SerializedName("event")
    val event: String,
    
    /** 事件发生时间 */
    @SerializedName("event_time")
    val eventTime: String,
    
    /** 事件参数（可选）*/
    @SerializedName("params")
    val params: Map<String, Any>? = null,
    
    /** 页面名称 */
    @SerializedName("page_name")
    val pageName: String? = null,
    
    /** 事件名称 */
    @SerializedName("event_name")
    val eventName: String? = null,
    
    /** 本地时间戳（毫秒）*/
    @SerializedName("local_time_ms")
    val localTimeMs: Long
)
