/*
 * Reduces connectivity state and the SIM operator code from system services to small codes.
 * isNetworkAvailable is simply getNetworkType != 0. ChannelInfoProvider sends both codes with each
 * request.
 */
package org.ox.http.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != 0;
    }

    /**
     * 0 with no connection, 1 when cellular data is up, 2 when connected without cellular data.
     */
    public static int getNetworkType(Context context) {
        // A missing ConnectivityManager counts as no connection, giving 0.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) {
            return 0;
        }
        if (active.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        // When the active network is not cellular, cellular data is still checked. Example: Wi-Fi
        // active and mobile data also connected gives 1; Wi-Fi alone gives 2.
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobile != null && mobile.isConnected() ? 1 : 2;
    }

    /**
     * The SIM's operator: "1" China Mobile, "2" China Telecom, "3" China Unicom, "0" any other.
     */
    public static String getOperatorType(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager or a null operator code gives "0". Any code not listed below
        // also falls to the default "0".
        String operator = telephony == null ? null : telephony.getSimOperator();
        if (operator == null) {
            return "0";
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
            case "46013":
                return "1";
            case "46003":
            case "46005":
            case "46011":
            case "46012":
                return "2";
            case "46001":
            case "46006":
            case "46009":
            case "46010":
                return "3";
            default:
                return "0";
        }
    }
}
