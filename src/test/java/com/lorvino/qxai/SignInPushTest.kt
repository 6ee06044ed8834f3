/*
 * Drives the login screen's auth dialog by clicking its labelled buttons, then waits through
 * settle for the started activity and for the push registration that the API server rule records.
 * The one-key path calls initSdk before the login screen opens. The SMS fallback test skips that
 * call. Push and notification tests read app-wide state such as AppPrefs and AppInfo after the
 * flow has run.
 */
package com.lorvino.qxai

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.lorvino.qxai.activity.login.view.LoginActivity
import com.lorvino.qxai.activity.main.view.MainActivity
import com.lorvino.qxai.activity.splash.view.SplashActivity
import com.lorvino.qxai.jpush.JPushService
import com.lorvino.qxai.util.AppInfo
import com.lorvino.qxai.util.AppPrefs
import com.lorvino.qxai.util.OneKeyLoginTool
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
import java.time.Duration

/** One-key login through the sign-in stand-in, and push, against the stand-in API server. */
@RunWith(RobolectricTestRunner::class)
class SignInPushTest {
    /**
     * A JUnit rule, so each test gets its own server and can read back what the app sent to it,
     * such as pushRegistrations.
     */
    @get:Rule val api = ApiServerRule()

    /** The auth page that LoginActivity opens through LoginService. */
    private fun openLoginWithAuthPage(): Pair<LoginActivity, Dialog> {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The auth page opens after the activity is set up, so this waits until the latest dialog
        // is showing. Only then is the dialog returned below the auth page.
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        return login to ShadowDialog.getLatestDialog()
    }

    @Test
    fun oneKeyLoginReachesMainAndReportsPushRegistration() {
        QxApp.instance.initSdk() // as after privacy consent: the sign-in and push SDKs start
        val (login, page) = openLoginWithAuthPage()
        page.click("本机号码一键登录") // box unchecked: the app's agreement overlay opens
        page.click("同意") // agree checks the box and logs in again
        // Both the navigation and the registration report arrive later, so the wait covers both.
        // peekNextStartedActivity leaves the intent in place for the next line to consume with
        // nextStartedActivity.
        settle { shadowOf(login).peekNextStartedActivity() != null && api.server.pushRegistrations().isNotEmpty() }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("13800138000", AppPrefs.mobile)
        assertFalse(page.isShowing)
        // single also checks that the registration was reported exactly once.
        val registration = api.server.pushRegistrations().single()
        assertEquals(JPushService.getRegistrationId(), registration["jpushRegistrationId"])
        assertEquals("13800138000", registration["mobile"])
    }

    @Test
    fun otherNumberFallsBackToSmsForm() {
        val (login, page) = openLoginWithAuthPage()
        page.click("其他手机号码登录")
        settle { !page.isShowing }
        assertFalse(page.isShowing)
        assertTrue(login.findViewById<View>(R.id.etPhone)!!.isShown)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun prefetchThatOutlastsItsTimeoutFailsOnce() {
        // answerDelayMs is a static setting on the SDK class. It is set back to 0 after the looper
        // run, so later tests get immediate answers.
        OneKeyLoginManager.answerDelayMs = 20_000 // the carrier answers after the 10 s timeout
        val answers = mutableListOf<String>()
        OneKeyLoginTool.preFetchPhoneNumber(RuntimeEnvironment.getApplication(), { answers += "success" }, { answers += it }, 10)
        // Thirty seconds of looper time covers both the 10 s timeout and the 20 s late answer. The
        // list therefore shows whether the late answer added a second entry. Only the timeout
        // message may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        OneKeyLoginManager.answerDelayMs = 0
        assertEquals(listOf("预取号超时"), answers)
    }

    @Test
    fun notificationLaunchRecordsPushSource() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
            .putExtra("JMessageExtra", """{"msg_id":"m1","n_title":"账单提醒","n_content":"本月账单已出"}""")
        // A notification tap arrives as the JMessageExtra extra. setup runs the splash through
        // onCreate to onResume, and the source is read only after that.
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        assertEquals("push", AppInfo.getSource())
    }
}
