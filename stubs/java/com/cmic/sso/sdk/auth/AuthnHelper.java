package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cmic.sso.sdk.AuthThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.stub.CarrierTokens;

/**
 * Stand-in for China Mobile's one-key login SDK (AuthnHelper). It answers at once through the
 * listeners the code implements, as the SDK does once the user agrees on its page: "103000" with a
 * token it makes for the SIM's number, or an error result when it is given no app id.
 */
public class AuthnHelper {
    private static AuthnHelper instance;
    private static boolean debugMode;
    private final Context context;
    private AuthThemeConfig themeConfig;
    private LoginPageInListener pageInListener;
    private int overTime = 8000;

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AuthnHelper(context);
        }
        return instance;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setOverTime(int overTime) {
        this.overTime = overTime;
    }

    public void setAuthThemeConfig(AuthThemeConfig themeConfig) {
        this.themeConfig = themeConfig;
    }

    public void setPageInListener(LoginPageInListener listener) {
        this.pageInListener = listener;
    }

    /**
     * The pre-fetch: the masked number of the SIM, with no token.
     */
    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        String token = issueToken(appId);
        JSONObject result = result(token);
        if (token != null) {
            put(result, "securityphone", CarrierTokens.mask(number()));
        }
        listener.onGetTokenComplete(1, result);
    }

    /**
     * The one-key login: the page opens, the user agrees, and the token comes back.
     */
    public void loginAuth(String appId, String appKey, TokenListener listener) {
        String token = issueToken(appId);
        if (token != null) {
            if (pageInListener != null) {
                pageInListener.onLoginPageInComplete("200087", new JSONObject());
            }
            if (themeConfig != null && themeConfig.getLoginClickListener() != null) {
                themeConfig.getLoginClickListener().onLoginClickStart(context, new JSONObject());
                themeConfig.getLoginClickListener().onLoginClickComplete(context, new JSONObject());
            }
            listener.onGetTokenComplete(2, put(result(token), "token", token));
        } else {
            listener.onGetTokenComplete(2, result(null));
        }
    }

    /**
     * The number check without a page.
     */
    public void mobileAuth(String appId, String appKey, TokenListener listener) {
        String token = issueToken(appId);
        listener.onGetTokenComplete(3, token == null ? result(null) : put(result(token), "token", token));
    }

    private String issueToken(String appId) {
        return CarrierTokens.issue(appId, number());
    }

    private String number() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : telephony.getLine1Number();
    }

    private static JSONObject result(String token) {
        JSONObject result = new JSONObject();
        if (token != null) {
            put(result, "resultCode", "103000");
            put(result, "desc", "success");
        } else {
            put(result, "resultCode", "102203");
            put(result, "resultDesc", "appId or number missing");
            put(result, "desc", "appId or number missing");
        }
        return result;
    }

    private static JSONObject put(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
