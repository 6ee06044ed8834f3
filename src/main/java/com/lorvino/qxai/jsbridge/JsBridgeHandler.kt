/*
 * Exposes a fixed set of native capabilities to the page in a BridgeWebView. It registers named
 * handlers that the page calls and pushes named events back to the page. setupWebView must run
 * first: it configures WebSettings and then registers every handler, each receiving the raw string
 * payload and an optional callback. Handlers that touch activities, views or dialogs repost their
 * work to the main looper, simple queries answer directly, and tcGetAppInfo serializes on a worker
 * thread before posting its reply. State shared across calls is the navigation throttle timestamp
 * and the back-control flag; all native-to-page traffic goes through sendToH5.
 */
package com.lorvino.qxai.jsbridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.google.gson.Gson
import com.lorvino.qxai.activity.web.view.WebActivity
import com.lorvino.qxai.service.ImagePickerService
import com.lorvino.qxai.service.LoginService
import com.lorvino.qxai.service.SideMenuService
import com.lorvino.qxai.service.TrackService
import com.lorvino.qxai.service.VersionService
import com.lorvino.qxai.util.ActivityStack
import com.lorvino.qxai.util.AppInfo
import com.lorvino.qxai.util.AppPrefs
import com.lorvino.qxai.util.DeviceInfo
import com.lorvino.qxai.util.LoadingHUD
import com.lorvino.qxai.util.LogUtil
import com.lorvino.qxai.util.ScreenUtils
import app.ui.MarketJumper
import app.ui.feedback.ToastHelper
import app.web.nav.WebLauncher
import com.github.lzyzsd.jsbridge.CallBackFunction
import me.jessyan.autosize.AutoSizeConfig
import java.util.concurrent.Executors

/**
 * 全量 JS Bridge Handler。
 *
 * 支持 H5 提供的全部 handler 名称：
 *  - tcStartAlbum                 → 选择相册图片，回调返回 URL
 *  - tcFinishCurrentActivity       → 关闭当前 Activity
 *  - tcJumpActivity               → 跳转到 H5 传入的 URL（新页）
 *  - tcJumpActivityFinishCurrent   → 关闭当前页后跳转 URL
 *  - tcJumpToRootPage             → 关闭所有页面回到 MainActivity 根页
 *  - tcJumpFirstPage              → 关闭所有页面并切到第一个 Tab
 *  - tcOtherProtocolJump          → 打开外部 URL（带标题栏）
 *  - tcChangeTab                  → 切 Tab（关闭所有页面后执行）
 *  - tcIsShowLoadDialog           → 显示/隐藏 Loading 弹窗
 *  - tcShowToast                  → 显示 Toast 提示
 *  - tcIsHiddenTabbar             → 隐藏/显示底部 Tab 栏
 *  - tcShowingNativeDialog        → 查询是否有原生弹窗正在显示
 *  - tcGetLoginInfo               → 获取 Token
 *  - tcGetAppVersion              → 获取 App 版本号
 *  - tcGetAppInfo                 → 获取设备/网络信息
 *  - tcSaveData                   → 保存键值对
 *  - tcDeleteData                 → 删除键值对
 *  - tcGetSaveData                → 获取已保存的键值对
 *  - tcEventTracker               → 上报埋点
 *  - tcGetAppChannel              → 获取渠道号
 *  - tcGetDeviceType              → 获取设备类型 (Android)
 *  - tcGetDeviceId                → 获取设备 ID
 *  - tcGetStatusBarHeight         → 获取状态栏高度
 *  - tcCallPhone                  → 拨打电话
 *  - tcSetBackControl             → 开启/关闭原生返回键拦截
 *  - tcSetRightButton             → 设置右上角按钮
 *  - tcSetBounces                 → 设置页面是否支持回弹（空实现）
 *  - tcSetSwipeGestureEnabled     → 设置左滑返回手势
 *  - tcWriteH5Log                 → H5 日志输出
 *  - tcTokenLoseEfficacy          → Token 失效回登录
 *  - tcToEvaluate                  → 跳商店评分
 *  - tcOpenTheMenu                → 打开原生侧滑菜单
 */
