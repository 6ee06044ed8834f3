/*
 * Hosts a single web page in a WebView, configured from query parameters on the URL passed in the
 * "extra_url" extra. initView reads those parameters into UrlConfig to set up the status bar and
 * navbar, removes them from the URL, and loads what remains. A BridgeWebViewClient subclass drives
 * the progress bar, the page-title fallback, the overlay shown on main-frame load errors, and
 * hand-off of payment or WeChat links to other apps. When the JS bridge is enabled, lifecycle,
 * back-press, right-button and keyboard events are forwarded to the page through JsBridgeHandler;
 * otherwise those forwards do nothing and back simply finishes.
 */
package com.lorvino.qxai.activity.web.view

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.Glide
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import presenter.WebPresenter
import com.lorvino.qxai.base.BaseActivity
import com.lorvino.qxai.jsbridge.JsBridgeHandler
import com.lorvino.qxai.util.ActivityStack
import com.lorvino.qxai.util.KeyboardUtil
import com.lorvino.qxai.util.LogUtil
import com.lorvino.qxai.view.LoadErrorView
import app.ui.binding.WebBinding

class WebActivity : BaseActivity<WebPresenter.View, WebPresenter, WebBinding>(), WebPresenter.View {

    /**
     * Null when the intent sets "extra_disable_jsbridge", so every bridge call in this class uses
     * ?. or checks for null first.
     */
    private var bridgeHandler: JsBridgeHandler? = null
    /**
     * Non-null only while the error overlay is attached; showErrorView and removeErrorView keep
     * this field and the container in step.
     */
    private var errorView: LoadErrorView? = null

    /** 是否显示原生导航栏 */
    private var showNavbar = false

    /** 当前页面 URL（用于错误重试） */
    private var currentUrl: String = ""
    /**
     * Lets onResume tell the first resume apart from later returns to the page.
     */
    private var hasResumed = false
    /** 是否响应返回操作 */
    private var backEnabled = true
    /**
     * Last keyboard state sent to the page, kept so that unchanged values are not sent again.
     */
    private var keyboardVisible = false
    private var keyboardHeight = 0

    override fun createPresenter() = WebPresenter()

    override fun createBinding() = WebBinding.inflate(layoutInflater)

    override fun isStatusBarTransparent() = true

    override fun shouldLimitTabletWidth() = true

    override fun shouldConfirmExit() = false

    override fun initData() {}

