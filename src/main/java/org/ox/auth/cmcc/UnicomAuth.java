/*
 * Adapts the SDK's cucc OAuth and UI login managers to AuthService in the same way as TelecomAuth.
 * init validates the config, initialises the SDK and builds a private Impl. Each public call
 * returns code 65040 at once when the config is invalid and otherwise forwards to Impl. Impl turns
 * the SDK's asynchronous callbacks into result maps tagged with operator_type 3 and the supplier
 * tag, and hands them to authCallback with the request id. Timeouts given in milliseconds reach
 * the SDK in whole seconds.
 */
package org.ox.auth.cmcc;

import android.content.Context;

import com.sdk.base.api.CallBack;
import com.sdk.base.api.ToolUtils;
import com.sdk.base.api.UiOauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.handler.UiHandler;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;
import com.sdk.mobile.manager.login.manager.UiConfig;
import com.sdk.mobile.manager.oauth.cucc.OauthManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import org.ox.http.util.JsonUtil;
import org.ox.log.OxLogger;
import org.ox.login.AuthCallback;

public class UnicomAuth extends BaseAuth {

    /**
     * Assigned only on the init path where the config is valid and SDKManager.init has just
     * returned normally.
     */
    private AuthService impl;

    /**
     * Makes the SDK calls and maps each callback to a result map for authCallback.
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
         * Does nothing; context and tag come only from the constructor.
         */
        @Override
        public void init(Context context, JSONObject jsonObject) {

        }

        @Override
        public void getMobileAuthToken(String requestId, int timeMills, AuthCallback authCallback) {
            // A nonzero code in onSuccess is still reported as 45017 with the SDK msg. Only code 0
            // reads accessCode from obj's JSON string as dev_token, which is empty when the key is
            // missing.
            CallBack callBack = new CallBack<Object>() {
                @Override
                public void onSuccess(int code, String msg, int lastRqCode, Object obj, String seq) {
                    Map<String, Object> resultMap2 = new HashMap<>();
                    if (code != 0) {
                        resultMap2.put("code", "45017");
                        resultMap2.put("msg", msg);
                        resultMap2.put("operator_type", "3");
                        resultMap2.put("supplier_tag", supplierTag);
                    } else {
                        JSONObject resultJson = JsonUtil.toJsonObject(obj.toString());
                        String accessCode = resultJson.optString("accessCode");
                        resultMap2.put("code", "00000");
                        resultMap2.put("operator_type", "3");
                        resultMap2.put("supplier_tag", supplierTag);
                        resultMap2.put("dev_token", accessCode);
                    }
                    authCallback.onResult(requestId, resultMap2, msg);
                    // Runs after every onSuccess, whatever its code; onFailed does not clear the
                    // cache.
                    ToolUtils.clearCache(context);
                }

                @Override
                public void onFailed(int code, int lastRqCode, String msg, String seq) {
                    OxLogger.logInner("cu onFailed", "msg:" + msg);
                    Map<String, Object> resultMap1 = new HashMap<>();
                    resultMap1.put("code", "45017");
                    resultMap1.put("msg", msg);
                    resultMap1.put("operator_type", "3");
                    resultMap1.put("supplier_tag", supplierTag);
                    // Diagnostics string format: "code:<lastRqCode>,msg:<msg>".
                    authCallback.onResult(requestId, resultMap1, "code:" + lastRqCode + ",msg:" + msg);
                }
            };
            // Timeout in seconds: 4000 ms gives 4; 1000 ms or less gives defaultTimeoutSeconds (3).
            int time = defaultTimeoutSeconds;
            if (timeMills > 1000) {
                time = timeMills / 1000;
            }
            // The result comes back later through callBack.
            OauthManager.getInstance(context).getAuthoriseCode(time, callBack);
        }

