/*
 * Wraps the shanyan_sdk OneKeyLoginManager singleton. It initialises the SDK once, pre-fetches the
 * phone number with a timeout, and opens a styled authorisation page whose outcome becomes a token
 * or a failure reason. initSdk guards start-up with a lock and two flags and holds a success
 * callback until the init listener reports code 1022; startOneKeyLogin and preFetchPhoneNumber
 * reach it through initIfNeeded. startOneKeyLogin stores the caller's failure handler in
 * failureCallback, and each failure path invokes it once and clears it. buildPortraitConfig lays
 * out the page and installs a consent dialog whose agree button ticks the checkbox and clicks
 * login itself.
 */
package com.lorvino.qxai.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.ActionListener
import com.chuanglan.shanyan_sdk.listener.InitListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.lorvino.qxai.R
import com.lorvino.qxai.api.ApiConfig
import com.lorvino.qxai.dialog.OneKeyLoginAgreeDialog
import com.lorvino.qxai.service.TrackService
import org.json.JSONObject
import app.ui.feedback.ToastHelper

/**
 * A singleton, so failureCallback and loginDialog are shared by every caller; starting a new flow
 * replaces the previous flow's handler and dialog.
 */
object OneKeyLoginTool {

    private val lock = Any()
    // 初始化状态标记：initStarted 防止重复调用 SDK init；initSucceeded 标记成功后不再重试；
    // pendingSuccessCallback 暂存初始化成功后需要执行的回调。
    // 三者均通过 [lock] 同步或 @Volatile 保证线程安全。
    @Volatile private var initStarted = false
    @Volatile private var initSucceeded = false
    /**
     * Only written under lock, and only the latest non-null callback is kept, so a second caller
     * during a running init replaces the first caller's callback.
     */
    private var pendingSuccessCallback: (() -> Unit)? = null

    /**
     * Replaced on each buildPortraitConfig call; the action listener shows it when login is tapped
     * with the agreement unticked.
     */
    private var loginDialog: OneKeyLoginAgreeDialog? = null
    // 当前一键登录流程的失败回调，触发一次后清空
    private var failureCallback: ((String) -> Unit)? = null

    /**
     * Three outcomes. If already initialised, the callback runs at once on the calling thread.
     * Otherwise it is parked in pendingSuccessCallback, and only the first caller to find
     * initStarted false actually calls the SDK.
     */
    fun initSdk(context: Context, successCallback: (() -> Unit)? = null) {
        val appContext = context.applicationContext
        // Decided inside the lock but acted on after it, so the SDK init call and its listener
        // never run while lock is held.
        var shouldStart = false
        synchronized(lock) {
            if (initSucceeded) {
                successCallback?.invoke()
                return
            }
            if (successCallback != null) {
                pendingSuccessCallback = successCallback
            }
            if (!initStarted) {
                initStarted = true
                shouldStart = true
            }
        }
        if (!shouldStart) return
        // A missing or empty stored value both fall back to the literal id, since orEmpty turns
        // null into "" before ifEmpty checks it.
        val appId = AppPrefs.getString("remote_cl_app_id", null).orEmpty().ifEmpty { "YOUR_SHANYAN_APP_ID" }
        try {
            OneKeyLoginManager.getInstance().init(appContext, appId, object : InitListener {
                override fun getInitStatus(code: Int, result: String?) {
                    // Only code 1022 counts as success; any other code is logged and treated as
                    // failure.
                    if (code == 1022) {
                        initSucceeded = true
                        LogUtil.debug("OneKeyLoginTool", "闪验 SDK 初始化成功: $result")
                        synchronized(lock) {
                            // also returns the old value while the field is cleared inside the
                            // same lock, so the callback is taken exactly once; it then runs
                            // outside the lock, posted to the main looper.
                            pendingSuccessCallback.also { pendingSuccessCallback = null }
                        }?.let { callback -> Handler(Looper.getMainLooper()).post { callback() } }
                    } else {
                        LogUtil.error("OneKeyLoginTool", "闪验 SDK 初始化失败: code=$code, result=$result")
                        // On failure the parked callback is dropped without being run, so callers
                        // waiting on initSdk get no notice.
                        synchronized(lock) { pendingSuccessCallback = null }
                    }
                }
            })
        } catch (e: Exception) {
            LogUtil.error("OneKeyLoginTool", "闪验 SDK 初始化异常: ${e.message}")
            synchronized(lock) { pendingSuccessCallback = null }
        }
    }