    override fun initView() {
        // Without the extra, the method returns before the client, page load, ActivityStack
        // registration and insets listener are set up.
        val url = intent.getStringExtra("extra_url") ?: return
        val config = parseUrlConfig(url)
        showNavbar = config.showNavbar

        // A missing parameter defaults to "dark", so the call becomes setLightStatusBar(false);
        // "statusBarStyle=light" gives true.
        setLightStatusBar(config.statusBarStyle != "dark")
        setNavbarVisible(config.showNavbar)
        config.navBarTitle?.let { setTitle(it) }
        binding.ivBack.setOnClickListener { onBackRequested() }

        if (!intent.getBooleanExtra("extra_disable_jsbridge", false)) {
            bridgeHandler = JsBridgeHandler(binding.webView, this)
            bridgeHandler?.setupWebView()
        }

        binding.webView.webViewClient = object : BridgeWebViewClient(binding.webView) {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                removeErrorView()
                binding.progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                binding.progressBar.visibility = View.GONE
                // 导航栏显示且无静态标题时，使用页面 title 作为导航栏标题
                if (config.navBarTitle.isNullOrEmpty() && config.showNavbar) {
                    view?.title?.let { setTitle(it) }
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only a failed main document replaces the page with the error overlay; failed
                // subresources such as images are ignored.
                if (request?.isForMainFrame == true) {
                    binding.progressBar.visibility = View.GONE
                    showErrorView()
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // From API 23 the request-based overload above handles errors, so this one acts
                // only on older versions; showErrorView's null check also stops a second overlay
                // from being added.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    binding.progressBar.visibility = View.GONE
                    showErrorView()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString() ?: return false
                LogUtil.error("WebActivity", "shouldOverrideUrlLoading url = $url")
                // Returning true stops the WebView from loading the URL, even if no app is found
                // to open it.
                if (handleExternalScheme(url)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        // Saved without the app-only parameters so that a retry from the error overlay reloads the
        // same stripped URL.
        currentUrl = stripNavbarParams(url)
        binding.webView.loadUrl(currentUrl)

        ActivityStack.addActivity(this)
        setupInsetsListener()
    }

    /** 设置标题，给外部提供方法设置 */
    override fun setTitle(title: String) {
        binding.tvTitle.text = title
    }

    /** navbar显隐，给外部提供方法设置 */
    override fun setNavbarVisible(visible: Boolean) {
        if (visible) {
            binding.navBar.visibility = View.VISIBLE
            // With the navbar shown, the navbar takes the status-bar inset as top padding and the
            // WebView needs none; when hidden, the inset moves to the WebView.
            binding.navBar.setPadding(0, statusBarHeight, 0, 0)
            binding.webView.setPadding(0, 0, 0, 0)
        } else {
            binding.navBar.visibility = View.GONE
            // 手动给 WebView 设置 paddingTop 避免内容被状态栏遮挡
            binding.webView.setPadding(0, statusBarHeight, 0, 0)
        }
    }

    /** 导航栏右侧按钮图标，给外部提供方法设置 */
    fun updateRightButton(visible: Boolean, url: String?) {
        if (visible) {
            binding.ivRight.visibility = View.VISIBLE
            // The button is shown even with an empty URL and keeps whatever image it already had.
            if (!url.isNullOrEmpty()) {
                Glide.with(this).load(url).into(binding.ivRight)
            }
            binding.ivRight.setOnClickListener {
                // Does nothing when the bridge is disabled.
                bridgeHandler?.notifyRightButtonCallback()
            }
        } else {
            binding.ivRight.visibility = View.GONE
        }
    }

    /** 设置是否响应返回操作 */
    fun setBackEnabled(enabled: Boolean) {
        backEnabled = enabled
    }

    private fun notifyKeyboardChanged() {
        val rootInsets = ViewCompat.getRootWindowInsets(binding.root)
        val visible = rootInsets?.isVisible(WindowInsetsCompat.Type.ime()) == true
        val height = KeyboardUtil.getKeyboardCoverage(binding.root, binding.webView)
        // Insets can be dispatched many times without a change, so the page is notified only when
        // visibility or coverage differs from the last values sent.
        if (visible == keyboardVisible && height == keyboardHeight) return
        keyboardVisible = visible
        keyboardHeight = height
        bridgeHandler?.notifyKeyboardStatus(visible, height)
    }

    private fun onBackRequested() {
        val handler = bridgeHandler
        // Without a bridge the page cannot take over back handling, so the activity closes.
        if (handler == null) {
            finish()
            return
        }
        // When the page has claimed back control, it is only told about the press and decides
        // itself whether to leave.
        if (handler.isBackControlEnabled()) {
            handler.notifyBackControlCallback()
        } else {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
        bridgeHandler?.notifyAppPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
        bridgeHandler?.notifyAppAppear()
        // On first display the page gets only the appear event; later resumes send both appear and
        // resume.
        if (hasResumed) {
            bridgeHandler?.notifyAppResume()
        }
        hasResumed = true
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.webView.destroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!backEnabled) return
        onBackRequested()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is always consumed here, so the default handling in super never runs for
        // it; when disabled, the press is simply swallowed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backEnabled) return true
            onBackRequested()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setupInsetsListener() {
        // The insets are returned as given, and the keyboard check is posted so that it runs after
        // this dispatch returns.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            binding.root.post { notifyKeyboardChanged() }
            insets
        }
    }

    /** 处理第三方支付/微信 scheme */
    private fun handleExternalScheme(url: String): Boolean {
        return when {
            // Any URL containing "alipay" anywhere matches, not just the scheme.
            url.contains("alipay") || url.contains("alipays:") -> {
                openExternalApp(url)
                true
            }
            url.contains("weixin://dl/business") -> {
                openExternalApp(url)
                true
            }
            else -> false
        }
    }

    /** 移除错误提示视图 */
    private fun removeErrorView() {
        errorView?.let { binding.contentContainer.removeView(it) }
        errorView = null
    }

    /** 创建并显示加载错误提示视图 */
    private fun showErrorView() {
        // Repeated errors during one load add only one overlay.
        if (errorView != null) return
        errorView = LoadErrorView(this).apply {
            // The overlay's own back button is needed only when the navbar, which has ivBack, is
            // hidden.
            showBackButton = !showNavbar
            if (!showNavbar) {
                statusBarTopMargin = statusBarHeight
            }
            // Removing the overlay first lets a fresh error from the reload add a new one.
            onRefreshClick = {
                removeErrorView()
                binding.webView.loadUrl(currentUrl)
            }
            onBackClick = {
                finish()
            }
        }
        binding.contentContainer.addView(
            errorView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    /** 从 URL query 参数解析 WebView 显示配置（showNavbar / navBarTitle / statusBarStyle） */
    private fun parseUrlConfig(urlString: String): UrlConfig = try {
        val uri = Uri.parse(urlString)
        UrlConfig(
            showNavbar = uri.getQueryParameter("showNavbar") == "1",
            navBarTitle = uri.getQueryParameter("navBarTitle"),
            statusBarStyle = uri.getQueryParameter("statusBarStyle") ?: "dark",
        )
    } catch (e: Exception) {
        // If parsing fails, the same defaults as a URL without the parameters are used.
        UrlConfig()
    }

    /** 加载 URL 前从 query 中移除仅供 App 使用的导航栏参数 */
    private fun stripNavbarParams(urlString: String): String = try {
        val uri = Uri.parse(urlString)
        // clearQuery leaves the scheme, host, path and fragment as they were, and only the
        // filtered query is rebuilt.
        val builder = uri.buildUpon().clearQuery()
        val navbarKeys = listOf("showNavbar", "navBarTitle", "statusBarStyle")
        // queryParameterNames yields each key once and getQueryParameters all its values, so a
        // repeated key keeps every value. "p?showNavbar=1&id=5" becomes "p?id=5".
        uri.queryParameterNames.filter { it !in navbarKeys }.forEach { key ->
            uri.getQueryParameters(key).forEach { builder.appendQueryParameter(key, it) }
        }
        builder.build().toString()
    } catch (e: Exception) {
        // If parsing fails, the URL is loaded unchanged, app-only parameters included.
        urlString
    }

    /** 第三方外链应用打开 */
    private fun openExternalApp(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // NEW_TASK opens the target app in its own task rather than on top of this one.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Failures such as no installed app to handle the scheme are silently ignored.
            startActivity(intent)
        } catch (_: Exception) {
        }
    }

    /** URL 中携带的页面显示配置 */
    private data class UrlConfig(
        val showNavbar: Boolean = false,
        val navBarTitle: String? = null,
        val statusBarStyle: String = "dark",
    )
}
