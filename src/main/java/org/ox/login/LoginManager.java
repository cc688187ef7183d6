/*
 * Entry point for one-key login and token requests. init creates the per-operator AuthService
 * instances and attaches AuthLoginManager. startLogin then checks SIM and network, routes through
 * ChannelRouter, and dispatches by apiType to preLogin, getLoginToken or getMobileAuthToken on the
 * chosen instance. Success from the operator flows into submitAccessToken, which posts the
 * operator data to the server, encrypted when an AES key is set. Every outcome ends in
 * saveAndReturn, which stores a JSON result in OxCache under the caller's param and notifies
 * SdkCore with that same key, so param acts as the request id.
 */
package org.ox.login;

import android.content.Context;
import android.text.TextUtils;

import com.cmic.sso.sdk.auth.AuthnHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ox.sdk.ErrorMessages;
import org.ox.sdk.SdkCore;
import org.ox.auth.cmcc.AuthService;
import org.ox.auth.cmcc.CmccAuth;
import org.ox.auth.cmcc.CmccOneKeyLogin;
import org.ox.auth.cmcc.TelecomAuth;
import org.ox.auth.cmcc.TelecomAuth2;
import org.ox.auth.cmcc.UnicomAuth;
import org.ox.auth.cmcc.UnicomAuth2;
import org.ox.log.OxLogger;
import org.ox.storage.OxCache;
import org.ox.http.util.DeviceInfo;
import org.ox.http.util.DeviceUtils;
import org.ox.http.util.HttpUtil;
import org.ox.http.util.JsonUtil;
import org.ox.sdk.util.crypto.AesUtil;
import org.ox.base.OxAuthLoginActivityCallbacks;
import org.ox.base.OxLoginThemeConfig;

/**
 * 一键登录/获取accessToken的核心入口
 */
public class LoginManager {

    /**
     * Lazily created inside the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static LoginManager instance;

    private OxLoginThemeConfig themeConfig;

    /**
     * Created in init; ChannelRouter reads them through the getters below.
     */
    private AuthService cmccSdk;
    private AuthService cuccSdk;
    private AuthService ctccSdk;
    private AuthService cmccFinancialSdk;
    /**
     * These two stay null when isSdkAvailable returns false.
     */
    private AuthService cuccBjSdk;
    private AuthService ctccBjSdk;

    /**
     * Null until init. startLogin and initChannels pass it on, so both require init first.
     */
    private Context appContext = null;
    /**
     * Sent as "secure_phone" only in submissions with verifyType 1.
     */
    private String securePhone;
    /**
     * Holds the param of the latest requestOneKeyVerify so that onOneKeyCancelled can deliver its
     * result under the same key.
     */
    private String sessionId = "";

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * 上报操作日志
     */
    private void uploadOperationLogs(int verifyType, Map<String, Object> resultData, String result) {
        // Posts a log of a failed operator call to the "path_verify_by_one_key" endpoint; the null
        // callback means the response is ignored.
        String postUrl = SdkCore.getInstance().buildUrl(SdkCore.getInstance().getApiUrl("path_verify_by_one_key"));
        OxLogger.logInner("uploadOperationLogs", "result: " + result);
        Map<String, Object> params = new HashMap<>();
        SdkCore.putCommonParams(params);
        // The current time in milliseconds serves as the request_id.
        params.put("request_id", System.currentTimeMillis());
        params.put("verify_type", verifyType);
        // The operator's code is sent as verify_code and then removed from resultData, so putAll
        // does not add it again as "code". This mutates the caller's map.
        params.put("verify_code", resultData.get("code"));
        params.put("result_msg", result);
        resultData.remove("code");
        // The remaining operator entries are merged last, so they overwrite any common param with
        // the same key.
        params.putAll(resultData);

        // Encrypted text goes to the URL with the encrypt flag; when encryptPayload returns null,
        // plain JSON goes to the bare URL.
        String encrypted = encryptPayload(new JSONObject(params).toString());
        if (encrypted != null) {
            HttpUtil.postText(HttpUtil.appendEncryptFlag(postUrl), encrypted,
                    SdkCore.getInstance().getTimeout(), null);
        } else {
            HttpUtil.postJson(postUrl, new JSONObject(params).toString(),
                    SdkCore.getInstance().getTimeout(), null);
        }
    }

