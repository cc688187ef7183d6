package com.unicom.xiaowo.account.shield;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.stub.CarrierTokens;

/**
 * Stand-in for China Unicom's one-key login SDK (UniAccountHelper). init refuses an empty app id;
 * login and mobileAuth answer at once through the ResultListener, as the SDK does once the user
 * agrees: resultCode 0 with an access code it makes for the SIM's number (and, for login, the
 * masked number), or an error result when it was given no app id.
 */
public class UniAccountHelper {
    private static final UniAccountHelper instance = new UniAccountHelper();
    private Context context;
    private String appId;

    public static UniAccountHelper getInstance() {
        return instance;
    }

    public boolean init(Context context, String appId, String appSecret) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        return appId != null && !appId.isEmpty();
    }

    /**
     * Both login and mobileAuth ignore timeoutMs, while the real SDK uses it to bound its request
     * to the carrier.
     */
    public void login(int timeoutMs, ResultListener listener) {
        listener.onResult(result(true));
    }

    public void mobileAuth(int timeoutMs, ResultListener listener) {
        listener.onResult(result(false));
    }

    private String result(boolean withNumber) {
        String number = null;
        if (context != null) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = telephony == null ? null : telephony.getLine1Number();
        }
        String token = CarrierTokens.issue(appId, number);
        JSONObject result = new JSONObject();
        try {
            if (token == null) {
                result.put("resultCode", 1);
                result.put("resultMsg", "appId or number missing");
            } else {
                JSONObject data = new JSONObject();
                data.put("accessCode", token);
                if (withNumber) {
                    data.put("mobile", CarrierTokens.mask(number));
                }
                result.put("resultCode", 0);
                result.put("resultMsg", "success");
                result.put("resultData", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result.toString();
    }
}
