/*
 * Turns log calls into JSON records stored as files through OxCache, with optional echo to logcat.
 * Each record carries the time, type, tag, client IP, DeviceInfo system info, message and stack
 * trace. The enabled flag gates logcat output and debug records, while error and inner records are
 * stored regardless. Storing needs OxCache.init to have run, since the cache directory comes from
 * its context; otherwise the write throws, the record is dropped and a stack trace is printed.
 */
package org.ox.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ox.storage.OxCache;
import org.ox.http.util.DateUtil;
import org.ox.http.util.DeviceInfo;
import org.ox.http.util.NetworkUtil;

public class OxLogger {

    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        OxLogger.enabled = enabled;
    }

    /**
     * When disabled, both the logcat line and the stored record are skipped.
     */
    public static void debug(String message) {
        if (enabled) {
            Log.d("OxLogger", message);
            persistLog("debug", "", message, null);
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d("OxLogger", "[" + tag + "] " + message);
            persistLog("debug", tag, message, null);
        }
    }

    /**
     * Always stored as an inner record under tag "ox", with no logcat output.
     */
    public static void info(String message) {
        persistLog("inner", "ox", message, null);
    }

    /**
     * Logcat output depends on enabled, but the error record is stored either way.
     */
    public static void logErrorMessage(String tag, String message) {
        if (enabled) {
            Log.e("OxLogger", "[" + tag + "] " + message);
        }
        persistLog("error", tag, message, null);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e("OxLogger", "[" + tag + "] " + message, throwable);
        }
        persistLog("error", tag, message, throwable);
    }

    /**
     * Stores the error with its stack trace and never writes to logcat.
     */
    public static void logThrowable(String tag, String message, Throwable throwable) {
        persistLog("error", tag, message, throwable);
    }

    public static void logInner(String tag, String message) {
        persistLog("inner", tag, message, null);
    }

    public static void printError(String tag, String message, Throwable t) {
        return;
    }

    private static void printLog(String type, String tag, String message, Throwable throwable) {
        return;
    }

    /**
     * A null throwable gives an empty string, so log_throw is always present in the record.
     */
    private static String stackTraceOf(Throwable t) {
        StringBuilder stackMsg = new StringBuilder();
        if (t == null) {
            return "";
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        t.printStackTrace(writer);
        writer.flush();
        writer.close();
        stackMsg.append(stringWriter.toString());
        return stackMsg.toString();
    }

    /**
     * Unlike persistLog, this uses the key log_type and writes through appendLogFile into a
     * directory named by tagType. It relies on OxCache's lock rather than the class lock.
     */
    public static void writeRecord(String tagName, String tagType, String message, Throwable throwable) {
        try {
            Date now = new Date();
            Map<String, Object> obj = new HashMap<String, Object>();
            obj.put("system_time", DateUtil.format(now.getTime(), "yyyy-MM-dd HH:mm:ss"));
            obj.put("log_type", tagType);
            obj.put("tag_name", tagName);
            obj.put("client_ip", NetworkUtil.getClientIp());
            obj.put("system_info", DeviceInfo.getSystemInfo());
            obj.put("log_info", message);
            obj.put("log_throw", stackTraceOf(throwable));
            OxCache.getInstance().appendLogFile(tagType, new JSONObject(obj).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized on the class, so records from different threads are built and written one at a
     * time; each successful call writes a new file under oxLog/.
     */
    private static synchronized void persistLog(String type, String module, String message, Throwable throwable) {
        printLog(type, module, message, throwable);
        try {
            Date now = new Date();
            Map<String, Object> obj = new HashMap<String, Object>();
            obj.put("system_time", DateUtil.format(now.getTime(), "yyyy-MM-dd HH:mm:ss"));
            obj.put("tag_type", type);
            obj.put("tag_name", module);
            obj.put("client_ip", NetworkUtil.getClientIp());
            obj.put("system_info", DeviceInfo.getSystemInfo());
            obj.put("log_info", message);
            obj.put("log_throw", stackTraceOf(throwable));
            OxCache.getInstance().writeLog(new JSONObject(obj).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
