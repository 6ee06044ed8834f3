/*
 * Drives phone-number login with an SMS code. It validates input, requests a code, runs a
 * 60-second resend countdown, then submits the login and reports both results to TrackService. The
 * view is reached through the nullable view property, so each view?. call is skipped when get()
 * yields null. Every request passes through ApiManager.applySchedulers and goes into the shared
 * CompositeDisposable, which lets its owner cancel calls still in flight. isLoading and
 * isLoggingIn block repeat requests while one is pending, and a successful login is handed to
 * LoginService with the stored context.
 */
package com.lorvino.qxai.activity.login.presenter

import android.content.Context
import android.os.CountDownTimer
import app.util.WeakHolder
import contract.LoginView
import com.lorvino.qxai.api.ApiManager
import com.lorvino.qxai.model.ApiResponse
import com.lorvino.qxai.model.LoginResponse
import com.lorvino.qxai.model.SendSmsModel
import com.lorvino.qxai.service.LoginService
import com.lorvino.qxai.service.TrackService
import com.lorvino.qxai.util.LogUtil
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class LoginPresenter(
    private val context: Context,
    private val disposables: CompositeDisposable,
) : WeakHolder() {

    private val tag = "LoginPresenter"

    /** 安全获取 View */
    private val view: LoginView? get() = get() as LoginView?

    private var countDownTimer: CountDownTimer? = null

    /** 倒计时秒数常量 */
    private val COUNTDOWN_SECONDS = 60

    /** 倒计时激活状态 */
    private var isCountingDown: Boolean = false

    /** 加载状态 */
    private var isLoading: Boolean = false
    /** 登录状态 */
    private var isLoggingIn: Boolean = false

    /** 登录失败次数 */
    private var loginFailCount: Int = 0

    /** 判断手机号是否合法 */
    private fun validPhone(phone: String): Boolean = phone.length == 11 && phone.startsWith("1")

    /**
     * 校验输入
     */
    fun isInputValid(phone: String, code: String): Boolean {
        // The code is checked by length only.
        return validPhone(phone) && code.length == 6
    }


    /** 停止倒计时 */
    fun stopCountdown() {
        // cancel() suppresses onFinish, so this path sends the view no updateCountdown(0).
        countDownTimer?.cancel()
        isCountingDown = false
        // Also clears isLoggingIn, which reopens login's early-return guard.
        isLoggingIn = false
    }

    /** 获取倒计时状态 */
    fun isCountdownActive(): Boolean = isCountingDown

    /** 获取加载状态 */
    fun isLoading(): Boolean = isLoading

    // region 发送短信

    /**
     * 发送短信验证码
     *
     * 规则：
     * 1. 必须输入正确格式的手机号
     * 2. 发送成功后开始60秒倒计时
     */
    fun sendSmsCode(phone: String) {
        // While a send is pending, further calls are dropped. An invalid phone reports failure
        // without a network call and without setting isLoading.
        if (isLoading) return
        if (!validPhone(phone)) {
            view?.onSmsSent(success = false, errorMessage = "请输入正确的手机号")
            return
        }
        // Set before subscribing and cleared first in both the success and error callbacks.
        isLoading = true
        val body = ApiManager.buildEncryptedBody(mapOf("mobile" to phone))
        val observable: Observable<ApiResponse<SendSmsModel>> = ApiManager.getService().sendSms(body)
        val disposable = ApiManager.applySchedulers(observable)
            .subscribe({ response ->
                isLoading = false
                if (response.isSuccess) {
                    // Both the response-level isSuccess and data.success are needed; missing data
                    // counts as failure.
                    val success = response.data?.success ?: false
                    if (success) {
                        view?.onSmsSent(success = true, errorMessage = null)
                        // The countdown starts only after the server confirms the code was sent.
                        startCountdown()
                        // 弹出软键盘
                        view?.showSoftKeyboard()
                    } else {
                        view?.onSmsSent(
                            success = false,
                            errorMessage = response.data?.message ?: "发送失败，请稍后重试"
                        )
                    }
                    // 上报发送验证码结果
                    val operationType = response.data?.operationType ?: ""
                    val failReason = response.data?.failReason ?: ""
                    // Tracking runs for both data outcomes, but only when isSuccess is true;
                    // missing fields are sent as empty strings.
                    TrackService.trackEvent(
                        "phone_login_send_code_result",
                        "发送验证码结果",
                        "手机号登录",
                        mapOf(
                            "operation_type" to operationType,
                            "result" to success,
                            "fail_reason" to failReason
                        )
                    )
                } else {
                    // A response-level failure shows the server message or a fallback, and is not
                    // tracked.
                    view?.onSmsSent(
                        success = false,
                        errorMessage = response.message ?: "发送失败，请稍后重试"
                    )
                }
            }, { throwable ->
                isLoading = false
                // A transport error is logged and shown as a generic network message; it is not
                // tracked.
                LogUtil.error(tag, "发送短信失败: ${throwable.message}")
                view?.onSmsSent(success = false, errorMessage = "网络异常，请稍后重试")
            })

        // Kept in the shared container so disposing it cancels this request.
        disposables.add(disposable)
    }

    private fun startCountdown() {
        // Cancelling any earlier timer stops two timers from both updating the view after a
        // resend.
        countDownTimer?.cancel()
        isCountingDown = true
        // The full 60 is shown at once, before the first tick.
        view?.updateCountdown(COUNTDOWN_SECONDS)
        countDownTimer = object : CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the value, e.g. 59980 ms shows as 59.
                val seconds = (millisUntilFinished / 1000).toInt()
                view?.updateCountdown(seconds)
            }

            override fun onFinish() {
                // Clears the flag and sends 0 as the final countdown value.
                isCountingDown = false
                view?.updateCountdown(0)
            }
        }.start()
    }
    // endregion

    // region 短信登录

    /**
     * 短信登录
     *
     * @param phone 手机号
     * @param code 验证码
     */
    fun login(phone: String, code: String) {
        // Repeat taps are ignored while a login is pending. Bad input raises a toast with no
        // network call.
        if (isLoggingIn) return
        if (!validPhone(phone)) {
            view?.showErrorToast("请输入正确的手机号")
            return
        }
        if (code.length != 6) {
            view?.showErrorToast("请输入正确的验证码")
            return
        }

        isLoggingIn = true
        // The login button stays disabled until one of the callbacks re-enables it.
        view?.setLoginEnabled(false)
        val body = ApiManager.buildEncryptedBody(mapOf("mobile" to phone, "verifyCode" to code))
        val observable: Observable<ApiResponse<LoginResponse>> = ApiManager.getService().smsLogin(body)
        val disposable = ApiManager.applySchedulers(observable)
            .subscribe({ response ->
                isLoggingIn = false
                view?.hideLoading()
                view?.setLoginEnabled(true)

                if (response.isSuccess) {
                    // Only an explicit true counts as success; false or missing data is treated as
                    // a failed attempt.
                    if (response.data?.success == true) {
                        // 重置失败次数
                        loginFailCount = 0
                        // 登录成功，交由 LoginService 处理
                        response.data?.let { data ->
                            LoginService.onLoginSuccess(context, data)
                        }
                    } else {
                        loginFailCount++
                        view?.showErrorToast(
                            response.data?.message ?: "登录失败，请重试"
                        )
                    }
                    // 上报验证码操作结果提示
                    val triggerReason = response.data?.triggerReason ?: ""
                    // A count of 0 or 1 reports 首次重试 and 2 or more reports 多次重试. For example, the
                    // second wrong code makes the count 2, so 多次重试 is reported.
                    val retryStatus = if (loginFailCount <= 1) "首次重试" else "多次重试"
                    TrackService.trackEvent(
                        "phone_login_verify_code_result",
                        "验证码操作结果提示",
                        "手机号登录",
                        mapOf(
                            "trigger_reason" to triggerReason,
                            "retry_status" to retryStatus
                        )
                    )
                } else {
                    // A response-level failure counts as a failed attempt but is not tracked.
                    loginFailCount++
                    view?.showErrorToast(
                        response.message ?: "登录失败，请重试"
                    )
                }
            }, { throwable ->
                isLoggingIn = false
                // Same cleanup as the success path; the fail count is left unchanged.
                view?.hideLoading()
                view?.setLoginEnabled(true)
                LogUtil.error(tag, "登录失败: ${throwable.message}")
                view?.showErrorToast("网络异常，请稍后重试")
            })
        disposables.add(disposable)
    }

    // endregion
}
