package com.lordarex.sdk.util.log;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's log, written to android.util.Log under the tag "EPSDK". Debug lines are written only
 * while the host application is debuggable (read once by init).
 */
public class Logger {
    private static final String TAG = "EPSDK";
    /**
     * Starts true, so debug lines are written until init runs.
     */
    private static boolean debuggable = true;

    public static void init(Application application) {
        debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * String.valueOf turns a null msg into the text "null" instead of failing.
     */
    public static void debug(String msg) {
        if (debuggable) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    /**
     * All forms log under the one TAG; the tag argument only becomes a prefix of the message.
     */
    public static void warn(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(TAG, tag + ": " + msg, e);
    }

    /**
     * Logs an exception caught in the method named by where.
     */
    public static void logException(String tag, String where, Exception e) {
        error(tag, "exception in " + where, e);
    }

    /**
     * Logged with the fixed message "exception" and no tag prefix.
     */
    public static void logException(Exception e) {
        error("exception", e);
    }
}
