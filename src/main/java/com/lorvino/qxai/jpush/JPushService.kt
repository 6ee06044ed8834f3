/*
 * Gathers the push registration ID, the notification permission, a new-install flag for the stored
 * user and the timezone offset, then posts them encrypted to the backend. setAppContext must be
 * called first, because every method reads the lateinit context.
 */
package com.lorvino.qxai.jpush

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import cn.jpush.android.api.JPushInterface
import com.lorvino.qxai.api.ApiManager
import com.lorvino.qxai.service.LoginService
import com.lorvino.qxai.util.AppPrefs
import com.lorvino.qxai.util.DeviceInfo
import com.lorvino.qxai.util.LogUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 极光推送同步服务
 * 功能：获取设备数据 → 上报后端
 */
object JPushService {
    /**
     * Keeps the application context rather than an Activity; reading it before setAppContext
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    fun setAppContext(context: Context) {
        appContext = context.applicationContext
    }

    fun getRegistrationId(): String {
        return JPushInterface.getRegistrationID(appContext)
    }

    fun isNotificationEnabled(): Boolean {
        return try {
            // Failures are logged and read as false.
            NotificationManagerCompat.from(appContext).areNotificationsEnabled()
        } catch (e: Exception) {
            LogUtil.error("JPushService", "获取推送权限状态失败: ${e.message}")
            false
        }
    }

    fun repostPushMessage() {
        // Built on an io thread; if any value throws, the error callback logs it and nothing is
        // sent.
        Observable.fromCallable<Map<String, Any>> {
            mapOf(
                "jpushRegistrationId" to getRegistrationId(),
                "notificationEnabled" to isNotificationEnabled(),
                "isNewInstall" to LoginService.isFirstLogin(AppPrefs.getUserId()),
                "timeZone" to DeviceInfo.timezoneOffset
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deviceInfo ->
                val body = ApiManager.buildEncryptedBody(deviceInfo)
                // The reply is ignored; request failures are only logged, with no retry.
                ApiManager.getService().reportRemindSync(body)
                    .let(ApiManager.applySchedulers())
                    .subscribe({ _ -> }, { e -> LogUtil.error("JPushService", "登录方式上报失败: ${e.message}") })
            }, { e -> LogUtil.error("JPushService", "repostPushMessage 采集失败: ${e.message}") })
    }
}
