/*
 * Wraps the AuthnHelper SDK behind BaseAuth and supports three requests: a silent mobile-auth
 * token, a login-page token and a pre-login phone-info check. Each entry point first checks
 * isValid() and, if that fails, immediately reports code 65039 through the AuthCallback without
 * calling the SDK. Otherwise it sets the SDK timeout and passes a listener that turns the SDK's
 * JSON reply into a result map with code, operator_type and supplier_tag. LoginTokenListener also
 * runs a main-thread timer, which reports a timeout only when neither the auth page nor a token
 * has arrived.
 */
package org.ox.auth.cmcc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.LoginClickListener;
import com.cmic.sso.sdk.auth.LoginPageInListener;
import com.cmic.sso.sdk.auth.TokenListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ox.log.OxLogger;
import org.ox.login.AuthCallback;
import org.ox.login.CodeMapper;

public class CmccAuth extends BaseAuth {
    private AuthnHelper authHelper;

    /**
     * The privacy checkbox starts checked, and the login-button listener does nothing at either
     * stage of the click.
     */
    private AuthThemeConfig buildThemeConfig() {
        AuthThemeConfig.Builder builder = new AuthThemeConfig.Builder();
        boolean isChecked = true;
        builder.setPrivacyState(isChecked);
        builder.setLogBtnClickListener(new LoginClickListener() {
            @Override
            public void onLoginClickComplete(Context context, JSONObject jsonObject) {
            }

            @Override
            public void onLoginClickStart(Context context, JSONObject jsonObject) {
            }
        });

        return builder.build();
    }

    /**
     * One instance is both the page-in listener and the token listener, so the pageShown and
     * tokenReceived flags that the timeout reads are set by the SDK callbacks on this same object.
     */
    final class LoginTokenListener implements LoginPageInListener, TokenListener {
        AuthCallback callback;
        Boolean pageShown;
        Boolean tokenReceived;
        String requestId;
        private Handler handler;
        // Reports a timeout when neither the auth page nor a token arrived in time.
        private Runnable timeoutTask = new Runnable() {

            @Override
            public void run() {
                // For example, with a timeout of 5000 and the page shown after 2000, pageShown is
                // already true when this runs at 5000, so no callback fires.
                if (!LoginTokenListener.this.pageShown && !LoginTokenListener.this.tokenReceived) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("code", "55019");
                    resultMap.put("operator_type", "1");
                    resultMap.put("supplier_tag", getSupplierTag());
                    callback.onResult(requestId, resultMap, null);
                }
            }
        };

        private LoginTokenListener(String requestId, int timeout, AuthCallback callback) {
            super();
            this.callback = callback;
            this.requestId = requestId;
            this.pageShown = false;
            this.tokenReceived = false;
            scheduleTimeout(requestId, timeout);
        }

