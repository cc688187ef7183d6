/*
 * Collects device and runtime details for identifiers and log records: the Android ID, OS release
 * and model, a serial-based string, SIM presence, and the resumed Activity read by reflection.
 * Every method is static and the class holds no state; OxLogger puts getSystemInfo into each
 * persisted record. Failures are absorbed and turned into placeholder strings or null rather than
 * thrown.
 */
package org.ox.http.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class DeviceInfo {

    /**
     * Any exception from the content resolver yields a single space instead of an ID.
     */
    public static String getAndroidId(Context context) {
        try {
            return android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return " ";
        }
    }

    /**
     * Puts a doubled marker between the ID and the UUID; for ID "abc" and UUID "u1" the result is
     * "$$abc$$$$u1".
     */
    public static String buildIdentifier(Context c, String devUuid) {
        return "$$" + getAndroidId(c) + "$$" + "$$" + devUuid;
    }

    /**
     * Release and model joined by "$$", as in "<release>$$<model>"; both are static Build fields,
     * so no context is needed.
     */
    public static String getSystemInfo() {
        return Build.VERSION.RELEASE + "$$" + Build.MODEL;
    }

    /**
     * Reads ActivityThread's private mActivities map by reflection and returns the activity of the
     * first record whose paused flag is false, in the map's iteration order. It returns null when
     * the map is null or empty, when no record is unpaused, or when any reflective step fails; a
     * ClassNotFoundException falls through to the final return null.
     */
    public static Activity getCurrentActivity() {
        try {
            @SuppressLint("PrivateApi") Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            if (activities == null)
                return null;

            if (activities.isEmpty()) {
                return null;
            } else {
                for (Object activityRecord : activities.values()) {
                    Class activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(activityRecord);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceSerial(Context context) {
        // This fallback is returned if reading fails before it is replaced; if only the Android ID
        // lookup fails, the bare serial is returned instead.
        String serial = "serial";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Class<?> c = Class.forName("android.os.Build");
                Field field = c.getField("SERIAL");
                Object object = field.get(c);
                serial = object.toString();
            } else {
                serial = Build.SERIAL;
            }
            // The result is the Android ID with the serial appended directly, with no separator.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + serial;
        } catch (Exception e) {
            return serial;
        }
    }

    public static boolean hasSim(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as an unknown state, so hasSim returns false for it.
        int simState =  telMgr != null ? telMgr.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
        boolean isHaveSim = true;
        // Only absent and unknown mean no SIM; every other state, including locked or not ready,
        // counts as present.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_UNKNOWN:
                isHaveSim = false;
                break;
        }
        return isHaveSim;
    }
}
