/*
 * Wraps one private SharedPreferences file behind typed properties and helpers. Session fields and
 * launch flags are delegated properties, so every read and write goes straight to the file through
 * Pref, which picks the value type from the default. Writes use apply: later reads see them at
 * once, and they reach disk in the background.
 */
package com.lorvino.qxai.util

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The app's SharedPreferences: login session, consent and launch flags, device id, debug
 * environment, remote config values and the H5 pages' key-value store.
 * QxApp calls [init] before any other member is used.
 */
object AppPrefs {

    /**
     * H5 keys are stored under this prefix, so a page key "token" becomes "h5_token" and cannot
     * overwrite the session.
     */
    private const val H5_PREFIX = "h5_"
    /**
     * The keys clearSession removes. They match the Pref keys below, so a new session field needs
     * its key here too, or it survives logout.
     */
    private val SESSION_KEYS = listOf("token", "user_id", "uuid", "mobile", "nick_name", "sex", "status")

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        // applicationContext is stored, so no Activity is kept alive by this object.
        prefs = context.applicationContext.getSharedPreferences("qx_app_prefs", Context.MODE_PRIVATE)
    }

    // ========== 会话 ==========

    var token: String by Pref("token", "")
    var userId: Long by Pref("user_id", 0L)
    var uuid: String by Pref("uuid", "")
    var mobile: String by Pref("mobile", "")
    var nickName: String by Pref("nick_name", "")
    var sex: Int by Pref("sex", 0)
    var status: Int by Pref("status", 0)

    /** A session exists while a token is stored. */
    val isLoggedIn: Boolean get() = token.isNotEmpty()

    /**
     * These functions repeat the properties under other JVM names; both forms read the same
     * preferences.
     */
    @JvmName("loggedIn")
    fun isLoggedIn(): Boolean = isLoggedIn

    @JvmName("readToken")
    fun getToken(): String = token

    @JvmName("readUserId")
    fun getUserId(): Long = userId

    fun clearSession() {
        // One editor and one apply remove all session keys together; the consent, launch, device
        // and environment keys stay.
        prefs.edit().apply { SESSION_KEYS.forEach { remove(it) } }.apply()
    }

    // ========== 启动状态 ==========

    var isAgreedPrivacy: Boolean by Pref("agreed_privacy", false)
    var hasLaunched: Boolean by Pref("has_launched", false)

    @JvmName("writeAgreedPrivacy")
    fun setAgreedPrivacy(agreed: Boolean) {
        isAgreedPrivacy = agreed
    }

    @JvmName("writeHasLaunched")
    fun setHasLaunched(launched: Boolean) {
        hasLaunched = launched
    }

    // ========== 设备 / 环境 ==========

    fun getDeviceId(): String = getString("device_id", "").orEmpty()

    fun setDeviceId(id: String) = putString("device_id", id)

    /** "release", "uat" or "" (none chosen on the debug screen). */
    fun getEnvironment(): String = getString("environment", "").orEmpty()

    fun setEnvironment(environment: String) = putString("environment", environment)

    /** The H5 domain typed on the debug screen; empty when none is set. */
    fun getTestChangedDomain(): String = getString("test_changed_domain", "").orEmpty()

    fun setTestChangedDomain(domain: String) = putString("test_changed_domain", domain)

    // ========== 通用 ==========

    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    /**
     * A null value removes the key, since SharedPreferences treats putString(key, null) like
     * remove.
     */
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    // ========== H5 存储 ==========

    fun getH5(key: String): String? = getString(H5_PREFIX + key, null)

    fun putH5(key: String, value: String) = putString(H5_PREFIX + key, value)

    /**
     * Removes only the prefixed key; app keys with the same name are untouched.
     */
    fun removeH5(key: String) = prefs.edit().remove(H5_PREFIX + key).apply()

    /** A String, Long, Int or Boolean preference stored under [key]. */
    private class Pref<T>(private val key: String, private val default: T) : ReadWriteProperty<Any, T> {
        // The branch follows the default's runtime type: userId's 0L reads with getLong, sex's 0
        // with getInt. Anything that is not a String, Long or Int is read as a Boolean, so only
        // these four types are supported.
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any, property: KProperty<*>): T = when (default) {
            is String -> prefs.getString(key, default)
            is Long -> prefs.getLong(key, default)
            is Int -> prefs.getInt(key, default)
            else -> prefs.getBoolean(key, default as Boolean)
        } as T

        // Writes pick the method by the value's type in the same way. The stored type must match
        // what is read, since SharedPreferences throws ClassCastException when a key holds another
        // type.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            val editor = prefs.edit()
            when (value) {
                is String -> editor.putString(key, value)
                is Long -> editor.putLong(key, value)
                is Int -> editor.putInt(key, value)
                else -> editor.putBoolean(key, value as Boolean)
            }
            // apply updates memory now and writes to disk later, so it does not block the calling
            // thread.
            editor.apply()
        }
    }
}