    fun hideLoading() {
        OneKeyLoginManager.getInstance().setLoadingVisibility(false)
    }

    /**
     * One-shot: the handler is cleared after use, so a second call, or a call before any flow
     * started, does nothing.
     */
    fun notifyLoginFailure(reason: String) {
        failureCallback?.invoke(reason)
        failureCallback = null
    }

    fun startOneKeyLogin(activity: Activity, onSuccess: (String) -> Unit, onFailure: (String) -> Unit) {
        // Only starts init and does not wait for it; the calls below go straight to the SDK.
        initIfNeeded(activity)
        failureCallback = onFailure
        OneKeyLoginManager.getInstance().setLoadingVisibility(false)
        // The theme is rebuilt per call, which also creates a fresh OneKeyLoginAgreeDialog and
        // overwrites loginDialog.
        val authThemeConfig = buildPortraitConfig(activity)
        OneKeyLoginManager.getInstance().setAuthThemeConfig(authThemeConfig, null)
        OneKeyLoginManager.getInstance().openLoginAuth(false, object : OpenLoginAuthListener {
            override fun getOpenLoginAuthStatus(code: Int, result: String?) {
                // Code 1000 here means the page opened, so only a page-view event is tracked; any
                // other code reports "弹出页面失败" and ends the flow.
                if (code == 1000) {
                    TrackService.trackEvent("one_key_login_page_view", "页面曝光", "一键登录页")
                } else {
                    failureCallback?.invoke("弹出页面失败")
                    failureCallback = null
                }
            }
        }, object : OneKeyLoginListener {
            override fun getOneKeyLoginStatus(code: Int, result: String?) {
                when (code) {
                    1000 -> {
                        // A 1000 result still fails if the JSON has no non-empty token. Success
                        // does not clear failureCallback.
                        val token = parseToken(result)
                        if (token != null) {
                            LogUtil.debug("OneKeyLoginTool", "闪验 SDK 获取 token 成功")
                            onSuccess(token)
                        } else {
                            failureCallback?.invoke("获取 token 异常")
                            failureCallback = null
                        }
                    }
                    // Code 1011 yields the same reason string as the "其他手机号码登录" button, so callers
                    // see one reason for both paths.
                    1011 -> {
                        failureCallback?.invoke("使用其他方式登录")
                        failureCallback = null
                    }
                    else -> {
                        failureCallback?.invoke(result ?: "一键登录失败")
                        failureCallback = null
                    }
                }
            }
        })
        OneKeyLoginManager.getInstance().setActionListener(object : ActionListener {
            override fun ActionListner(type: Int, action: Int, data: String?) {
                // type 1：协议点击；type 3：一键登录按钮点击（action 1 表示已勾选协议）
                when (type) {
                    1 -> {
                        // Keeps the text before the first "|". For "服务协议|url" that is "服务协议"; with
                        // no "|" the whole string is kept, and null becomes "".
                        val agreeName = data?.substringBefore("|").orEmpty()
                        TrackService.trackEvent(
                            "one_key_login_agreement_click",
                            "协议点击",
                            "一键登录页",
                            mapOf("agree_name" to agreeName)
                        )
                    }
                    3 -> {
                        TrackService.trackEvent("one_key_login_submit_click", "一键登录点击", "一键登录页")
                        // With the agreement ticked and a network present nothing is done here and
                        // the SDK goes on with login. Without a network the user gets a toast, and
                        // the failure is reported and the page closed on the UI thread.
                        if (action == 1) {
                            if (!NetworkUtil.isNetworkConnected) {
                                ToastHelper.show("网络不可用，请检查网络后重试")
                                activity.runOnUiThread {
                                    failureCallback?.invoke("已经弹过了")
                                    failureCallback = null
                                    dismissAuthPage()
                                }
                            }
                        } else {
                            // Any action other than 1 means the checkbox was unticked, so the
                            // consent dialog is shown instead of logging in.
                            TrackService.trackEvent(
                                "one_key_login_agreement_modal_view",
                                "服务协议及隐私保护弹窗曝光",
                                "一键登录页"
                            )
                            activity.runOnUiThread { loginDialog?.show() }
                        }
                    }
                }
            }
        })
    }

