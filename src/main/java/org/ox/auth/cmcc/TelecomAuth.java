/*
 * Adapts the SDK's ctc OAuth and UI login managers to AuthService. init runs the base config
 * check, initialises the SDK with the app id and key, and builds a private Impl. Each public call
 * answers 65041 at once when the config is invalid and otherwise forwards to Impl. Impl turns the
 * SDK's asynchronous callbacks into maps with code, operator_type 2 and supplier_tag, plus msg or
 * dev_token where they apply, and passes them to authCallback with the request id. Opening the
 * login page is gated by the shared BaseAuth.pageOpening flag and needs an Activity.
 */
package org.ox.auth.cmcc;

import android.app.Activity;
import android.content.Context;

import com.sdk.base.api.CallBack;
import com.sdk.base.api.ToolUtils;
import com.sdk.base.api.UiOauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.handler.UiHandler;
import com.sdk.mobile.manager.login.ctc.UiOauthManagerCtc;
import com.sdk.mobile.manager.login.manager.UiConfig;
import com.sdk.mobile.manager.oauth.ctc.OauthManagerCtc;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import org.ox.http.util.DeviceInfo;
import org.ox.http.util.JsonUtil;
import org.ox.log.OxLogger;
import org.ox.login.AuthCallback;

public class TelecomAuth extends BaseAuth {
    /**
     * Assigned in init, in the same try block and right after a successful SDKManager.init. The
     * public methods check isValid before they delegate to it.
     */
    private AuthService impl;

    /**
     * Makes the actual SDK calls. Each operation builds its own callback, which reports to
     * authCallback with the same requestId it was given.
     */
    private static class Impl implements AuthService {

        /**
         * Used whenever the requested timeout is 1000 ms or less.
         */
        public int defaultTimeoutSeconds = 3;

        Context context;
        String supplierTag;

        private Impl(Context context, String appTag) {
            this.context = context;
            this.supplierTag = appTag;
        }

        /**
         * Does nothing; Impl gets its context and tag only through the constructor.
         */
        @Override
        public void init(Context context, JSONObject jsonObject) {

        }

        @Override
        public void getMobileAuthToken(String requestId, int timeMills, AuthCallback authCallback) {
            // An onSuccess with a nonzero code is still reported as 45017 with the SDK msg. Only
            // code 0 parses obj's string as JSON and returns its accessCode as dev_token, which is
            // an empty string when the key is absent.
            CallBack callBack = new CallBack<Object>() {
                @Override
                public void onSuccess(int code, String msg, int lastRqCode, Object obj, String seq) {
                    Map<String, Object> resultMap2 = new HashMap<>();

                    if (code != 0) {
                        resultMap2.put("code", "45017");
                        resultMap2.put("msg", msg);
                        resultMap2.put("operator_type", "2");
                        resultMap2.put("supplier_tag", supplierTag);
                    } else {
                        resultMap2.put("code", "00000");
                        resultMap2.put("operator_type", "2");
                        resultMap2.put("supplier_tag", supplierTag);
                        JSONObject resultJson = JsonUtil.toJsonObject(obj.toString());
                        String accessCode = resultJson.optString("accessCode");
                        resultMap2.put("dev_token", accessCode);
                    }
                    authCallback.onResult(requestId, resultMap2, msg);
                    // Runs after every onSuccess, whatever its code, but not in onFailed.
                    ToolUtils.clearCache(context);
                }

                @Override
                public void onFailed(int code, int lastRqCode, String msg, String seq) {
                    OxLogger.logInner("cu onFailed", "msg:" + msg);
                    Map<String, Object> resultMap1 = new HashMap<>();
                    resultMap1.put("code", "45017");
                    resultMap1.put("msg", msg);
                    resultMap1.put("operator_type", "2");
                    resultMap1.put("supplier_tag", supplierTag);
                    // The third argument adds lastRqCode, which the map itself does not carry.
                    authCallback.onResult(requestId, resultMap1, "code:" + lastRqCode + ",msg:" + msg);
                }
            };
            // The timeout is sent to the SDK in whole seconds. For example, 5000 ms gives 5 and
            // 2500 ms gives 2 (integer division). Values of 1000 or less, including zero and
            // negatives, fall back to defaultTimeoutSeconds (3).
            int time = defaultTimeoutSeconds;
            if (timeMills > 1000) {
                time = timeMills / 1000;
            }
            // The result arrives later through callBack; this method returns nothing itself.
            OauthManagerCtc.getInstance(context).getAuthoriseCode(time, callBack);
        }

