/*
 * Runs one unit of work on a new daemon thread and lets other threads poll its state or wait for
 * it to end. start marks the task started and launches a TaskRunner, which calls executeTask.
 * executeTask picks the work in this order: the runnable field, else the owner's onTick with
 * ownerArg, else the overridable run. The started, finished and result fields are read and written
 * under one ReentrantLock, so status checks from other threads see consistent values. notifyStart
 * and notifyEnd bracket the work and fire the optional listeners.
 */
package app.net;

import java.util.concurrent.locks.ReentrantLock;

public class AsyncTask implements Runnable {
    /**
     * Each task gets its own id at construction, from IdGenerator's time-plus-random scheme.
     */
    protected String taskId = IdGenerator.nextUniqueId();
    protected TaskListener startListener;
    protected Object startArg;
    protected TaskListener endListener;
    protected Object endArg;
    protected Runnable runnable;
    protected Object ownerArg;
    protected Object result;
    protected TickListener owner;
    private Thread thread;
    private ReentrantLock lock;
    private boolean finished;
    private boolean started;

    public AsyncTask() {
        this(null, null);
    }

    public AsyncTask(TickListener owner, Object ownerArg) {
        this.owner = owner;
        this.ownerArg = ownerArg;
        this.lock = new ReentrantLock();
        this.finished = false;
        this.started = false;
    }

    public Object getResult() {
        ReentrantLock lock = this.lock;
        lock.lock();
        Object result = this.result;
        lock.unlock();
        return result;
    }
    /**
     * Final, so subclasses change the work by overriding run or by setting runnable or owner,
     * while the start and end bookkeeping stays fixed. If the work throws, notifyEnd is skipped
     * and finished stays false.
     */
    protected final void executeTask() {
        notifyStart();
        if (runnable != null) {
            runnable.run();
        } else if (owner != null) {
            owner.onTick(ownerArg);
        } else {
            run();
        }

        notifyEnd();
    }

    /**
     * started is set here, before the new thread runs, so an await right after start waits. A
     * finished task starts again on a new thread.
     */
    public void start() {
        // must return immediately
        if (isStarted() && !isFinished()) return;
        lock.lock();
        finished = false;
        started = true;
        lock.unlock();

        thread = new Thread(new TaskRunner(this));
        thread.setDaemon(true);
        thread.start();
    }

    public void await() {
        if (!isStarted()) return;
        if (isFinished()) return;
        if (thread == null) return;

        try {
            String currentThreadName = Thread.currentThread().getName();
            String threadName = thread.getName();
            // Joining from the task's own thread would block forever, so a task that awaits itself
            // returns at once. Threads are matched by name.
            if (currentThreadName.equals(threadName)) return;

            thread.join();
            Thread.sleep(1);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void notifyStart() {
        ReentrantLock lock = this.lock;
        lock.lock();
        this.started = true;
        lock.unlock();
        // The start listener fires after started is set and outside the lock.
        if (startListener != null) {
            startListener.onEvent(startArg);
        }
    }

    protected void notifyEnd() {
        // The end listener runs before finished becomes true, so isFinished and await still treat
        // the task as running while the listener executes.
        if (endListener != null) {
            endListener.onEvent(endArg);
        }
        ReentrantLock lock = this.lock;
        lock.lock();
        this.finished = true;
        lock.unlock();
    }

    public boolean isStarted() {
        ReentrantLock lock = this.lock;
        lock.lock();
        boolean ret = started;
        lock.unlock();
        return ret;
    }

    public boolean isFinished() {
        ReentrantLock lock = this.lock;
        lock.lock();
        boolean ret = finished;
        lock.unlock();
        return ret;
    }

    @Override
    public void run() {
        // This is the default work when neither runnable nor owner is set. Subclasses such as
        // WorkerPool.WorkerThread override it.
        Log2.log("runAsRunnable:please set a runnable or callback");
    }

    /**
     * Handed to Thread so that the new thread enters through executeTask rather than run, which
     * keeps the start and end notifications.
     */
    protected static class TaskRunner implements Runnable {
        protected AsyncTask task;

        public TaskRunner(AsyncTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            this.task.executeTask();
        }
    }
}
