// Stand-in for the AndroidAutoSize library (me.jessyan.autosize), which is not served here:
// sets the density so that the screen width (or height) in px spans the design size in dp.
package me.jessyan.autosize;

import android.app.Activity;
import android.util.DisplayMetrics;
import me.jessyan.autosize.internal.CustomAdapt;

public final class AutoSize {
    private AutoSize() {
    }

    /**
     * Applies density = screen px / design dp to the activity's and the application's display
     * metrics, keeping the user's font scale. Example: 1080 px wide on a 375 dp design gives 2.88.
     */
    @SuppressWarnings("deprecation") // scaledDensity: the font scale is kept as the system sets it
    public static void autoConvertDensityOfCustomAdapt(Activity activity, CustomAdapt customAdapt) {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // getSizeInDp is used as is even when 0 or less; AutoSize then uses the manifest's design
        // width or height instead.
        float density = (customAdapt.isBaseOnWidth() ? screen.widthPixels : screen.heightPixels)
                / customAdapt.getSizeInDp();
        for (DisplayMetrics metrics : new DisplayMetrics[] {
                screen, activity.getApplication().getResources().getDisplayMetrics()}) {
            metrics.scaledDensity = density * metrics.scaledDensity / metrics.density;
            metrics.density = density;
            metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        }
    }
}
