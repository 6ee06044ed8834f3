// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which is not served here:
// a native handler that pages call by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    /** [function] is null when the page wants no answer. */
    void handler(String data, CallBackFunction function);
}
