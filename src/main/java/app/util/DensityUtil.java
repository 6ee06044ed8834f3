package app.util;

import android.content.Context;

/**
 * dp to pixel conversion for the current display.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    /** Rounds to the nearest pixel, e.g. 52 dp at density 2.75 is 143 px. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