    /**
     * Runs exactly one of onSuccess or onFailure: whichever comes first, the getPhoneInfo result
     * or the timeout, wins.
     */
    fun preFetchPhoneNumber(
        activity: Context,
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit,
        timeoutSeconds: Int
    ) {
        initIfNeeded(activity)
        // The flag is shared with the delayed runnable. Once it is set, onFailure has run and a
        // late getPhoneInfo result is discarded; a result in time cancels the runnable.
        var isTimeout = false
        val handler = Handler(Looper.getMainLooper())
        // The delay is in milliseconds, e.g. timeoutSeconds 5 gives 5000; the Long multiply keeps
        // large values from overflowing Int.
        handler.postDelayed({ isTimeout = true; onFailure("预取号超时") }, timeoutSeconds * 1000L)
        OneKeyLoginManager.getInstance().getPhoneInfo { code, result ->
            if (isTimeout) return@getPhoneInfo
            // This handler holds only the timeout runnable, so clearing all its messages cancels
            // just that timeout.
            handler.removeCallbacksAndMessages(null)
            if (code == 1022) {
                onSuccess()
            } else {
                onFailure(result ?: "预取号失败")
            }
        }
    }

    private fun buildPortraitConfig(context: Context): ShanYanUIConfig {
        val screenWidth = ScreenUtils.getScreenWidthDp(context)
        // Leaves a 23-unit margin on each side, e.g. a 375 dp screen gives a 329 wide login
        // button, set at X offset 23.
        val buttonWidth = screenWidth - (23 * 2)
        val userAgreementUrl = ApiConfig.prodBaseUrl + "/service-agreement-app"
        val privacyAgreementUrl = ApiConfig.prodBaseUrl + "/privacy-agreement-app"
        val logoTopMargin = 373
        // 373 + 84 + 108 = 565, so the other-login button sits 192 below the top of the name logo.
        val otherLoginTopMargin = logoTopMargin + 84 + 108
        val otherLoginHeight = 50
        val customView = buildOtherLoginView(
            context = context,
            logoTopMargin = logoTopMargin,
            buttonTopMargin = otherLoginTopMargin,
            buttonHeight = otherLoginHeight,
            onOtherLoginClick = {
                TrackService.trackEvent("one_key_login_other_phone_click", "其他手机号码登录点击", "一键登录页")
                dismissAuthPage()
                notifyLoginFailure("使用其他方式登录")
            }
        )

        // These three drawables are required and throw if missing; the checkbox images below are
        // optional and applied only when non-null.
        val authBackground = ContextCompat.getDrawable(context, R.drawable.one_key_login_bg)!!
        val logoImage = ContextCompat.getDrawable(context, R.drawable.one_key_login_logo)!!
        val loginButtonImage = ContextCompat.getDrawable(context, R.drawable.btn_gradient_blue_reverse)!!
        val checkedImage = ContextCompat.getDrawable(context, R.drawable.ic_checkbox_checked)
        val uncheckedImage = ContextCompat.getDrawable(context, R.drawable.ic_checkbox_unchecked)

        // Vertical order top to bottom: logo at 283, number at 438, login button at 503, privacy
        // text at 373 + 253 = 626, all below the custom view's name logo at 373.
        val builder = ShanYanUIConfig.Builder()
            .setBackPressedAvailable(false)
            .setAuthBGImgPath(authBackground)
            .setLogoImgPath(logoImage)
            .setLogoWidth(84)
            .setLogoHeight(84)
            .setLogoOffsetY(283)
            .setLogoHidden(false)
            .setSloganHidden(true)
            .setAuthNavHidden(true)
            .setNavReturnImgHidden(true)
            .setNumberColor(Color.parseColor("#000000"))
            .setNumberSize(29)
            .setNumberBold(true)
            .setNumFieldOffsetY(438)
            .setNumFieldHeight(42)
            .setLogBtnText("本机号码一键登录")
            .setLogBtnTextColor(Color.WHITE)
            .setLogBtnBackgroundColor(Color.TRANSPARENT)
            .setLogBtnImgPath(loginButtonImage)
            .setLogBtnOffsetY(503)
            .setLogBtnHeight(50)
            .setLogBtnWidth(buttonWidth)
            .setLogBtnOffsetX(23)
            .setAppPrivacyOne("服务协议", userAgreementUrl)
            .setAppPrivacyTwo("隐私政策", privacyAgreementUrl)
            .setAppPrivacyColor(Color.parseColor("#7F91B4"), Color.parseColor("#3155EF"))
            .setPrivacyTextSize(12)
            .setPrivacyState(false)
            .setPrivacyText("阅读并同意", "和", "以及", "", "")
            .setPrivacyOffsetY(logoTopMargin + 253)
            .setCheckBoxWH(15, 15)
            .setPrivacyWidth(screenWidth - 27 * 2)
            .setPrivacyOffsetX(27)
            .setPrivacyOffsetGravityLeft(true)
            .setcheckBoxOffsetXY(3, 7)
            .setCheckBoxMargin(0, 0, 0, 0)
            .setOperatorPrivacyAtLast(true)
            .setCheckBoxTipDisable(true)

        // Agree ticks the SDK checkbox before performLoginClick, so the repeated click goes
        // through with the agreement accepted; disagree leaves it unticked and only hides the
        // dialog.
        val dialog = OneKeyLoginAgreeDialog(
            context = context,
            onAgree = {
                OneKeyLoginManager.getInstance().setCheckBoxValue(true)
                loginDialog?.hide()
                OneKeyLoginManager.getInstance().performLoginClick()
            },
            onDisagree = {
                OneKeyLoginManager.getInstance().setCheckBoxValue(false)
                loginDialog?.hide()
            }
        )
        loginDialog = dialog
        // The dialog's view is also handed to the SDK as its privacy alert view, while loginDialog
        // keeps the dialog for show and hide.
        builder.addCustomPrivacyAlertView(dialog.getView())
        if (checkedImage != null) builder.setCheckedImgPath(checkedImage)
        if (uncheckedImage != null) builder.setUncheckedImgPath(uncheckedImage)
        // Adds the name logo and the "其他手机号码登录" button on top of the SDK page.
        builder.addCustomView(customView, false, false, null)

        return builder.build()
    }

