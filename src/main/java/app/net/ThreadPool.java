/*
 * A process-wide task queue served by a WorkerPool of background threads. execute appends a
 * Runnable to a locked FIFO list and wakes one worker. Workers call back into hasPendingTask and
 * runNext, which pops the head and runs it on the worker's thread. start must be called before
 * execute accepts work, and defaultSize only affects the instance created by the first getInstance
 * call.
 */
package app.net;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 线程池
 */
public class ThreadPool implements TaskSource {
    private static ThreadPool instance = null;
    private static int defaultSize = 4;

    private WorkerPool workers = null;
    private List<Runnable> queue = null;
    private ReentrantLock queueLock = null;

    private ThreadPool(int size) {
        int _size = size;
        // A negative size becomes 4 here. Zero passes through, and WorkerPool turns it into 8, as
        // it also does for 512 or more.
        if (_size < 0) _size = 4;
        queue = new ArrayList();
        queueLock = new ReentrantLock();
        workers = new WorkerPool(this, this, _size);
    }

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool(defaultSize);
        }
        return instance;
    }

    public static void setDefaultSize(int size) {
        int _size = size;
        if (_size < 0) _size = 4;
        ThreadPool.defaultSize = _size;
    }


    private Runnable poll() {
        ReentrantLock lock = this.queueLock;
        Runnable ret = null;
        lock.lock();
        {
            if (queue.size() > 0) {
                ret = queue.get(0);
                // Removing from the front of an ArrayList shifts the rest, so each poll costs time
                // proportional to the queue length.
                queue.remove(0);
            }
        }
        lock.unlock();
        return ret;
    }

    public int execute(Runnable task) {
        // Returns -1 without queuing the task while the workers are not running.
        if (!isRunning()) return -1;
        ReentrantLock lock = this.queueLock;
        lock.lock();
        {
            queue.add(task);
        }
        lock.unlock();
        workers.wakeOne();
        return 0;
    }

    @Override
    public boolean hasPendingTask(Object data) {
        boolean ret = false;
        ReentrantLock lock = this.queueLock;
        lock.lock();
        {
            ret = (queue.size() > 0);
        }
        lock.unlock();
        return ret;
    }

    public int pendingCount() {
        int ret = 0;
        ReentrantLock lock = this.queueLock;
        lock.lock();
        {
            ret = queue.size();
        }
        lock.unlock();
        return ret;
    }

    @Override
    public void runNext(Object data) {
        Runnable task = poll();
        if (task == null) return;
        // The task runs on the calling worker thread outside the queue lock, so a task may itself
        // call execute.
        task.run();
    }

    public boolean isRunning() {
        return workers.isRunning();
    }
    public int start() {
        return workers.start();
    }

    public void shutdown() {
        workers.shutdown();
    }
}
