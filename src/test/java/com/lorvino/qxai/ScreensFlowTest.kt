/*
 * Drives the real activities under Robolectric against a fresh StubApiServer per test. It covers
 * first launch through login to main, login input errors, a returning user's start, logout and
 * update prompts. Each step waits with settle for answers to reach the main thread, then checks
 * the next started screen, toasts and AppPrefs. Screens open from the intents the previous screen
 * started, so their extras carry over.
 */
package com.lorvino.qxai

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import com.lorvino.qxai.activity.guide.view.GuideActivity
import com.lorvino.qxai.activity.login.view.LoginActivity
import com.lorvino.qxai.activity.main.view.MainActivity
import com.lorvino.qxai.activity.splash.view.SplashActivity
import com.lorvino.qxai.service.LoginService
import com.lorvino.qxai.service.VersionService
import com.lorvino.qxai.util.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Splash → privacy → guide → SMS login → main, logout, and the version dialog, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ScreensFlowTest {
    /**
     * The number sent to the server; the test then reads back the code the server made for it.
     */
    private val phone = "13900001111"
    @get:Rule val api = ApiServerRule()

    /**
     * Granted before each test so the screens run as on a device where notifications are allowed.
     */
    @Before
    fun setUp() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /** The intent [from] started next, checked to open [T]. */
    private inline fun <reified T : Activity> started(from: Activity): Intent {
        // peek waits without consuming; the next line takes the intent off the queue, so each call
        // sees the following start.
        settle { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity.also { assertEquals(T::class.java.name, it.component?.className) }
    }

    /**
     * Builds [T] from the intent the app actually started, so extras set by the previous screen
     * reach it.
     */
    private inline fun <reified T : Activity> open(from: Activity): T =
        Robolectric.buildActivity(T::class.java, started<T>(from)).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
    /**
     * Id-based click for custom dialog layouts; the text-based one is in ApiServerRule.
     */
    private fun Dialog.click(id: Int) = findViewById<View>(id)!!.performClick()

    @Test
    fun newUserAgreesSeesGuideLogsInBySmsAndReachesMain() {
        // The server's config reply carries this H5 base; the splash saves it and the main tab
        // loads from it later.
        api.server.setH5Url("https://h5.test")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().click(R.id.btnPrivacyCancel) // disagree → second dialog
        ShadowDialog.getLatestDialog().click(R.id.btnPrivacyConfirm) // review again → privacy dialog
        ShadowDialog.getLatestDialog().click(R.id.btnPrivacyConfirm) // agree
        // With privacy agreed and hasLaunched still false, the splash goes to the guide.
        val guide = open<GuideActivity>(splash)
        assertTrue(AppPrefs.isAgreedPrivacy)
        guide.click(R.id.btnSkip)
        assertTrue(AppPrefs.hasLaunched)
        val login = open<LoginActivity>(guide)
        login.type(R.id.etPhone, phone)
        login.click(R.id.btnSendCode)
        // The server makes the code only once the send request arrives, so the test waits for it.
        settle { api.server.smsCode(phone) != null }
        login.type(R.id.etCode, api.server.smsCode(phone))
        // Login also needs the agreement box ticked.
        login.findViewById<CheckBox>(R.id.cbAgreement)!!.isChecked = true
        login.click(R.id.btnLogin)
        val main = open<MainActivity>(login)
        assertEquals(phone, AppPrefs.mobile)
        val web = main.currentFragment!!.requireView().findViewById<WebView>(R.id.webView)
        // The first tab loads the H5 base plus "/bill", which shows the remote H5 value was used.
        assertEquals("https://h5.test/bill", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun emptyPhoneAndWrongCodeShowTheirMessages() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.btnSendCode)
        // An empty phone number gets a toast instead of a code.
        settle { toast() != null }
        assertEquals("请输入正确的手机号", toast())
        login.type(R.id.etPhone, phone)
        login.click(R.id.btnSendCode)
        settle { api.server.smsCode(phone) != null }
        // Picks a code that cannot equal the server's: "000000", or "111111" when that is the real
        // one.
        login.type(R.id.etCode, if (api.server.smsCode(phone) == "000000") "111111" else "000000")
        login.findViewById<CheckBox>(R.id.cbAgreement)!!.isChecked = true
        login.click(R.id.btnLogin)
        // Waits for this exact text, since the earlier toast stays the latest until the login
        // reply arrives.
        settle { toast() == "验证码错误" }
        assertEquals("验证码错误", toast())
        // A rejected code leaves no token stored.
        assertFalse(AppPrefs.isLoggedIn)
    }

    @Test
    fun secondStartGoesStraightToMain() {
        // Privacy agreed, guide seen and a token stored: the state of a returning, logged-in user.
        AppPrefs.isAgreedPrivacy = true
        AppPrefs.hasLaunched = true
        AppPrefs.token = "token"
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        started<MainActivity>(splash)
        // No privacy or other dialog appeared on the way.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun logoutReturnsToLogin() {
        AppPrefs.token = "token"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        LoginService.logOut(main)
        started<LoginActivity>(main)
        // Logout clears the token and closes the main screen.
        assertFalse(AppPrefs.isLoggedIn)
        assertTrue(main.isFinishing)
    }

    @Test
    fun optionalUpdateShowsOncePerVersionAndForcedUpdateStays() {
        // VersionService checks once per process; the field is reset so that each check here is a new start.
        val fetched = VersionService::class.java.getDeclaredField("versionFetched").apply { isAccessible = true }
        // A dialog counts only if it is new and showing; otherwise the check returns null.
        fun check(activity: Activity): Dialog? {
            val before = ShadowDialog.getLatestDialog()
            fetched.setBoolean(null, false)
            VersionService.fetchAndShowVersionDialog(activity)
            // Waits until the service sets the flag again, which marks the end of this check.
            settle { fetched.getBoolean(null) }
            return ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing }
        }
        AppPrefs.token = "token"
        // Optional update with a direct download link.
        api.server.setLatestVersion("9.9.9", false, "direct", "https://dl.test/app.apk", "新功能")
        // Cleared before main starts, because main runs its own check.
        fetched.setBoolean(null, false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the check main starts after 2 s
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val optional = ShadowDialog.getLatestDialog()
        // Update on the optional dialog closes it and opens the download link as the next
        // activity.
        optional.click(R.id.btnVersionUpdate)
        assertFalse(optional.isShowing)
        assertEquals("https://dl.test/app.apk", shadowOf(main).nextStartedActivity.dataString)
        assertNull(check(main)) // same installed/target pair: not asked again
        // The same version, now forced and routed to the store.
        api.server.setLatestVersion("9.9.9", true, "store", null, "必须更新")
        val forced = check(main)!!
        assertEquals(View.GONE, forced.findViewById<View>(R.id.btnVersionCancel)!!.visibility)
        forced.click(R.id.btnVersionUpdate)
        // The forced dialog stays open after update, and its cancel button is hidden.
        assertTrue(forced.isShowing)
        // The store route opens the market details page for this app's package.
        assertEquals("market://details?id=${main.packageName}", shadowOf(main).nextStartedActivity.dataString)
    }
}
