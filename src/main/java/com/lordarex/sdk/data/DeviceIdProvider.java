package com.lordarex.sdk.data;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.util.PrefsUtil;
import com.lordarex.sdk.util.ResUtil;

/**
 * The device id sent with fast login, saved by EPSDK after init under key "1".
 */
public class DeviceIdProvider {
    public static final String DEVICE_KEY = "1";

    /**
     * Stored under "deviceId_" + key. getDeviceId reads only key "1" (DEVICE_KEY).
     */
    public static void save(String key, String deviceId) {
        PrefsUtil.put(ResUtil.getApplication(), "deviceId_" + key, deviceId);
    }

    /**
     * The saved device id, or SdkConfig's when none is saved yet.
     */
    public static String getDeviceId() {
        return String.valueOf(PrefsUtil.get(ResUtil.getApplication(), "deviceId_" + DEVICE_KEY,
                SdkConfig.getInstance().getDeviceId()));
    }
}
