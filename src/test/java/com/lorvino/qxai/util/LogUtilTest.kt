/*
 * Logs one error line, then polls the log_path folder under the app's files dir until some file
 * holds both the tag and the message.
 */
package com.lorvino.qxai.util

import com.lorvino.qxai.settle
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** File logging as QxApp starts it: a logged line reaches today's log file without a shutdown. */
@RunWith(RobolectricTestRunner::class)
class LogUtilTest {
    @Test
    fun loggedLineReachesTheLogFile() {
        LogUtil.error("LogUtilTest", "written to the file")
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "log_path")
        // listFiles gives null while the folder does not yet exist; orEmpty makes that a
        // non-match, so settle keeps polling.
        fun logged() = dir.listFiles().orEmpty().any { it.readText().contains("LogUtilTest") && it.readText().contains("written to the file") }
        assertTrue(settle { logged() })
    }
}
