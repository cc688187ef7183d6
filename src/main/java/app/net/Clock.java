/*
 * Returns the current wall-clock time in milliseconds since the epoch, which serves as the time
 * base for throttling.
 */
package app.net;

public class Clock {
    public static long now() {
        return System.currentTimeMillis();
    }


}
