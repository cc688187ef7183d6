/*
 * Runs one-key login against a server-side channel in three stages. First, init fetches an
 * encrypted channel config, and saveConfig caches it and sets validity. Next, getMobileAuthToken
 * reads that cached config and posts a session request: on newer platforms the request goes
 * through a cellular network obtained from ConnectivityManager, and on older ones it goes directly
 * through HttpUtil. A successful request yields a sessionId reported as dev_token. Finally,
 * getLoginToken and preLogin post to the prepare-login endpoint and decrypt the returned phone
 * number: in prepare mode it opens the login activity, and otherwise it reports success. Every
 * path replies through AuthCallback with operator_type "1" and a numeric code.
 */
package org.ox.auth.cmcc;

import app.net.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.sdk.SdkCore;
import org.ox.sdk.launcher.LoginLauncher;
import org.ox.base.OxLoginActivity;
import org.ox.login.AuthCallback;
import org.ox.log.OxLogger;
import org.ox.storage.OxCache;
import org.ox.http.util.HttpUtil;
import org.ox.http.util.JsonUtil;
import org.ox.sdk.util.crypto.AesUtil;
import org.ox.sdk.util.crypto.CryptoUtils;

/**
 * The pending fields keep the last getLoginToken arguments so that resumePending can replay them,
 * and initContext supplies the ConnectivityManager.
 */
public class CmccOneKeyLogin extends BaseAuth {
    Context initContext;
    String pendingRequestId;
    int pendingTimeout;
    AuthCallback authCallback;

    /**
     * Joins the lines without separators, so any line breaks in the response body are dropped.
     */
    private String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * The phone number is added as an extra only when it is non-empty. Operator type and supplier
     * tag are always passed, and LoginLauncher starts OxLoginActivity with these extras.
     */
    private void launchLoginActivity(String tel) {
        LoginLauncher loginLaunch = new LoginLauncher();
        Map<String, String> params = new HashMap<>();
        Intent intent = new Intent(getContext(), OxLoginActivity.class);
        if (!StringUtils.isEmpty(tel)) {
            params.put("securityphone", tel);
        }
        params.put("operator_type", "1");
        params.put("supplier_tag", getSupplierTag());
        for (String key : params.keySet())
            intent.putExtra(key, params.get(key));
        loginLaunch.launch(getContext(), intent);
    }

    /**
     * The channelConfig argument holds the plain decrypted config. JSON errors from building the
     * request body are reported as 45029.
     */
    private void requestSession(String requestId, int timeout, JSONObject channelConfig, AuthCallback callback) {
        Map<String, Object> result = new HashMap<>();
        try {
            String api = channelConfig.optString("supplier_url");
            String appId = channelConfig.optString("supplier_app_id");
            String appKey = channelConfig.optString("supplier_app_key");
            String custId = channelConfig.optString("supplier_cust_id");

            JSONObject reqData = new JSONObject();
            reqData.put("custId", custId);

            // The AES key is characters 3 to 18 of the MD5 of appKey, giving 16 characters and
            // therefore a 128-bit key. It encrypts appId followed by the current time in
            // milliseconds, so the Authorization value changes on every call.
            String keyStr = StringUtils.md5(appKey).substring(3, 19).toLowerCase();
            String AESseq = AesUtil.encrypt(appId + String.valueOf(System.currentTimeMillis()), keyStr).toLowerCase();
            String body = reqData.toString();

            // From API 21 the request is sent over a requested cellular network with internet
            // capability, and NetworkTokenCallback performs the request itself. The values
            // computed above are rebuilt there from the cache.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The request itself is sent from the callback once a cellular network is available.
                ConnectivityManager connectivityManager = (ConnectivityManager) initContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                NetworkRequest request = builder.build();
                NetworkTokenCallback networkCallback = new NetworkTokenCallback(requestId, timeout, callback);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // with no cellular network in time, onUnavailable ends the request
                    connectivityManager.requestNetwork(request, networkCallback, timeout);
                } else {
                    connectivityManager.requestNetwork(request, networkCallback);
                }
            } else {
                // Below API 21 the request is sent synchronously on the calling thread, with the
                // device uuid as seqId.
                Map<String, String> headers = new HashMap<>();
                headers.put("seqId", SdkCore.getInstance().getDevUuid());
                headers.put("appId", appId);
                headers.put("Authorization", AESseq);
                String resp = HttpUtil.postJson(api, body, timeout, headers, null);
                String sessionId = null;
                JSONObject json = JsonUtil.toJsonObject(resp);
                JSONObject data = json == null ? null : json.optJSONObject("data");
                // A sessionId that is empty or the literal text "null" counts as missing and
                // produces 45030.
                if (data != null && !TextUtils.isEmpty(data.optString("sessionId")) && !"null".equals(data.optString("sessionId"))) {
                    sessionId = data.optString("sessionId");
                }
                if (sessionId != null) {
                    result.put("code", "00000");
                    result.put("operator_type", "1");
                    result.put("supplier_tag", getSupplierTag());
                    result.put("dev_token", sessionId);
                } else {
                    result.put("code", "45030");
                    result.put("operator_type", "1");
                    result.put("supplier_tag", getSupplierTag());
                }
                callback.onResult(requestId, result, resp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.put("code", "45029");
            result.put("operator_type", "1");
            result.put("supplier_tag", getSupplierTag());
            callback.onResult(requestId, result, null);
        }
    }

