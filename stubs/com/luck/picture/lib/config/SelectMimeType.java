// Stand-in for the picture selector's SelectMimeType (com.luck.picture.lib), which is not served here.
package com.luck.picture.lib.config;

public final class SelectMimeType {
    private SelectMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
