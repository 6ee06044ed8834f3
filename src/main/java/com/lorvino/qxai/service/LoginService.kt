/*
 * Manages the sign-in lifecycle: it stores a server login response in AppPrefs and tells the rest
 * of the app, logs out with a one-second throttle, and runs the one-key login flow. In that flow,
 * startOneKeyLogin prefetches the phone number and then posts flashVerifyAuth to the main thread.
 * flashVerifyAuth gets a token from OneKeyLoginTool, and oneKeyLoginWithToken sends that token to
 * the server; a successful reply ends in onLoginSuccess. UI work from these callbacks goes through
 * the shared mainHandler. Per-user first-login flags live in AppPrefs under
 * "first_login_<userId>".
 */
package com.lorvino.qxai.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.lorvino.qxai.api.ApiManager
import com.lorvino.qxai.jpush.JPushService
import com.lorvino.qxai.model.ApiResponse
import com.lorvino.qxai.model.LoginResponse
import com.lorvino.qxai.util.AppPrefs
import com.lorvino.qxai.util.LoadingHUD
import com.lorvino.qxai.util.LogUtil
import com.lorvino.qxai.util.OneKeyLoginTool
import app.ui.feedback.ToastHelper

object LoginService {

    /**
     * Handler on the main looper, so toasts, auth-page dismissal and onLoginSuccess always run on
     * the UI thread whatever thread delivers a callback.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Time in milliseconds of the last logOut that was let through. Starting at 0 means the first
     * call always passes.
     */
    private var lastLogoutTime = 0L

    /**
     * Every session field is written before the broadcast, with nulls stored as "" or 0, so
     * receivers of "key_login_success" and the Sentry update read the new values.
     */
    fun onLoginSuccess(context: Context, loginResponse: LoginResponse) {
        AppPrefs.token = loginResponse.token ?: ""
        AppPrefs.userId = loginResponse.userId ?: 0L
        AppPrefs.uuid = loginResponse.uuid ?: ""
        AppPrefs.mobile = loginResponse.mobile ?: ""
        AppPrefs.nickName = loginResponse.nickName ?: ""
        AppPrefs.sex = loginResponse.sex ?: 0
        AppPrefs.status = loginResponse.status ?: 0

        LogUtil.debug("LoginService", "登录成功: userId=${loginResponse.userId}, mobile=${loginResponse.mobile}")
        // This must come after the AppPrefs writes, because updateSentryUser reads
        // AppPrefs.isLoggedIn() and AppPrefs.userId.
        SDKService.updateSentryUser()

        // 广播登录成功
        context.sendBroadcast(Intent("key_login_success").setPackage(context.packageName))
        JPushService.repostPushMessage()

        // 标记该用户已登录过
        val userId = loginResponse.userId ?: 0L
        // A null userId becomes 0 here, and markFirstLogin ignores it, so no flag is stored for
        // that response.
        markFirstLogin(userId)
    }

    /**
     * 检查是否首次登录
     * @param userId 用户ID
     * @return true 如果是首次登录（从未标记过）
     */
    fun isFirstLogin(userId: Long): Boolean {
        // Non-positive ids never count as first logins. An unmarked id reads the default true:
        // user 42 gives true until onLoginSuccess marks it, then false.
        if (userId <= 0) return false
        val key = "first_login_$userId"
        return AppPrefs.getBoolean(key, true)
    }

    /**
     * 标记该用户已登录过
     * @param userId 用户ID
     */
    private fun markFirstLogin(userId: Long) {
        if (userId <= 0) return
        val key = "first_login_$userId"
        AppPrefs.putBoolean(key, false)
    }

    fun logOut(context: Context) {
        val currentTime = System.currentTimeMillis()
        // Calls less than 1000 ms after the last accepted call are dropped, and only accepted
        // calls move the window. Accepted at t=5000, a call at 5600 is dropped, and one at 6000
        // passes because 6000-5000 is not under 1000.
        if (currentTime - lastLogoutTime < 1000) {
            LogUtil.debug("LoginService", "logOut 被节流拦截")
            return
        }
        lastLogoutTime = currentTime

        LogUtil.debug("LoginService", "退出登录")
        // The session is cleared before clearSentryUser, because that method does nothing while
        // AppPrefs.isLoggedIn() is still true.
        AppPrefs.clearSession()
        SDKService.clearSentryUser()
        VersionService.dismissVersionDialog()
        context.sendBroadcast(Intent("key_logout_success").setPackage(context.packageName))
    }

