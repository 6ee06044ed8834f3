/*
 * Gathers device, storage, locale, time zone and network descriptors, mostly read fresh from
 * platform APIs on each call. init must run before deviceId or the screen getters, because they
 * read the lateinit appContext. The device id is resolved once per process and persisted through
 * AppPrefs, and the free-storage figure is cached for a minute. Carrier and network values come
 * from NetworkUtil.
 */
package com.lorvino.qxai.util

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.abs

/**
 * 设备信息
 */
object DeviceInfo {

    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    // ========== 设备 ID ==========

    private var cachedDeviceId: String? = null
    private var deviceIdCached = false

    val deviceId: String
        get() {
            // 已缓存时直接返回
            if (deviceIdCached) {
                cachedDeviceId?.let { return it }
            }

            // Sources are tried in order: the id stored in AppPrefs, then ANDROID_ID, then a
            // random UUID when ANDROID_ID is null, empty or equal to the listed constant. Whatever
            // is chosen is saved so later processes reuse it.
            var id = AppPrefs.getDeviceId()
            if (id.isEmpty()) {
                id = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
                if (id.isNullOrEmpty() || id == "9774d56d682e549c") {
                    id = UUID.randomUUID().toString()
                }
                AppPrefs.setDeviceId(id)
            }

            cachedDeviceId = id
            deviceIdCached = true
            return id
        }

    // ========== 设备信息 ==========

    val deviceModel: String
        get() = "${Build.BRAND} ${Build.MODEL}"

    val brand: String
        get() = Build.BRAND ?: "unknown"

    val osName: String
        get() = "Android"

    val osVersion: String
        get() = Build.VERSION.RELEASE

    // ========== 存储空间 ==========

    private var cachedFreeStorageMb = 0.0
    private var lastStorageCheckTime = 0L

    /**
     * 可用存储（单位：MB，精确到两位小数）
     * 1 分钟缓存
     */
    fun getAvailableStorageMb(): Double {
        val now = System.currentTimeMillis()
        // Within 60000 ms of the last successful read, the cached value is returned. Before the
        // first read lastStorageCheckTime is 0, so the check fails and StatFs is queried.
        if (now - lastStorageCheckTime < 60_000) {
            return cachedFreeStorageMb
        }

        return try {
            val stat = StatFs(Environment.getDataDirectory().path)
            val bytes = stat.blockSizeLong * stat.availableBlocksLong
            val mb = bytes.toDouble() / (1024.0 * 1024.0)

            // Rounds to two decimals: 1234.5678 MB becomes 123456.78, which rounds to 123457,
            // giving 1234.57.
            val value = Math.round(mb * 100) / 100.0

            cachedFreeStorageMb = value
            lastStorageCheckTime = now

            value
        } catch (e: Exception) {
            0.0
        }
    }

    // ========== 网络 ==========

    fun getCarrierName(): String {
        return NetworkUtil.operator
    }

    // ========== 屏幕 ==========

    fun getScreenWidth(): Int {
        return ScreenUtils.getScreenWidthDp(appContext)
    }

    fun getScreenHeight(): Int {
        return ScreenUtils.getScreenHeightDp(appContext)
    }

    // ========== 语言信息 ==========

    /**
     * 语言标签（如 zh-Hans-CN）
     */
    fun getLanguageTag(): String {
        return Locale.getDefault().toLanguageTag()
    }

    /**
     * 国家/地区代码（如 CN）
     */
    fun getCountryCode(): String {
        return Locale.getDefault().country ?: ""
    }

    // ========== 时区信息 ==========

    /**
     * 时区偏移（秒，符号取反）
     * - UTC+08:00 → -28800
     * - UTC-05:00 → 18000
     */
    fun getTimezoneOffsetSeconds(): Int {
        val offsetMs = TimeZone.getDefault().getOffset(System.currentTimeMillis())
        return -(offsetMs / 1000) // 反转符号
    }

    /**
     * 时区偏移（小时，带符号）
     */
    fun getTimezoneOffsetHours(): Int {
        // Integer division truncates toward zero, so +05:30 gives 5 and -03:30 gives -3.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 3600
    }

    /**
     * 时区ID（如 Asia/Shanghai）
     */
    fun getTimezoneId(): String {
        return TimeZone.getDefault().id
    }

    val timezoneOffset: String
        get() {
            val offsetMs = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            // Example for +05:45: 20700000 ms is 345 minutes, so h = 5 and m = 45, formatted as
            // +5:45. The hour is not zero-padded.
            val totalMinutes = offsetMs / 60000
            val h = totalMinutes / 60
            val m = abs(totalMinutes % 60)
            return String.format("%+d:%02d", h, m)
        }

    // ========== 网络 ==========

    fun getNetworkStandard(): String {
        return NetworkUtil.networkTypeValue
    }

    fun getNetworkMode(): String {
        return NetworkUtil.statusDescription
    }
}
