/*
 * One callback that receives a key, an untyped payload and a long time.
 */
package app.net;

/**
 * 节律入口到时后被分发的回调
 */
public interface ThrottleCallback {
    void onDispatch(String key, Object data, long time);
}
