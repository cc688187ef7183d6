/*
 * Runs one background loop that polls every registered ThrottleEntry about once a millisecond and
 * dispatches those that are due. The manager is the owner of its AsyncTask, so the worker thread
 * enters through onTick into processEntries, which loops while running is true. Entries live in a
 * map keyed by getKey under mapLock. Callbacks run on the worker thread with no lock held, and
 * entries that report status 2 are removed.
 */
package app.net;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 节律管理器： 在一个后台线程中按节律分发一组入口
 */
public class ThrottleManager implements TickListener {
    private AsyncTask worker = new AsyncTask(this, null);
    private Map<String, ThrottleEntry> entries = new HashMap<>();
    private ReentrantLock stateLock = new ReentrantLock();
    private ReentrantLock mapLock = new ReentrantLock();
    private boolean running = false;

    private void processEntries() {
        while (isRunning()) {
            long now = Clock.now();
            mapLock.lock();
            // The key list is taken under the lock, and each entry is looked up again. An entry
            // removed in the meantime comes back null and is skipped.
            List<String> keys = MapUtils.keys(entries);
            mapLock.unlock();
            if (keys != null) {
                for (String key : keys) {
                    mapLock.lock();
                    ThrottleEntry entry = entries.get(key);
                    mapLock.unlock();
                    if (entry == null) continue;
                    int acquireStatus = entry.tryAcquire(now);
                    if (acquireStatus == 1) {
                        entry.dispatch(now);
                        continue;
                    }
                    if (acquireStatus == 2) {
                        mapLock.lock();
                        entries.remove(key);
                        mapLock.unlock();
                    }
                }
            }
            Log2.sleep(1);
        }
    }

    public void register(ThrottleEntry entry) {
        // reset restarts the entry's clock, so registering an entry again restarts its schedule. A
        // duplicate key replaces the earlier entry.
        entry.reset();
        mapLock.lock();
        entries.put(entry.getKey(), entry);
        mapLock.unlock();
    }


    @Override
    public void onTick(Object data) {
        processEntries();
    }

    /**
     * Reads running under stateLock, the lock start and stop write it under.
     */
    public boolean isRunning() {
        stateLock.lock();
        boolean ret = running;
        stateLock.unlock();
        return ret;
    }

    public void start() {
        if (this.isRunning()) return;
        stateLock.lock();
        running = true;
        stateLock.unlock();

        worker.start();
    }

    public void stop() {
        if (!this.isRunning()) return;
        stateLock.lock();
        running = false;
        stateLock.unlock();

        // Blocks until the loop sees running as false after finishing its current pass and the
        // worker thread ends.
        worker.await();
    }
}
