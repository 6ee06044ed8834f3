/*
 * Holds app-level metadata for the process: fixed identity strings, an environment name mapped
 * from saved preferences, and launch bookkeeping. init must run first, because every preference
 * read goes through context, which throws when no context is held. recordLaunchStart records the
 * start clock, a fresh session id and the install or update history. markLaunchFinished then turns
 * the elapsed clock into a launch duration.
 */
package com.lorvino.qxai.util

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import java.lang.ref.WeakReference
import java.util.UUID

object AppInfo {

    private var appContextRef: WeakReference<Context>? = null

    fun init(application: Application) {
        appContextRef = WeakReference(application.applicationContext)
    }

    /**
     * Throws IllegalStateException if init was never called or the weak reference has been
     * cleared.
     */
    private val context: Context
        get() = appContextRef?.get() ?: throw IllegalStateException("AppUtil not initialized")

    private val prefs: SharedPreferences get() = context.getSharedPreferences("tc_app_util", Context.MODE_PRIVATE)

    // ========== 应用信息 ==========

    val appName: String
        get() = try {
            context.packageManager.getApplicationLabel(context.applicationInfo).toString()
        } catch (_: Exception) {
            "轻息AI"
        }

    val packageName: String
        get() = "com.lorvino.qxai"

    val versionName: String
        get() = "1.0.0"

    val versionCode: String
        get() = "1"

    val osName: String
        get() = "Android"

    val environment: String
        get() {
            val savedEnvironment = AppPrefs.getEnvironment()

            // Only dev and uat pass through unchanged; release, an unknown value or an empty one
            // all yield prod.
            return when (savedEnvironment) {
                "dev" -> "dev"
                "uat" -> "uat"
                "release" -> "prod"
                else -> "prod"
            }
        }

    val channelName: String
        get() = "oppo"

    // ========== 安装 / 更新时间 ==========

    val installTime: Long
        get() = prefs.getLong("tc_install_time", 0L)

    val lastUpdateTime: Long
        get() = prefs.getLong("tc_last_update_time", 0L)

    val previousVersion: String
        get() = prefs.getString("tc_previous_version", "") ?: ""

    // ========== 启动相关 ==========

    private var startElapsedTime: Long = 0L

    // 是否首次安装
    private var firstInstall: Boolean = false

    // 启动耗时（ms）
    private var launchDuration: Int? = null

    // 启动来源
    private var source: String = "unknown"

    // 会话ID（启动唯一标识）
    private var sessionId: String = ""

    /**
     * 是否首次安装
     */
    fun isFirstInstall(): Boolean {
        return firstInstall
    }

    /**
     * 启动耗时，未记录时为 0
     */
    fun getLaunchDuration(): Int {
        return launchDuration ?: 0
    }

    /**
     * 启动来源
     */
    fun getSource(): String {
        return source
    }

    /**
     * 会话ID
     */
    fun getSessionId(): String {
        return sessionId
    }

    // ========== 登录信息 ==========

    val userId: String
        get() {
            return ""
        }

    /**
     * 记录启动开始
     */
    fun recordLaunchStart() {
        val now = System.currentTimeMillis()
        // elapsedRealtime is monotonic, so the later duration is unaffected by wall-clock changes,
        // while now is wall-clock time for the stored timestamps.
        startElapsedTime = SystemClock.elapsedRealtime()

        val currentVersion = versionName
        val storedVersion = prefs.getString("tc_current_version", null)

        // 每次启动生成新 sessionId
        sessionId = UUID.randomUUID().toString().replace("-", "")

        // 来源可以在外部 setSource
        source = "unknown"

        // A missing stored version is taken as a first install. Otherwise, a stored version that
        // differs from versionName is saved as the previous version, with the current time as the
        // update time.
        if (storedVersion == null) {
            // 首次安装
            firstInstall = true

            prefs.edit()
                .putLong("tc_install_time", now)
                .apply()

        } else {
            firstInstall = false

            if (storedVersion != currentVersion) {
                // 记录版本变化
                prefs.edit()
                    .putString("tc_previous_version", storedVersion)
                    .putLong("tc_last_update_time", now)
                    .apply()
            }
        }

        // 更新当前版本
        prefs.edit()
            .putString("tc_current_version", currentVersion)
            .apply()
    }

    /**
     * 记录启动耗时
     */
    fun markLaunchFinished() {
        // 只记录一次
        if (launchDuration != null) return

        val now = SystemClock.elapsedRealtime()
        // Example: a start at 10000 ms elapsed and a finish at 11250 ms give 1250. The value then
        // stays fixed for the rest of the process.
        launchDuration = (now - startElapsedTime).toInt()
    }

    fun setSource(source: String) {
        this.source = source
    }
}
