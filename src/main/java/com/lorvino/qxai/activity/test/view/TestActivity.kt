/*
 * Provides a debug screen for switching the H5 environment. The domain field can be filled from
 * two preset hosts or typed freely. Saving classifies the host, writes the environment and custom
 * domain to AppPrefs, then restarts the app after a delay. A route field, filled from a fixed list
 * or typed, opens a web page through WebLauncher, and build, device and push identifiers are shown
 * with the push ID copyable by long press. onResume reloads the domain field and environment label
 * from AppPrefs, so they show stored values rather than unsaved edits.
 */
package com.lorvino.qxai.activity.test.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.lorvino.qxai.R
import com.lorvino.qxai.activity.splash.view.SplashActivity
import com.lorvino.qxai.api.ApiConfig
import com.lorvino.qxai.jpush.JPushService
import com.lorvino.qxai.util.AppInfo
import com.lorvino.qxai.util.AppPrefs
import com.lorvino.qxai.util.DeviceInfo
import com.lorvino.qxai.util.KeyboardUtil
import com.lorvino.qxai.util.ScreenUtils
import app.ui.binding.TestBinding
import me.jessyan.autosize.internal.CustomAdapt
import app.web.nav.WebLauncher
import java.net.URL
import androidx.appcompat.app.AppCompatActivity

/**
 * 调试信息页面 Activity。
 *
 * 功能：
 * - 展示环境配置（测试/生产）
 * - 允许修改 H5 域名并重启 APP
 * - 选择或输入 H5 路由并打开
 * - 显示当前应用信息（包名/版本/渠道/设备号/推送 ID）
 * - 重置应用状态
 * - 长按应用信息文本复制推送 ID 到剪贴板
 *
 * 通过 [CustomAdapt] 自定义 AutoSize 适配参数。
 */
class TestActivity : AppCompatActivity(), CustomAdapt {

    /**
     * This is assigned first in onCreate, and every helper below reads it, so none of them may run
     * before that.
     */
    private lateinit var binding: TestBinding

    /** 可选择的路由列表：路由标题 -> 路由路径 */
    private val routeEntries: List<Pair<String, String>> = listOf(
        "首页" to "/",
        "示例 AI" to "/chat",
        "历史对话" to "/history-chat",
        "添加账单 (平台)" to "/billPlatform",
        "添加账单" to "/addBill",
        "账单" to "/bill",
        "账单详情" to "/details",
        "我的" to "/mine",
        "账号设置" to "/account",
        "关于示例" to "/about",
        "隐私政策" to "/privacy-agreement",
        "隐私政策 (App)" to "/privacy-agreement-app",
        "服务协议" to "/service-agreement",
        "服务协议 (App)" to "/service-agreement-app",
        "三方信息共享清单" to "/third-party-info-sharing-list",
        "已收集个人信息明示清单" to "/personal-info-collection-list",
        "在线客服" to "/customer-service",
        "登录" to "/login"
    )

    /** 环境选择列表（测试/生产） */
    private val environmentNames = arrayOf<CharSequence>("测试", "生产")

    // ── 状态 ──

    /** 当前选中的 H5 域名（显示在输入框中） */
    private var h5BaseUrl: String = ApiConfig.prodBaseUrl

    /** 当前选中的路由路径 */
    private var selectedRoute: String = ""