    /**
     * All margins and heights arrive in dp and are converted to pixels with ScreenUtils.dpToPx.
     */
    private fun buildOtherLoginView(
        context: Context,
        logoTopMargin: Int,
        buttonTopMargin: Int,
        buttonHeight: Int,
        onOtherLoginClick: () -> Unit
    ): View {
        val container = RelativeLayout(context)
        val nameLogo = ImageView(context).apply {
            setImageResource(R.drawable.login_name_logo)
            scaleType = ImageView.ScaleType.FIT_CENTER
            id = View.generateViewId()
        }
        val nameLogoParams = RelativeLayout.LayoutParams(
            ScreenUtils.dpToPx(context, 60),
            ScreenUtils.dpToPx(context, 27)
        ).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            topMargin = ScreenUtils.dpToPx(context, logoTopMargin)
        }
        val otherLoginButton = Button(context).apply {
            text = "其他手机号码登录"
            setTextColor(Color.parseColor("#3F4755"))
            textSize = 16f
            isAllCaps = false
            gravity = Gravity.CENTER
            setOnClickListener { onOtherLoginClick() }
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.parseColor("#FFFFFFFF"))
                cornerRadius = ScreenUtils.dpToPxFloat(context, 25f)
            }
            elevation = ScreenUtils.dpToPxFloat(context, 1f)
            translationZ = ScreenUtils.dpToPxFloat(context, 1f)
            // The outline shadow colour setters exist only from API 28, so older devices keep the
            // default shadow colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                outlineAmbientShadowColor = Color.parseColor("#1a7f91b4")
                outlineSpotShadowColor = Color.parseColor("#1a7f91b4")
            }
        }
        // MATCH_PARENT less 23 dp margins on each side matches the login button's screenWidth - 46
        // width.
        val otherLoginParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtils.dpToPx(context, buttonHeight)
        ).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            leftMargin = ScreenUtils.dpToPx(context, 23)
            rightMargin = ScreenUtils.dpToPx(context, 23)
            topMargin = ScreenUtils.dpToPx(context, buttonTopMargin)
        }
        container.addView(nameLogo, nameLogoParams)
        container.addView(otherLoginButton, otherLoginParams)
        return container
    }

    /**
     * Reads initStarted without the lock; if two callers race, initSdk checks again under lock, so
     * the SDK init still starts once.
     */
    private fun initIfNeeded(context: Context) {
        if (!initStarted) {
            initSdk(context)
        }
    }

    /**
     * Returns null for null or blank input, text that is not JSON, or a missing or empty "token",
     * because optString yields "" when the key is absent.
     */
    private fun parseToken(result: String?): String? {
        if (result.isNullOrBlank()) return null
        return try {
            JSONObject(result).optString("token").takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Can be called from any thread; the auth page is finished later on the main looper.
     */
    fun dismissAuthPage() {
        Handler(Looper.getMainLooper()).post { finishAuthActivity() }
    }

    private fun finishAuthActivity() {
        OneKeyLoginManager.getInstance().finishAuthActivity()
    }
}
