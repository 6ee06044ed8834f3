// Stand-in for the picture selector (com.luck.picture.lib, io.github.lucksiege:pictureselector),
// which is not served here: the entry point that starts a selection for an activity.
package com.luck.picture.lib.basic;

import androidx.fragment.app.FragmentActivity;

public final class PictureSelector {
    private final FragmentActivity activity;

    private PictureSelector(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(FragmentActivity activity) {
        return new PictureSelector(activity);
    }

    /** The stand-in picks images only, whatever the mime type asked for. */
    public PictureSelectionModel openGallery(int selectMimeType) {
        return new PictureSelectionModel(activity);
    }
}
