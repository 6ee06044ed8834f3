// Stand-in for the picture selector's PictureWindowAnimationStyle (com.luck.picture.lib), which is
// not served here; the system picker runs its own window animations.
package com.luck.picture.lib.style;

public class PictureWindowAnimationStyle {
    public static PictureWindowAnimationStyle ofDefaultWindowAnimationStyle() {
        return new PictureWindowAnimationStyle();
    }
}
