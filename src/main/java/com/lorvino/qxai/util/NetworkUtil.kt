/*
 * NetworkUtil keeps one process-wide snapshot of the device's connection state. init caches the
 * system services and takes a first snapshot through refreshNetworkInfo, and
 * registerNetworkCallback then keeps the connection flag, status and type current. The public
 * getters only read these cached fields and never query the system themselves. Proxy and operator
 * values are read only during init, since the callbacks refresh status and type alone. init must
 * run before registerNetworkCallback, because without it connectivityManager stays null and
 * registration silently returns.
 */
package com.lorvino.qxai.util

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.telephony.TelephonyManager
import java.lang.ref.WeakReference

/**
 * 网络工具类
 *
 * 提供网络状态监控、网络类型识别、运营商信息获取等功能。
 */
object NetworkUtil {

    // ========== 枚举定义 ==========

    /** 网络权限状态 */
    enum class TCNetworkPermissionStatus(val value: Int) {
        UNKNOWN(0),
        RESTRICTED(1),
        AUTHORIZED(2)
    }

    /** 网络连接状态 */
    enum class TCNetworkStatus(val value: Int) {
        NOT_REACHABLE(0),
        WIFI(1),
        WWAN(2),
        UNKNOWN(3);

        /**
         * The exhaustive when maps each status to its display text, so adding a constant will not
         * compile until it gets a branch here.
         */
        val description: String
            get() = when (this) {
                NOT_REACHABLE -> "无网络"
                WIFI -> "WiFi"
                WWAN -> "蜂窝网络"
                UNKNOWN -> "未知"
            }
    }

    /** 网络类型 */
    enum class TCNetworkType(val value: String) {
        /**
         * The string is the display label that networkTypeValue exposes.
         */
        NONE("无网络"),
        WIFI("WiFi"),
        CELLULAR_2G("2G"),
        CELLULAR_3G("3G"),
        CELLULAR_4G("4G"),
        CELLULAR_5G("5G"),
        UNKNOWN("未知")
    }

    // ========== 内部状态 ==========

    private var appContext: WeakReference<android.content.Context>? = null
    /**
     * Stays null until init, and while it is null both updateNetworkStatus and
     * registerNetworkCallback return without doing anything.
     */
    private var connectivityManager: ConnectivityManager? = null
    private var telephonyManager: TelephonyManager? = null

    /**
     * Before init this is false while currentNetworkStatus is still UNKNOWN rather than
     * NOT_REACHABLE.
     */
    private var isConnected: Boolean = false
    private var operatorName: String? = null
    private var isProxySet: Boolean = false
    private var currentNetworkStatus: TCNetworkStatus = TCNetworkStatus.UNKNOWN
    private var currentNetworkType: TCNetworkType = TCNetworkType.UNKNOWN
    private var permissionStatus: TCNetworkPermissionStatus = TCNetworkPermissionStatus.AUTHORIZED

    // 网络回调
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Set only after a registration succeeds, so a failed attempt can be retried and a second call
     * never registers twice.
     */
    private var callbackRegistered: Boolean = false

    // ========== 公开方法 ==========

    /** 是否已连接网络 */
    val isNetworkConnected: Boolean
        get() = isConnected

    /** 获取运营商名称 */
    val operator: String
        get() = operatorName ?: "UNKNOWN"

    /** 获取网络类型值 */
    val networkTypeValue: String
        get() = currentNetworkType.value

    /** 获取网络状态描述 */
    val statusDescription: String
        get() = currentNetworkStatus.description

    /** 初始化 */
    fun init(ctx: android.content.Context) {
        appContext = WeakReference(ctx.applicationContext)
        // An `as` cast of a null service throws here, before any state is refreshed.
        connectivityManager = ctx.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        telephonyManager = ctx.getSystemService(android.content.Context.TELEPHONY_SERVICE) as TelephonyManager
        // Takes an initial snapshot so the getters return real values before any callback fires.
        refreshNetworkInfo()
    }

    /** 刷新网络信息 */
    private fun refreshNetworkInfo() {
        updateNetworkStatus()
        isProxySet = checkProxySet()
        operatorName = queryOperatorName()
    }

    // ========== 网络状态监听 ==========

    /**
     * 注册网络状态监听
     */
    fun registerNetworkCallback() {
        // Returns early if a callback is already registered or if init has not run.
        if (callbackRegistered) return
        val cm = connectivityManager ?: return

        // All three overrides ignore the network they receive and re-read the active network from
        // scratch.
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                NetworkUtil.updateNetworkStatus()
            }