        @Override
        public void getLoginToken(String requestId, int timeMills, AuthCallback authCallback) {
            // The listener reads the Impl's context field for clearCache and getAppMd5.
            UiOauthListener uiOauthListener = new UiOauthListener() {
                @Override
                public void onSuccess(OauthResultMode oauthResultMode, UiHandler uiHandler) {
                    OxLogger.logInner("cu onSuccess", "" + oauthResultMode.toString());
                    Map<String, Object> resultMap2 = new HashMap<>();
                    // A nonzero result code here is reported the same way as onFailed, with code
                    // 45017 and the SDK message.
                    if (oauthResultMode.getCode() != 0) {
                        String errorMsg = oauthResultMode.getMsg();
                        resultMap2.put("code", "45017");
                        resultMap2.put("msg", errorMsg);
                        resultMap2.put("operator_type", "3");
                        resultMap2.put("supplier_tag", supplierTag);
                    } else {
                        JSONObject resultJson = JsonUtil.toJsonObject(oauthResultMode.getObject().toString());
                        String accessCode = resultJson.optString("accessCode");
                        resultMap2.put("code", "00000");
                        resultMap2.put("operator_type", "3");
                        resultMap2.put("supplier_tag", supplierTag);
                        resultMap2.put("dev_token", accessCode);

                        // Cleared only on a successful result, unlike getMobileAuthToken, which
                        // clears after any onSuccess.
                        ToolUtils.clearCache(context);
                    }
                    // Logged on every onSuccess, before the result is handed on.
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
                    resultMap1.put("operator_type", "3");
                    resultMap1.put("supplier_tag", supplierTag);
                    authCallback.onResult(requestId, resultMap1, oauthResultMode.toString());
                }
            };
            int time = defaultTimeoutSeconds;
            if (timeMills > 1000) {
                time = timeMills / 1000;
            }
            // Only the call that flips the shared flag from false opens the page; other calls
            // return without opening a page or calling authCallback. Unlike TelecomAuth, the
            // stored context is passed straight to the manager with no Activity fallback.
            if (!pageOpening.getAndSet(true)) {
                UiOauthManager.getInstance(context).openActivity(createConfig(), time, uiOauthListener);
            }
        }

        @Override
        public void preLogin(String requestId, int timeMills, AuthCallback authCallback) {
            // Success carries no token: code 0 maps to 00000, and any other code maps to 45017
            // with msg. The onFailed path adds lastRqCode to the message string.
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
                    resultMap2.put("operator_type", "3");
                    resultMap2.put("supplier_tag", supplierTag);
                    authCallback.onResult(requestId, resultMap2, msg);
                }

                @Override
                public void onFailed(int code, int lastRqCode, String msg, String seq) {
                    Map<String, Object> resultMap1 = new HashMap<>();
                    resultMap1.put("code", "45017");
                    resultMap1.put("operator_type", "3");
                    resultMap1.put("msg", msg);

                    resultMap1.put("supplier_tag", supplierTag);
                    authCallback.onResult(requestId, resultMap1, "code:" + lastRqCode + ",msg:" + msg);
                }
            };

            int time = defaultTimeoutSeconds;
            if (timeMills > 1000) {
                time = timeMills / 1000;
            }
            // This uses the UI manager's login, not the OauthManager that getMobileAuthToken uses.
            UiOauthManager.getInstance(context).login(time, callBack);
        }
    }


    /**
     * Builds a new config on each call, with system-bar adaptation, the loading indicator and the
     * protocol box turned off.
     */
    private static UiConfig createConfig() {
        UiConfig uiConfig = new UiConfig();
        uiConfig.setAdapterSystemBar(false);
        uiConfig.setShowLoading(false);
        uiConfig.setShowProtocolBox(false);
        return uiConfig;
    }

    @Override
    public void init(Context context, JSONObject jsonObject) {
        // The try here also covers the isValid check. A Throwable from SDKManager.init or from
        // building Impl is logged and marks the instance invalid, so later calls return 65040
        // instead of reaching impl.
        super.init(context, jsonObject);
        try {
            if (isValid()) {
                SDKManager.init(context, getAppId(), getAppKey());
                impl = new Impl(context, getSupplierTag());
            }
        } catch (Throwable e) {
            OxLogger.logErrorMessage("OxBJUnicomCuAuth", "Cucc init error");
            setValid(false);
        }
    }

    /**
     * Each public operation answers 65040 with operator_type 3, the supplier tag and a null
     * message when the config is invalid, and otherwise delegates to impl.
     */
    @Override
    public void getMobileAuthToken(String requestId, int timeMills, AuthCallback authCallback) {
        Map<String, Object> resultMap1 = new HashMap<>();
        if (!isValid()) {
            resultMap1.put("code", "65040");
            resultMap1.put("operator_type", "3");
            resultMap1.put("supplier_tag", getSupplierTag());
            authCallback.onResult(requestId, resultMap1, null);
            return;
        }
        impl.getMobileAuthToken(requestId, timeMills, authCallback);
    }

    /**
     * Same invalid-config guard, then delegates to impl's getLoginToken.
     */
    @Override
    public void getLoginToken(String requestId, int timeMills, AuthCallback authCallback) {
        Map<String, Object> resultMap1 = new HashMap<>();
        if (!isValid()) {
            resultMap1.put("code", "65040");
            resultMap1.put("operator_type", "3");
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
            resultMap1.put("code", "65040");
            resultMap1.put("operator_type", "3");
            resultMap1.put("supplier_tag", getSupplierTag());
            authCallback.onResult(requestId, resultMap1, null);
            return;
        }
        impl.preLogin(requestId, timeMills, authCallback);
    }
}
