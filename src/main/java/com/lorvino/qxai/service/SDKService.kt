/*
 * Starts the third-party SDKs once per process and keeps the Sentry user in step with the login
 * state in AppPrefs. init is @Synchronized and guarded by a volatile flag, so concurrent or
 * repeated calls run initSdk at most once after it succeeds. Upload tracking and one-key login
 * start first; Sentry and JPush each sit in their own try block, so a failure in one is logged and
 * startup continues. LoginService calls updateSentryUser and clearSentryUser on login and logout.
 */
package com.lorvino.qxai.service

import android.content.Context
import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import com.lorvino.qxai.util.AppPrefs
import com.lorvino.qxai.util.LogUtil
import com.lorvino.qxai.util.OneKeyLoginTool
import io.sentry.Hint
import io.sentry.ProfileLifecycle
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.User

object SDKService {

    /**
     * Set only after initSdk returns. If initSdk throws, for example from OneKeyLoginTool.initSdk,
     * which is not wrapped, a later init call tries again.
     */
    @Volatile
    private var initialized = false

    @Synchronized
    fun init(context: Context) {
        if (initialized) return
        LogUtil.debug("SDKService", "Initializing SDK...")
        initSdk(context)
        initialized = true
    }

    private fun initSdk(context: Context) {
        LogUtil.debug("SDKService", "初始化了 SDK")

        // The SDKs receive the application context, so no Activity is held by them.
        val applicationContext = context.applicationContext

        TrackService.enableUpload()
        OneKeyLoginTool.initSdk(applicationContext) {
            LoginService.preOneLogin(applicationContext)
        }

        try {
            initSentry(applicationContext)
        } catch (e: Exception) {
            LogUtil.error("SDKService", "Sentry 初始化失败: ${e.message}")
        }
        try {
            JCollectionAuth.setAuth(applicationContext, true)
            JPushInterface.setDebugMode(false)
            JPushInterface.init(applicationContext)
            JPushInterface.setBadgeNumber(applicationContext, 0)
        } catch (e: Exception) {
            LogUtil.error("SDKService", "JPush 初始化失败：${e.message}")
        }
        afterSdkInit(context)
        // Restores the Sentry user for a session that is still stored from an earlier run.
        updateSentryUser()

        LogUtil.debug("SDKService", "SDK 初始化完成")
    }

    private fun afterSdkInit(context: Context) {
    }

    fun disableJPushAuth(context: Context) {
        try {
            // Withdraws JPush collection consent. A failure is logged rather than thrown.
            JCollectionAuth.setAuth(context, false)
        } catch (e: Exception) {
            LogUtil.error("SDKService", "JPush auth 设置失败: ${e.message}")
        }
    }

    private fun initSentry(context: Context) {
        SentryAndroid.init(context) { options ->
            configureSentry(false, options)
        }
    }

    /**
     * isDebug selects every value below. initSentry always passes false, so the release settings
     * apply: 5% trace sampling, 1% profiling and session replay, 5% replay on error, and no
     * default PII or logs.
     */
    private fun configureSentry(isDebug: Boolean, options: SentryOptions) {


        options.dsn = if (isDebug) "https://SENTRY_DEBUG_KEY_PLACEHOLDER@sentry.example/12"
        else "https://SENTRY_RELEASE_KEY_PLACEHOLDER@sentry.example/13"
        // 启用调试模式
        options.isDebug = isDebug
        // 应用环境
        options.environment = if (isDebug) "debug" else "release"
        // 应用信息
        options.release = "com.lorvino.qxai@1.0.0"
        options.isSendDefaultPii = isDebug
        // 性能采样率
        options.tracesSampleRate = if (isDebug) 0.1 else 0.05
        options.logs.isEnabled = isDebug
        // Profiling 采样率
        options.profileSessionSampleRate = if (isDebug) 0.1 else 0.01
        options.profileLifecycle = ProfileLifecycle.TRACE
        options.isStartProfilerOnAppStart = isDebug

        // Replay 采样率
        options.sessionReplay.sessionSampleRate = if (isDebug) 0.1 else 0.01
        options.sessionReplay.onErrorSampleRate = if (isDebug) 0.1 else 0.05


        options.setBeforeSend { event, hint ->
            filterSentryEvent(event, hint)
        }
    }

    private fun filterSentryEvent(event: SentryEvent, hint: Hint): SentryEvent {
        val exception = event.throwable
        if (exception == null || exception.message == null) {
            val contexts = event.contexts
            if (contexts != null) {
                contexts.device
            }
        }

        return event
    }


    fun updateSentryUser() {
        // Without a login no user is set. When one is set, only the numeric user id is attached.
        if (!AppPrefs.isLoggedIn()) return
        val user = User().apply {
            id = AppPrefs.userId.toString()

        }
        Sentry.setUser(user)

    }

    fun clearSentryUser() {
        // Returns early while still logged in, so callers must clear the session first, as logOut
        // does.
        if (AppPrefs.isLoggedIn()) return
        Sentry.setUser(null)
    }
}