    /**
     * Sends the session request through the cellular network once it becomes available.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class NetworkTokenCallback extends ConnectivityManager.NetworkCallback {

        /**
         * The done flag makes sure only the first onAvailable sends the request and reports, even
         * if the network is reported again before the callback is removed.
         */
        AuthCallback callback;
        String requestId;
        int timeout;

        boolean done;

        private NetworkTokenCallback(String requestId, int timeout, AuthCallback callback) {
            super();
            this.callback = callback;
            this.requestId = requestId;
            this.timeout = timeout;
            done = false;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            try {
                if (!done) {
                    // Reads the encrypted config cached by saveConfig, so this depends on
                    // fetchOneKeyConfig having finished first.
                    String channelConfig = CryptoUtils.decrypt((String) OxCache.getInstance().
                            getData("sp_key_cmcc_api_channel_config"));
                    JSONObject channelJson = JsonUtil.toJsonObject(channelConfig);
                    String api = channelJson.optString("supplier_url");
                    String appId = channelJson.optString("supplier_app_id");
                    String appKey = channelJson.optString("supplier_app_key");
                    String custId = channelJson.optString("supplier_cust_id");

                    JSONObject reqData = new JSONObject();
                    reqData.put("custId", custId);

                    String keyStr = StringUtils.md5(appKey).substring(3, 19).toLowerCase();
                    String AESseq = AesUtil.encrypt(appId + String.valueOf(System.currentTimeMillis()), keyStr).toLowerCase();
                    String body = reqData.toString();

                    // openConnection on the given Network binds the request to the cellular link
                    // instead of the default route. An https URL yields an HttpsURLConnection.
                    URL url = new URL(api);
                    HttpURLConnection conn;
                    if (api.startsWith("https://")) {
                        conn = (HttpsURLConnection) network.openConnection(url);
                    } else {
                        conn = (HttpURLConnection) network.openConnection(url);
                    }
                    conn.setReadTimeout(timeout);
                    conn.setRequestProperty("Content-type", "application/json;chartset=UTF-8");
                    conn.setRequestProperty("seqId", SdkCore.getInstance().getDevUuid());
                    conn.setRequestProperty("appId", appId);
                    conn.setRequestProperty("Authorization", AESseq);
                    conn.setRequestMethod("POST");
                    // The JSON body is written before connect(); writing to the output stream
                    // already opens the connection and makes it a POST with a body.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                    writer.write(body);
                    writer.close();
                    conn.connect();
                    // Only HTTP 200 is parsed. Any other status, and any exception such as an I/O
                    // or JSON failure, is reported as 10110.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String sessionId = null;
                        InputStream stream = conn.getInputStream();
                        String resp = CmccOneKeyLogin.this.readStream(stream);
                        JSONObject json = JsonUtil.toJsonObject(resp);
                        JSONObject data = json.optJSONObject("data");
                        if (data != null && !TextUtils.isEmpty(data.optString("sessionId")) && !"null".equals(data.optString("sessionId"))) {
                            sessionId = data.optString("sessionId");
                        }
                        Map<String, Object> result = new HashMap<>();
                        if (sessionId != null) {
                            result.put("code", "00000");
                            result.put("operator_type", "1");
                            result.put("supplier_tag", getSupplierTag());
                            result.put("dev_token", sessionId);
                            callback.onResult(requestId, result, resp);
                        } else {
                            result.put("code", "45030");
                            result.put("operator_type", "1");
                            result.put("supplier_tag", getSupplierTag());
                            callback.onResult(requestId, result, resp);
                        }
                    } else {
                        Map<String, Object> result = new HashMap<>();
                        result.put("code", "10110");
                        result.put("operator_type", "1");
                        result.put("supplier_tag", getSupplierTag());
                        callback.onResult(requestId, result, null);
                    }
                    conn.disconnect();
                    done = true;
                }
            } catch (Exception e) {
                Map<String, Object> result = new HashMap<>();
                result.put("code", "10110");
                result.put("operator_type", "1");
                result.put("supplier_tag", getSupplierTag());
                callback.onResult(requestId, result, null);
                done = true;
            }
            ((ConnectivityManager) initContext.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(this);
        }

