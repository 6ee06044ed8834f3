/*
 * Reads the push message JSON that a notification launch puts in the intent. For such launches it
 * records a click event with the message id, title and content; any other launch is ignored.
 */
package com.lorvino.qxai.jpush

import android.content.Intent
import com.lorvino.qxai.service.TrackService
import org.json.JSONObject

/**
 * 推送通知点击的解析与埋点
 * A launch from a notification carries the push SDK's message JSON in the "JMessageExtra" extra
 * (msg_id, n_title, n_content).
 */
object PushMessageReceiver {

    /**
     * Null when the intent is null, lacks the extra, or holds text that is not valid JSON;
     * runCatching swallows the parse error.
     */
    private fun readMessage(intent: Intent?): JSONObject? =
        intent?.getStringExtra("JMessageExtra")?.let { runCatching { JSONObject(it) }.getOrNull() }

    /** 本次启动是否来自推送通知 */
    fun parseNotificationFromIntent(intent: Intent?): Boolean = readMessage(intent) != null

    /** 推送点击埋点；非推送启动时不做任何事 */
    fun trackNotificationFromIntent(intent: Intent?) {
        val message = readMessage(intent) ?: return
        // optString gives "" for a missing field, so the event is still sent with partial data.
        TrackService.trackEvent(
            "push_notification_click",
            "推送点击",
            "推送通知",
            mapOf(
                "msg_id" to message.optString("msg_id"),
                "title" to message.optString("n_title"),
                "content" to message.optString("n_content")
            )
        )
    }
}