        /**
         * The handler is created lazily on the main looper. Removing any queued timeoutTask first
         * keeps at most one pending timeout per listener if this is called again.
         */
        void scheduleTimeout(String requestId, int timeout) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, timeout);
        }

        @Override
        public void onGetTokenComplete(int cgi, JSONObject obj) {
            OxLogger.logInner("cmcc", "getToken" + obj.optString("resultCode"));
            Map<String, Object> resultMap = new HashMap<>();
            String code = obj.optString("resultCode");
            String key, value;
            // On resultCode 103000 the SDK token is reported under dev_token with code 00000.
            if ("103000".equals(code)) {
                value = obj.optString("token");
                resultMap.put("code", "00000");
                resultMap.put("operator_type", "1");
                resultMap.put("supplier_tag", getSupplierTag());
                key = "dev_token";
            } else {
                value = obj.optString("resultDesc");
                resultMap.put("code", CodeMapper.mapCode(code));
                resultMap.put("msg", value);
                resultMap.put("operator_type", "1");
                key = "supplier_tag";
                value = getSupplierTag();
            }
            resultMap.put(key, value);
            // A 200020 result produces no callback, but tokenReceived is still set, which also
            // keeps the timeout from reporting.
            if (!"200020".equals(code)) {
                callback.onResult(requestId, resultMap, obj.toString());
            }
            tokenReceived = true;
        }

        @Override
        public void onLoginPageInComplete(String result, JSONObject obj) {
            // Only the 200087 result counts as the page being shown; any other result leaves
            // pageShown unchanged.
            if (result.equals("200087")) {
                this.pageShown = true;
                OxLogger.debug("CM SDK", "cm auth page show in---------------");
            }
        }
    }

    /**
     * Reports every pre-login reply, with msg set to "success" on 103000 and to the SDK's desc
     * text otherwise.
     */
    final class PreLoginTokenListener implements TokenListener {
        AuthCallback callback;
        String requestId;

        private PreLoginTokenListener(String requestId, AuthCallback callback) {
            super();
            this.callback = callback;
            this.requestId = requestId;
        }

        @Override
        public void onGetTokenComplete(int cgi, JSONObject obj) {
            OxLogger.logInner("cmcc", "preLogin" + obj.toString());
            String code = obj.optString("resultCode");
            String value = obj.optString("desc");
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("code", CodeMapper.mapCode(code));
            resultMap.put("operator_type", "1");
            resultMap.put("supplier_tag", getSupplierTag());
            resultMap.put("msg", "103000".equals(code) ? "success" : value);
            callback.onResult(requestId, resultMap, obj.toString());
        }
    }

    @Override
    public void init(Context context, JSONObject channelConfig) {
        super.init(context, channelConfig);
        try {
            // The helper is obtained only for a valid channel. If the SDK throws anything, the
            // channel is marked invalid, so every later request replies 65039.
            if (isValid()) {
                setDebugMode(OxLogger.enabled);
                authHelper = AuthnHelper.getInstance(context);
            }
        } catch (Throwable throwable) {
            OxLogger.logErrorMessage("OxCmccAuth", "Cucc init error");
            setValid(false);
        }

    }

    @Override
    public void getMobileAuthToken(String requestId, int timeout, AuthCallback callback) {
        if (!isValid()) {
            Map<String, Object> result = new HashMap<>();
            result.put("code", "65039");
            result.put("operator_type", "1");
            result.put("supplier_tag", getSupplierTag());
            callback.onResult(requestId, result, null);
            return;
        }
        authHelper.setOverTime(timeout);
        LoginTokenListener listener = new LoginTokenListener(requestId, timeout, callback);
        authHelper.mobileAuth(getAppId(), getAppKey(), listener);
    }

    @Override
    public void getLoginToken(String requestId, int timeout, AuthCallback callback) {
        if (!isValid()) {
            Map<String, Object> result = new HashMap<>();
            result.put("code", "65039");
            result.put("operator_type", "1");
            result.put("supplier_tag", getSupplierTag());
            callback.onResult(requestId, result, null);
            return;
        }
        AuthThemeConfig themeConfig = buildThemeConfig();
        authHelper.setAuthThemeConfig(themeConfig);
        authHelper.setOverTime(timeout);
        LoginTokenListener listener = new LoginTokenListener(requestId, timeout, callback);
        authHelper.setPageInListener(listener);
        // The theme and the page-in listener are applied on every call. loginAuth runs only if
        // pageOpening was false before this call sets it to true.
        if (!pageOpening.getAndSet(true)) {
            authHelper.loginAuth(getAppId(), getAppKey(), listener);
        }
    }

    @Override
    public void preLogin(String requestId, int timeout, AuthCallback callback) {
        if (!isValid()) {
            Map<String, Object> result = new HashMap<>();
            result.put("code", "65039");
            result.put("operator_type", "1");
            result.put("supplier_tag", getSupplierTag());
            callback.onResult(requestId, result, null);
            return;
        }
        authHelper.setOverTime(timeout);
        authHelper.getPhoneInfo(getAppId(), getAppKey(), new PreLoginTokenListener(requestId, callback));
    }

    /**
     * Sets the SDK's debug mode through a static call, so it applies to the SDK as a whole rather
     * than to this instance.
     */
    public void setDebugMode(boolean value) {
        AuthnHelper.setDebugMode(value);
    }
}
