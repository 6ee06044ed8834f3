/*
 * Robolectric tests of the chat-history menu that the web page opens. setUp signs in by SMS
 * against the stub API server and stores the token in AppPrefs. Each test then optionally seeds
 * chat sessions and calls openMenu, which sends tcOpenTheMenu through the web view and returns the
 * overlay added as the last child of the decor view (mask at index 0, SideMenuView at index 1). A
 * choice made in the menu reaches the page as a tcOnSwitchChat message, which switchChat reads.
 * Every way of closing must both clear SideMenuService.isShowing and detach the overlay.
 */
package com.lorvino.qxai.service

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvino.qxai.ApiServerRule
import com.lorvino.qxai.R
import com.lorvino.qxai.activity.web.view.WebActivity
import com.lorvino.qxai.api.ApiManager
import com.lorvino.qxai.fragment.sidemenu.SideMenuView
import com.lorvino.qxai.lastMessage
import com.lorvino.qxai.send
import com.lorvino.qxai.settle
import com.lorvino.qxai.util.AppPrefs
import com.lorvino.qxai.webScreen
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The chat-history menu opened by the page (tcOpenTheMenu) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SideMenuServiceTest {
    /**
     * The rule's server issues the SMS codes that setUp reads and holds the chat sessions the
     * tests seed.
     */
    @get:Rule val api = ApiServerRule()
    /**
     * Sessions are seeded under this same number, so it has to match the account setUp signs in
     * with.
     */
    private val phone = "13800138000"
    private lateinit var web: WebActivity

    @Before
    fun setUp() {
        // sendSms must run first: smsCode(phone) reads the code the server issued for that
        // request. blockingFirst makes each call finish before the next line runs.
        val service = ApiManager.getService()
        service.sendSms(ApiManager.buildEncryptedBody(mapOf("mobile" to phone))).blockingFirst()
        val body = ApiManager.buildEncryptedBody(mapOf("mobile" to phone, "verifyCode" to api.server.smsCode(phone)))
        // The double !! fails setup outright when the login answer has no data or no token.
        AppPrefs.token = service.smsLogin(body).blockingFirst().data!!.token!!
    }

    /**
     * Advances the paused main looper's clock by ms (400 by default), running tasks posted or
     * delayed within that time, so menu animations and callbacks get to finish.
     */
    private fun idle(ms: Long = 400) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Opens the menu as the page does; returns the overlay (mask, menu) on the decor view. */
    private fun openMenu(): ViewGroup {
        web = webScreen("https://h5.test/chat").get()
        web.binding.webView.send("tcOpenTheMenu")
        idle()
        val decor = web.window.decorView as ViewGroup
        // This relies on the overlay being the view most recently added to the decor view;
        // anything attached after it would be picked up instead.
        return decor.getChildAt(decor.childCount - 1) as ViewGroup
    }

    /**
     * Index 1 is the menu itself; index 0 is the mask that maskTapCloses clicks.
     */
    private val ViewGroup.menu get() = getChildAt(1) as SideMenuView
    private val ViewGroup.list get() = menu.findViewById<RecyclerView>(R.id.recyclerView)!!

    /** The data of the last tcOnSwitchChat the page got. */
    private fun switchChat(): JSONObject {
        // Only the newest message is read, so the handlerName check makes sure it is the chat
        // switch and not some other call to the page.
        val message = web.binding.webView.lastMessage()!!
        assertEquals("tcOnSwitchChat", message.getString("handlerName"))
        return JSONObject(message.getString("data"))
    }

    private fun assertClosed(overlay: ViewGroup) {
        // isShowing must already be false when this is called, while the overlay only has to be
        // detached after 400 ms of looper time.
        assertFalse(SideMenuService.isShowing())
        idle()
        assertEquals(null, overlay.parent)
    }

    /**
     * Seeds s1 to s25. The first page holds 20 rows. Scrolling to row 19, the last loaded one,
     * makes it load the rest, giving 25. Row 21 is the 22nd session, so s22 is expected.
     */
    @Test
    fun pagesSessionsAndSendsTheChosenOneToThePage() {
        (1..25).forEach { api.server.addChatSession(phone, "s$it", "对话$it", "消息$it") }
        val overlay = openMenu()
        val list = overlay.list
        // settle gives false when the condition never holds in time, hence the timed-out message.
        assertTrue("timed out", settle { list.adapter!!.itemCount == 20 })
        list.scrollToPosition(19)
        assertTrue("timed out", settle { list.adapter!!.itemCount == 25 })
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so the list
        // is scrolled and idled before row 21 is clicked.
        list.scrollToPosition(21)
        idle()
        list.findViewHolderForAdapterPosition(21)!!.itemView.performClick()
        idle()
        assertEquals("s22", switchChat().getString("sessionId"))
        assertClosed(overlay)
    }

    @Test
    fun emptyHistoryShowsEmptyStateAndNewChatGoesToThePage() {
        val overlay = openMenu()
        val empty = overlay.menu.findViewById<View>(R.id.emptyStateView)!!
        // The empty state appears only once the empty session list has come back, so it is polled
        // for rather than read at once.
        assertTrue("timed out", settle { empty.visibility == View.VISIBLE })
        overlay.menu.findViewById<View>(R.id.btnNewChat)!!.performClick()
        idle()
        // A new chat is sent with a type of new rather than a sessionId.
        assertEquals("new", switchChat().getString("type"))
        assertClosed(overlay)
    }

    @Test
    fun maskTapCloses() {
        val overlay = openMenu()
        overlay.getChildAt(0).performClick()
        assertClosed(overlay)
    }

    @Test
    fun shortDragSnapsBackAndLongDragCloses() {
        val overlay = openMenu()
        val menu = overlay.menu
        // Sends down at x 200, two moves, then up, 100 ms apart. drag(170f) moves 185 then 170, 30
        // px in all, which must snap back. drag(20f) moves 110 then 20, 180 px, which must close.
        // The close threshold lies somewhere between these.
        fun drag(toX: Float) {
            val t = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN to 200f, MotionEvent.ACTION_MOVE to (200f + toX) / 2, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)
                .forEachIndexed { i, (action, x) -> menu.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100L, action, x, 100f, 0)) }
            idle()
        }
        drag(170f)
        // A translationX of 0 after the 400 ms idle means the snap-back has finished, not just
        // started.
        assertEquals(0f, menu.translationX)
        assertTrue(SideMenuService.isShowing())
        drag(20f)
        assertClosed(overlay)
    }
}
