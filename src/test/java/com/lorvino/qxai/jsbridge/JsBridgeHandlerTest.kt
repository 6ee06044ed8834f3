/*
 * Plays the page's side of the JS bridge: send delivers a message for a named handler into the
 * activity's BridgeWebView, and lastMessage reads what native wrote back. A handler's reply
 * carries the handler name as responseId and the value as responseData, which answer checks.
 * Notifications that native starts itself carry handlerName and data instead. Each test opens a
 * fresh WebActivity, and some also build a MainActivity, then assert on AppPrefs, started intents,
 * dialogs or broadcasts.
 */
package com.lorvino.qxai.jsbridge

import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebSettings
import com.lorvino.qxai.ApiServerRule
import com.lorvino.qxai.activity.main.view.MainActivity
import com.lorvino.qxai.activity.web.view.WebActivity
import com.lorvino.qxai.lastMessage
import com.lorvino.qxai.send
import com.lorvino.qxai.service.SideMenuService
import com.lorvino.qxai.service.VersionService
import com.lorvino.qxai.settle
import com.lorvino.qxai.toast
import com.lorvino.qxai.util.AppInfo
import com.lorvino.qxai.util.AppPrefs
import com.lorvino.qxai.util.DeviceInfo
import com.lorvino.qxai.util.ScreenUtils
import com.lorvino.qxai.webScreen
import me.jessyan.autosize.AutoSizeConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Page → native messages to each handler the bridge registers, and the notifications back. */
@RunWith(RobolectricTestRunner::class)
class JsBridgeHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val api = ApiServerRule()

    /**
     * Returns the controller rather than the activity, for tests that must drive pause, resume or
     * destroy.
     */
    private fun webController() = webScreen("https://h5.test/page")

    private fun openWeb(): WebActivity = webController().get()

    private fun WebActivity.send(handler: String, data: String? = null) = binding.webView.send(handler, data)

    /** The last message native sent to the page. */
    private fun WebActivity.lastMessage() = binding.webView.lastMessage()!!

    private fun WebActivity.answer(handler: String): String {
        // Checking responseId first ensures the value read is the reply to this handler, not an
        // older message.
        assertEquals(handler, lastMessage().getString("responseId"))
        return lastMessage().getString("responseData")
    }

    @Test
    fun infoHandlersAnswerThePage() {
        AppPrefs.token = "token-1"
        val web = openWeb()
        // No plain-http script on a secure page reaches these handlers.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.binding.webView.settings.mixedContentMode)
        // These handlers answer synchronously, so the reply can be read right after send. The
        // message in each assert names the handler that failed.
        mapOf(
            "tcGetLoginInfo" to "token-1",
            "tcGetAppVersion" to AppInfo.versionName,
            "tcGetAppChannel" to AppInfo.channelName,
            "tcGetDeviceType" to "Android",
            "tcGetDeviceId" to DeviceInfo.deviceId,
            "tcGetStatusBarHeight" to ScreenUtils.getStatusBarHeight(web).toString(),
            "tcShowingNativeDialog" to VersionService.getDialogState().toString(),
        ).forEach { (handler, expected) ->
            web.send(handler)
            assertEquals(handler, expected, web.answer(handler))
        }
        // tcGetAppInfo answers later, so settle waits for its reply before the header field is
        // read.
        web.send("tcGetAppInfo")
        settle { web.lastMessage().optString("responseId") == "tcGetAppInfo" }
        assertTrue(JSONObject(web.answer("tcGetAppInfo")).has("header"))
    }

    @Test
    fun savedDataRoundTripsThroughAppPrefs() {
        val web = openWeb()
        // Saved values are stored per key as JSON text, which is why the string qx comes back
        // quoted.
        web.send("tcSaveData", """{"name":"qx","count":2}""")
        assertEquals("\"qx\"", AppPrefs.getH5("name"))
        web.send("tcGetSaveData", """["name","count"]""")
        // Numbers come back as doubles, so the stored 2 reads as 2.0.
        assertEquals("""{"name":"qx","count":2.0}""", web.answer("tcGetSaveData"))
        // The key to delete is itself JSON, hence the quoted name. After deletion the key is left
        // out of the next answer rather than returned as null.
        web.send("tcDeleteData", "\"name\"")
        web.send("tcGetSaveData", """["name","count"]""")
        assertEquals("""{"count":2.0}""", web.answer("tcGetSaveData"))
        assertNull(AppPrefs.getH5("name"))
    }

    @Test
    fun jumpHandlersOpenWebScreens() {
        // Relative paths open with showNavbar=0, and a full URL to another host opens with
        // showNavbar=1. Only the FinishCurrent variant also closes the sending screen.
        listOf(
            Triple("tcJumpActivity", "/next", "/next?showNavbar=0"),
            Triple("tcOtherProtocolJump", "https://other.test/a", "https://other.test/a?showNavbar=1"),
            Triple("tcJumpActivityFinishCurrent", "/third", "/third?showNavbar=0"),
        ).forEach { (handler, url, opened) ->
            val web = openWeb()
            web.send(handler, url)
            val started = shadowOf(web).nextStartedActivity
            assertEquals(handler, WebActivity::class.java.name, started.component?.className)
            assertTrue(handler, started.getStringExtra("extra_url")!!.contains(opened))
            assertEquals(handler, handler == "tcJumpActivityFinishCurrent", web.isFinishing)
        }
    }

    @Test
    fun closeHandlersFinishTheWebScreen() {
        for (handler in listOf("tcFinishCurrentActivity", "tcJumpToRootPage")) {
            val web = openWeb()
            web.send(handler)
            assertTrue(handler, web.isFinishing)
        }
    }

    @Test
    fun tabHandlersCloseWebScreensAndDriveTheMainScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = openWeb()
        // Tab 2 selects the chat tab on the main screen that is already built, and the web screen
        // closes. tcJumpFirstPage then returns to the bill tab.
        web.send("tcChangeTab", "2")
        assertTrue(web.isFinishing)
        assertTrue(main.binding.tabChat.isSelected)
        web.send("tcJumpFirstPage")
        assertTrue(main.binding.tabBill.isSelected)
        // A value of 1 hides the bottom navigation, and 0 shows it again.
        web.send("tcIsHiddenTabbar", "1")
        assertEquals(View.GONE, main.binding.bottomNav.visibility)
        web.send("tcIsHiddenTabbar", "0")
        assertEquals(View.VISIBLE, main.binding.bottomNav.visibility)
    }

    @Test
    fun loadingAndToastShow() {
        val controller = webController()
        val web = controller.get()
        web.send("tcIsShowLoadDialog", "1")
        // The loading spinner is the latest dialog, so showing and hiding are read from it
        // directly.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        web.send("tcIsShowLoadDialog", "0")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        web.send("tcShowToast", "已保存")
        assertEquals("已保存", toast())
        // A screen closed with the spinner up takes the spinner with it, before its window goes.
        web.send("tcIsShowLoadDialog", "1")
        controller.pause().stop().destroy()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun backControlRightButtonAndSwipeChangeTheWebScreen() {
        val web = openWeb()
        // show:1 makes the right button visible. Tapping it sends tcOnRightButtonCallBack to the
        // page once the looper runs.
        web.send("tcSetRightButton", """{"show":1}""")
        assertEquals(View.VISIBLE, web.binding.ivRight.visibility)
        web.binding.ivRight.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("tcOnRightButtonCallBack", web.lastMessage().getString("handlerName"))

        // With back control on, the back button notifies the page instead of closing the screen.
        web.send("tcSetBackControl", "1")
        web.binding.ivBack.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("tcOnBackControlCallback", web.lastMessage().getString("handlerName"))
        assertFalse(web.isFinishing)

        web.send("tcSetBackControl", "0")
        // With back control off, system back still keeps the screen open while swipe gestures are
        // disabled. It closes the screen once gestures are enabled again.
        web.send("tcSetSwipeGestureEnabled", "0")
        @Suppress("DEPRECATION") web.onBackPressed()
        assertFalse(web.isFinishing)
        web.send("tcSetSwipeGestureEnabled", "1")
        @Suppress("DEPRECATION") web.onBackPressed()
        assertTrue(web.isFinishing)
    }

    @Test
    fun callPhoneAndEvaluateStartOutsideApps() {
        listOf(
            Triple("tcCallPhone", "10086", Uri.parse("tel:10086")),
            Triple("tcToEvaluate", null, Uri.parse("market://details?id=${app.packageName}")),
        ).forEach { (handler, data, uri) ->
            val web = openWeb()
            web.send(handler, data)
            assertEquals(handler, uri, shadowOf(web).nextStartedActivity.data)
        }
    }

    @Test
    fun tokenLossLogsOut() {
        AppPrefs.token = "token-1"
        // Losing the token clears the login and announces it with the key_logout_success
        // broadcast.
        openWeb().send("tcTokenLoseEfficacy")
        assertFalse(AppPrefs.isLoggedIn)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "key_logout_success" })
    }

    @Test
    fun openMenuShowsTheSideMenu() {
        openWeb().send("tcOpenTheMenu")
        assertTrue(SideMenuService.isShowing())
        // SideMenuService is called statically, so the menu is hidden again before the test ends.
        SideMenuService.hide()
    }

    @Test
    fun lifecycleAndKeyboardNotificationsReachThePage() {
        val controller = webController()
        val web = controller.get()
        // Idles the looper first because these notifications are posted. It then checks only the
        // newest message's handlerName.
        fun expect(handler: String) {
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(handler, web.lastMessage().getString("handlerName"))
        }
        // The first resume already produced tcAppOnAppear. Pause and resume then each send their
        // own notification.
        expect("tcAppOnAppear")
        controller.pause()
        expect("tcAppOnPause")
        controller.resume()
        expect("tcAppOnResume")
        // A separate JsBridgeHandler on the same web view sends the keyboard notification
        // directly.
        JsBridgeHandler(web.binding.webView, web).notifyKeyboardStatus(true, 600)
        expect("tcKeyboardStatus")
        val density = AutoSizeConfig.getInstance().initDensity
        // The height is converted from pixels using AutoSize's initial density and rounded half
        // up. For example, at density 3.0, 600 px gives 200.5, which truncates to 200.
        assertEquals("""{"isShow":true,"keyboardHeight":${(600 / density + 0.5f).toInt()}}""", web.lastMessage().getString("data"))
    }
}
