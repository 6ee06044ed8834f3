/*
 * Runs the phone-number and SMS-code login screen as the view half of a presenter pair. initView
 * wires the inputs and buttons, send-code and login requests go to LoginPresenter, and the
 * presenter reports back through the LoginView callbacks: countdown, SMS result, loading and
 * errors. Both inputs are reduced to digits, and every change asks the presenter whether the login
 * button may be enabled. A login is only submitted once the agreement box is ticked, either
 * directly or through the privacy dialog. A key_login_success broadcast, registered in initView
 * and unregistered in onDestroy, opens MainActivity and closes this screen.
 */
package com.lorvino.qxai.activity.login.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewOutlineProvider
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible

import app.ui.binding.LoginBinding
import app.ui.feedback.ToastHelper
import app.web.nav.WebLauncher

import com.lorvino.qxai.R
import com.lorvino.qxai.activity.login.presenter.LoginPresenter
import com.lorvino.qxai.activity.main.view.MainActivity
import com.lorvino.qxai.api.ApiConfig
import com.lorvino.qxai.base.BaseActivity
import com.lorvino.qxai.dialog.BottomDialog
import com.lorvino.qxai.dialog.PrivacyDialog
import com.lorvino.qxai.service.LoginService
import com.lorvino.qxai.service.TrackService

import contract.LoginView

class LoginActivity : BaseActivity<LoginView, LoginPresenter, LoginBinding>(), LoginView {

    /**
     * Starts at 0, so the first tap always passes the debounce check because the current time is
     * far more than 500 ms past the epoch.
     */
    private var lastClickTime = 0L
    private val debounceIntervalMs = 500L

    /** 登录成功广播接收器 */
    private val loginSuccessReceiver = object : android.content.BroadcastReceiver() {
        // Fires for the key_login_success action registered in initView.
        override fun onReceive(context: android.content.Context, intent: android.content.Intent) {
            navigateToMain()
        }
    }

    /**
     * 设置登录按钮圆角
     */
    private fun setupRoundedCorners() {
        // Converts 26dp to pixels, for example 78px on a density-3 screen.
        val radius = 26 * resources.displayMetrics.density
        binding.btnLogin.outlineProvider = CornerOutlineProvider(radius)
        binding.btnLogin.clipToOutline = false
    }

    /**
     * 设置 CheckBox 自定义 drawable（选中 / 未选中两种状态，按 16dp 缩放）
     */
    private fun setupCheckboxDrawable() {
        val sizeDp = 16
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 16 × 2.75 +
        // 0.5 = 44.5, which becomes 44.
        val sizePx = (sizeDp * resources.displayMetrics.density + 0.5f).toInt()
        val cb = binding.cbAgreement

        val selector = StateListDrawable()
        // StateListDrawable uses the first state that matches, so the checked entry must be added
        // before the catch-all entry.
        selector.addState(
            intArrayOf(android.R.attr.state_checked),
            createScaledDrawable(this, sizePx, R.drawable.ic_checkbox_checked)
        )
        // An empty state set matches every state, so this entry is the fallback for the unchecked
        // box.
        selector.addState(
            intArrayOf(),
            createScaledDrawable(this, sizePx, R.drawable.ic_checkbox_unchecked)
        )
        cb.buttonDrawable = selector
    }

    /**
     * 解析单个 drawable 资源为指定像素大小的位图 Drawable，
     * 非位图资源返回透明 Drawable
     */
    private fun createScaledDrawable(
        activity: LoginActivity,
        sizePx: Int,
        resId: Int
    ): Drawable {
        // A missing resource or a non-bitmap drawable (such as a vector) yields a transparent
        // drawable instead of failing.
        val raw = ContextCompat.getDrawable(activity, resId) ?: return ColorDrawable(Color.TRANSPARENT)
        val bitmap = (raw as? BitmapDrawable)?.bitmap ?: return ColorDrawable(Color.TRANSPARENT)
        val scaled = Bitmap.createScaledBitmap(bitmap, sizePx, sizePx, true)
        // Setting the screen density lets the BitmapDrawable report an intrinsic size of sizePx,
        // so it is not rescaled again.
        scaled.density = activity.resources.displayMetrics.densityDpi
        return BitmapDrawable(activity.resources, scaled)
    }