        @Override
        public void getLoginToken(String requestId, int timeMills, AuthCallback authCallback) {
            UiOauthListener uiOauthListener = new UiOauthListener() {
                @Override
                public void onSuccess(OauthResultMode oauthResultMode, UiHandler uiHandler) {
                    OxLogger.logInner("cu onSuccess", "" + oauthResultMode.toString());
                    Map<String, Object> resultMap2 = new HashMap<String, Object>();
                    if (oauthResultMode.getCode() != 0) {
                        String errorMsg = oauthResultMode.getMsg();
                        resultMap2.put("code", "45017");
                        resultMap2.put("msg", errorMsg);
                        resultMap2.put("operator_type", "2");
                        resultMap2.put("supplier_tag", supplierTag);
                    } else {
                        // On success the token comes from the accessCode field of the result
                        // object's string, read as JSON.
                        JSONObject resultJson = JsonUtil.toJsonObject(oauthResultMode.getObject().toString());
                        String accessCode = resultJson.optString("accessCode");
                        resultMap2.put("code", "00000");
                        resultMap2.put("operator_type", "2");
                        resultMap2.put("supplier_tag", supplierTag);
                        resultMap2.put("dev_token", accessCode);

                        // Unlike getMobileAuthToken, the cache is cleared here only on a successful
                        // result.
                        ToolUtils.clearCache(context);
                    }
                    // The app MD5 is logged on every onSuccess, failed code or not, before the
                    // result is handed on.
                    OxLogger.logErrorMessage("MD5", "" + ToolUtils.getAppMd5(context));
                    authCallback.onResult(requestId, resultMap2, oauthResultMode.toString());

                }

                @Override
                public void onFailed(OauthResultMode oauthResultMode, UiHandler uiHandler) {
                    OxLogger.logInner("cu onFailed", "" + oauthResultMode.toString());
                    String errorMsg = oauthResultMode.getMsg();
                    Map<String, Object> resultMap1 = new HashMap<>();
                    resultMap1.put("code", "45017");
                    resultMap1.put("msg", errorMsg);
                    resultMap1.put("operator_type", "2");
                    resultMap1.put("supplier_tag", supplierTag);
                    authCallback.onResult(requestId, resultMap1, oauthResultMode.toString());
                }
            };
            // The timeout is derived the same way as in getMobileAuthToken: seconds when above 1000 ms,
            // otherwise defaultTimeoutSeconds.
            int time = defaultTimeoutSeconds;
            if (timeMills > 1000) {
                time = timeMills / 1000;
            }
            // The local copy can be replaced below by the current Activity, which is also stored
            // in this.context. The listener's clearCache and getAppMd5 calls read that field, so
            // they later use the Activity too.
            Context context = this.context;
            // getAndSet claims the shared flag atomically. Only the call that finds it false goes
            // on to open the page; when the flag is already true, the method returns without
            // opening a page or calling authCallback.
            if (!pageOpening.getAndSet(true)) {
                // the auth page needs an Activity; fall back to the current one
                if (!(context instanceof Activity)) {
                    context = DeviceInfo.getCurrentActivity();
                    // With no Activity available, authCallback gets "45032" and the page is not
                    // opened.
                    if (context == null) {
                        Map<String, Object> resultMap1 = new HashMap<>();
                        resultMap1.put("code", "45032");
                        resultMap1.put("operator_type", "2");
                        resultMap1.put("supplier_tag", supplierTag);
                        authCallback.onResult(requestId, resultMap1, null);
                        return;
                    }
                    this.context = context;
                }
                // Opens the login page with the time in seconds; the outcome comes back through
                // uiOauthListener.
                UiOauthManagerCtc.getInstance(context).openActivity(createConfig(), time, uiOauthListener);
            }
        }

