/*
 * Console logging that can be switched off globally through enabled, plus a sleep helper that
 * prints and swallows interruption.
 */
package app.net;

public class Log2 {
    public static boolean enabled = true;

    public static void sleep(int millisecond){
        try {
            Thread.sleep(millisecond);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public static void log(String msg){
        if (!enabled) return;
        System.out.println(msg);
    }
}
