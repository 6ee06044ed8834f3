/*
 * Models one paged history-session response; total is left untyped, so getTotalCount turns it into
 * an Int.
 */
package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

data class HisSessionsModel(
    @SerializedName("records")
    val records: List<HisSessionItem>? = null,
    @SerializedName("total")
    val total: Any? = null,
    @SerializedName("current")
    val current: Int = 1,
    @SerializedName("size")
    val size: Int = 20,
    @SerializedName("pages")
    val pages: Int = 0
) {
    /**
     * 获取总数
     */
    fun getTotalCount(): Int {
        // Gson reads a JSON number into Any as a Double, so 42 arrives as 42.0 and returns 42; a
        // numeric string parses, and null or other text gives 0.
        return when (total) {
            is Int -> total
            is Double -> total.toInt()
            is String -> total.toIntOrNull() ?: 0
            else -> 0
        }
    }
}