    /**
     * A prefetch failure, including one past the 10-second timeout, is only logged, so the user
     * gets no feedback in that case.
     */
    fun startOneKeyLogin(activity: Activity) {
        // 先预取号，成功后拉起授权页
        OneKeyLoginTool.preFetchPhoneNumber(
            activity = activity,
            onSuccess = {
                LogUtil.debug("LoginService", "预取号成功")
                // 预取号成功后，立即拉起授权页
                mainHandler.post {
                    flashVerifyAuth(activity)
                }
            },
            onFailure = { error ->
                LogUtil.debug("LoginService", "预取号失败: $error")
            },
            timeoutSeconds = 10
        )
    }

    /**
     * LoadingHUD is hidden on both outcomes. Failure reasons are matched as exact strings.
     */
    private fun flashVerifyAuth(activity: Activity) {
        OneKeyLoginTool.startOneKeyLogin(
            activity = activity,
            onSuccess = { token ->
                LoadingHUD.hide()
                LogUtil.debug("LoginService", "一键登录 token 获取成功")
                // 用 token 调用服务器一键登录接口
                oneKeyLoginWithToken(activity, token)
            },
            onFailure = { reason ->
                LoadingHUD.hide()
                when (reason) {
                    "一键登录失败：未打开网络", "无网络" -> {
                        // Network reasons show a toast. Page-popup reasons and user-cancel reasons
                        // end silently. Any other string, including unknown ones, falls to the
                        // generic timeout message.
                        val msg = "网络不可用，请检查网络后重试"
                        mainHandler.post { ToastHelper.show(msg) }
                    }
                    "弹出页面失败", "已经弹过了" -> {
                        // 静默处理
                    }
                    "使用其他方式登录", "取消免密登录", "用户取消登录" -> {
                        // 静默处理
                    }
                    else -> {
                        // 其他失败显示通用提示
                        val msg = "登录超时，请重试或使用短信验证码登录"
                        mainHandler.post { ToastHelper.show(msg) }
                    }
                }
            }
        )
    }

    private fun oneKeyLoginWithToken(context: Context, uniToken: String) {
        // The encrypted body carries only the token. The subscription's Disposable is not kept, so
        // the request cannot be cancelled from here.
        ApiManager.getService()
            .oneKeyLogin(ApiManager.buildEncryptedBody(mapOf("token" to uniToken)))
            .let { ApiManager.applySchedulers<ApiResponse<LoginResponse>>().invoke(it) }
            .subscribe(
                { response ->
                    mainHandler.post {
                        OneKeyLoginTool.hideLoading()
                        // The loading indicator is hidden on both outcomes. The auth page is
                        // closed only on success; if data is null, it closes without storing a
                        // session or broadcasting.
                        if (response.isSuccess) {
                            // 登录成功，隐藏授权页
                            OneKeyLoginTool.dismissAuthPage()
                            response.data?.let { loginData ->
                                onLoginSuccess(context, loginData)
                            }
                        } else {
                            // The server's own message is preferred over the fixed fallback text.
                            val msg = response.message ?: "登录失败，请重试"
                            ToastHelper.show(msg)
                        }
                    }
                },
                { error ->
                    mainHandler.post {
                        OneKeyLoginTool.hideLoading()
                        LogUtil.error("LoginService", "一键登录接口失败: ${error.message}")
                        // On a transport error, the throwable's raw message is shown to the user.
                        val msg = error.message ?: "登录失败，请重试"
                        ToastHelper.show(msg)
                    }
                }
            )
    }

    // 登录方式上报
    fun reportLoginRecord(loginType: String) {
        // Fire-and-forget: a successful response is ignored and a failure is only logged.
        ApiManager.getService()
            .loginRecord(ApiManager.buildEncryptedBody(mapOf("loginType" to loginType)))
            .let { ApiManager.applySchedulers<ApiResponse<Boolean>>().invoke(it) }
            .subscribe(
                { response ->
                    // 上报成功，不需要额外处理
                },
                { error ->
                    LogUtil.error("LoginService", "登录方式上报失败: ${error.message}")
                }
            )
    }

    // 预热预取号
    fun preOneLogin(context: Context) {
        // Warm-up prefetch that takes a plain Context. SDKService passes it as the
        // OneKeyLoginTool.initSdk callback, and every outcome here is only logged.
        OneKeyLoginTool.preFetchPhoneNumber(
            activity = context,
            onSuccess = {
                LogUtil.debug("LoginService", "预热预取号成功")
            },
            onFailure = { error ->
                // SIM 卡未就绪（无 SIM/1023）与未初始化（1004）单独记录
                if (error.contains("无法识别sim卡") || error.contains("No SIM card") || error.contains("1023")) {
                    LogUtil.error("LoginService", "预取号跳过: 无SIM或未识别")
                } else if (error.contains("未初始化") || error.contains("1004")) {
                    LogUtil.warn("LoginService", "预取号未初始化，请确保创蓝 SDK 已初始化后再调预取号")
                } else {
                    LogUtil.debug("LoginService", "预热预取号失败: $error")
                }
            },
            timeoutSeconds = 10
        )
    }
}
