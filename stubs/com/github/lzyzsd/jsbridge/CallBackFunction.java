// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which is not served here:
// the answer to one bridge call.
package com.github.lzyzsd.jsbridge;

/**
 * Answer to one bridge call: the result passed to {@link #onCallBack} goes back to the caller.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
