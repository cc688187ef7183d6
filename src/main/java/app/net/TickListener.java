/*
 * Declares one callback, onTick, that receives an untyped payload.
 */
package app.net;

/**
 * AsyncTask 的工作体：在任务线程上调用一次
 */
public interface TickListener {
    void onTick(Object data);
}
