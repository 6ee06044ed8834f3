/*
 * Helpers shared by the screen tests: a JUnit rule that runs a StubApiServer and points the app's
 * API at it, and a loop that drives the paused main looper until a condition holds. It also has
 * shortcuts for opening the web screen, talking to its JS bridge, clicking views and reading
 * toasts.
 */
package com.lorvino.qxai

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.lorvino.qxai.activity.web.view.WebActivity
import com.lorvino.qxai.api.ApiManager
import com.lorvino.qxai.util.AppPrefs
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubApiServer

/** Starts the stand-in API server and points the app at it before each test; stops it after. */
class ApiServerRule : ExternalResource() {
    lateinit var server: StubApiServer
        private set

    /** Public so that a test can start a new server after stopping this one. */
    public override fun before() {
        server = StubApiServer.start()
        // Any environment other than "uat" reads remote_api_url, so the app's requests go to this
        // server.
        AppPrefs.putString("remote_api_url", server.baseUrl())
        // Must come after the write, because the cached Retrofit service keeps the old base URL
        // until it is dropped.
        ApiManager.clearService()
    }

    override fun after() = server.stop()
}

/** Runs the main looper until [done] holds (at most 5 s), letting the API answers arrive from their threads; returns whether it held. */
fun settle(done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 5000
    while (!done()) {
        // Returns false instead of throwing; the caller's next assertion reports the failure.
        if (System.currentTimeMillis() >= end) return false
        // Robolectric runs main-thread work only when idled, so results delivered through
        // observeOn(mainThread) wait here until then.
        shadowOf(Looper.getMainLooper()).idle()
        // Gives io threads time to finish their HTTP calls between checks.
        Thread.sleep(20)
    }
    return true
}

fun webScreen(url: String) = Robolectric.buildActivity(
    WebActivity::class.java, Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java).putExtra("extra_url", url)
).setup()

/** Delivers a message as the page script does (callback id = handler name) and runs what it posted. */
fun WebView.send(handler: String, data: String? = null) {
    (shadowOf(this).getJavascriptInterface("nativeBridge") as BridgeWebView.NativeInterface)
        .send(JSONObject().put("handlerName", handler).put("data", data).put("callbackId", handler).toString())
    // Runs the handler work the message posted to the main thread.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The last message native sent to the page, or null while there is none. */
fun WebView.lastMessage() = shadowOf(this).lastEvaluatedJavascript?.let {
    // Keeps only the argument of the last native call: "x._handleMessageFromNative({...})" yields
    // "{...}".
    JSONObject(it.substringAfter("_handleMessageFromNative(").substringBeforeLast(")"))
}

/**
 * Throws when the id is not in the activity.
 */
fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

/** Clicks the shown text in the dialog that reads [text]. */
fun Dialog.click(text: String) {
    val found = ArrayList<View>()
    window!!.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    // findViewsWithText matches any text containing the search, ignoring case, so the exact-text
    // and isShown filters pick the visible button; first throws if none matches.
    found.first { (it as TextView).text.toString() == text && it.isShown }.performClick()
}

/**
 * Null when no toast was shown or its view is not a TextView.
 */
fun toast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
