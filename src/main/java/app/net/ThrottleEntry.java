/*
 * Holds the schedule for one keyed callback and decides, for a given time, whether the callback is
 * due. tryAcquire returns 0 for "not yet", 1 for "due" (and records the run), and 2 once maxCount
 * runs are used up; dispatch then invokes the callback. reset must run before use, because it sets
 * startTime, from which the first interval or initialDelay is measured.
 */
package app.net;

/**
 * 节律入口
 */
public class ThrottleEntry {
    ThrottleCallback callback;
    String key;
    Object data;
    long interval;
    long maxCount;
    long startTime;
    long lastRunTime;
    long runCount;
    long initialDelay;

    public ThrottleEntry(ThrottleCallback callback, String key, Object data, long interval) {
        if (key == null) key = "";
        this.callback = callback;
        this.key = key;
        this.data = data;
        this.interval = interval;
    }

    public int tryAcquire(long time) {
        int status = 1;
        if (maxCount > 0 && runCount >= maxCount) {
            status = 2;
        }
        // The first run waits initialDelay from startTime. Later runs are spaced by interval from
        // the last run, or from startTime if there has been none. With interval 100 and startTime
        // 1000: 1050 gives 0, 1100 gives 1, 1150 gives 0 and 1200 gives 1.
        if (initialDelay > 0 && runCount == 0) {
            if (time - startTime < initialDelay) {
                status = 0;
            }
        } else {
            if (lastRunTime != 0) {
                if (time - lastRunTime < interval) {
                    status = 0;
                }
            } else {
                if (time - startTime < interval) {
                    status = 0;
                }
            }
        }
        // An exhausted entry keeps status 2 unless the timing check set 0. Only status 1 counts as
        // a run.
        if (status == 1) {
            lastRunTime = time;
            runCount++;
        }
        return status;
    }

    public String getKey() {
        return key;
    }

    public void reset() {
        startTime = System.currentTimeMillis();
        runCount = 0;
        lastRunTime = 0;
    }

    public void dispatch(long time) {
        if (callback == null) return;
        callback.onDispatch(key, data, time);
    }
}