        @Override
        public void preLogin(String requestId, int timeMills, AuthCallback authCallback) {
            // A pre-login success carries no token: code 0 maps to 00000 with no msg, and any
            // other code maps to 45017 with the SDK msg.
            CallBack callBack = new CallBack<Object>() {
                @Override
                public void onSuccess(int code, String msg, int lastRqCode, Object obj, String seq) {
                    Map<String, Object> resultMap2 = new HashMap<>();
                    if (code == 0) {
                        resultMap2.put("code", "00000");
                    } else {
                        resultMap2.put("code", "45017");
                        resultMap2.put("msg", msg);
                    }
                    resultMap2.put("operator_type", "2");
                    resultMap2.put("supplier_tag", supplierTag);
                    authCallback.onResult(requestId, resultMap2, msg);
                }

                @Override
                public void onFailed(int code, int lastRqCode, String msg, String seq) {
                    Map<String, Object> resultMap1 = new HashMap<>();
                    resultMap1.put("code", "45017");

                    resultMap1.put("operator_type", "2");
                    resultMap1.put("msg", msg);
                    resultMap1.put("supplier_tag", supplierTag);
                    authCallback.onResult(requestId, resultMap1, "code:" + lastRqCode + ",msg:" + msg);
                }
            };

            int time = defaultTimeoutSeconds;
            if (timeMills > 1000) {
                time = timeMills / 1000;
            }
            // This uses the UI manager's login, not the OAuth manager that getMobileAuthToken uses.
            UiOauthManagerCtc.getInstance(context).login(time, callBack);
        }
    }


    /**
     * Builds a new config on each call, with system-bar adaptation, the loading indicator and the
     * protocol box all turned off.
     */
    private static UiConfig createConfig() {
        UiConfig uiConfig = new UiConfig();
        uiConfig.setAdapterSystemBar(false);
        uiConfig.setShowLoading(false);
        uiConfig.setShowProtocolBox(false);
        return uiConfig;
    }

    /**
     * The SDK is initialised only after the base config check passes. Any Throwable from
     * SDKManager.init or from building Impl is logged and marks the instance invalid, so later
     * calls return 65041 instead of reaching impl.
     */
    @Override
    public void init(Context context, JSONObject jsonObject) {
        super.init(context, jsonObject);
        if (isValid()) {
            try {
                SDKManager.init(context, getAppId(), getAppKey());
                impl = new Impl(context, getSupplierTag());
            } catch (Throwable e) {
                OxLogger.logErrorMessage("OxBJUnicomCtAuth", "Cucc init error");
                setValid(false);
            }
        }
    }

    /**
     * Each public operation answers 65041 with operator_type 2, the supplier tag and a null
     * message when the config is invalid, and otherwise delegates to impl.
     */
    @Override
    public void getMobileAuthToken(String requestId, int timeMills, AuthCallback authCallback) {
        Map<String, Object> resultMap1 = new HashMap<>();
        if (!isValid()) {
            resultMap1.put("code", "65041");
            resultMap1.put("operator_type", "2");
            resultMap1.put("supplier_tag", getSupplierTag());
            authCallback.onResult(requestId, resultMap1, null);
            return;
        }
        impl.getMobileAuthToken(requestId, timeMills, authCallback);
    }

    /**
     * Same invalid-config guard as getMobileAuthToken, then delegates to impl.
     */
    @Override
    public void getLoginToken(String requestId, int timeMills, AuthCallback authCallback) {
        Map<String, Object> resultMap1 = new HashMap<>();
        if (!isValid()) {
            resultMap1.put("code", "65041");
            resultMap1.put("operator_type", "2");
            resultMap1.put("supplier_tag", getSupplierTag());
            authCallback.onResult(requestId, resultMap1, null);
            return;
        }
        impl.getLoginToken(requestId, timeMills, authCallback);
    }

    /**
     * Same invalid-config guard, then delegates to impl's preLogin.
     */
    @Override
    public void preLogin(String requestId, int timeMills, AuthCallback authCallback) {
        Map<String, Object> resultMap1 = new HashMap<>();
        if (!isValid()) {
            resultMap1.put("code", "65041");
            resultMap1.put("operator_type", "2");
            resultMap1.put("supplier_tag", getSupplierTag());
            authCallback.onResult(requestId, resultMap1, null);
            return;
        }
        impl.preLogin(requestId, timeMills, authCallback);
    }


}