            override fun onLost(network: Network) {
                NetworkUtil.updateNetworkStatus()
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                NetworkUtil.updateNetworkStatus()
            }
        }

        try {
            // From API 24 only the default network is tracked; older versions register a
            // default-built request, so events from other matching networks also trigger a re-read
            // of the active one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cm.registerDefaultNetworkCallback(networkCallback!!)
            } else {
                val request = NetworkRequest.Builder().build()
                cm.registerNetworkCallback(request, networkCallback!!)
            }
            callbackRegistered = true
        } catch (e: Exception) {
            // On failure the error is only logged and callbackRegistered stays false.
            LogUtil.error("NetworkUtil", "registerNetworkCallback error: $e")
        }
    }

    /** 更新网络状态 */
    private fun updateNetworkStatus() {
        val cm = connectivityManager ?: return

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = cm.activeNetwork
                val capabilities = cm.getNetworkCapabilities(network)

                // With no active network the capabilities are null, so the state drops to
                // NOT_REACHABLE and NONE.
                if (capabilities == null) {
                    isConnected = false
                    currentNetworkStatus = TCNetworkStatus.NOT_REACHABLE
                    currentNetworkType = TCNetworkType.NONE
                    return
                }

                // Connected means the network declares INTERNET capability, so a Wi-Fi network
                // without it reports status WIFI but isConnected false.
                isConnected = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

                when {
                    // Wi-Fi is tested first, so a network carrying both Wi-Fi and cellular
                    // transports is reported as WIFI.
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        currentNetworkStatus = TCNetworkStatus.WIFI
                        currentNetworkType = TCNetworkType.WIFI
                    }
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        currentNetworkStatus = TCNetworkStatus.WWAN
                        // getCellularNetworkType returns UNKNOWN, so networkTypeValue reads "未知"
                        // while the status is WWAN.
                        currentNetworkType = getCellularNetworkType()
                    }
                    else -> {
                        currentNetworkStatus = TCNetworkStatus.UNKNOWN
                        currentNetworkType = TCNetworkType.UNKNOWN
                    }
                }
            } else {
                @Suppress("DEPRECATION")
                val networkInfo = cm.activeNetworkInfo
                // On the legacy path, a present but disconnected NetworkInfo counts the same as
                // having no network.
                if (networkInfo == null || !networkInfo.isConnected) {
                    isConnected = false
                    currentNetworkStatus = TCNetworkStatus.NOT_REACHABLE
                    currentNetworkType = TCNetworkType.NONE
                    return
                }

                // Here connectivity follows NetworkInfo.isConnected alone, with no check for
                // internet capability.
                isConnected = true
                @Suppress("DEPRECATION")
                when (networkInfo.type) {
                    ConnectivityManager.TYPE_WIFI -> {
                        currentNetworkStatus = TCNetworkStatus.WIFI
                        currentNetworkType = TCNetworkType.WIFI
                    }
                    ConnectivityManager.TYPE_MOBILE -> {
                        currentNetworkStatus = TCNetworkStatus.WWAN
                        currentNetworkType = getCellularNetworkType()
                    }
                    else -> {
                        currentNetworkStatus = TCNetworkStatus.UNKNOWN
                        currentNetworkType = TCNetworkType.UNKNOWN
                    }
                }
            }
        } catch (e: Exception) {
            // An exception partway through keeps whatever fields were already written, so
            // isConnected can change while status and type keep their old values.
            LogUtil.error("NetworkUtil", "updateNetworkStatus error: $e")
        }
    }

    /** 获取蜂窝网络类型 */
    private fun getCellularNetworkType(): TCNetworkType {
        return TCNetworkType.UNKNOWN
    }

    // ========== 代理检测 ==========

    /** 检查系统代理 */
    private fun checkProxySet(): Boolean {
        // Needs both JVM properties set and non-empty: a host with an empty port gives false.
        return System.getProperty("http.proxyHost") != null &&
               System.getProperty("http.proxyPort") != null &&
               System.getProperty("http.proxyHost")?.isNotEmpty() == true &&
               System.getProperty("http.proxyPort")?.isNotEmpty() == true
    }

    // ========== 运营商信息 ==========

    /** 查询运营商名称 */
    private fun queryOperatorName(): String? {
        return try {
            // Returns null before init or when the query throws, and the operator getter then
            // reports "UNKNOWN".
            val tm = telephonyManager ?: return null
            tm.networkOperatorName
        } catch (e: Exception) {
            null
        }
    }
}
