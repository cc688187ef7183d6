package org.ox.http.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfoProvider {

    /**
     * The "extra" sent with each request: the SIM's operator and the network type, as DeviceUtils
     * reads them. A new object each call, never null.
     */
    public static JSONObject getInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("operator_type", DeviceUtils.getOperatorType(context));
            info.put("network_type", DeviceUtils.getNetworkType(context));
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and neither occurs here; info
            // is returned even so.
            e.printStackTrace();
        }
        return info;
    }
}