    /**
     * 请求并提交认证凭证获取手机认证口令
     *
     * @param param      参数
     * @param timeout    超时时间
     * @param authApiSdk 渠道sdk
     */
    private void requestMobileAuthToken(final String param, final int timeout, final AuthService authApiSdk) {
        // On "00000" the operator data is submitted with verifyType 2, which posts to
        // "path_create_access_token" without secure_phone.
        authApiSdk.getMobileAuthToken(param, timeout, new AuthCallback() {

            @Override
            public void onResult(String resultParam, Map<String, Object> data, String resultStr) {
                String code = (String) data.get("code");
                if ("00000".equals(code)) {
                    // 获取手机认证口令
                    submitAccessToken(param, data, 2);
                } else {
                    // The caller gets only the code, plus msg when it is non-empty. The full
                    // operator data goes to the log upload with verify_type 2.
                    Map<String, Object> errorObj = new HashMap<>();
                    errorObj.put("code", code);
                    String msg = (String) data.get("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        errorObj.put("msg", msg);
                    }
                    deliverResult(resultParam, errorObj);
                    uploadOperationLogs(2, data, resultStr);
                }
            }
        });
    }

    /**
     * 请求一键登录token或一键验证
     *
     * @param param      参数
     * @param timeout    超时时间
     * @param authApiSdk 渠道sdk
     * @param apiType    接口类型
     */
    private void requestOneKeyVerify(final String param, final int timeout, final AuthService authApiSdk, final String apiType) {
        // Set before the operator call so that a cancel arriving during the auth page can be
        // reported under this request's key.
        this.sessionId = param;
        authApiSdk.getLoginToken(param, timeout, new AuthCallback() {
            @Override
            public void onResult(String param, Map<String, Object> data, String resultStr) {
                String code = (String) data.get("code");
                if ("00000".equals(code)) {
                    // verify_by_onekey maps to verifyType 0, which posts to
                    // "path_get_tel_by_operator". get_onekey_login_token maps to 1, which posts to
                    // "path_create_access_token" with secure_phone.
                    if ("verify_by_onekey".equals(apiType)) {
                        // 提交-一键登录
                        submitAccessToken(param, data, 0);
                    } else {
                        // 提交-一键验证
                        submitAccessToken(param, data, 1);
                    }
                } else {
                    // On failure the auth page manager is released here, because
                    // submitAccessToken, which would release it, is not reached.
                    getSdkManager().releaseSdk();
                    Map<String, Object> errorObj = new HashMap<>();
                    errorObj.put("code", code);
                    String msg = (String) data.get("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        errorObj.put("msg", msg);
                    }
                    deliverResult(param, errorObj);
                    //取消不上传日志
                    if (!"45009".equals(code)) {
                        uploadOperationLogs(1, data, resultStr);
                    }
                }
            }
        });
    }

    /**
     * 提交accessToken
     *
     * @param param      参数
     * @param mobileInfo 认证返回
     * @param verifyType 认证/获取手机号
     */
    private void submitAccessToken(final String param, Map<String, Object> mobileInfo, final int verifyType) {
        OxLogger.logInner("loginToken", "submitAccessToken：verifyType" + verifyType);
        // The operator's result map is extended in place with a fixed version, verify_type and the
        // common params, and then sent as the request body.
        mobileInfo.put("version", "2.3.5");
        mobileInfo.put("verify_type", verifyType);
        SdkCore.putCommonParams(mobileInfo);
        // Only verifyType 1 carries the secure phone stored through setSecurePhone, which is null
        // if it was never set.
        if (verifyType == 1) {
            mobileInfo.put("secure_phone", getSecurePhone());
        }
        // 从服务器获取手机号/提交认证凭证获取accessToken
        String path = verifyType == 0
                ? SdkCore.getInstance().buildUrl(SdkCore.getInstance().getApiUrl("path_get_tel_by_operator"))
                : SdkCore.getInstance().buildUrl(SdkCore.getInstance().getApiUrl("path_create_access_token"));
        OxLogger.logInner("post", "submitAccessToken");
        String encrypted = encryptPayload(new JSONObject(mobileInfo).toString());
        HttpUtil.ResponseCallback callback = new HttpUtil.ResponseCallback() {
            @Override
            public void onResult(String responseStr, Map<String, String> headers) {
                OxLogger.logInner("accessToken", "onSuccess");
                // Released before parsing, so the auth page manager is freed whether the response
                // is valid or not.
                getSdkManager().releaseSdk();
                JSONObject obj = JsonUtil.toJsonObject(responseStr);
                // A body that does not parse as JSON becomes code 10110. Valid JSON is stored
                // exactly as the server sent it.
                if (obj != null) {
                    saveAndReturn(param, obj);
                } else {
                    Map<String, Object> errorObj = new HashMap<>();
                    errorObj.put("code", "10110");
                    errorObj.put("msg", "Network request error.");
                    deliverResult(param, errorObj);
                }
            }
        };
        if (encrypted != null) {
            HttpUtil.postTextAsync(HttpUtil.appendEncryptFlag(path), encrypted, SdkCore.getInstance().getTimeout(), callback);
        } else {
            HttpUtil.postJsonAsync(path, new JSONObject(mobileInfo).toString(),
                    SdkCore.getInstance().getTimeout(), callback);
        }
    }

