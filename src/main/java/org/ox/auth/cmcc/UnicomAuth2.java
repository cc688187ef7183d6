/*
 * Adapts the unicom SDK (UniAccountHelper) to BaseAuth, reporting operator_type "3". An invalid
 * adapter answers every request at once with 65040. getMobileAuthToken calls mobileAuth, and
 * MobileVerifyListener returns the access code as dev_token. preLogin and getLoginToken call the
 * SDK's login with PreLoginListener; on a non-empty access code it stores the phone number in
 * loginParams and starts a ten-minute loading window. getLoginToken then launches OxLoginActivity
 * with loginParams as extras; the token arrives only when resumeLogin calls login again and
 * LoginTokenListener reports to the callback saved by getLoginToken. The static fields are shared
 * by every instance, so getLoginToken must run before resumeLogin.
 */
package org.ox.auth.cmcc;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.unicom.xiaowo.account.shield.ResultListener;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ox.base.OxLoginActivity;
import org.ox.http.util.JsonUtil;
import org.ox.log.OxLogger;
import org.ox.login.AuthCallback;
import org.ox.sdk.launcher.LoginLauncher;

public class UnicomAuth2 extends BaseAuth {
    /**
     * Holds the extras for the login page (taskId, securityphone, operator_type, supplier_tag);
     * entries are overwritten but never cleared, so values from earlier runs stay until they are
     * replaced.
     */
    private static HashMap<String, Object> loginParams = new HashMap<>();
    /**
     * Stays 3000 until getLoginToken stores its timeout; resumeLogin's login call uses it.
     */
    private static int timeoutMs = 3000;
    /**
     * Set by getLoginToken and used by resumeLogin to deliver the final login result.
     */
    private static AuthCallback pendingCallback;
    /**
     * Set by every successful PreLoginListener parse, even when the access code is empty.
     */
    private static String preLoginAccessCode;

    @Override
    public void init(Context context, JSONObject authConfig) {
        super.init(context, authConfig);
        try {
            if (isValid()) {
                String appId = getAppId();
                String appKey = getAppKey();
                String appSecret = getAppSecret();
                // Channel tag "zw" passes appKey as the second credential, and every other tag
                // passes appSecret. The boolean from the SDK's init becomes the validity flag, so
                // a false return disables the adapter.
                if ("zw".equals(getChannelTag())) {
                    setValid(UniAccountHelper.getInstance().init(getContext(), appId, appKey));
                } else {
                    setValid(UniAccountHelper.getInstance().init(getContext(), appId, appSecret));
                }
            }
        } catch (Throwable e) {
            // Any Throwable, Errors included, is logged and leaves the adapter invalid.
            OxLogger.logErrorMessage("OxCuccAuth", "Cucc init error");
            setValid(false);
        }
    }

    @Override
    public void getMobileAuthToken(String seq, int timeout, final AuthCallback callback) {
        if (!isValid()) {
            final Map<String,Object> ret = new HashMap<>();
            ret.put("code", "65040");
            ret.put("operator_type", "3");
            ret.put("supplier_tag", getSupplierTag());
            callback.onResult(seq,ret,null);
            return;
        }
        // The callback is set before mobileAuth starts, so the listener always has one when the
        // SDK answers.
        MobileVerifyListener mobileVerifyListener = new MobileVerifyListener(seq);
        mobileVerifyListener.setCallback(callback);
        UniAccountHelper.getInstance().mobileAuth(timeout, mobileVerifyListener);
    }

    public void resumeLogin(String seq, String mobile) {
        // Relies on pendingCallback and timeoutMs from the most recent getLoginToken; before any
        // such call, pendingCallback is null.
        loginWithTimeout(seq, preLoginAccessCode, pendingCallback);
    }

    private void loginWithTimeout(String seq, String accessCode, AuthCallback callback) {
        LoginTokenListener loginTokenListener = new LoginTokenListener(seq);
        loginTokenListener.setCallback(callback);
        UniAccountHelper.getInstance().login(timeoutMs, loginTokenListener);
    }

    private void launchLoginActivity(HashMap<String, Object> params) {
        // only one login page may be opened at a time
        if (!pageOpening.getAndSet(true)) {
            LoginLauncher loginLauncher = new LoginLauncher();
            Intent intent = new Intent(getContext(), OxLoginActivity.class);
            for (String key : params.keySet()) {
                // Each value is cast to String, so any entry put into loginParams must be a
                // String.
                String value = (String) params.get(key);
                intent.putExtra(key, value);
            }
            loginLauncher.launch(getContext(), intent);
        }
    }

    @Override
    public void getLoginToken(String seq, int timeout, final AuthCallback callback) {
        // timeout, callback and taskId are stored before the validity check, so a later
        // resumeLogin uses this call's values even when this call failed.
        timeoutMs = timeout;
        pendingCallback = callback;
        loginParams.put("taskId", seq);
        if (!isValid()) {
            final Map<String,Object> ret = new HashMap<>();
            ret.put("code", "65040");
            ret.put("operator_type", "3");
            ret.put("supplier_tag", getSupplierTag());
            callback.onResult(seq,ret,null);
            return;
        }
        // While a loading window from an earlier pre-login is open, the login page opens without
        // another pre-login.
        if (isLoading()) {
            launchLoginActivity(loginParams);
            return;
        }
        AuthCallback preLoginCallback = new AuthCallback() {
            @Override
            public void onResult(String seq, Map<String, Object> ret, String rawResponse) {
                String code = (String) ret.get("code");
                // On 00000 the caller gets nothing here; its result comes only after resumeLogin
                // runs.
                if ("00000".equals(code)) {
                    launchLoginActivity(loginParams);
                } else {
                    callback.onResult(seq, ret, rawResponse);
                }
            }
        };
        PreLoginListener preLoginListener = new PreLoginListener(seq, preLoginCallback);
        UniAccountHelper.getInstance().login(timeout, preLoginListener);
    }

