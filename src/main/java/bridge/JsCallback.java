package bridge;

/**
 * Answer to one bridge call: the result passed to {@link #onResult} goes back to the caller.
 */
public interface JsCallback {
    void onResult(String data);
}
