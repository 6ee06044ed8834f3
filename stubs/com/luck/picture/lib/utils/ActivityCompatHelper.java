// Stand-in for the picture selector's ActivityCompatHelper (com.luck.picture.lib), which is not
// served here.
package com.luck.picture.lib.utils;

import android.app.Activity;
import android.content.Context;

public final class ActivityCompatHelper {
    private ActivityCompatHelper() {
    }

    /** False when the context is an activity that is finishing or destroyed. */
    public static boolean assertValidRequest(Context context) {
        // Unlike the library, ignores a ContextWrapper's base activity.
        return !(context instanceof Activity)
                || !(((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
