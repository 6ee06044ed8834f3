/*
 * Gson model for one history session entry, with a title that falls back across two JSON
 * spellings.
 */
package com.lorvino.qxai.model

import com.google.gson.annotations.SerializedName

//  History session list item

data class HisSessionItem(
    @SerializedName("sessionId") val sessionId: String? = "",
    @SerializedName("sessionTitle") val sessionTitle: String? = null,
    @SerializedName("sessionTittle") val sessionTittle: String? = null,
    @SerializedName("lastMessage") val lastMessage: String? = null,
    @SerializedName("lastMessageTime") val lastMessageTime: String? = null,
    @SerializedName("updateTime") val updateTime: String? = null,
    @SerializedName("sessionStatus") val sessionStatus: Int = 0
) {
    /**
     * Prefers sessionTitle, then sessionTittle, else an empty string; e.g. {"sessionTittle":"A"}
     * gives "A".
     */
    val title: String
        get() = sessionTitle ?: sessionTittle ?: ""
}
