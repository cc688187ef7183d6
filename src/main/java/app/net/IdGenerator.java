/*
 * Builds string ids from the current millisecond time followed by a random four-digit number.
 * nextUniqueId also appends System.nanoTime() mod 10,000,000 to lower collisions within one
 * millisecond.
 */
package app.net;

import java.util.Date;
import java.util.Random;

public class IdGenerator {
    static Random random;

    public static int randomInt(final int minInt, final int maxInt) {
        int range = maxInt - minInt;
        if(random == null)
            random = new Random();

        // The range is inclusive: randomInt(1000, 9999) calls nextInt(9000), so results run from
        // 1000 to 9999. A maxInt below minInt makes nextInt throw IllegalArgumentException.
        return minInt + random.nextInt(range + 1);
    }

    public static synchronized String nextId() {
        return new StringBuffer()
                .append(new Date().getTime())
                .append(IdGenerator.randomInt(1000, 9999))
                .toString();
    }

    public static synchronized String nextUniqueId() {
        return new StringBuffer()
                .append(new Date().getTime())
                .append(IdGenerator.randomInt(1000, 9999))
                .append(System.nanoTime() % 10000000)
                .toString();
    }

}
