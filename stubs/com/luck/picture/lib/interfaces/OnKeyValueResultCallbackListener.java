// Stand-in for the picture selector's OnKeyValueResultCallbackListener (com.luck.picture.lib),
// which is not served here: a source and its result path (null when there is none).
package com.luck.picture.lib.interfaces;

public interface OnKeyValueResultCallbackListener {
    void onCallback(String srcPath, String resultPath);
}
