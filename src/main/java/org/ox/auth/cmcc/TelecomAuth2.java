/*
 * Adapts the telecom carrier SDK (CtAuth) to the BaseAuth interface, reporting every result with
 * operator_type "2". When the adapter is invalid, each request method answers at once with code
 * 65041; otherwise it sends a pre-login through requestPreLogin. PreLoginListener turns the SDK's
 * JSON string into a result map, and a per-call AuthCallback adds supplier_tag before the map
 * reaches the caller. getLoginToken chains further: a successful pre-login, or a loading window
 * still open from an earlier one, opens the SDK auth page, and that page's result comes back
 * through LoginTokenListener. The loading flag and timer and pageOpening are inherited state that
 * links pre-login to later login calls.
 */
package org.ox.auth.cmcc;

import android.app.Activity;
import android.content.Context;

import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.http.util.DeviceInfo;
import org.ox.http.util.JsonUtil;
import org.ox.http.util.ResourceUtil;
import org.ox.log.OxLogger;
import org.ox.login.AuthCallback;
import org.ox.login.CodeMapper;

public class TelecomAuth2 extends BaseAuth {
    @Override
    public void init(Context context, JSONObject authConfig) {
        // super.init must run first so that isValid, getAppId and getAppKey reflect this
        // authConfig before the SDK singleton is set up.
        super.init(context, authConfig);
        try {
            if (isValid()) {
                CtAuth.getInstance().init(context, getAppId(), getAppKey(), OxLogger.enabled);
            }
        } catch (Throwable e) {
            // Catching Throwable also covers Errors raised by the SDK call; the adapter is then
            // marked invalid, so later requests answer 65041 without reaching the SDK.
            setValid(false);
        }
    }

    @Override
    public void getMobileAuthToken(String seq, final int timeout, final AuthCallback callback) {
        // An invalid adapter still gives the caller exactly one result, synchronously, with code
        // 65041 and a null raw response.
        if (!isValid()) {
            final Map<String,Object> ret = new HashMap<>();
            ret.put("code", "65041");
            ret.put("operator_type", "2");
            ret.put("supplier_tag", getSupplierTag());
            callback.onResult(seq,ret,null);
            return;
        }
        // CtSetting gets the timeout for its first two values and twice the timeout for the third;
        // for example, 3000 gives 3000, 3000 and 6000.
        CtSetting setting = new CtSetting(timeout, timeout, timeout * 2);
        AuthCallback preLoginCallback = new AuthCallback() {
            @Override
            public void onResult(String seq, final Map<String, Object> ret, String rawResponse) {
                // The listener's map is changed in place and passed on, so dev_token and msg set
                // by PreLoginListener reach the caller.
                ret.put("supplier_tag", getSupplierTag());
                ret.put("operator_type", "2");
                callback.onResult(seq,ret,rawResponse);
            }
        };
        // With this action name, PreLoginListener does not start the loading window; only
        // get_onekey_login_token and pre_login do.
        PreLoginListener preLoginListener = new PreLoginListener("get_mobile_auth_token", seq, preLoginCallback);
        CtAuth.getInstance().requestPreLogin(setting, preLoginListener);
    }

    @Override
    public void getLoginToken(String seq, final int timeout, final AuthCallback callback) {
        if (!isValid()) {
            final Map<String,Object> ret = new HashMap<>();
            ret.put("code", "65041");
            ret.put("operator_type", "2");
            ret.put("supplier_tag", getSupplierTag());
            callback.onResult(seq,ret,null);
            return;
        }
        CtSetting setting = new CtSetting(timeout, timeout, timeout * 2);
        // A single LoginTokenListener is built up front, so the cached path and the
        // after-pre-login path deliver the login result the same way.
        final ResultListener listener = new LoginTokenListener(seq, callback);
        // If an earlier pre-login set the loading flag and it is still set, the auth page opens
        // directly without a new network pre-login.
        if (isLoading()) {
            openAuthActivity(listener);
            return;
        }
        final AuthCallback preLoginCallback = new AuthCallback() {
            @Override
            public void onResult(String seq, final Map<String, Object> ret, String rawResponse) {
                // Only code and msg are copied into ret2, so the pre-login's dev_token is not
                // passed on from here.
                String code = (String) ret.get("code");
                String msg = (String) ret.get("msg");
                Map<String, Object> ret2 = new HashMap<>();
                ret2.put("code", code);
                ret2.put("msg", msg);
                ret2.put("supplier_tag", getSupplierTag());
                ret2.put("operator_type", "2");
                // On 00000 the caller gets nothing now, and its result arrives later through
                // LoginTokenListener; any other code is delivered at once and no page opens.
                if ("00000".equals(code)) {
                    openAuthActivity(listener);
                } else {
                    callback.onResult(seq, ret2, rawResponse);
                }
            }
        };
        PreLoginListener loginListener = new PreLoginListener("get_onekey_login_token", seq, preLoginCallback);
        CtAuth.getInstance().requestPreLogin(setting, loginListener);
    }

