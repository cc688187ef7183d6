/*
 * Declares one callback, onEvent, that receives an untyped payload.
 */
package app.net;

/**
 * AsyncTask 开始或结束时的通知
 */
public interface TaskListener {
    void onEvent(Object data);
}