class JsBridgeHandler(
    private val webView: BridgeWebView,
    private val activity: Activity,
    private val fragment: Fragment? = null
) {
    /**
     * Log tag for every handler except tcWriteH5Log, which logs under its own tag.
     */
    private val tag = "JsBridgeHandler"

    /**
     * Single Gson instance for parsing payloads and serializing replies; payloads parsed into
     * untyped Map or Any turn JSON numbers into Double, which several handlers below depend on.
     */
    private val gson = Gson()

    /**
     * Every UI-touching action and every native-to-page call is posted through this handler, so it
     * runs on the main thread whatever thread the bridge dispatched on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Cached pool, used only by tcGetAppInfo; it creates threads on demand and reuses idle ones.
     */
    private val executor = Executors.newCachedThreadPool()
    /**
     * Wall-clock time of the last navigation let through by isThrottled, starting at 0 so the
     * first jump always passes; tcJumpActivity, tcJumpActivityFinishCurrent and
     * tcOtherProtocolJump all share it.
     */
    private var lastActionTime = 0L
    /**
     * Window in milliseconds during which a further throttled navigation is dropped.
     */
    private val minIntervalMs = 500L

    // ==================== SetBackControl ====================
    private var backControlEnabled = false

    /**
     * Reflects the last tcSetBackControl payload; it stays false until the page sends exactly "1"
     * or "true".
     */
    fun isBackControlEnabled(): Boolean = backControlEnabled

    // ==================== 注册所有 Handler ====================

    fun setupWebView() {
        // Settings are applied before registerHandlers so the page runs under this configuration
        // once handlers exist.
        webView.settings.apply {
            javaScriptEnabled = true
            @Suppress("DEPRECATION")
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            allowFileAccess = true
            // Always loads from the network and ignores the HTTP cache.
            cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE
            setSupportZoom(false)
            displayZoomControls = false
            blockNetworkImage = false
            // Appends a fixed marker to the current user agent instead of replacing it, so the
            // page sees the stock string plus the marker.
            userAgentString = "${webView.settings.userAgentString} /hncyQxApp"
            setSupportMultipleWindows(true)
            // The safeBrowsingEnabled setter exists only from API 26, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = true
            }
            // HTTPS pages may not load HTTP subresources.
            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // Together with overview mode below, the page is laid out per its viewport meta tag
            // and initially zoomed out to fit the screen width.
            setUseWideViewPort(true)
            setLoadWithOverviewMode(true)
            databaseEnabled = true
            loadsImagesAutomatically = true
            builtInZoomControls = true
        }

        // No handler exists until this runs, so page calls made before setupWebView get no native
        // response.
        registerHandlers()
    }

    /**
     * Each handler name maps one-to-one onto a private method, and the names must match the
     * strings the page calls exactly.
     */
    private fun registerHandlers() {
        // ── 导航 & Page ──

        // tcStartAlbum：选相册图片，回调 url
        webView.registerHandler("tcStartAlbum") { data, callback ->
            handleStartAlbum(data, callback)
        }

        // tcFinishCurrentActivity：关闭当前 Activity
        webView.registerHandler("tcFinishCurrentActivity") { data, callback ->
            handleFinishCurrentActivity(data, callback)
        }

        // tcJumpActivity：跳转到 H5 传入的 URL（新页）
        webView.registerHandler("tcJumpActivity") { data, callback ->
            handleJumpActivity(data, callback)
        }

        // tcJumpActivityFinishCurrent：关闭当前页后跳转 URL
        webView.registerHandler("tcJumpActivityFinishCurrent") { data, callback ->
            handleJumpActivityFinishCurrent(data, callback)
        }

        // tcJumpToRootPage：关闭所有页面回到 MainActivity 根页
        webView.registerHandler("tcJumpToRootPage") { data, callback ->
            handleJumpToRootPage(data, callback)
        }

        // tcJumpFirstPage：关闭所有页面并切换到第一个 Tab
        webView.registerHandler("tcJumpFirstPage") { data, callback ->
            handleJumpFirstPage(data, callback)
        }

        // tcOtherProtocolJump：打开外部 URL（带 NavBar）
        webView.registerHandler("tcOtherProtocolJump") { data, callback ->
            handleOtherProtocolJump(data, callback)
        }

        // tcChangeTab：切换 Tab（关闭所有页面后执行）
        webView.registerHandler("tcChangeTab") { data, callback ->
            handleChangeTab(data, callback)
        }

        // ── UI 交互 ──

        // tcIsShowLoadDialog：显示/隐藏 Loading 弹窗
        webView.registerHandler("tcIsShowLoadDialog") { data, callback ->
            handleIsShowLoadDialog(data, callback)
        }

        // tcShowToast：显示 Toast
        webView.registerHandler("tcShowToast") { data, callback ->
            handleShowToast(data, callback)
        }

        // tcIsHiddenTabbar：显示/隐藏底部 Tab 栏
        webView.registerHandler("tcIsHiddenTabbar") { data, callback ->
            handleIsHiddenTabbar(data, callback)
        }

        // tcShowingNativeDialog：查询当前是否有原生弹窗正在显示
        webView.registerHandler("tcShowingNativeDialog") { data, callback ->
            handleShowingNativeDialog(data, callback)
        }

        // ── 数据存储 ──

        // tcGetLoginInfo：获取登录 Token
        webView.registerHandler("tcGetLoginInfo") { data, callback ->
            handleGetLoginInfo(data, callback)
        }

        // tcGetAppVersion：获取 App 版本号
        webView.registerHandler("tcGetAppVersion") { data, callback ->
            handleGetAppVersion(data, callback)
        }

        // tcGetAppInfo：获取设备和网络信息
        webView.registerHandler("tcGetAppInfo") { data, callback ->
            handleGetAppInfo(data, callback)
        }

        // tcSaveData：保存键值对
        webView.registerHandler("tcSaveData") { data, callback ->
            handleSaveData(data, callback)
        }

        // tcDeleteData：删除键值对
        webView.registerHandler("tcDeleteData") { data, callback ->
            handleDeleteData(data, callback)
        }

        // tcGetSaveData：获取键值对
        webView.registerHandler("tcGetSaveData") { data, callback ->
            handleGetSaveData(data, callback)
        }

        // ── 埋点 ──

        // tcEventTracker：上报埋点
        webView.registerHandler("tcEventTracker") { data, callback ->
            handleEventTracker(data, callback)
        }

        // ── 设备信息 ──

        // tcGetAppChannel：获取渠道号
        webView.registerHandler("tcGetAppChannel") { data, callback ->
            handleGetAppChannel(data, callback)
        }

        // tcGetDeviceType：获取设备类型
        webView.registerHandler("tcGetDeviceType") { data, callback ->
            handleGetDeviceType(data, callback)
        }

        // tcGetDeviceId：获取设备 ID
        webView.registerHandler("tcGetDeviceId") { data, callback ->
            handleGetDeviceId(data, callback)
        }

        // ── 功能 ──

        // tcGetStatusBarHeight：获取状态栏高度
        webView.registerHandler("tcGetStatusBarHeight") { data, callback ->
            handleGetStatusBarHeight(data, callback)
        }

        // tcCallPhone：拨打电话
        webView.registerHandler("tcCallPhone") { data, callback ->
            handleCallPhone(data, callback)
        }

        // tcSetBackControl：开启/关闭原生返回键拦截
        webView.registerHandler("tcSetBackControl") { data, callback ->
            handleSetBackControl(data, callback)
        }

        // tcSetRightButton：设置右上角按钮
        webView.registerHandler("tcSetRightButton") { data, callback ->
            handleSetRightButton(data, callback)
        }

        // tcSetBounces：设置页面是否支持回弹（空实现）
        webView.registerHandler("tcSetBounces") { data, callback ->
            handleSetBounces(data, callback)
        }

        // tcSetSwipeGestureEnabled：设置左滑返回手势
        webView.registerHandler("tcSetSwipeGestureEnabled") { data, callback ->
            handleSetSwipeGestureEnabled(data, callback)
        }

        // ── 日志 & 登录 ──

        // tcWriteH5Log：H5 日志输出
        webView.registerHandler("tcWriteH5Log") { data, callback ->
            logH5Message(data, callback)
        }

        // tcTokenLoseEfficacy：Token 失效回登录
        webView.registerHandler("tcTokenLoseEfficacy") { data, callback ->
            handleTokenLoseEfficacy(data, callback)
        }

        // tcToEvaluate：跳转到应用商店评分
        webView.registerHandler("tcToEvaluate") { data, callback ->
            handleToEvaluate(data, callback)
        }

        // tcOpenTheMenu：打开原生侧滑菜单
        webView.registerHandler("tcOpenTheMenu") { data, callback ->
            handleOpenTheMenu(data, callback)
        }
    }

    // ==================== 导航 & Page ====================

    /**
     * tcStartAlbum：打开相册选择图片，回调 URL。
     */
    private fun handleStartAlbum(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcStartAlbum")
        // The picker is started on the main thread; the callback fires later, when the picker
        // delivers an uploaded URL.
        mainHandler.post { openAlbum(callback) }
    }

    private fun openAlbum(callback: CallBackFunction?) {
        // The URL is percent-encoded through encodeUrl before the page receives it, and a null or
        // empty result reaches the page as an empty string.
        ImagePickerService.pickCompressUploadImage(activity) { url ->
            callback?.onCallBack(encodeUrl(url))
        }
    }

    /**
     * tcFinishCurrentActivity：关闭当前 Activity。
     */
    private fun handleFinishCurrentActivity(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcFinishCurrentActivity")
        // Posting lets the bridge dispatch return before the activity starts finishing.
        mainHandler.post { finishActivity() }
    }

    private fun finishActivity() {
        activity.finish()
    }

    /**
     * tcJumpActivity：跳转到 H5 传入的 URL（打开新页面）。
     */
    private fun handleJumpActivity(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcJumpActivity: $data")
        // An empty or null payload is dropped without invoking the callback; the same applies to
        // the other URL handlers.
        if (data.isNullOrEmpty()) return
        // Checked before posting, so a second jump within 500 ms of the last accepted one is
        // silently dropped.
        if (isThrottled()) return
        // The raw payload string is used directly as the URL, without parsing.
        mainHandler.post { jumpToActivity(data) }
    }

    private fun jumpToActivity(data: String) {
        WebLauncher.open(
            WebLauncher.WebConfig(
                context = activity,
                url = data,
            )
        )
    }

    /**
     * tcJumpActivityFinishCurrent：关闭当前页后跳转到 H5 传入的 URL。
     */
    private fun handleJumpActivityFinishCurrent(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcJumpActivityFinishCurrent: $data")
        if (data.isNullOrEmpty()) return
        if (isThrottled()) return
        mainHandler.post { jumpAndFinish(data) }
    }

    private fun jumpAndFinish(data: String) {
        // finish only marks the activity for finishing, so the same activity can still serve as
        // context for starting the next page immediately afterwards.
        activity.finish()
        WebLauncher.open(
            WebLauncher.WebConfig(
                context = activity,
                url = data,
            )
        )
    }

    /**
     * tcJumpToRootPage：关闭所有页面回到 MainActivity 根页。
     */
    private fun handleJumpToRootPage(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcJumpToRootPage")
        mainHandler.post { navigateToRoot() }
    }

    private fun navigateToRoot() {
        ActivityStack.finishAll()
    }

    /**
     * tcJumpFirstPage：关闭所有页面并切换到第一个 Tab。
     */
    private fun handleJumpFirstPage(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcJumpFirstPage")
        mainHandler.post { jumpToFirstPage() }
    }

    private fun jumpToFirstPage() {
        // The main activity is looked up after finishAll; if none is found, the tab switch is
        // skipped silently.
        ActivityStack.finishAll()
        // 切到第一个 Tab
        ActivityStack.getMainActivity()?.setCurrentTab(0)
    }

    /**
     * tcOtherProtocolJump：打开外部 URL（带标题栏 NavBar）。
     */
    private fun handleOtherProtocolJump(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcOtherProtocolJump: $data")
        if (data.isNullOrEmpty()) return
        if (isThrottled()) return
        mainHandler.post { openOtherProtocol(data) }
    }

    private fun openOtherProtocol(data: String) {
        WebLauncher.open(
            WebLauncher.WebConfig(
                context = activity,
                url = data,
                showNavbar = true,
            )
        )
    }

    /**
     * tcChangeTab：切换底部 Tab。
     * 会关闭所有已打开的页面，然后执行 Tab 切换。
     */
    private fun handleChangeTab(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcChangeTab: $data")
        if (data.isNullOrEmpty()) return
        // Unlike the URL jumps, tab changes are not throttled.
        mainHandler.post { changeTab(data) }
    }

    private fun changeTab(data: String) {
        // 关闭所有页面 → 然后切 Tab
        ActivityStack.finishAll()
        // The unparsed payload is passed as the tab identifier; if the main activity or its
        // presenter is null, nothing is switched.
        ActivityStack.getMainActivity()?.presenter?.changeTab(data)
    }

    // ==================== UI 交互 ====================

    /**
     * tcIsShowLoadDialog：显示/隐藏 Loading 弹窗。
     * 参数：true/1 → 显示，其他 → 隐藏。
     */
    private fun handleIsShowLoadDialog(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcIsShowLoadDialog: $data")
        // Only the exact strings "true" or "1" show the HUD; null, "false", "TRUE" or a quoted
        // "\"true\"" all hide it.
        val show = data == "true" || data == "1"
        mainHandler.post { showLoadDialog(show) }
    }

    private fun showLoadDialog(show: Boolean) {
        // Both show and hide run on the main thread because the handler posts this call.
        if (show) LoadingHUD.show() else LoadingHUD.hide()
    }

    /**
     * tcShowToast：显示 Toast 提示。
     */
    private fun handleShowToast(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcShowToast: $data")
        if (data.isNullOrEmpty()) return
        // Empty or null text is ignored, so no blank toast appears.
        mainHandler.post { showToast(data) }
    }

    private fun showToast(data: String) {
        ToastHelper.show(data)
    }

    /**
     * tcIsHiddenTabbar：隐藏/显示底部 Tab 栏。
     * 参数：true/1 → 隐藏，其他 → 显示。
     */
    private fun handleIsHiddenTabbar(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcIsHiddenTabbar: $data")
        // The flag is inverted: "1" means hidden, so setTabbarVisible receives false.
        val hidden = data == "true" || data == "1"
        mainHandler.post { setTabbarVisible(!hidden) }
    }

    private fun setTabbarVisible(visible: Boolean) {
        val mainActivity = ActivityStack.getMainActivity()
        // GONE removes the bar from layout rather than leaving a blank gap; a null main activity
        // or binding makes this a no-op.
        mainActivity?.binding?.bottomNav?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * tcShowingNativeDialog：查询当前是否有原生弹窗正在显示。
     */
    private fun handleShowingNativeDialog(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcShowingNativeDialog")
        // Answered without posting; the page receives the state's toString text.
        val dialogState = VersionService.getDialogState()
        callback?.onCallBack(dialogState.toString())
    }

    // ==================== 数据存储 ====================

    /**
     * tcGetLoginInfo：获取登录 Token。
     */
    private fun handleGetLoginInfo(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcGetLoginInfo")
        // The stored token is passed to the page as is.
        val token = AppPrefs.getToken()
        callback?.onCallBack(token)
    }

    /**
     * tcGetAppVersion：获取 App 版本号。
     */
    private fun handleGetAppVersion(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcGetAppVersion")
        // Replies with the version name string.
        callback?.onCallBack(AppInfo.versionName)
    }

    /**
     * tcGetAppInfo：获取设备和网络信息（从 TrackService 获取完整 extraInfoMap）。
     * 在后台线程序列化，主线程回调。
     */
    private fun handleGetAppInfo(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcGetAppInfo")
        // Serialization runs on the pool; the reply is posted back to the main thread.
        executor.execute { buildAppInfoReply(callback) }
    }

    private fun buildAppInfoReply(callback: CallBackFunction?) {
        // The whole extra-info map is serialized as one JSON object.
        val extraInfo = gson.toJson(TrackService.getExtraInfoMap())
        mainHandler.post { invokeCallback(callback, extraInfo) }
    }

    /**
     * Gives the posted runnable a named call site for the reply.
     */
    private fun invokeCallback(callback: CallBackFunction?, value: String) {
        callback?.onCallBack(value)
    }

    /**
     * tcSaveData：保存键值对到本地存储。
     * 参数：JSON 对象，每个值以 JSON 字符串保存。
     */
    private fun handleSaveData(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcSaveData: $data")
        if (data.isNullOrEmpty()) return
        try {
            // The payload must be a JSON object; otherwise fromJson throws before any key is
            // written. No reply is sent either way.
            val map = gson.fromJson<Map<String, Any?>>(data, Map::class.java)
            for ((key, value) in map) {
                // Each value is re-serialized on its own, so {"a":1,"s":"x"} stores a as "1.0",
                // because Gson read the number as Double, and s as "\"x\"" with quotes;
                // tcGetSaveData parses these back.
                AppPrefs.putH5(key.toString(), gson.toJson(value))
            }
        } catch (e: Exception) {
            // Parse failures are only logged; the page gets no error callback.
            LogUtil.error(tag, "tcSaveData 解析失败: ${e.message}")
        }
    }

    /**
     * tcDeleteData：删除指定键（单个键或键数组）。
     */
    private fun handleDeleteData(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcDeleteData: $data")
        if (data.isNullOrEmpty()) return
        try {
            // Any "[" in the payload selects the array form, so ["a","b"] removes both keys.
            if (data.contains("[")) {
                val keys = gson.fromJson(data, Array<String>::class.java)
                for (key in keys) {
                    AppPrefs.removeH5(key)
                }
            } else {
                // Trimming double quotes means both "a" and "\"a\"" remove key a.
                AppPrefs.removeH5(data.trim('"'))
            }
        } catch (e: Exception) {
            LogUtil.error(tag, "tcDeleteData 解析失败: ${e.message}")
        }
    }

    /**
     * tcGetSaveData：获取已保存的数据。
     */
    private fun handleGetSaveData(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcGetSaveData: $data")
        try {
            // With a null or empty payload the map stays empty and the reply is "{}".
            val result = mutableMapOf<String, Any?>()
            if (!data.isNullOrEmpty()) {
                if (data.contains("[")) {
                    val keys = gson.fromJson(data, Array<String>::class.java)
                    for (key in keys) {
                        val value = AppPrefs.getH5(key)
                        // Stored text is parsed back into its JSON type: "1.0" returns as 1.0 and
                        // "\"x\"" as "x". Text that fails to parse is returned as the raw string.
                        result[key] = value?.let {
                            try { gson.fromJson(it, Any::class.java) } catch (_: Exception) { it }
                        }
                    }
                } else {
                    val key = data.trim('"')
                    val value = AppPrefs.getH5(key)
                    // Same decode as the array branch, for a single key with its surrounding
                    // quotes trimmed.
                    result[key] = value?.let {
                        try { gson.fromJson(it, Any::class.java) } catch (_: Exception) { it }
                    }
                }
            }
            // The reply is a JSON object keyed by the requested names.
            callback?.onCallBack(gson.toJson(result))
        } catch (e: Exception) {
            LogUtil.error(tag, "tcGetSaveData 失败: ${e.message}")
            // Any failure still answers with "{}", so this handler always calls back when a
            // callback is present.
            callback?.onCallBack("{}")
        }
    }

    // ==================== 埋点 ====================

    /**
     * tcEventTracker：上报埋点事件。
     * 参数：JSON { event, eventName, pageName, params }。
     */
    private fun handleEventTracker(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcEventTracker: $data")
        if (data.isNullOrEmpty()) return
        try {
            val map = gson.fromJson<Map<String, Any?>>(data, Map::class.java)
            // Without an "event" field the call returns from inside the try and nothing is
            // tracked.
            val eventType = map["event"]?.toString() ?: return
            // eventName and pageName are stringified whatever their JSON type; params is forwarded
            // only if it parsed as an object, otherwise null.
            TrackService.trackEvent(
                eventType,
                map["eventName"]?.toString(),
                map["pageName"]?.toString(),
                map["params"] as? Map<String, Any>
            )
        } catch (e: Exception) {
            LogUtil.error(tag, "tcEventTracker 解析失败: ${e.message}")
        }
    }

    // ==================== 设备信息 ====================

    /**
     * tcGetAppChannel：获取渠道号。
     */
    private fun handleGetAppChannel(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcGetAppChannel")
        // Replies with the channel name.
        callback?.onCallBack(AppInfo.channelName)
    }

    /**
     * tcGetDeviceType：获取设备类型 (Android)。
     */
    private fun handleGetDeviceType(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcGetDeviceType")
        // Fixed literal; it never varies by device.
        callback?.onCallBack("Android")
    }

    /**
     * tcGetDeviceId：获取设备 ID（从 DeviceInfo 获取）。
     */
    private fun handleGetDeviceId(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcGetDeviceId")
        // Replies with DeviceInfo.deviceId unchanged.
        callback?.onCallBack(DeviceInfo.deviceId)
    }

    // ==================== 功能 ====================

    /**
     * tcGetStatusBarHeight：获取状态栏高度。
     */
    private fun handleGetStatusBarHeight(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcGetStatusBarHeight")
        // Read directly from the activity and sent as a decimal string.
        val height = ScreenUtils.getStatusBarHeight(activity)
        callback?.onCallBack(height.toString())
    }

    /**
     * tcCallPhone：拨打电话。
     */
    private fun handleCallPhone(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcCallPhone: $data")
        if (data.isNullOrEmpty()) return
        mainHandler.post { dialPhone(data) }
    }

    private fun dialPhone(data: String) {
        // Surrounding double quotes are stripped, so both 10086 and "10086" dial the same number.
        val phone = data.trim('"')
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    /**
     * tcSetBackControl：开启/关闭系统返回键拦截。
     * 参数 "1"/"true" → 拦截，其他 → 放行。
     */
    private fun handleSetBackControl(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcSetBackControl: $data")
        // Set immediately rather than posted; only "1" or "true" enable it, and any other value,
        // including null, turns it off.
        backControlEnabled = data == "1" || data == "true"
    }

    /**
     * tcSetRightButton：设置右上角按钮。
     * 参数：{ show: 1/0, iconUrl: "..." }。
     */
    private fun handleSetRightButton(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcSetRightButton: $data")
        // Only a WebActivity host has a right button; other hosts ignore this call.
        if (activity is WebActivity) {
            try {
                // A null or non-object payload throws here or on the lookup below and ends in the
                // catch.
                val map = gson.fromJson<Map<String, Any?>>(data, Map::class.java)
                // Numbers parse as Double, so {"show":1} gives "1.0" and shows the button; "1" as
                // a string also passes, while true becomes "true" and hides it.
                val show = map["show"]?.toString()?.toDoubleOrNull() == 1.0
                val iconUrl = map["iconUrl"]?.toString()
                activity.updateRightButton(show, iconUrl)
            } catch (e: Exception) {
                LogUtil.error(tag, "tcSetRightButton 解析失败: ${e.message}")
            }
        }
    }

    /**
     * tcSetBounces：设置页面是否支持回弹效果。
     * Android 端为空实现。
     */
    private fun handleSetBounces(data: String?, callback: CallBackFunction?) {
        // Only logs; the payload has no effect.
        LogUtil.debug(tag, "tcSetBounces: $data")
    }

    /**
     * tcSetSwipeGestureEnabled：设置左滑返回手势。
     */
    private fun handleSetSwipeGestureEnabled(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcSetSwipeGestureEnabled: $data")
        // Same exact "1"/"true" rule as the other flag handlers.
        val enabled = data == "1" || data == "true"
        mainHandler.post { applySwipeGesture(enabled) }
    }

    private fun applySwipeGesture(enabled: Boolean) {
        if (activity is WebActivity) {
            // Hosts other than WebActivity ignore the setting.
            activity.setBackEnabled(enabled)
        }
    }

    // ==================== 日志 & 登录 ====================

    /**
     * tcWriteH5Log：H5 日志输出到 Logcat。
     */
    private fun logH5Message(data: String?, callback: CallBackFunction?) {
        // Uses a separate tag so page logs stand apart from bridge logs; a null payload logs an
        // empty string.
        LogUtil.debug("[H5] ", data ?: "")
    }

    /**
     * tcTokenLoseEfficacy：Token 失效回登录。
     */
    private fun handleTokenLoseEfficacy(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcTokenLoseEfficacy")
        mainHandler.post { navigateToLogin() }
    }

    private fun navigateToLogin() {
        // Logout is given the current activity and runs on the main thread.
        LoginService.logOut(activity)
    }

    /**
     * tcToEvaluate：跳转到应用商店评分页面。
     */
    private fun handleToEvaluate(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcToEvaluate")
        mainHandler.post { runEvaluation() }
    }

    private fun runEvaluation() {
        // Opens the review page with the current activity as context.
        MarketJumper.openReviewPage(activity)
    }

    /**
     * tcOpenTheMenu：打开原生侧滑菜单。
     */
    private fun handleOpenTheMenu(data: String?, callback: CallBackFunction?) {
        LogUtil.debug(tag, "tcOpenTheMenu")
        mainHandler.post { openSideMenu() }
    }

    private fun openSideMenu() {
        // The menu's result JSON is forwarded unchanged to the page as a tcOnSwitchChat event.
        SideMenuService.show(activity) { resultJson ->
            // 将菜单选择结果通知 H5
            sendToH5("tcOnSwitchChat", resultJson)
        }
    }

    // ==================== 防抖 ====================

    private fun isThrottled(): Boolean {
        // Wall-clock milliseconds, compared against the last accepted action.
        val now = System.currentTimeMillis()
        // A rejected call leaves the timestamp unchanged: accepted at 1000, a call at 1400 is
        // dropped (400 < 500), and a call at 1500 passes.
        if (now - lastActionTime < minIntervalMs) return true
        lastActionTime = now
        return false
    }

    // ==================== URL 编码 ====================

    private fun encodeUrl(url: String?): String {
        // Null or empty becomes "", so the page always receives a string.
        if (url.isNullOrEmpty()) return ""
        return try {
            // Alphanumerics and the listed characters stay as is, keeping the URL's structure
            // intact; anything else is percent-encoded as UTF-8, for example a space becomes %20.
            Uri.encode(url, "@#&=*+-_.,:!?()/~'")
        } catch (_: Exception) {
            url
        }
    }

    // ==================== H5 调用（原生 → JS） ====================

    fun sendToH5(handlerName: String, data: String?) {
        // Public entry for native-to-page calls; posting makes it callable from any thread and
        // keeps calls in submission order.
        mainHandler.post { callHandler(handlerName, data) }
    }

    private fun callHandler(handlerName: String, data: String?) {
        // A null response callback means any reply from the page is discarded.
        webView.callHandler(handlerName, data, null)
    }

    // ==================== 生命周期通知 ====================

    /** 界面出现时通知 tcAppOnAppear */
    fun notifyAppAppear() {
        // Sent with no payload, like the other lifecycle events.
        sendToH5("tcAppOnAppear", null)
    }

    /** App 退入后台，通知 tcAppOnPause */
    fun notifyAppPause() {
        // Posted like every other event, so it runs after the current main-thread work.
        sendToH5("tcAppOnPause", null)
    }

    /** App 回到前台，通知 tcAppOnResume */
    fun notifyAppResume() {
        // The page receives a null payload.
        sendToH5("tcAppOnResume", null)
    }

    /** 系统返回键按下，通知 tcOnBackControlCallback */
    fun notifyBackControlCallback() {
        // Only notifies the page; deciding when to call it is up to the caller.
        sendToH5("tcOnBackControlCallback", null)
    }

    /** 键盘弹起/收起，通知 tcKeyboardStatus（高度换算为 dp） */
    fun notifyKeyboardStatus(showing: Boolean, height: Int) {
        // The payload is built as a map and serialized so the page receives a JSON object.
        val payload: Map<String, Any?>
        if (showing) {
            // AutoSize's initial density is used when it has been set, meaning it is above 0, so
            // the dp value matches the density the page layout assumes.
            val initDensity = AutoSizeConfig.getInstance().initDensity
            // Otherwise the system display density is used.
            val density = if (initDensity > 0) initDensity else activity.resources.displayMetrics.density
            // Negative heights clamp to 0, and adding 0.5 before truncating rounds to the nearest
            // dp: 840 px at density 2.75 gives 305.45, which becomes 305.
            val dpHeight = (Math.max(0, height) / density).let { (it + 0.5f).toInt() }
            payload = mapOf(
                "isShow" to true,
                "keyboardHeight" to dpHeight
            )
        } else {
            // When hiding, no height is sent, only isShow false.
            payload = mapOf("isShow" to false)
        }

        // For example {"isShow":true,"keyboardHeight":305}.
        sendToH5("tcKeyboardStatus", gson.toJson(payload))
    }

    /** 标题栏按钮点击事件回调 */
    fun notifyRightButtonCallback() {
        // Sent with no payload when the title bar's right button is tapped.
        sendToH5("tcOnRightButtonCallBack", null)
    }
}
