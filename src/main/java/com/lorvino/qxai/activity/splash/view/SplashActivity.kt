/*
 * Runs the launch screen. In onCreate it checks whether a launcher intent has landed on top of an
 * existing task; if so, it closes that copy without animation. Otherwise it records the launch and
 * where it came from. For a normal launch, initData asks the presenter to check privacy consent,
 * and the presenter calls back into this view to show the consent dialogs or to navigate. Every
 * navigation first goes through the notification-permission request, and this screen finishes once
 * the next one has started.
 */
package com.lorvino.qxai.activity.splash.view

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.lorvino.qxai.activity.guide.view.GuideActivity
import com.lorvino.qxai.activity.login.view.LoginActivity
import com.lorvino.qxai.activity.main.view.MainActivity
import com.lorvino.qxai.activity.splash.presenter.SplashPresenter
import com.lorvino.qxai.base.BaseActivity
import com.lorvino.qxai.dialog.AgreeDialog
import com.lorvino.qxai.jpush.PushMessageReceiver
import com.lorvino.qxai.service.TrackService
import com.lorvino.qxai.util.AppInfo
import com.lorvino.qxai.util.PermissionUtils
import contract.SplashView
import app.ui.binding.SplashBinding

/**
 * 启动页 Activity（MVP View 层）。
 *
 * 继承 [BaseActivity] 并实现 [SplashView] 接口：
 * - [createPresenter] 中创建 Presenter
 * - [initData] 中触发隐私检查
 * - 实现 [navigateToLogin] / [navigateToGuide] / [navigateToMain] / [showPrivacyDialog] 执行导航或弹窗
 */
class SplashActivity : BaseActivity<SplashView, SplashPresenter, SplashBinding>(), SplashView {

    /** 标记本实例是否为已有任务栈上重复的启动器入口（是则跳过完整启动流程） */
    private var isRelaunching = false

    /**
     * 请求通知权限（仅 Android 13+ 需要）。
     * 在跳转到下一页面前调用，无论结果如何都会继续执行 [onDone]。
     */
    private fun requestNotificationPermission(onDone: () -> Unit) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so on older versions onDone
        // runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS)
            ) {
                // The callback does not look at the outcome, so navigation only waits for
                // PermissionUtils to invoke it.
                onDone()
            }
        } else {
            onDone()
        }
    }

    /**
     * The !! throws if disposables is still null when the base class asks for the presenter.
     */
    override fun createPresenter() = SplashPresenter(disposables!!)

    /** 使用 ViewBinding 填充布局 */
    override fun createBinding() = SplashBinding.inflate(layoutInflater)

    /** 非重复启动时开始隐私检查 */
    override fun initData() {
        // A relaunching instance is already finishing, so no privacy flow is started for it.
        if (isRelaunching) return
        presenter.checkPrivacy()
    }

    // 启动页无额外视图初始化
    override fun initView() {}

    /**
     * 处理启动流程：
     * 1. 解析推送通知信息
     * 2. 检测 LAUNCHER Intent 防止重复启动
     * 3. 埋点：全局启动 + 启动来源
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 判断本次启动是否来自推送通知
        val fromPush = PushMessageReceiver.parseNotificationFromIntent(intent)

        // 非任务栈根且为启动器入口时，跳过完整启动流程，只做推送埋点并退出
        if (!isTaskRoot && intent.action == Intent.ACTION_MAIN && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            // This is set before super.onCreate, so any initData called from the base class's
            // onCreate already sees it.
            isRelaunching = true
        }

        super.onCreate(savedInstanceState)

        if (isRelaunching) {
            // 记录 Intent 中的推送通知埋点
            PushMessageReceiver.trackNotificationFromIntent(intent)

            // 无动画关闭本实例
            overridePendingTransition(0, 0)
            // Passing 0, 0 both before and after finish suppresses the open and close transitions
            // of this short-lived copy.
            finish()
            overridePendingTransition(0, 0)
            return
        }

        // 埋点：全局启动
        TrackService.recordLaunch()

        // Push takes precedence: an intent that is a push notification and also carries data is
        // recorded as push, not deeplink.
        if (fromPush) {
            AppInfo.setSource("push")
            PushMessageReceiver.trackNotificationFromIntent(intent)
        } else if (intent.data != null) {
            AppInfo.setSource("deeplink")
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /** 导航到登录页 */
    override fun navigateToLogin() {
        requestNotificationPermission {
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing after the start removes the launch screen from the back stack.
            finish()
        }
    }

    /** 导航到引导页 */
    override fun navigateToGuide() {
        requestNotificationPermission {
            startActivity(Intent(this, GuideActivity::class.java))
            finish()
        }
    }

    /** 导航到主页 */
    override fun navigateToMain() {
        requestNotificationPermission {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun isStatusBarTransparent(): Boolean = true

    override fun shouldLimitTabletWidth(): Boolean = true

    /** 询问是否同意隐私协议 */
    override fun showPrivacyDialog() {
        AgreeDialog.show(this, AgreeDialog.Style.AGREE) { action ->
            when (action) {
                AgreeDialog.Action.AGREE_CONFIRM -> presenter.agreePrivacyAndFetch()
                // Cancelling opens the FORCE style dialog, and choosing review there reopens this
                // one, so the two can alternate until the user agrees or exits.
                AgreeDialog.Action.AGREE_CANCEL -> showPrivacyRefuseDialog()
                else -> { }
            }
        }
    }

    /** 用户拒绝隐私协议，二次询问 */
    private fun showPrivacyRefuseDialog() {
        AgreeDialog.show(this, AgreeDialog.Style.FORCE) { action ->
            when (action) {
                AgreeDialog.Action.FORCE_EXIT -> presenter.exitApp()
                AgreeDialog.Action.FORCE_REVIEW -> showPrivacyDialog()
                else -> { }
            }
        }
    }
}
