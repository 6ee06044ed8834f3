/*
 * Decides where the app goes after launch. checkPrivacy either asks the view for the privacy
 * dialog or starts the config fetch, and agreePrivacyAndFetch records consent before fetching.
 * fetchConfig saves the non-empty values from a successful response and retries on a failed
 * response or an error; every path ends in initAndNavigate, which initializes the SDK and then
 * routes by AppPrefs flags. The view is reached through WeakHolder.get() cast to SplashView, and
 * each view call is skipped when that returns null. Each request is added to the passed-in
 * CompositeDisposable.
 */
package com.lorvino.qxai.activity.splash.presenter

import app.util.WeakHolder
import com.lorvino.qxai.QxApp
import com.lorvino.qxai.api.ApiManager
import com.lorvino.qxai.model.ApiResponse
import com.lorvino.qxai.model.ConfigModel
import com.lorvino.qxai.service.LoginService
import com.lorvino.qxai.util.AppPrefs
import com.lorvino.qxai.util.LogUtil
import io.reactivex.disposables.CompositeDisposable
import contract.SplashView

/**
 * 启动页 Presenter
 *
 * 获取配置成功：保存动态配置 → 初始化 SDK → navigateNext()
 * 重试3次后仍失败：初始化 SDK → navigateNext()
 */
class SplashPresenter(private val disposables: CompositeDisposable) : WeakHolder() {

    private val tag = "SplashPresenter"
    /**
     * Counts retries after the first attempt, so there are at most four requests, with retryCount
     * running from 0 to 3.
     */
    private val maxRetries = 3

    /**
     * 检查隐私协议，未同意则弹窗，否则直接拉取配置
     */
    fun checkPrivacy() {
        if (!AppPrefs.isAgreedPrivacy) {
            (get() as SplashView?)?.showPrivacyDialog()
        } else {
            startFetchConfig()
        }
    }

    /** 用户同意隐私协议，拉取配置 */
    fun agreePrivacyAndFetch() {
        AppPrefs.isAgreedPrivacy = true
        startFetchConfig()
    }

    /** 退出应用 */
    fun exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    /**
     * 开始拉取远程配置
     */
    private fun startFetchConfig() {
        fetchConfig(0)
    }

    private fun fetchConfig(retryCount: Int) {
        val body = ApiManager.buildRequestBody(emptyMap())
        val observable = ApiManager.applySchedulers<ApiResponse<ConfigModel>>()
            .invoke(ApiManager.getService().getConfig(body))
        disposables.add(
            observable
                .subscribe({ response ->
                    if (response.isSuccess) {
                        // A success with null data saves nothing but still navigates.
                        response.data?.let { saveRemoteConfig(it) }
                        initAndNavigate()
                    } else {
                        LogUtil.warn(tag, "配置获取失败: ${response.message}，重试 ${retryCount + 1}/$maxRetries")
                        // On the fourth failure retryCount is 3, which is not below 3, so the app
                        // continues with whatever config is already stored.
                        if (retryCount < maxRetries) {
                            fetchConfig(retryCount + 1)
                        } else {
                            initAndNavigate()
                        }
                    }
                }, { e ->
                    LogUtil.error(tag, "配置获取异常: ${e.message}，重试 ${retryCount + 1}/$maxRetries")
                    if (retryCount < maxRetries) {
                        fetchConfig(retryCount + 1)
                    } else {
                        initAndNavigate()
                    }
                })
        )
    }

    /**
     * 保存动态配置到 AppPrefs
     */
    private fun saveRemoteConfig(config: ConfigModel) {
        // A null or empty value leaves the previously stored entry untouched.
        config.apiBaseUrl?.takeIf { it.isNotEmpty() }?.let {
            AppPrefs.putString("remote_api_url", config.apiBaseUrl)
            // 以新地址重置 ApiManager
            ApiManager.clearService()
        }
        config.h5BaseUrl?.takeIf { it.isNotEmpty() }?.let { AppPrefs.putString("remote_h5_url", config.h5BaseUrl) }
        config.sdkConfig?.clConfig?.let { cl ->
            cl.clAppId?.takeIf { it.isNotEmpty() }?.let {
                AppPrefs.putString("remote_cl_app_id", cl.clAppId)
            }
        }
        LogUtil.debug(tag, "配置已更新: apiBaseUrl=${config.apiBaseUrl}, h5BaseUrl=${config.h5BaseUrl}")
    }

    /** 初始化 SDK 并跳转下一页 */
    private fun initAndNavigate() {
        // Runs on success and after the retries run out, always before navigation.
        QxApp.instance.initSdk()
        navigateNext()
    }

    /** 根据状态跳转：引导页 / 登录页 / 主页 */
    private fun navigateNext() {
        // Checked in order: a first launch goes to the guide even when logged in, and only a
        // launched, logged-in state reports "COLD_START" and opens the main screen.
        when {
            !AppPrefs.hasLaunched -> (get() as SplashView?)?.navigateToGuide()
            !AppPrefs.isLoggedIn -> (get() as SplashView?)?.navigateToLogin()
            else -> {
                LoginService.reportLoginRecord("COLD_START")
                (get() as SplashView?)?.navigateToMain()
            }
        }
    }
}