    /**
     * 自定义圆角轮廓
     */
    private class CornerOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: android.graphics.Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
    /**
     * 清除焦点并隐藏软键盘
     */
    private fun hideKeyboard() {
        currentFocus?.clearFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.root.windowToken, 0)
    }

    /**
     * 提交登录验证（点击登录按钮时触发）
     */
    private fun submitLogin() {
        val now = System.currentTimeMillis()
        // Ignores taps within 500 ms of the last accepted one: accepted at 1000, a tap at 1400 is
        // dropped and a tap at 1500 passes.
        if (now - lastClickTime < debounceIntervalMs) return
        lastClickTime = now

        val phone = binding.etPhone.text.toString()
        val code = binding.etCode.text.toString()

        // With the box unticked, the dialog is shown instead; agreeing in it ticks the box and
        // calls this method again.
        if (!binding.cbAgreement.isChecked) {
            // 清除焦点并收起软键盘
            hideKeyboard()
            showAgreementDialog("")
            return
        }

        // The presenter receives the raw text and does the validation and the request.
        presenter.login(phone, code)
    }

    /**
     * 根据窗口 insets 设置底部内边距
     */
    private fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.scrollView) { view, insets ->
            applyInsetsPadding(view, insets)
        }
    }

    /**
     * 应用 insets 到 ScrollView 底部内边距
     */
    private fun applyInsetsPadding(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val navBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        // Replaces every padding value: left, top and right become 0 and bottom equals the
        // navigation bar height.
        view.setPadding(0, 0, 0, navBottom)
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    /**
     * 设置协议超链接点击
     */
    private fun setupAgreementLinks() {
        // The agreement always starts unticked when the screen is set up.
        binding.cbAgreement.isChecked = false

        binding.tvServiceAgreement.setOnClickListener {
            WebLauncher.open(
                WebLauncher.WebConfig(
                    context = this,
                    url = ApiConfig.prodBaseUrl + "/service-agreement-app",
                    showNavbar = true,
                    navBarTitle = "服务协议"
                )
            )
        }

        binding.tvPrivacyPolicy.setOnClickListener {
            WebLauncher.open(
                WebLauncher.WebConfig(
                    context = this,
                    url = ApiConfig.prodBaseUrl + "/privacy-agreement-app",
                    showNavbar = true,
                    navBarTitle = "隐私政策"
                )
            )
        }
    }

    /**
     * 设置手机号、验证码输入监听及按钮点击
     */
    private fun setupInputListeners() {
        // 手机号输入监听
        binding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Keeps only the digits, so a pasted "138-0000" becomes "1380000".
                val filtered = buildString {
                    s?.forEach { if (it.isDigit()) append(it) }
                }.orEmpty()
                if (s?.toString() != filtered) {
                    // setText runs this watcher again with clean text, and that second pass
                    // updates the clear icon and the button; returning here avoids doing it twice.
                    binding.etPhone.setText(filtered)
                    // Puts the cursor after the last digit, because setText would otherwise leave
                    // it at the start.
                    binding.etPhone.setSelection(filtered.length)
                    return
                }
                binding.ivClearPhone.isVisible = filtered.isNotEmpty()
                refreshLoginButton()
            }
        })

        // 验证码输入监听
        binding.etCode.addTextChangedListener(CodeInputWatcher(lastLengthRef = intArrayOf(0), this@LoginActivity))

        // 发送验证码按钮
        binding.btnSendCode.setOnClickListener {
            val phone = binding.etPhone.text.toString()
            // Disabled before the request so repeated taps cannot send more codes. It is
            // re-enabled by a failed onSmsSent, by updateCountdown reaching 0, or by onResume when
            // neither a countdown nor loading is active.
            binding.btnSendCode.isEnabled = false
            presenter.sendSmsCode(phone)
        }

        // 登录按钮
        binding.btnLogin.setOnClickListener {
            submitLogin()
        }

        // 清空手机号
        binding.ivClearPhone.setOnClickListener {
            // Clearing the text also fires the phone watcher; the explicit updates below keep the
            // icon and button in sync either way.
            binding.etPhone.setText("")
            binding.ivClearPhone.isVisible = false
            refreshLoginButton()
        }

        // 清空验证码
        binding.ivClearCode.setOnClickListener {
            binding.etCode.setText("")
            binding.ivClearCode.isVisible = false
            refreshLoginButton()
        }

        // 显示底部弹窗
        binding.tvNoSms.setOnClickListener {
            // 清除焦点并收起软键盘
            hideKeyboard()
            BottomDialog.show(this@LoginActivity) {}
        }
    }

    /**
     * 验证码由 5 位输满 6 位时调用，当前不做处理
     */
    private fun onCodeComplete() {
    }

    /**
     * 手机号或验证码变化时刷新登录按钮可用状态
     */
    private fun refreshLoginButton() {
        val phone = binding.etPhone.text.toString()
        val code = binding.etCode.text.toString()
        // The rule for a valid phone and code lives in the presenter, and this only applies its
        // result.
        binding.btnLogin.isEnabled = presenter.isInputValid(phone, code)
    }

    /**
     * 创建 Presenter 实例
     */
    override fun createPresenter(): LoginPresenter {
        // disposables must already be non-null when the base class calls this, otherwise the !!
        // throws.
        return LoginPresenter(this, disposables!!)
    }

    /**
     * 创建 ViewBinding 实例
     */
    override fun createBinding(): LoginBinding {
        return LoginBinding.inflate(layoutInflater)
    }

    /**
     * 显示协议确认弹窗，同意后勾选协议并重新提交登录
     */
    fun showAgreementDialog(operatorType: String) {
        // Logs that the agreement dialog was shown before it appears.
        TrackService.trackEvent("phone_login_page_agreement_modal_view", "服务协议及隐私保护弹窗曝光", "手机号登录")

        // Declining does nothing, so the box stays unticked and no login is sent.
        PrivacyDialog.show(
            this,
            onAgree = {
                binding.cbAgreement.isChecked = true
                submitLogin()
            },
            onDisagree = {
            }
        )
    }

    /**
     * 聚焦验证码输入框并弹出软键盘
     */
    override fun showSoftKeyboard() {
        // Gives the code field focus first, because showSoftInput targets a specific view.
        binding.etCode.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding.etCode, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * 跳转到首页
     *
     */
    fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing stops Back from returning to the login screen after a successful login.
        finish()
    }

    /**
     * 初始化页面数据
     */
    override fun initData() {
        TrackService.trackEvent("phone_login_page_view", "手机号页面曝光", "手机号登录")
        // Tracking is logged before one-key login starts.
        LoginService.startOneKeyLogin(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter's countdown so it does not keep running after the screen is gone.
        presenter.stopCountdown()
        // unregisterReceiver throws if the receiver is not registered, and any exception is
        // ignored here.
        try { unregisterReceiver(loginSuccessReceiver) } catch (_: Exception) {}
    }

    override fun onPause() {
        super.onPause()
        // 清除焦点并收起软键盘
        currentFocus?.clearFocus()
        val imm = getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.hideSoftInputFromWindow(binding.root.windowToken, 0)
    }

    override fun onResume() {
        super.onResume()
        // Re-enables sending only when no countdown is running and no request is loading, so
        // returning to the screen mid-countdown keeps the button locked.
        if (!presenter.isCountdownActive() && !presenter.isLoading()) {
            binding.btnSendCode.isEnabled = true
        }
    }

    override fun hideLoading() {
        binding.progressBar.isVisible = false
    }

    /**
     * 初始化视图
     */
    override fun initView() {
        setupWindowInsets()
        setupInputListeners()
        setupAgreementLinks()
        setupRoundedCorners()
        // Calling setupAgreementLinks after setupInputListeners resets the agreement box without
        // changing the input listeners.
        setupCheckboxDrawable()

        // Registered here and paired with the unregister in onDestroy.
        registerReceiverCompat(loginSuccessReceiver, android.content.IntentFilter("key_login_success"))
    }

    override fun setLoginEnabled(enabled: Boolean) {
        binding.btnLogin.isEnabled = enabled
    }

    override fun shouldLimitTabletWidth(): Boolean {
        return true
    }

    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    override fun updateCountdown(seconds: Int) {
        when {
            // Zero or a negative value restores the label and allows a new request.
            seconds <= 0 -> {
                binding.btnSendCode.text = "获取验证码"
                binding.btnSendCode.isEnabled = true
            }
            else -> {
                // Shows the remaining seconds, for example "45s", and keeps the button disabled.
                binding.btnSendCode.text = "${seconds}s"
                binding.btnSendCode.isEnabled = false
            }
        }
    }

    override fun showErrorToast(message: String) {
        ToastHelper.show(message)
    }

    override fun onSmsSent(success: Boolean, errorMessage: String?) {
        if (success) {
            ToastHelper.show("验证码已发送")
        } else {
            // Falls back to a generic message when the presenter gives none, and re-enables the
            // button so the user can retry. On success the button keeps its current state.
            ToastHelper.show(errorMessage ?: "发送失败")
            binding.btnSendCode.isEnabled = true
        }
    }

    /**
     * 验证码逐位输入监听器（用数组记录输入前的长度）
     */
    private class CodeInputWatcher(
        private val lastLengthRef: IntArray,
        private val activity: LoginActivity
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Saves the length before each edit so afterTextChanged can tell whether this edit
            // went from 5 to 6 characters.
            lastLengthRef[0] = s?.length ?: 0
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            val filtered = buildString {
                s?.forEach { if (it.isDigit()) append(it) }
            }.orEmpty()
            // When the filter rewrites the text, the nested setText pass runs beforeTextChanged
            // again on the unfiltered text. For example, "12345" plus "6x" records 7 characters,
            // so the 5-to-6 check below does not match.
            if (s?.toString() != filtered) {
                activity.binding.etCode.setText(filtered)
                activity.binding.etCode.setSelection(filtered.length)
                return
            }
            activity.binding.ivClearCode.isVisible = filtered.isNotEmpty()
            activity.refreshLoginButton()
            // Only a single step from exactly 5 to 6 digits counts. Pasting all six digits into an
            // empty field does not.
            if (lastLengthRef[0] == 5 && filtered.length == 6) {
                activity.onCodeComplete()
            }
        }
    }
}
