/*
 * Builds a full page URL from a WebConfig and starts WebActivity with it. Paths not starting with
 * "http" are prefixed with the production base URL, then navbar, status bar and optional title
 * parameters are appended unless the URL already carries them. A null context or a null or blank
 * url makes open return without doing anything.
 */
package app.web.nav

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lorvino.qxai.activity.web.view.WebActivity
import com.lorvino.qxai.api.ApiConfig

/**
 * 打开 WebActivity 加载网页。
 */
object WebLauncher {

    /**
     * Only context and url are required to be non-null for open to proceed; the other fields have
     * defaults and map to query parameters or intent extras.
     */
    data class WebConfig(
        val context: Context?,
        val url: String?,
        val needPresent: Boolean = false,
        val showNavbar: Boolean = false,
        val statusBar: String = "dark",
        val navBarTitle: String = "",
        val disableJSBridge: Boolean = false,
    )

    /**
     * 拼装 URL 并打开页面
     *
     * 逻辑: startsWith("http") ? url : prodBaseUrl + url
     */
    fun open(config: WebConfig) {
        val ctx = config.context ?: return
        /**
         * ifBlank turns whitespace-only URLs into null, so they are rejected like null.
         */
        val url = config.url?.ifBlank { null } ?: return

        // 1) 拼接完整 URL
        var fullUrl = if (url.startsWith("http")) url else ApiConfig.prodBaseUrl + url
        // 2) 追加 query 参数
        fullUrl = fullUrl.appendQuery("showNavbar", if (config.showNavbar) "1" else "0")
        /**
         * The status bar value is appended as given, unlike the title, which is encoded.
         */
        fullUrl = fullUrl.appendQuery("statusBarStyle", config.statusBar)
        if (config.navBarTitle.isNotBlank()) {
            // The title is percent-encoded, e.g. "My Page" becomes "My%20Page".
            fullUrl = fullUrl.appendQuery("navBarTitle", Uri.encode(config.navBarTitle))
        }

        val intent = Intent(ctx, WebActivity::class.java).apply {
            putExtra("extra_url", fullUrl)
            if (config.disableJSBridge) putExtra("extra_disable_jsbridge", true)
            // FLAG_ACTIVITY_NEW_TASK is added only when needPresent is set.
            if (config.needPresent) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }

    /** 已含同名参数则跳过，否则追加 */
    private fun String.appendQuery(key: String, value: String): String {
        // A plain substring test, so a value already in the URL wins; e.g. "/a?showNavbar=1" keeps
        // 1.
        if (contains("$key=")) return this
        // E.g. "/page" becomes "/page?showNavbar=0", and the next call adds
        // "&statusBarStyle=dark".
        val sep = if (contains("?")) "&" else "?"
        return "$this$sep$key=$value"
    }
}