    @Override
    public void preLogin(String seq, int timeout, AuthCallback callback) {
        if (!isValid()) {
            final Map<String,Object> ret = new HashMap<>();
            ret.put("code", "65040");
            ret.put("operator_type", "3");
            ret.put("supplier_tag", getSupplierTag());
            callback.onResult(seq,ret,null);
            return;
        }
        // The caller's callback gets PreLoginListener's map as it is: 00000 with no token on
        // success.
        PreLoginListener preLoginListener = new PreLoginListener(seq, callback);
        UniAccountHelper.getInstance().login(timeout, preLoginListener);
    }

    private class PreLoginListener implements ResultListener {
        String seq;
        private AuthCallback callback;

        private PreLoginListener(String seq, AuthCallback callback) {
            this.seq = seq;
            this.callback = callback;
        }

        @Override
        public void onResult(String resultString) {
            OxLogger.logInner("UnicomManager", "unicom get PreLogin:" + resultString);
            // 65037 is the default, so a response that is not JSON is reported as 65037 with no
            // msg.
            Map<String, Object> ret = new HashMap<>();
            ret.put("code", "65037");
            ret.put("operator_type", "3");
            ret.put("supplier_tag", getSupplierTag());
            JSONObject result = JsonUtil.toJsonObject(resultString);
            if (result != null) {
                int resultCode = result.optInt("resultCode");
                String resultmsg = result.optString("resultMsg");
                if (resultCode == 0) {
                    JSONObject data = result.optJSONObject("resultData");
                    String mobile = data.optString("mobile");
                    String accessCode = data.optString("accessCode");
                    preLoginAccessCode = accessCode;
                    // Only a non-empty access code counts as success; it fills loginParams and
                    // opens the loading window.
                    if (!TextUtils.isEmpty(accessCode)) {
                        loginParams.put("securityphone", mobile);
                        loginParams.put("operator_type", "3");
                        loginParams.put("supplier_tag", getSupplierTag());
                        ret.put("code", "00000");
                        // 10 * 60 * 1000 = 600000 ms, which is ten minutes.
                        startLoading(10 * 60 * 1000);
                    } else {
                        ret.put("code", "65037");
                        ret.put("msg", resultmsg);
                    }
                } else {
                    ret.put("code", "65037");
                    ret.put("msg", resultmsg);
                }
            }
            callback.onResult(seq, ret, resultString);
        }
    }

    private class LoginTokenListener implements ResultListener {

        String seq;
        private AuthCallback callback;

        private LoginTokenListener(String seq) {
            this.seq = seq;
        }

        private void setCallback(AuthCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(String resultString) {
            // Stopping first ends the loading window on every login result, whether it succeeded
            // or failed.
            stopLoading();
            OxLogger.logInner("UnicomManager", "unicom LoginToken:" + resultString);
            Map<String, Object> ret = new HashMap<>();
            ret.put("code", "65037");
            ret.put("operator_type", "3");
            ret.put("supplier_tag", getSupplierTag());
            JSONObject result = JsonUtil.toJsonObject(resultString);
            if (result != null) {
                int resultCode = result.optInt("resultCode");
                String resultmsg = result.optString("resultMsg");
                if (resultCode == 0) {
                    JSONObject data = result.optJSONObject("resultData");
                    String accessCode = data.optString("accessCode");
                    // The access code must be non-empty to become dev_token with code 00000.
                    if (!TextUtils.isEmpty(accessCode)) {
                        ret.put("code", "00000");
                        ret.put("operator_type", "3");
                        ret.put("dev_token", accessCode);
                        ret.put("supplier_tag", getSupplierTag());
                    } else {
                        ret.put("code", "65037");
                        ret.put("msg", resultmsg);
                    }
                } else {
                    ret.put("code", "65037");
                    ret.put("msg", resultmsg);
                }
            }
            callback.onResult(seq, ret, resultString);
        }
    }

    /**
     * Unlike the login listeners, this reports 00000 whenever resultCode is 0, even if the access
     * code is empty.
     */
    private class MobileVerifyListener implements ResultListener {
        private String seq;
        private AuthCallback callback;

        private MobileVerifyListener(String seq) {
            this.seq = seq;
        }

        private void setCallback(AuthCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(String resultString) {
            OxLogger.logInner("mobileVerify", "result:" + resultString);
            Map<String, Object> ret = new HashMap<>();
            JSONObject result = JsonUtil.toJsonObject(resultString);
            ret.put("code", "65037");
            ret.put("operator_type", "3");
            ret.put("supplier_tag", getSupplierTag());
            if (result != null) {
                int resultCode = result.optInt("resultCode");
                String resultmsg = result.optString("resultMsg");
                if (resultCode == 0) {
                    JSONObject data = result.optJSONObject("resultData");
                    String accessCode = data.optString("accessCode");
                    ret.put("code", "00000");
                    ret.put("dev_token", accessCode);
                } else {
                    ret.put("code", "65037");
                    ret.put("msg", resultmsg);
                }
            }
            callback.onResult(seq, ret, resultString);
        }
    }
}
