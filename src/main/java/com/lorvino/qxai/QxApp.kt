/*
 * Sets up the process-wide helpers once per process, in a fixed order. It keeps the Application in
 * the companion object so code without a Context can still get one. Third-party SDK setup waits
 * for a separate initSdk call.
 */
package com.lorvino.qxai

import android.app.Application
import android.content.Context
import com.lorvino.qxai.jpush.JPushService
import com.lorvino.qxai.service.SDKService
import com.lorvino.qxai.util.AppInfo
import com.lorvino.qxai.util.AppPrefs
import com.lorvino.qxai.util.DeviceInfo
import com.lorvino.qxai.util.LoadingHUD
import com.lorvino.qxai.util.LogUtil
import com.lorvino.qxai.util.NetworkUtil

/**
 * 应用入口：在任何页面之前初始化各工具；第三方 SDK 等用户同意隐私协议后由 [initSdk] 初始化。
 */
class QxApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that appContext() already works while the helpers below start up.
        instance = this
        // AppPrefs must come before the others: its preferences object is lateinit, so any read
        // before init throws.
        AppPrefs.init(this)
        LogUtil.init(this)
        AppInfo.init(this)
        AppInfo.recordLaunchStart()
        DeviceInfo.init(this)
        NetworkUtil.init(this)
        NetworkUtil.registerNetworkCallback()
        LoadingHUD.init(this)
        JPushService.setAppContext(this)
    }

    fun initSdk() = SDKService.init(this)

    companion object {
        // Reading this before onCreate has run throws, since it is lateinit.
        lateinit var instance: QxApp

        fun appContext(): Context = instance.applicationContext
    }
}
