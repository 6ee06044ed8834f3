/*
 * Opens WebActivity on a URL through webScreen and checks how query options shape the screen and
 * how load errors are handled. The first test loads each case in a fresh activity and reads the
 * loaded URL, bars and padding from the binding. The second calls the shadow's WebViewClient
 * directly with hand-built error and request objects.
 */
package com.lorvino.qxai.activity.web

import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import com.lorvino.qxai.activity.web.view.WebActivity
import com.lorvino.qxai.util.ScreenUtils
import com.lorvino.qxai.view.LoadErrorView
import com.lorvino.qxai.webScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    private fun open(url: String): WebActivity = webScreen(url).get()

    /**
     * Looks for the error overlay among the content container's direct children. singleOrNull
     * returns null for none or for more than one, so a duplicate overlay also fails assertNotNull.
     */
    private fun WebActivity.errorView() =
        (0 until binding.contentContainer.childCount).map { binding.contentContainer.getChildAt(it) }
            .filterIsInstance<LoadErrorView>().singleOrNull()

    @Test
    fun urlOptionsAreAppliedAndStripped() {
        data class Case(val url: String, val loaded: String, val navbar: Int, val title: String, val lightBarFlag: Boolean)
        // showNavbar, navBarTitle and statusBarStyle are consumed by the screen and removed from
        // the loaded URL, while other parameters such as id=5 stay. With only showNavbar=0, the
        // emptied query is dropped entirely.
        listOf(
            Case("https://h5.test/p?showNavbar=1&navBarTitle=Hello&statusBarStyle=light&id=5",
                "https://h5.test/p?id=5", View.VISIBLE, "Hello", false),
            Case("https://h5.test/p?showNavbar=0", "https://h5.test/p", View.GONE, "", true),
        ).forEach { case ->
            val web = open(case.url)
            assertEquals(case.loaded, shadowOf(web.binding.webView).lastLoadedUrl)
            assertEquals(case.navbar, web.binding.navBar.visibility)
            assertEquals(case.title, web.binding.tvTitle.text.toString())
            @Suppress("DEPRECATION")
            val flags = web.window.decorView.systemUiVisibility
            /**
             * statusBarStyle=light leaves the light-status-bar flag clear. Without that option the
             * flag is set, as the second case shows.
             */
            assertEquals(case.lightBarFlag, flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
            // The status bar height pads whichever view is at the top.
            val padded = if (case.navbar == View.VISIBLE) web.binding.navBar else web.binding.webView
            assertEquals(ScreenUtils.getStatusBarHeight(web), padded.paddingTop)
        }
    }

    @Test
    fun mainFrameFailureShowsErrorViewAndRetryReloads() {
        val web = open("https://h5.test/p")
        val webView = web.binding.webView
        val client = shadowOf(webView).webViewClient
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
        }
        fun request(mainFrame: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://h5.test/p")
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A subresource failure leaves the page alone. Only a main-frame failure adds the error
        // view.
        client.onReceivedError(webView, request(false), error)
        assertNull(web.errorView())
        client.onReceivedError(webView, request(true), error)
        val errorView = web.errorView()
        assertNotNull(errorView)

        // Loading about:blank first shows that the retry reloads the failed URL, not whatever was
        // last loaded.
        webView.loadUrl("about:blank")
        // The retry callback removes the overlay and loads the original URL again.
        errorView!!.onRefreshClick!!.invoke()
        assertNull(web.errorView())
        assertEquals("https://h5.test/p", shadowOf(webView).lastLoadedUrl)
    }
}
