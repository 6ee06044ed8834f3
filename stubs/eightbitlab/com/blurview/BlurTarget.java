// Stand-in for BlurView's BlurTarget (eightbitlab.com.blurview), which is not served here: the
// layout whose content a BlurView blurs.
package eightbitlab.com.blurview;

import android.content.Context;
import android.widget.FrameLayout;

public class BlurTarget extends FrameLayout {
    public BlurTarget(Context context) {
        super(context);
    }
}
