// Stand-in for the picture selector's DensityUtil (com.luck.picture.lib), which is not served here.
package com.luck.picture.lib.utils;

import android.content.Context;

/**
 * dp to pixel conversion for the current display.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    /** Rounds to the nearest pixel, e.g. 52 dp at density 2.75 is 143 px. */
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
