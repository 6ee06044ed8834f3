package com.lorvino.qxai.api

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.lorvino.qxai.activity.login.presenter.LoginPresenter
import com.lorvino.qxai.activity.splash.presenter.SplashPresenter
import com.lorvino.qxai.model.ApiResponse
import com.lorvino.qxai.model.HisSessionsModel
import com.lorvino.qxai.service.ImagePickerService
import com.lorvino.qxai.service.LoginService
import com.lorvino.qxai.service.TrackService
import com.lorvino.qxai.service.VersionService
import com.lorvino.qxai.util.AppPrefs
import contract.LoginView
import contract.SplashView
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubApiServer
import java.io.File
import java.net.URL

/** The app's requests through ApiManager against the stand-in API server. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private lateinit var server: StubApiServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val phone = "13800138000"

    @Before
    fun setUp() {
        // A device has an ANDROID_ID; Robolectric's is null.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        server = StubApiServer.start()
        AppPrefs.putString("remote_api_url", server.baseUrl())
        ApiManager.clearService()
    }

    @After
    fun tearDown() = server.stop()

    /** Runs the main looper until [done] holds, while the requests run on io threads. */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    private fun login() {
        val service = ApiManager.getService()
        service.sendSms(ApiManager.buildEncryptedBody(mapOf("mobile" to phone))).blockingFirst()
        val body = ApiManager.buildEncryptedBody(mapOf("mobile" to phone, "verifyCode" to server.smsCode(phone)))
        LoginService.onLoginSuccess(app, service.smsLogin(body).blockingFirst().data!!)
    }

    private fun Dialog.hasText(text: String) =
        ArrayList<View>().also { window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    @Test
    fun splashConfigFetchSavesRemoteValuesAndNavigates() {
        server.setH5Url("https://h5.test.example")
        var guide = false
        val view = object : SplashView {
            override fun showPrivacyDialog() {}
            override fun navigateToGuide() { guide = true }
            override fun navigateToLogin() {}
            override fun navigateToMain() {}
        }
        SplashPresenter(CompositeDisposable()).apply { set(view) }.agreePrivacyAndFetch()
        settle { guide }
        assertEquals("https://h5.test.example", AppPrefs.getString("remote_h5_url", null))
        assertEquals("https://h5.test.example", ApiConfig.prodBaseUrl)
        assertEquals(server.baseUrl(), ApiConfig.baseUrl)
        assertEquals("stub-onekey-app", AppPrefs.getString("remote_cl_app_id", null))
    }

    @Test
    fun smsCodeLoginStoresSession() {
        var sent: Boolean? = null
        val toasts = ArrayList<String>()
        val view = object : LoginView {
            override fun onSmsSent(success: Boolean, errorMessage: String?) { sent = success }
            override fun updateCountdown(seconds: Int) {}
            override fun showSoftKeyboard() {}
            override fun showErrorToast(message: String) { toasts += message }
            override fun setLoginEnabled(enabled: Boolean) {}
            override fun hideLoading() {}
        }
        val presenter = LoginPresenter(app, CompositeDisposable()).apply { set(view) }
        presenter.sendSmsCode(phone)
        settle { sent != null }
        assertEquals(true, sent)
        val code = server.smsCode(phone)
        presenter.login(phone, if (code == "000000") "111111" else "000000")
        settle { toasts.isNotEmpty() }
        assertEquals(listOf("验证码错误"), toasts)
        assertFalse(AppPrefs.isLoggedIn)
        presenter.login(phone, code)
        settle { AppPrefs.isLoggedIn }
        presenter.stopCountdown()
        assertEquals(phone, AppPrefs.mobile)
        assertTrue(AppPrefs.userId > 0)
    }

    @Test
    fun versionCheckShowsTheServersUpdate() {
        server.setLatestVersion("9.9.9", true, "direct", server.baseUrl() + "app.apk", "修复若干问题")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        VersionService.fetchAndShowVersionDialog(activity)
        settle { VersionService.getDialogState() == 1 }
        assertTrue(ShadowDialog.getLatestDialog().hasText("修复若干问题"))
    }

    @Test
    fun trackedEventIsUploaded() {
        TrackService.enableUpload()
        TrackService.trackEvent("api_test_event", "接口测试", "测试页", mapOf("n" to 1))
        settle { server.batches().flatten().any { it["event"] == "api_test_event" } }
        val event = server.batches().flatten().single { it["event"] == "api_test_event" }
        assertEquals("测试页", event["page_name"])
    }

    @Test
    fun uploadedFileCanBeFetchedFromItsUrl() {
        val bytes = byteArrayOf(1, 2, 3, 0, -1)
        val file = File(app.cacheDir, "photo.jpg").apply { writeBytes(bytes) }
        var url: String? = null
        ImagePickerService.uploadFile(file.path) { url = it }
        settle { url != null }
        assertArrayEquals(bytes, URL(url).readBytes())
        assertFalse(file.exists())
    }

    @Test
    fun historyPagesThroughTheUsersSessions() {
        login()
        (1..3).forEach { server.addChatSession(phone, "s$it", "对话$it", "消息$it") }
        var page: ApiResponse<HisSessionsModel>? = null
        ApiManager.applySchedulers<ApiResponse<HisSessionsModel>>()
            .invoke(ApiManager.getService().getHisSessions(ApiManager.buildEncryptedBody(mapOf("current" to 2, "size" to 2))))
            .subscribe { page = it }
        settle { page != null }
        val data = page!!.data!!
        assertEquals(listOf("s3"), data.records!!.map { it.sessionId })
        assertEquals(3, data.getTotalCount())
        assertEquals(2, data.pages)
    }

    @Test
    fun wrongInputGetsTheErrorEnvelope() {
        val service = ApiManager.getService()
        val history = service.getHisSessions(ApiManager.buildEncryptedBody(mapOf("current" to 1, "size" to 20))).blockingFirst()
        assertEquals(401, history.status)
        assertFalse(history.isSuccess)
        val oneKey = service.oneKeyLogin(ApiManager.buildEncryptedBody(mapOf("token" to "forged"))).blockingFirst()
        assertEquals(401, oneKey.status)
        val sms = service.sendSms(ApiManager.buildEncryptedBody(mapOf("mobile" to "12345"))).blockingFirst()
        assertEquals("手机号格式错误", sms.message)
    }

    @Test
    fun baseUrlsFollowTheEnvironment() {
        AppPrefs.putString("remote_h5_url", "https://remote.h5.example")
        assertEquals("https://remote.h5.example", ApiConfig.getProdBaseUrl())
        AppPrefs.setEnvironment("uat")
        assertEquals("https://uat-m.h5.example", ApiConfig.PROD_BASE_H5_URL)
        assertEquals("https://uat-api.example.com/", ApiConfig.baseUrl)
        AppPrefs.setTestChangedDomain("https://custom.h5.example")
        assertEquals("https://custom.h5.example", ApiConfig.instance.prodBaseUrl)
    }
}
