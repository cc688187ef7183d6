/*
 * Pairs a pending-task check with a run-next call, each given an untyped value.
 */
package app.net;

/**
 * 任务来源：工作线程从这里取下一个任务
 */
public interface TaskSource {
    boolean hasPendingTask(Object data);

    void runNext(Object data);
}
