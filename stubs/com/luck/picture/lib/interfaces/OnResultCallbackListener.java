// Stand-in for the picture selector's OnResultCallbackListener (com.luck.picture.lib), which is
// not served here: the chosen items, or a cancel.
package com.luck.picture.lib.interfaces;

import java.util.ArrayList;

public interface OnResultCallbackListener<T> {
    void onResult(ArrayList<T> result);

    void onCancel();
}