    /**
     * Wraps an error or status map as JSON so it travels the same store-and-notify path as server
     * responses.
     */
    private void deliverResult(String param, Map<String, ?> data) {
        saveAndReturn(param, new JSONObject(data));
    }

    private void saveAndReturn(String paramsFlag, JSONObject object) {
        // The result is stored before notifying, so a listener that reads OxCache by paramsFlag
        // finds it.
        OxCache.getInstance().putJson(paramsFlag, object);
        SdkCore.getInstance().notifyResult(paramsFlag);
    }

    // 用AES加密请求体并以uid为前缀；没有密钥或加密失败时返回null
    private String encryptPayload(String text) {
        // The result is the "uid" value from OxCache followed directly by the AES output. An empty
        // key or any exception from encryption returns null, and callers then send plain JSON
        // instead.
        SdkCore sdk = SdkCore.getInstance();
        StringBuilder sb = new StringBuilder();
        try {
            String aesKey = sdk.getAesKey();
            if (!TextUtils.isEmpty(aesKey)) {
                sb.append(OxCache.getInstance().getData("uid"))
                        .append(AesUtil.encrypt(text, aesKey, "AES/ECB/PKCS5Padding"));
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检测网络和运营商
     */
    private static Map<String, String> checkNetworkAndOperator(Context context) {
        // The result starts as "00000". resultKey decides whether the final string is stored under
        // "msg" (error text) or "operatorType" (the routing code).
        Map<String, String> result = new HashMap<>();
        result.put("code", "00000");
        String resultKey = "operatorType";
        String msg;
        // Example: no SIM gives {"code":"45004","msg":ErrorMessages.getMessage("45004")}. The SIM
        // check runs before the network type is read.
        if (!DeviceInfo.hasSim(context)) {
            result.put("code", "45004");
            msg = "45004";
            msg = ErrorMessages.getMessage(msg);
            resultKey = "msg";
        } else {
            int networkType = DeviceUtils.getNetworkType(context);
            // networkType 0 gives 45003 and 2 gives 45002. Any other value falls through to
            // reading the operator type that ChannelRouter matches against "0" to "3".
            if (networkType == 0) {
                result.put("code", "45003");
                msg = "45003";
                msg = ErrorMessages.getMessage(msg);
                resultKey = "msg";
            } else if (networkType == 2) {
                result.put("code", "45002");
                msg = "45002";
                msg = ErrorMessages.getMessage(msg);
                resultKey = "msg";
            } else {
                msg = DeviceUtils.getOperatorType(context);
                resultKey = "operatorType";
            }
        }
        result.put(resultKey, msg);
        return result;
    }

    /**
     * 请求预取号
     */
    private void requestPreLogin(final String param, final int timeout, final AuthService authApiSdk) {
        authApiSdk.preLogin(param, timeout, new AuthCallback() {
            @Override
            public void onResult(String param, Map<String, Object> data, String resultStr) {
                // The same map carries the success result. On success the caller gets code "00000"
                // with msg "success", and only failures upload a log, as verify_type 1.
                Map<String, Object> errorObj = new HashMap<>();
                String code = (String) data.get("code");
                if ("00000".equals(code)) {
                    errorObj.put("code", code);
                    errorObj.put("msg", "success");
                } else {
                    errorObj.put("code", code);
                    String msg = (String) data.get("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        errorObj.put("msg", msg);
                    }
                    uploadOperationLogs(1, data, resultStr);
                }
                // Delivered in both branches, so every preLogin call produces exactly one stored
                // result.
                deliverResult(param, errorObj);
            }
        });
    }

    public static boolean isSdkAvailable() {
        try {
            // Probes for the class by name. Any Throwable, including linkage errors, counts as
            // unavailable.
            Class.forName("com.sdk.base.module.manager.SDKManager");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private void initCuccBjSdk() {
        // Reset first so that a repeated init does not keep an older instance when the class is
        // missing.
        cuccBjSdk = null;
        if (isSdkAvailable()) {
            cuccBjSdk = new UnicomAuth();
        }
    }

    private void initCtccBjSdk() {
        ctccBjSdk = null;
        if (isSdkAvailable()) {
            ctccBjSdk = new TelecomAuth();
        }
    }

    private String getSecurePhone() {
        return securePhone;
    }

    private AuthLoginManager getSdkManager() {
        return AuthLoginManager.getInstance();
    }

    /**
     * Each call replaces every instance with a new, uninitialised one;
     * ChannelRouter.preInitChannels (via initChannels) initialises them afterwards.
     */
    public void init(Context context) {
        appContext = context;
        cmccSdk = new CmccAuth();
        cmccFinancialSdk = new CmccOneKeyLogin();
        cuccSdk = new UnicomAuth2();
        ctccSdk = new TelecomAuth2();
        initCuccBjSdk();
        initCtccBjSdk();
        getSdkManager().attach(appContext);
    }

    void setSecurePhone(String securePhone) {
        this.securePhone = securePhone;
    }

    public void startLogin(final String param, final String apiType, final int timeout) {
        // A failed check is delivered as-is, so the caller receives its code and either msg or
        // operatorType.
        final Map<String, String> clientInfo = checkNetworkAndOperator(appContext);
        if (!"00000".equals(clientInfo.get("code"))) {
            deliverResult(param, clientInfo);
            return;
        }

        // The operator code chooses the instance. A null choice is reported as code 65050 with no
        // msg and no log upload.
        AuthService authApiSdk = ChannelRouter.getChannelSdk(clientInfo.get("operatorType"));
        if (authApiSdk != null) {
            if ("pre_login".equals(apiType)) {
                requestPreLogin(param, timeout, authApiSdk);
            } else if ("get_onekey_login_token".equals(apiType) || "verify_by_onekey".equals(apiType)) {
                requestOneKeyVerify(param, timeout, authApiSdk, apiType);
            } else if ("get_mobile_auth_token".equals(apiType)) {
                requestMobileAuthToken(param, timeout, authApiSdk);
            }

        } else {
            Map<String, Object> errorObj = new HashMap<>();
            errorObj.put("code", "65050");
            deliverResult(param, errorObj);
        }
    }

    /**
     * 设置授权页或者弹框静态实现回掉
     */
    public void setLoginCallbacks(OxAuthLoginActivityCallbacks callback) {
        getSdkManager().setCallbacks(callback);
    }

    /**
     * 设置自定义UIConfig属性，可选值
     */
    public void setThemeConfig(OxLoginThemeConfig config) {
        this.themeConfig = config;
    }

    /**
     * 是否打开调试模式
     */
    public void setDebugMode(boolean flag) {
        AuthnHelper.setDebugMode(flag);
    }

    /**
     * 授权页协议勾选框是否默认勾选
     */
    public void setCheckBoxSelected(boolean flag) {
        getSdkManager().setCheckBoxSelected(flag);
    }

    AuthService getCuccSdk() {
        return cuccSdk;
    }

    AuthService getCmccSdk() {
        return cmccSdk;
    }

    public AuthService getCtccSdk() {
        return ctccSdk;
    }

    AuthService getCmccFinancialSdk() {
        return cmccFinancialSdk;
    }

    public AuthService getCuccBjSdk() {
        return cuccBjSdk;
    }

    public AuthService getCtccBjSdk() {
        return ctccBjSdk;
    }

    public OxLoginThemeConfig getThemeConfig() {
        // When no theme is set, this returns a new default object on each call without storing it.
        OxLoginThemeConfig config = this.themeConfig;
        return config == null ? new OxLoginThemeConfig() : config;
    }

    public void releaseSdk() {
        getSdkManager().releaseSdk();
    }

    /**
     * Uses the context saved by init, so init must have run first.
     */
    public void initChannels() {
        ChannelRouter.preInitChannels(appContext);
    }

    void onOneKeyCancelled() {
        // 45009 is the same code for which requestOneKeyVerify skips the log upload. The result
        // goes to the key of the latest one-key request.
        Map<String, Object> errorObj = new HashMap<>();
        errorObj.put("code", "45009");
        errorObj.put("msg", "one key Login cancelled.");
        deliverResult(sessionId, errorObj);
    }
}