    @Override
    public void preLogin(String seq, final int timeout, final AuthCallback callback) {
        if (!isValid()) {
            final Map<String,Object> ret = new HashMap<>();
            ret.put("code", "65041");
            ret.put("operator_type", "2");
            ret.put("supplier_tag", getSupplierTag());
            callback.onResult(seq,ret,null);
            return;
        }
        final AuthCallback preLoginCallback = new AuthCallback() {
            @Override
            public void onResult(String seq, Map<String, Object> ret, String rawResponse) {
                // A successful pre-login reports 00000 to the caller without the access code,
                // because only code and msg are copied.
                String code = (String) ret.get("code");
                String msg = (String) ret.get("msg");
                Map<String, Object> ret2 = new HashMap<>();
                ret2.put("code", code);
                ret2.put("msg", msg);
                ret2.put("supplier_tag", getSupplierTag());
                ret2.put("operator_type", "2");
                callback.onResult(seq, ret2, rawResponse);
            }
        };
        CtSetting setting = new CtSetting(timeout, timeout, timeout * 2);
        PreLoginListener loginListener = new PreLoginListener("pre_login", seq, preLoginCallback);
        CtAuth.getInstance().requestPreLogin(setting, loginListener);
    }

    /**
     * When the stored context is not an Activity, this falls back to DeviceInfo.getCurrentActivity
     * and stores that activity with setContext, so later calls take the first branch. If no
     * activity is found, a synthetic SDK result is fed to the listener so the caller still gets
     * one answer.
     */
    private void openAuthActivity(ResultListener listener) {
        OxLogger.info("openAuthActivity");
        Activity activity = null;
        Context context = getContext();
        // only one auth page may be opened at a time
        if (!pageOpening.getAndSet(true)) {
            if (context instanceof Activity) {
                CtAuth.getInstance().openAuthActivity(getContext(), buildAuthPageConfig(), listener);
            } else {
                activity = DeviceInfo.getCurrentActivity();
                if (activity == null) {
                    OxLogger.info("context is null......");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The code is a JSON string; LoginTokenListener reads it with optString
                        // and passes "45032" through CodeMapper.mapCode.
                        jsonObject.put("result", "45032");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onResult(jsonObject.toString());
                    return;
                } else {
                    setContext(activity);
                    CtAuth.getInstance().openAuthActivity(activity, buildAuthPageConfig(), listener);
                }
            }
        }
    }

    /**
     * Converts the SDK's pre-login JSON into the map that this class's callbacks expect; action
     * decides whether a success opens the loading window.
     */
    private class PreLoginListener implements ResultListener {
        private String action;
        private String seq;
        private AuthCallback callback;

        private PreLoginListener(String action, String seq, AuthCallback callback) {
            this.action = action;
            this.seq = seq;
            this.callback = callback;
        }