        /**
         * This is called when no cellular network is found, or on API 26 and later when the
         * timeout passed to requestNetwork expires. It reports 45002.
         */
        @Override
        public void onUnavailable() {
            super.onUnavailable();
            Map<String, Object> result = new HashMap<>();
            result.put("code", "45002");
            result.put("operator_type", "1");
            result.put("supplier_tag", getSupplierTag());
            callback.onResult(requestId, result, null);
        }
    }

    /**
     * The isPrepare flag selects between opening the login page and simply reporting readiness.
     */
    private void preLogin(final String requestId, final boolean isPrepare, int timeout, final AuthCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("version", "2.3.5");
        // Adds the shared SDK parameters to the body.
        SdkCore.putCommonParams(body);
        String url = SdkCore.getInstance().getApiUrl("path_prepare_login");
        String apiUrl = SdkCore.getInstance().buildUrl(url);
        OxLogger.logInner("post", "preLogin:" + new JSONObject(body).toString());
        HttpUtil.ResponseCallback response = new HttpUtil.ResponseCallback() {
            @Override
            public void onResult(String text, Map<String, String> headers) {
                OxLogger.logInner("oxPrelogin", "onSuccess result:" + text);
                JSONObject resultJson = JsonUtil.toJsonObject(text);
                Map<String, Object> result = new HashMap<>();
                // A missing response or an empty "text" field gives 45018 without a supplier_tag.
                // The later branches add it at the end.
                if (resultJson == null || StringUtils.isEmpty(resultJson.optString("text"))) {
                    result.put("code", "45018");
                    result.put("msg", "Network request error.");
                    result.put("operator_type", "1");
                } else {
                    String tel = CryptoUtils.decrypt(resultJson.optString("text"));
                    OxLogger.logInner("oxPrelogin", "tel is:" + tel);
                    // The decrypted phone number must be longer than 3 characters, so for example
                    // a 3-character result is rejected as 45018.
                    if (StringUtils.isEmpty(tel) || tel.length() <= 3) {
                        result.put("code", "45018");
                        result.put("operator_type", "1");
                        result.put("msg", "access token failed.");
                    } else {
                        // Prepare mode returns without calling the callback on success, so the
                        // outcome is delivered through the login activity instead.
                        if (isPrepare) {
                            // Only one login page may be opened at a time.
                            if (!pageOpening.getAndSet(true)) {
                                launchLoginActivity(tel);
                            }
                            return;
                        } else {
                            result.put("code", "00000");
                            result.put("operator_type", "1");
                        }
                    }
                    result.put("supplier_tag", getSupplierTag());
                }
                callback.onResult(requestId, result, text);
            }
        };
        // When an AES key is available, the body is sent as encrypted text and the URL gets the
        // encrypt flag. Otherwise the same JSON is posted in plain form.
        String bodyStr = buildEncryptedBody(new JSONObject(body).toString());
        if (bodyStr != null) {
            apiUrl = HttpUtil.appendEncryptFlag(apiUrl);
            HttpUtil.postTextAsync(apiUrl, bodyStr, timeout, response);
        } else {
            HttpUtil.postJsonAsync(apiUrl, new JSONObject(body).toString(), timeout, response);
        }
    }

    /**
     * Validity is set from is_prepare_login before the config is checked: "0" disables the channel
     * and any other value enables it. The config is cached in its still-encrypted form, and only
     * if it decrypts to non-empty text.
     */
    private void saveConfig(JSONObject data) {
        if (data == null) {
            return;
        }
        String config = data.optString("result");
        if (!StringUtils.isEmpty(config)) {
            String plainConfig = CryptoUtils.decrypt(config);
            setValid(!"0".equals(data.optString("is_prepare_login")));
            if (plainConfig == null || plainConfig.length() <= 0) {
                return;
            }
            OxCache.getInstance().putData("sp_key_cmcc_api_channel_config", config);
        }
    }

    /**
     * Returns the cached uid followed by the AES-encrypted body, or null when no key is set
     * or encryption fails.
     */
    private String buildEncryptedBody(String body) {
        SdkCore sdk = SdkCore.getInstance();
        String encryptBody = null;
        String aesKey;
        StringBuilder prefix = new StringBuilder();
        try {
            aesKey = sdk.getAesKey();
            if (!TextUtils.isEmpty(aesKey)) {
                encryptBody = AesUtil.encrypt(body, aesKey, "AES/ECB/PKCS5Padding");
                // The uid is joined to the ciphertext with no separator.
                prefix.append(OxCache.getInstance().getData("uid"));
                prefix.append(encryptBody);
                encryptBody = prefix.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptBody;
    }

    /**
     * Posts asynchronously with the SDK-wide timeout. saveConfig handles the reply, so until it
     * arrives the cached config and validity from earlier runs stay in effect.
     */
    private void fetchOneKeyConfig() {
        String sdkConfUrl = SdkCore.getInstance().getApiUrl("path_fetch_one_key_config");
        String apiUrl = SdkCore.getInstance().buildUrl(sdkConfUrl);

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("supplier_tag", "FinancialShield_Onekey_Cmcc");
        SdkCore.putCommonParams(bodyMap);

        String bodyStr = new JSONObject(bodyMap).toString();
        int timeout = SdkCore.getInstance().getTimeout();
        HttpUtil.ResponseCallback callback = new HttpUtil.ResponseCallback() {
            @Override
            public void onResult(String response, Map<String, String> params) {
                JSONObject json = JsonUtil.toJsonObject(response);
                saveConfig(json);
            }
        };
        HttpUtil.postJsonAsync(apiUrl, bodyStr, timeout, callback);
    }

    /**
     * Replays the last getLoginToken request as a mobile-auth token request with the same id,
     * timeout and callback. It does nothing before getLoginToken has been called.
     */
    public void resumePending() {
        if (authCallback != null) {
            getMobileAuthToken(pendingRequestId, pendingTimeout, authCallback);
        }
    }

    /**
     * The context is kept for ConnectivityManager lookups, and the config fetch starts right away
     * without blocking init.
     */
    @Override
    public void init(Context context, JSONObject channelConfig) {
        super.init(context, channelConfig);
        initContext = context;
        fetchOneKeyConfig();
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

        String appId = null;
        JSONObject cmccConfig = null;
        String channelTag = getChannelTag();
        // The cached config is read only for the "financialshield" channel tag. Any other tag
        // leaves cmccConfig null and ends in 65039.
        if ("financialshield".equals(channelTag)) {
            String configStr = CryptoUtils.decrypt((String) OxCache.getInstance().getData(
                    "sp_key_cmcc_api_channel_config"));
            cmccConfig = JsonUtil.toJsonObject(configStr);
            OxLogger.debug("cmcc mobileVerify", "config loaded: " + (cmccConfig != null));
            if (!TextUtils.isEmpty(configStr) && cmccConfig != null) {
                appId = cmccConfig.optString("supplier_app_id");
            }
        }
        // The session request goes ahead only when the config parsed and has a non-empty
        // supplier_app_id.
        if (cmccConfig != null && !TextUtils.isEmpty(appId)) {
            requestSession(requestId, timeout, cmccConfig, callback);
        } else {
            Map<String, Object> result = new HashMap<>();
            result.put("code", "65039");
            result.put("operator_type", "1");
            result.put("supplier_tag", getSupplierTag());
            callback.onResult(requestId, result, null);
        }
    }

    /**
     * Stores the arguments for resumePending before starting prepare-mode pre-login.
     */
    @Override
    public void getLoginToken(String requestId, int timeout, AuthCallback callback) {
        authCallback = callback;
        pendingRequestId = requestId;
        pendingTimeout = timeout;
        preLogin(requestId, true, timeout, callback);
    }

    /**
     * Runs pre-login without opening a page, so success is reported to the callback as 00000.
     */
    @Override
    public void preLogin(String requestId, int timeout, AuthCallback callback) {
        preLogin(requestId, false, timeout, callback);
    }
}
