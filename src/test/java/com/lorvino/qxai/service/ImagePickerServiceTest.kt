/*
 * Runs tcStartAlbum through a bare FragmentActivity and a BridgeWebView set up by JsBridgeHandler,
 * so the picker service is exercised without a WebActivity. startAlbum sends the message and
 * returns the next intent started for a result. Depending on the granted permissions, that is
 * either the permission request or the picker itself. Each test feeds a result back through the
 * shadow activity. awaitAnswer waits for the reply to the page, and the API rule records uploads
 * so the sent bytes can be checked.
 */
package com.lorvino.qxai.service

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.lorvino.qxai.ApiServerRule
import com.lorvino.qxai.click
import com.lorvino.qxai.dialog.CommonDialog
import com.lorvino.qxai.jsbridge.JsBridgeHandler
import com.lorvino.qxai.lastMessage
import com.lorvino.qxai.send
import com.lorvino.qxai.settle
import com.lorvino.qxai.util.PermissionUtils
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** tcStartAlbum from the page: permission, system picker, compression, upload, URL back to the page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePickerServiceTest {
    /**
     * Supplies the upload endpoint and keeps each uploaded body for uploads().
     */
    @get:Rule val api = ApiServerRule()
    private lateinit var activity: FragmentActivity
    private lateinit var webView: BridgeWebView

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        webView = BridgeWebView(activity, null)
        // Handlers are registered here, before any message is sent to the web view.
        JsBridgeHandler(webView, activity).setupWebView()
    }

    @Test
    fun chosenImageIsCompressedUploadedAndItsUrlReturned() {
        // Granting permissions first makes startAlbum open the picker directly instead of a
        // permission request.
        shadowOf(activity.application).grantPermissions(*PermissionUtils.MediaPermissions.getPermissions())
        val image = File(activity.cacheDir, "big.jpg")
        // Builds a 1600×1200 opaque gradient: red rises with the column and blue with the row.
        // This gives the JPEG real detail and a size to shrink from.
        val pixels = IntArray(1600 * 1200) { (0xFF shl 24) or (it % 1600 * 255 / 1600 shl 16) or (it / 1600 * 255 / 1200) }
        // Quality 100 keeps the source file large, so the uploaded copy can be checked for being
        // smaller.
        image.outputStream().use { Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val picker = startAlbum()!!
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // The result hands back the file URI, as if it had been chosen in the system picker.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        val url = awaitAnswer()
        val uploaded = api.server.uploads().values.single()
        // The answer is the server's file URL under baseUrl() followed by files/.
        assertTrue(url, url.startsWith(api.server.baseUrl() + "files/"))
        // The upload is smaller than the source and starts with 0xFF 0xD8, the JPEG start-of-image
        // marker. So a shrunken JPEG was sent, not the original bytes.
        assertTrue(uploaded.size < image.length() && uploaded[0] == 0xFF.toByte() && uploaded[1] == 0xD8.toByte())
    }

    @Test
    fun permissionRefusedForGoodAnswersEmptyAndOffersSettings() {
        // No rationale is to be shown after the denial, so it counts as refused for good.
        val request = startAlbum()!!
        // After a denial with no rationale pending, the page gets an empty answer and a dialog
        // offers the app's settings.
        activity.onRequestPermissionsResult(request.requestCode, PermissionUtils.MediaPermissions.getPermissions(), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("", awaitAnswer())
        // The settings button opens the app details settings screen.
        ShadowDialog.getLatestDialog().click("去设置")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun requestCancelledBySystemAnswersEmptyWithoutPicker() {
        val request = startAlbum()!!
        // A cancelled request comes back with no permissions and no results.
        activity.onRequestPermissionsResult(request.requestCode, emptyArray(), IntArray(0))
        assertEquals("", awaitAnswer())
        // No picker is started after a cancelled request.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun dialogWithoutButtonTextsShowsOneButtonThatClosesIt() {
        // pressed records the index passed to the callback. -1 means the callback was never
        // called.
        var pressed = -1
        CommonDialog.showDialog(activity, title = "权限说明", message = "请授予相关权限以正常使用功能。") { pressed = it }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // addTouchables collects the dialog's clickable views, and exactly one of them must be a
        // Button. Pressing it closes the dialog and reports 1.
        val buttons = ArrayList<View>().also { dialog.window!!.decorView.addTouchables(it) }
        buttons.single { it is Button }.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(1, pressed)
    }

    @Test
    fun cancelledPickAnswersNothing() {
        shadowOf(activity.application).grantPermissions(*PermissionUtils.MediaPermissions.getPermissions())
        shadowOf(activity).receiveResult(startAlbum()!!.intent, Activity.RESULT_CANCELED, null)
        // Idling lets any posted reply run, so a null answer afterwards means no reply was sent at
        // all.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(answer())
        assertTrue(api.server.uploads().isEmpty())
    }

    /** The page calls tcStartAlbum; returns the permission request or picker intent that follows. */
    private fun startAlbum() = webView.send("tcStartAlbum").let { shadowOf(activity).nextStartedActivityForResult }

    /** The page's answer to tcStartAlbum, or null while there is none. */
    private fun answer() = webView.lastMessage()?.getString("responseData")

    /**
     * Fails with a named error when settle gives up before the page has a reply.
     */
    private fun awaitAnswer(): String = if (settle { answer() != null }) answer()!! else throw AssertionError("no answer to tcStartAlbum")
}
