// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which is not served here:
// a WebView whose pages call native handlers by name and are called by native code. Page →
// native: WebViewJavascriptBridge.callHandler(name, data, callback) posts a JSON message
// {handlerName, data, callbackId} to the "nativeBridge" JavaScript interface; the named handler
// runs on the main thread and its answer goes back through evaluateJavascript as
// {responseId, responseData}. Native → page: callHandler sends {handlerName, data} to the page's
// registered handler through evaluateJavascript.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeWebView extends WebView {
    private static final String INTERFACE_NAME = "nativeBridge";

    /** The page side of the bridge, run by BridgeWebViewClient once a page has loaded. */
    static final String PAGE_SCRIPT = "(function() {"
            + "if (window.WebViewJavascriptBridge) return;"
            + "var handlers = {}, callbacks = {}, nextId = 0;"
            + "function post(message) { " + INTERFACE_NAME + ".send(JSON.stringify(message)); }"
            + "window.WebViewJavascriptBridge = {"
            + "registerHandler: function(name, handler) { handlers[name] = handler; },"
            + "callHandler: function(name, data, callback) {"
            + "  var message = {handlerName: name, data: data};"
            + "  if (callback) { message.callbackId = 'js_' + (++nextId); callbacks[message.callbackId] = callback; }"
            + "  post(message); },"
            + "_handleMessageFromNative: function(message) {"
            + "  if (message.responseId) {"
            + "    var callback = callbacks[message.responseId];"
            + "    delete callbacks[message.responseId];"
            + "    if (callback) callback(message.responseData);"
            + "    return; }"
            + "  var handler = handlers[message.handlerName];"
            + "  if (handler) handler(message.data, function() {}); }"
            + "};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // JsBridge's constructor also installs a BridgeWebViewClient; this one doesn't, so pages
        // get the bridge only after the app sets one.
        addJavascriptInterface(new NativeInterface(), INTERFACE_NAME);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the page's handler; the app wants no answer (responseCallback is null), so none is sent back. */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        // responseCallback is never called here, unlike JsBridge, which calls it with the page's
        // answer.
        Map<String, Object> message = new HashMap<>();
        message.put("handlerName", handlerName);
        message.put("data", data);
        sendToPage(message);
    }

    private void sendToPage(Map<String, Object> message) {
        // A message is dropped when PAGE_SCRIPT hasn't run on the page yet; JsBridge instead
        // queues such messages until the first page finishes loading.
        evaluateJavascript("window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromNative("
                + new JSONObject(message) + ");", null);
    }

    /** Runs on the main thread. A message that is not JSON is dropped. */
    private void receive(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        BridgeHandler handler = handlers.get(message.optString("handlerName"));
        if (handler == null) return;
        String callbackId = message.optString("callbackId");
        // Passes null when no callbackId came, unlike JsBridge, which passes a callback that does
        // nothing.
        handler.handler(stringOrNull(message, "data"), callbackId.isEmpty() ? null : data -> {
            Map<String, Object> response = new HashMap<>();
            response.put("responseId", callbackId);
            response.put("responseData", data);
            sendToPage(response);
        });
    }

    /** A JSON object or array given as data reaches the handler as its JSON text. */
    private static String stringOrNull(JSONObject message, String name) {
        return message.isNull(name) ? null : message.optString(name);
    }

    /** The object pages reach as window.nativeBridge. */
    public final class NativeInterface {
        /** Called by the page on a WebView thread; the message is handled on the main thread. */
        @JavascriptInterface
        public void send(String message) {
            mainHandler.post(() -> receive(message));
        }
    }
}
