package com.sdk.base.module.manager;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;
import org.ox.stub.CarrierTokens;

/**
 * Stand-in for the Unicom/Telecom one-key login SDK (com.sdk): its set-up, and the carrier's
 * answer that its managers hand back, {"accessCode":...} made for the SIM's number, or null when
 * the SDK was given no app id.
 */
public class SDKManager {
    private static String appId;

    public static void init(Context context, String appId, String appKey) {
        SDKManager.appId = appId;
    }

    public static JSONObject accessCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = telephony == null ? null : telephony.getLine1Number();
        String token = CarrierTokens.issue(appId, number);
        return token == null ? null : new JSONObject(Collections.singletonMap("accessCode", token));
    }

    public static String newSeq() {
        return UUID.randomUUID().toString();
    }
}
