// Stand-in for Luban's OnNewCompressListener (top.zibin.luban), which is not served here.
package top.zibin.luban;

import java.io.File;

/**
 * onStart precedes every per-source callback.
 */
public interface OnNewCompressListener {
    void onStart();

    void onSuccess(String source, File compressFile);

    void onError(String source, Throwable e);
}
