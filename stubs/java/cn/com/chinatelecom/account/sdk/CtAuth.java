package cn.com.chinatelecom.account.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.com.chinatelecom.account.api.CtSetting;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.stub.CarrierTokens;

/**
 * Stand-in for China Telecom's one-key login SDK (CtAuth). It answers at once through the
 * ResultListener, as the SDK does once the user agrees on its page: result 0 with an access code
 * it makes for the SIM's number, or an error result when it was given no app id.
 */
public class CtAuth {
    private static final CtAuth instance = new CtAuth();
    private Context context;
    private String appId;
    private boolean debug;

    public static CtAuth getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appSecret, boolean debug) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.debug = debug;
    }

    /**
     * The pre-login: an access code and the masked number.
     */
    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        JSONObject data = new JSONObject();
        String token = issueToken();
        if (token != null) {
            put(data, "accessCode", token);
            put(data, "number", CarrierTokens.mask(number()));
        }
        listener.onResult(result(token, data));
    }

    /**
     * The auth page: the user agrees, and an access code and an auth code come back.
     */
    public void openAuthActivity(Context context, AuthPageConfig config, ResultListener listener) {
        JSONObject data = new JSONObject();
        String token = issueToken();
        if (token != null) {
            put(data, "accessCode", token);
            put(data, "authCode", Long.toHexString(System.nanoTime()));
        }
        listener.onResult(result(token, data));
    }

    private String issueToken() {
        return context == null ? null : CarrierTokens.issue(appId, number());
    }

    private String number() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : telephony.getLine1Number();
    }

    private static String result(String token, JSONObject data) {
        JSONObject result = new JSONObject();
        if (token != null) {
            put(result, "result", 0);
            put(result, "msg", "success");
            put(result, "data", data);
        } else {
            put(result, "result", 80001);
            put(result, "msg", "appId or number missing");
        }
        return result.toString();
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
