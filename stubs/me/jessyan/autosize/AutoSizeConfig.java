// Stand-in for the AndroidAutoSize library (me.jessyan.autosize), which is not served here:
// keeps the device density as it was before any adaptation.
package me.jessyan.autosize;

import android.content.res.Resources;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    /** The system density, which adaptation never changes; recorded on the first getInstance(). */
    private final float initDensity = Resources.getSystem().getDisplayMetrics().density;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public float getInitDensity() {
        return initDensity;
    }
}
