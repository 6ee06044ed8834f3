/*
 * Checks both lookup styles of ThemeUtils against the app theme. resolveAttrOrThrow returns the
 * themed colour, or throws with a message that starts with the caller's name. resolveAttrOr falls
 * back to the given default instead of throwing.
 */
package com.lorvino.qxai

import android.graphics.Color
import android.view.ContextThemeWrapper
import app.theme.ThemeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** ThemeUtils reads colours from the app theme through Material's MaterialAttributes. */
@RunWith(RobolectricTestRunner::class)
class ThemeUtilsTest {

    @Test
    fun resolvesThemeColourOrThrowsNamingTheComponent() {
        // Wrapping the application in AppTheme makes this theme's attributes the ones that get
        // resolved.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        assertEquals(Color.parseColor("#3155EF"), ThemeUtils.resolveAttrOrThrow(context, R.attr.colorPrimary, "TitleBar"))
        // R.attr.fabSize is a view attribute that the theme does not set.
        val error = assertThrows(IllegalArgumentException::class.java) {
            ThemeUtils.resolveAttrOrThrow(context, R.attr.fabSize, "TitleBar")
        }
        assertTrue(error.message!!.startsWith("TitleBar"))
        // The same missing attribute yields the supplied default instead of an exception.
        assertEquals(Color.RED, ThemeUtils.resolveAttrOr(context, R.attr.fabSize, Color.RED))
    }
}
