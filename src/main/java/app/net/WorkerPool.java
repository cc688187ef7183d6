/*
 * Keeps a fixed set of WorkerThread tasks that repeatedly pull work from a TaskSource and sleep on
 * a condition when none is pending. Each worker loops on dispatchNext, which either runs one task
 * through the source or waits on notEmpty until wakeOne or stop signals it. The running flag and
 * the condition share one lock, so waiting workers see both producer signals and stops. When
 * running is false, dispatchNext returns -1 and the workers exit; shutdown stops the pool and then
 * joins every worker.
 */
package app.net;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 资源池的标准实现
 */
public class WorkerPool {
    private TaskSource taskSource = null;
    private List<AsyncTask> threads = null;
    private Object sourceKey = null;
    private Condition notEmpty;
    private ReentrantLock lock = null;

    private boolean running = false;
    private int size = 8;


    public WorkerPool(TaskSource taskSource, Object sourceKey, int size) {
        this.taskSource = taskSource;
        this.sourceKey = sourceKey;
        this.lock = new ReentrantLock();
        this.notEmpty = lock.newCondition();
        threads = new ArrayList<AsyncTask>();
        // Sizes outside 1 to 511 fall back to 8; for example, both 0 and 600 give 8 workers.
        if (size <= 0 || size >= 512) size = 8;
        this.size = size;
        for (int i = 0; i < size; i++) {
            threads.add(new WorkerThread(this));
        }
    }

    public int dispatchNext() {
        if (!isRunning()) return -1;
        if (this.taskSource == null) return -1;
        // Both checks are made again under the lock before the wait, so a wakeOne or stop sent
        // after the first check is not lost.
        if (this.taskSource.hasPendingTask(this.sourceKey)) {
            // The task runs on this worker's thread. If another worker took the task first,
            // runNext finds nothing and the loop simply tries again.
            this.taskSource.runNext(this.sourceKey);
        } else {
            this.lock.lock();
            try {
                // Condition #1. 资源池 <<非空>>,消费者可以去取一下任务
                // Condition #2. 资源池 <<空>> ,[非暂停状态]消费者可以stop掉
                // Condition #3. 资源池 <<空>> ,[广播下]通知一下stop掉
                if (this.running && !this.taskSource.hasPendingTask(this.sourceKey)) this.notEmpty.await();
            } catch (InterruptedException e) {

                // An interrupted wait ends the worker.
                return -1;
            } finally {
                this.lock.unlock();
            }
        }

        // 0 is also returned after waking from the wait, including on a stop signal. The next call
        // then sees running as false and returns -1.
        return 0;
    }

    public void setRunning(boolean value) {
        ReentrantLock lock = this.lock;
        lock.lock();
        {
            this.running = value;
        }
        lock.unlock();
    }

    public void stop() {
        setRunning(false);
        // stop sends one signal per worker, with a 1 ms pause between them. Each signal wakes only
        // one waiter, so waiting workers are woken in turn.
        for (int i = 0; i < threads.size(); i++) {
            this.lock.lock();
            notEmpty.signal();
            this.lock.unlock();

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isRunning() {
        boolean ret = false;
        ReentrantLock lock = this.lock;
        lock.lock();
        {
            ret = this.running;
        }
        lock.unlock();
        return ret;
    }

    public int start() {
        // A running pool is left as it is; a shut-down one starts its workers again.
        if (isRunning()) return 0;
        setRunning(true);
        for (int i = 0; i < this.size; i++) {
            // A restart reuses the same WorkerThread objects, and AsyncTask.start gives each
            // finished one a new thread.
            this.threads.get(i).start();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {

            }
        }
        return 0;
    }

    public void shutdown() {
        stop();
        for (int i = 0; i < this.size; i++) {
            // Joins each worker in turn; a worker busy with a task is waited for until that task
            // returns.
            this.threads.get(i).await();
        }
    }

    public void wakeOne() {
        ReentrantLock lock = this.lock;
        lock.lock();
        notEmpty.signal(); // 唤醒一个等待任务的工作线程
        lock.unlock();
    }

    public static class WorkerThread extends AsyncTask {
        private WorkerPool pool;

        public WorkerThread(WorkerPool pool) {
            this.pool = pool;
        }

        @Override
        public void run() {
            while (true) {
                // A result whose string form equals this marker ends the loop before the next
                // dispatch.
                if ("runner_notify_colse".equals(ValueParser.toStr(this.getResult()))) {
                    break;
                }
                int exitCode = pool.dispatchNext();
                // A negative code means the pool stopped, has no source, or the wait was
                // interrupted.
                if (exitCode < 0) {
                    break;
                }
            }
        }
    }
}
