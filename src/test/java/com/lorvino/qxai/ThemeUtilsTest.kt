package com.lorvino.qxai

import android.graphics.Color
import android.view.ContextThemeWrapper
import app.theme.ThemeUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** ThemeUtils reads colours from the app theme through AttrResolver. */
@RunWith(RobolectricTestRunner::class)
class ThemeUtilsTest {

    @Test
    fun resolvesThemeColourFallingBackToTheAttributeByName() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val blue = Color.parseColor("#3155EF")
        assertEquals(blue, ThemeUtils.resolveAttrByName(context, R.attr.colorPrimary, "unused"))
        // R.attr.fabSize is a view attribute that the theme does not set.
        assertEquals(blue, ThemeUtils.resolveAttrByName(context, R.attr.fabSize, "colorPrimary"))
        assertEquals(Color.RED, ThemeUtils.resolveAttrOr(context, R.attr.fabSize, Color.RED))
    }
}
