/*
 * Gives each launch an id from AppInfo and a running launch count kept in AppPrefs.
 */
package com.lorvino.qxai.util

/**
 * 会话信息：会话即一次启动，ID 取 [AppInfo] 的启动 sessionId；序号为累计启动次数，本进程首次读取时加一并保存
 */
object SessionManager {

    /**
     * lazy runs this once per process: a stored "4" becomes 5 and is saved, while a missing or
     * non-numeric value counts as 0.
     */
    private val index: Int by lazy {
        val index = (AppPrefs.getString("session_index", null)?.toIntOrNull() ?: 0) + 1
        AppPrefs.putString("session_index", index.toString())
        index
    }

    fun getSessionId(): String = AppInfo.getSessionId()

    fun getSessionIndex(): Int = index
}
