package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

/**
 * 批量上传埋点数据请求体
 */
data class TrackBatchUpload(
    /** 批次头部信息 */
    @SerializedName("header")
    val header: TrackHeader,
    
    /** 事件列表 */
    @SerializedName("events")
    val events: List<TrackEvent>,
    
    /** 用户信息（可选） */
    @SerializedName("user")
    val user: TrackUser?,
    
    /** 启动信息（可选） */
    @SerializedName("launch")
    val launch: List<TrackLaunch>?,
    
    /** 本地时间戳 */
    @SerializedName("local_time")
    val localTime: Long
)