    /** Toolbar 向上导航时关闭页面 */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /** 触摸时收起软键盘 */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The touch is still passed on to super, so hiding the keyboard does not consume it.
        KeyboardUtil.hideKeyboardOnTouch(this, ev)
        return super.dispatchTouchEvent(ev)
    }

    /** 设计尺寸（dp） */
    override fun getSizeInDp(): Float = ScreenUtils.getDesignWidth(this)

    /** 基于宽度缩放（true = 用宽度去适配设计稿，false = 用高度适配） */
    override fun isBaseOnWidth(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TestBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        bindClickListeners()
        bindViews()
        bindResetButton()
        showBuildInfo()
    }

    /** 返回当前页面时刷新域名、应用信息与环境标签 */
    override fun onResume() {
        super.onResume()
        val changedDomain = AppPrefs.getTestChangedDomain()
        // A stored non-empty custom domain wins; otherwise the field falls back to
        // ApiConfig.prodBaseUrl.
        h5BaseUrl = if (changedDomain.isNotEmpty())
            changedDomain
        else
            ApiConfig.prodBaseUrl
        binding.etDomain.setText(h5BaseUrl)
        showBuildInfo()
        refreshEnvironmentLabel()
    }

    // ── 配置 Toolbar ──

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    // ── 点击事件绑定 ──

    private fun bindClickListeners() {
        binding.btnSelectRoute.setOnClickListener { showRouteDialog() }
        binding.btnJumpRoute.setOnClickListener { openCustomRoute() }
    }

    /**
     * 显示 H5 路由选择对话框。
     * 选中后记录路由路径并填入路由输入框。
     */
    private fun showRouteDialog() {
        // Items keep the order of routeEntries, so the tapped index maps straight back to its
        // path. Each item shows title and path, e.g. "账单   /bill", and only the path goes into the
        // route field.
        val items = routeEntries.map { (title, path) -> "$title   $path" }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("H5 路由选择")
            .setItems(items) { _, which ->
                selectedRoute = routeEntries[which].second
                binding.etRoute.setText(selectedRoute)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 显示环境选择对话框（测试/生产）。
     * 选中后更新预设 H5 域名并填入输入框，同时刷新环境标签。
     */
    private fun showEnvironmentDialog() {
        AlertDialog.Builder(this)
            .setTitle("环境选择")
            .setItems(environmentNames) { _, which ->
                applyEnvironment(which)
                // The label is recomputed from AppPrefs, and applyEnvironment does not clear a
                // stored custom domain, so while one remains the label keeps reading 自定义.
                refreshEnvironmentLabel()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 刷新环境标签文本：
     * - 有自定义域名 → "自定义"
     * - 环境为 release → "生产"
     * - 其他 → "测试"
     */
    private fun refreshEnvironmentLabel() {
        // The custom-domain check comes first, so a custom domain saved with environment uat shows
        // 自定义. Any environment other than release, including the empty one left by a reset, shows
        // 测试.
        val envLabel = when {
            AppPrefs.getTestChangedDomain().isNotEmpty() -> "自定义"
            AppPrefs.getEnvironment() == "release" -> "生产"
            else -> "测试"
        }
        binding.tvEnvLabel.text = "H5 当前环境为：" + envLabel
    }

    // ── 保存环境配置 ──

    /**
     * 保存自定义域名并重启 APP。
     * 校验 URL 是否以 http 开头，提取 host 判断环境类型。
     */
    private fun saveCustomDomain() {
        val domain = binding.etDomain.text.toString().trim()
        if (domain.isEmpty()) {
            Toast.makeText(this, "请输入或者选择 H5 环境对应的域名。", Toast.LENGTH_SHORT).show()
            return
        }

        // The prefix check accepts both http and https but rejects a bare host, e.g.
        // "m.h5.example".
        if (!domain.startsWith("http")) {
            Toast.makeText(this, "请输入合法 URL", Toast.LENGTH_SHORT).show()
            return
        }

        // A string that passes the prefix check but cannot be parsed, such as "httpfoo", yields an
        // empty host and falls into the custom branch below.
        val host = runCatching { URL(domain).host }.getOrNull() ?: ""

        when (host) {
            "m.h5.example" -> {
                AppPrefs.setEnvironment("release")
                AppPrefs.setTestChangedDomain("")
            }
            "uat-m.h5.example" -> {
                AppPrefs.setEnvironment("uat")
                AppPrefs.setTestChangedDomain("")
            }
            else -> {
                // 非预设域名 → 全局环境设为 uat，自定义域名单独存储
                AppPrefs.setEnvironment("uat")
                AppPrefs.setTestChangedDomain(domain)
            }
        }

        // The toast is shown before the 2000 ms delay so it can be read before the process ends.
        Toast.makeText(this, "保存成功，快去试试吧！", Toast.LENGTH_SHORT).show()

        // 延迟 2 秒后重启 APP
        restartAppDelayed(2000)
    }

    // ── 跳转路由 ──

    /**
     * 打开输入的路由页面。
     * 判断是否为以 http 开头的绝对地址，若非则拼接 H5 域名。
     */
    private fun openCustomRoute() {
        val route = binding.etRoute.text.toString().trim()

        if (route.isEmpty()) {
            Toast.makeText(this, "请输入或者选择 H5 路由绝对/相对地址。", Toast.LENGTH_SHORT).show()
            return
        }

        // Relative routes are appended to ApiConfig.prodBaseUrl, so "/bill" becomes prodBaseUrl +
        // "/bill"; anything starting with http is opened unchanged.
        val finalUrl = if (route.startsWith("http")) route
        else ApiConfig.prodBaseUrl + route

        WebLauncher.open(
            WebLauncher.WebConfig(
                context = this,
                url = finalUrl,
                showNavbar = true,
                navBarTitle = "环境切换"
            )
        )
    }

    /** 延迟重启 APP：清空任务栈、重新打开启动页并结束当前进程 */
    private fun restartAppDelayed(delayMs: Long) {
        Handler(Looper.getMainLooper()).postDelayed({
            // finishAffinity closes this task's activities, then the new-task and clear-task flags
            // start SplashActivity as the root of a fresh task.
            finishAffinity()
            val restartIntent = Intent(this, SplashActivity::class.java)
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(restartIntent)
            // Killing the process after startActivity means nothing held in memory carries over
            // into the restart.
            android.os.Process.killProcess(android.os.Process.myPid())
        }, delayMs)
    }

    // ── 重置 ──

    /**
     * 重置应用状态：
     * - 清除启动、隐私、会话与环境配置
     * - 重置输入框为空
     * - 延迟重启
     */
    private fun resetState() {
        // The preferences are cleared before the delayed restart, so the restarted app sees them
        // already reset.
        AppPrefs.setHasLaunched(false)
        AppPrefs.setAgreedPrivacy(false)
        AppPrefs.clearSession()
        AppPrefs.setEnvironment("")
        AppPrefs.setTestChangedDomain("")

        selectedRoute = ""
        // The fields are cleared immediately, but the environment label is not refreshed here; the
        // restart follows after 2000 ms.
        h5BaseUrl = ""
        binding.etRoute.setText("")
        binding.etDomain.setText("")
        Toast.makeText(this, "状态重置成功", Toast.LENGTH_SHORT).show()

        restartAppDelayed(2000)
    }

    // ── 环境选择 ──

    /**
     * 应用选中的环境（按选中项索引）。
     * 0=测试, 1=生产，并更新预设 H5 域名和输入框。
     */
    private fun applyEnvironment(which: Int) {
        // Indexes follow environmentNames: 1 is 生产, and any other value, normally 0 for 测试,
        // selects uat.
        if (which == 1) {
            AppPrefs.setEnvironment("release")
            h5BaseUrl = "https://m.h5.example"
        } else {
            AppPrefs.setEnvironment("uat")
            h5BaseUrl = "https://uat-m.h5.example"
        }
        binding.etDomain.setText(h5BaseUrl)
    }

    // ── 应用信息 ──

    /**
     * 展示应用信息。
     * 从 AppInfo/DeviceInfo/JPushService 读取并拼接显示。
     * 长按信息文本可复制极光 ID 到剪贴板。
     */
    private fun showBuildInfo() {
        val info = buildString {
            append("包名：").append(AppInfo.packageName).append('\n')
            append("版本：").append(AppInfo.versionName).append('\n')
            append("渠道：").append(AppInfo.channelName).append('\n')
            append("设备 ID: ").append(DeviceInfo.deviceId).append('\n')
            append("极光 ID: ").append(JPushService.getRegistrationId()).append('\n')
            // Every line ends with a newline, and this empty append separates the build details
            // from the environment details.
            append('\n')
            append("当前环境：").append(AppPrefs.getEnvironment()).append('\n')
            append("API URL: ").append(ApiConfig.baseUrl).append('\n')
            append("H5 URL: ").append(ApiConfig.prodBaseUrl).append('\n')
        }

        // This runs in onResume as well as onCreate, and the long-press listener set below
        // replaces the previous one each time.
        binding.tvAppInfo.text = info

        // 长按复制极光推送 ID 到剪贴板
        binding.tvAppInfo.setOnLongClickListener {
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("RegistrationId", JPushService.getRegistrationId()))
            Toast.makeText(this@TestActivity, "极光 ID 已复制到剪切板", Toast.LENGTH_SHORT).show()
            // Returning true consumes the long press.
            true
        }
    }

    // ── 辅助方法 ──

    /** 初始化 H5 域名输入框和环境标签 */
    private fun bindViews() {
        // This fills the domain field from the initial h5BaseUrl, but onResume runs after onCreate
        // and overwrites it with the stored value.
        binding.etDomain.setText(h5BaseUrl)
        refreshEnvironmentLabel()
        binding.btnSelectEnv.setOnClickListener { showEnvironmentDialog() }
        binding.btnApplyEnv.setOnClickListener { saveCustomDomain() }
    }

    /** 绑定"重置"按钮 */
    private fun bindResetButton() {
        binding.btnReset.setOnClickListener { resetState() }
    }
}
