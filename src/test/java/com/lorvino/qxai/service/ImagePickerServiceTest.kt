package com.lorvino.qxai.service

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.lorvino.qxai.api.ApiManager
import com.lorvino.qxai.jsbridge.JsBridgeHandler
import com.lorvino.qxai.util.AppPrefs
import com.lorvino.qxai.util.PermissionUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubserver.StubApiServer
import java.io.File

/** tcStartAlbum from the page: permission, system picker, compression, upload, URL back to the page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePickerServiceTest {
    private val server = StubApiServer.start()
    private lateinit var activity: FragmentActivity
    private lateinit var webView: BridgeWebView

    @Before
    fun setUp() {
        AppPrefs.putString("remote_api_url", server.baseUrl())
        ApiManager.clearService()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        webView = BridgeWebView(activity, null)
        JsBridgeHandler(webView, activity).setupWebView()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun chosenImageIsCompressedUploadedAndItsUrlReturned() {
        shadowOf(activity.application).grantPermissions(*PermissionUtils.MediaPermissions.getPermissions())
        val image = File(activity.cacheDir, "big.jpg")
        val pixels = IntArray(1600 * 1200) { (0xFF shl 24) or (it % 1600 * 255 / 1600 shl 16) or (it / 1600 * 255 / 1200) }
        image.outputStream().use { Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val picker = startAlbum()!!
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        val url = awaitAnswer()
        val uploaded = server.uploads().values.single()
        assertTrue(url, url.startsWith(server.baseUrl() + "files/"))
        assertTrue(uploaded.size < image.length() && uploaded[0] == 0xFF.toByte() && uploaded[1] == 0xD8.toByte())
    }

    @Test
    fun permissionRefusedForGoodAnswersEmptyAndOffersSettings() {
        // No rationale is to be shown after the denial, so it counts as refused for good.
        val request = startAlbum()!!
        activity.onRequestPermissionsResult(request.requestCode, PermissionUtils.MediaPermissions.getPermissions(), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("", awaitAnswer())
        val toSettings = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(toSettings, "去设置", View.FIND_VIEWS_WITH_TEXT)
        toSettings.single().performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun cancelledPickAnswersNothing() {
        shadowOf(activity.application).grantPermissions(*PermissionUtils.MediaPermissions.getPermissions())
        shadowOf(activity).receiveResult(startAlbum()!!.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(answer())
        assertTrue(server.uploads().isEmpty())
    }

    /** The page calls tcStartAlbum; returns the permission request or picker intent that follows. */
    private fun startAlbum() = shadowOf(webView).getJavascriptInterface("nativeBridge").let {
        (it as BridgeWebView.NativeInterface).send("""{"handlerName":"tcStartAlbum","callbackId":"js_1"}""")
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).nextStartedActivityForResult
    }

    /** The page's answer to tcStartAlbum, or null while there is none. */
    private fun answer() = shadowOf(webView).lastEvaluatedJavascript?.let {
        JSONObject(it.substringAfter("_handleMessageFromNative(").substringBeforeLast(");")).getString("responseData")
    }

    private fun awaitAnswer(): String {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            answer()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer to tcStartAlbum")
    }
}
