/*
 * Tests TrackService, a singleton object, against the stub API server. Events are held while
 * upload is off, then go out in batches of at most five once enableUpload runs. A batch that
 * failed is sent again only on a later flush. Private fields are reset by reflection because the
 * object keeps its state between tests in the same JVM. A second test checks that the extra-info
 * map carries the screen size in dp and the launch record.
 */
package com.lorvino.qxai.service

import android.os.Looper
import com.lorvino.qxai.ApiServerRule
import com.lorvino.qxai.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubApiServer

/** Event tracking against the stand-in API server. */
@RunWith(RobolectricTestRunner::class)
class TrackServiceTest {
    @get:Rule val api = ApiServerRule()

    /**
     * Turns each batch the server received into its list of event names, so whole uploads can be
     * compared as a list of lists.
     */
    private fun StubApiServer.events() = batches().map { batch -> batch.map { it["event"] } }

    /**
     * Reaches private fields by name, so renaming them in TrackService breaks this test only when
     * it runs.
     */
    private fun field(name: String) = TrackService::class.java.getDeclaredField(name).apply { isAccessible = true }

    @Test
    fun queuesUntilEnabledThenSendsInBatchesOfFiveAndRetriesAFailedUpload() {
        // The object outlives tests in this JVM: start it disabled, with an empty queue.
        listOf("uploadEnabled", "uploading").forEach { field(it).setBoolean(TrackService, false) }
        // The list read here is the service's own object, so the settle calls below see it drain
        // as uploads succeed.
        val pending = field("pendingEvents").get(TrackService) as MutableList<*>
        pending.clear()
        (1..7).forEach { TrackService.trackEvent("e$it", "页面曝光", "测试页") }
        // Idling runs anything the seven calls posted, so an upload would already have happened if
        // being disabled did not hold them back.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(api.server.batches().isEmpty())

        TrackService.enableUpload()
        settle { pending.isEmpty() }
        // Seven queued events split five and two: e1 to e5, then e6 and e7.
        assertEquals(listOf(listOf("e1", "e2", "e3", "e4", "e5"), listOf("e6", "e7")), api.server.events())
        TrackService.trackEvent("e8")
        // Once upload is on, a single event goes out as its own batch without waiting for five.
        settle { api.server.batches().size == 3 }
        assertEquals(listOf("e8"), api.server.events()[2])

        api.server.stop()
        TrackService.trackEvent("e9")
        settle { pending.isNotEmpty() }
        TrackService.flushPendingEvents()
        // A false uploading flag means the attempt against the stopped server has ended and e9 is
        // still unsent.
        settle { !field("uploading").getBoolean(TrackService) }
        // Replaces the stopped server, and the new one starts with no batches.
        api.before() // a new server for the retry
        // The failed batch waits for the next flush; it does not post itself again at once.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // The 25 rounds of idling and 20 ms sleeps give about half a second in which nothing
        // arrives, showing no upload starts without a flush.
        assertTrue(api.server.batches().isEmpty())
        // Each poll calls flush again until the new server has received a batch.
        settle { TrackService.flushPendingEvents(); api.server.batches().isNotEmpty() }
        assertEquals(listOf(listOf("e9")), api.server.events())
    }

    @Test
    fun extraInfoCarriesTheScreenSizeAndTheLaunchRecord() {
        TrackService.recordLaunch()
        val info = TrackService.getExtraInfoMap()
        val header = info["header"] as Map<*, *>
        val metrics = RuntimeEnvironment.getApplication().resources.displayMetrics
        // Width in dp is widthPixels divided by density, cut to a whole number; for example 720 px
        // at density 2.0 gives 360. The map holds the value as a Double, so both sides are
        // truncated before comparing.
        assertEquals((metrics.widthPixels / metrics.density).toInt(), (header["screen_width"] as Double).toInt())
        assertEquals((metrics.heightPixels / metrics.density).toInt(), (header["screen_height"] as Double).toInt())
        // The first launch entry, written by recordLaunch, carries the app version.
        assertEquals("1.0.0", ((info["launch"] as List<*>)[0] as Map<*, *>)["app_version"])
    }
}
