package com.lordarex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences file.
 */
public class PrefsUtil {
    private static final String FILE_NAME = "ep_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or def when the key was never stored.
     */
    public static Object get(Context context, String key, Object def) {
        // Through getAll the value keeps its stored type, so the caller casts; only a missing key
        // gives def.
        Object value = prefs(context).getAll().get(key);
        return value != null ? value : def;
    }

    public static void put(Context context, String key, String value) {
        // apply writes to disk in the background, but a get right after still sees the value from
        // memory.
        prefs(context).edit().putString(key, value).apply();
    }
}
