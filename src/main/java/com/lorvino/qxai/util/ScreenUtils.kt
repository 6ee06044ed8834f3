/*
 * Converts between dp and px with the current display density and works out widths for a 375 dp
 * design. On tablets the usable width is capped so layouts keep phone proportions; getDesignWidth
 * and getClampedPx both build on that cap.
 */
package com.lorvino.qxai.util

import android.content.Context

/**
 * Sizes for the 375 dp wide design. Conversions use the current density, which AutoSize may have
 * adapted to the design width; on tablets the usable width is limited to 9/16 of the screen height.
 */
object ScreenUtils {

    private const val DESIGN_WIDTH_DP = 375f

    /**
     * The screen width in design dp. On a tablet the limited width holds the 375 dp design, so the
     * whole screen is wider: 1600 px with a 1440 px limit gives 375 * 1600 / 1440 ≈ 416.7.
     */
    fun getDesignWidth(context: Context): Float =
        DESIGN_WIDTH_DP * context.resources.displayMetrics.widthPixels / getLimitedScreenWidth(context)

    /**
     * Rounds to the nearest px: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
     */
    fun dpToPx(context: Context, dp: Int): Int = (dpToPxFloat(context, dp.toFloat()) + 0.5f).toInt()

    fun dpToPxFloat(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    /**
     * Truncates: 1080 px at density 2.75 is 392.7, reported as 392.
     */
    fun getScreenWidthDp(context: Context): Int =
        (context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density).toInt()

    fun getScreenHeightDp(context: Context): Int =
        (context.resources.displayMetrics.heightPixels / context.resources.displayMetrics.density).toInt()

    /** The screen width in px, limited to 9/16 of the height on tablets (600 dp wide or more). */
    fun getLimitedScreenWidth(context: Context): Int {
        val metrics = context.resources.displayMetrics
        // Phones, and any screen under 600 dp wide, use the full width.
        if (context.resources.configuration.screenWidthDp < 600) return metrics.widthPixels
        // Example: a tablet 2560 px tall gets 2560 * 9 / 16 = 1440 px.
        return (metrics.heightPixels * 9f / 16f).toInt()
    }

    /** [dp] in px, no wider than [getLimitedScreenWidth]. */
    fun getClampedPx(context: Context, dp: Int): Int = minOf(dpToPx(context, dp), getLimitedScreenWidth(context))

    /** The status bar height in px, 0 when the system does not define it. */
    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the platform has no such dimension, hence the check before
        // reading it.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}