        @Override
        public void onResult(String resultString) {
            OxLogger.logInner("ctcc", "RequestPreLogin result:" + resultString);
            final Map<String, Object> ret = new HashMap<>();
            ret.put("operator_type", "2");
            JSONObject result = JsonUtil.toJsonObject(resultString);
            // A response that is not JSON gives code 45019 with no msg.
            if (result == null) {
                ret.put("code", "45019");
            } else {
                // result is read as an int, and a missing value becomes -1. For example,
                // {"result":0,"data":{"accessCode":"a"}} gives code "0", dev_token "a" and then
                // mapCode("0").
                String code = String.valueOf(result.optInt("result", -1));
                String msg = result.optString("msg");
                if ("0".equals(code)) {
                    if ("get_onekey_login_token".equals(action) || "pre_login".equals(action)) {
                        setLoading(true);
                        // 9 * 60 * 1000 = 540000 ms, which is nine minutes.
                        startLoading(9 * 60 * 1000);
                    }
                    JSONObject data = result.optJSONObject("data");
                    String accessCode = data.optString("accessCode");
                    ret.put("dev_token", accessCode);
                }
                // Every parsed code, success included, goes through CodeMapper.mapCode before it
                // reaches the caller.
                ret.put("code", CodeMapper.mapCode(code));
                ret.put("msg", msg);
            }
            callback.onResult(seq, ret, resultString);
        }
    }

    /**
     * Turns the auth page's result into the final login map with dev_token and telecom_code, and
     * ends the loading window once the result is delivered.
     */
    private class LoginTokenListener implements ResultListener {

        private String seq;
        private AuthCallback callback;

        private LoginTokenListener(String seq, AuthCallback callback) {
            this.seq = seq;
            this.callback = callback;
        }

        @Override
        public void onResult(String resultString) {
            OxLogger.logInner("ctcc", "loginToken result:" + resultString);
            Map<String, Object> ret = new HashMap<>();
            ret.put("operator_type", "2");
            JSONObject result = JsonUtil.toJsonObject(resultString);
            // These defaults are used only when the response is not JSON.
            String code = "45019";
            String msg = "电信 SDK 登录异常";
            if (result != null) {
                // Unlike PreLoginListener, this reads result with optString; a numeric 0 in the
                // JSON still yields "0".
                code = result.optString("result");
                msg = result.optString("msg");
                if (!"0".equals(code)) {
                    ret.put("code", CodeMapper.mapCode(code));
                    ret.put("msg", msg);
                } else {
                    // Success also needs a data object; without one, the result is turned into
                    // 45019 even though result was 0.
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        String accessCode = data.optString("accessCode");
                        String authCode = data.optString("authCode");
                        ret.put("code", "00000");
                        ret.put("dev_token", accessCode);
                        ret.put("telecom_code", authCode);
                    } else {
                        ret.put("code", "45019");
                        msg = "电信 SDK 登录异常";
                        ret.put("msg", msg);
                    }
                }
            } else {
                ret.put("code", "45019");
                ret.put("msg", msg);
            }
            ret.put("supplier_tag", getSupplierTag());
            ret.put("operator_type", "2");
            // results 80200 and -8200 are not passed on to the callback
            if (!"80200".equals(code) && !"-8200".equals(code)) {
                // Delivery and stopLoading happen together, so for 80200 and -8200 the loading
                // window is not stopped either.
                callback.onResult(seq, ret, resultString);
                stopLoading();
            }
        }
    }

    /**
     * Looks up the layout and view ids by resource name through ResourceUtil. The id of
     * umcsdk_slogan_tv fills five of the nine view-id slots.
     */
    private AuthPageConfig buildAuthPageConfig() {
        ResourceUtil resourceUtil = new ResourceUtil(getContext());
        int virtual = resourceUtil.getIdId("umcsdk_slogan_tv");
        AuthPageConfig.Builder builder = new AuthPageConfig.Builder().setAuthActivityLayoutId(
                resourceUtil.getLayoutId("umcsdk_login_auth"));
        builder.setAuthActivityViewIds(
                virtual,
                resourceUtil.getIdId("umcsdk_mobile_number"),
                virtual,
                resourceUtil.getIdId("umcsdk_login_btn_lay"),
                resourceUtil.getIdId("umcsdk_btn_loading_animation"),
                virtual,
                virtual,
                resourceUtil.getIdId("umcsdk_service_checkbox"),
                (virtual)
        );

        return builder.build();
    }
}
