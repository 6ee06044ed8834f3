/*
 * Drives the debug activity through its buttons and single-choice dialogs, then reads the results
 * back from AppPrefs, ApiConfig, toasts and started intents. pick opens a list dialog and selects
 * an item by index. domain types into the domain field and applies it. assertRestarted advances
 * the looper past the restart delay. JUnit creates a fresh instance per test, so each test gets
 * its own activity.
 */
package com.lorvino.qxai.activity.test

import android.content.Intent
import android.os.Looper
import android.os.Process
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lorvino.qxai.R
import com.lorvino.qxai.activity.splash.view.SplashActivity
import com.lorvino.qxai.activity.test.view.TestActivity
import com.lorvino.qxai.activity.web.view.WebActivity
import com.lorvino.qxai.api.ApiConfig
import com.lorvino.qxai.click
import com.lorvino.qxai.util.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The debug screen: environment, custom domain, routes and reset, stored through AppPrefs. */
@RunWith(RobolectricTestRunner::class)
class TestActivityTest {

    /**
     * Built in the initializer, so every test starts with an already resumed activity.
     */
    private val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()

    private fun pick(button: Int, item: Int) {
        // The item click goes to the list view of the dialog that the button opened. Position and
        // id are both the index.
        activity.click(button)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
    }

    private fun domain(text: String) {
        activity.requireViewById<EditText>(R.id.etDomain).setText(text)
        activity.click(R.id.btnApplyEnv)
    }

    /** Runs the two-second restart and checks that it started the splash in a new task and ended the process. */
    private fun assertRestarted() {
        // Two seconds of looper time lets the delayed restart run. A shorter idle would find no
        // started activity yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // CLEAR_TASK must be set, so the splash replaces the old task instead of stacking on top
        // of it.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun switchesEnvironmentSavesDomainAndOpensRoute() {
        // Index 1 in the environment list selects release. That choice also fills the domain field
        // and the environment label.
        pick(R.id.btnSelectEnv, 1)
        assertEquals("release", AppPrefs.getEnvironment())
        assertEquals("https://m.h5.example", activity.requireViewById<EditText>(R.id.etDomain).text.toString())
        assertEquals("H5 当前环境为：生产", activity.requireViewById<TextView>(R.id.tvEnvLabel).text.toString())

        pick(R.id.btnSelectRoute, 1)
        activity.click(R.id.btnJumpRoute)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("extra_url")!!.startsWith("https://m.h5.example/chat?showNavbar=1"))

        // Saving a custom domain switches the environment to uat and makes ApiConfig.prodBaseUrl
        // return that domain. It then schedules the restart.
        domain("http://127.0.0.1:8080/h5")
        assertEquals("保存成功，快去试试吧！", ShadowToast.getTextOfLatestToast())
        assertEquals("uat", AppPrefs.getEnvironment())
        assertEquals("http://127.0.0.1:8080/h5", ApiConfig.prodBaseUrl)
        assertRestarted()
    }

    @Test
    fun emptyOrNonHttpDomainIsRefused() {
        domain("")
        assertEquals("请输入或者选择 H5 环境对应的域名。", ShadowToast.getTextOfLatestToast())
        // A non-empty value without an http scheme gets its own message. Neither refusal stores a
        // domain.
        domain("ftp.example")
        assertEquals("请输入合法 URL", ShadowToast.getTextOfLatestToast())
        assertEquals("", AppPrefs.getTestChangedDomain())
    }

    @Test
    fun resetClearsSessionConsentAndEnvironment() {
        AppPrefs.token = "token"
        AppPrefs.setAgreedPrivacy(true)
        AppPrefs.setTestChangedDomain("http://127.0.0.1:8080")
        activity.click(R.id.btnReset)
        // Reset clears the token, the privacy consent and the custom domain before it restarts.
        assertFalse(AppPrefs.isLoggedIn || AppPrefs.isAgreedPrivacy)
        assertEquals("", AppPrefs.getTestChangedDomain())
        assertRestarted()
    }
}
