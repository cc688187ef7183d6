/*
 * Performs SDK initialization for one request parameter and reports the outcome through an
 * OxNotifier. handleInit waits for network, restores cached API paths, finds the verification
 * server address from the cache or by querying server-list hosts, and then posts a signed init
 * request. On success saveInitResult caches the token, expiry, clock offset, uid and decrypted
 * channel configuration that later requests rely on. A non-null notifier receives an init_sdk
 * result carrying a code, and a ConfigFetchThread is then scheduled. ActionThread uses this class
 * to restart an expired session.
 */
package org.ox.action;

import app.net.IdGenerator;
import app.net.Log2;
import app.net.StringUtils;
import app.net.ThreadPool;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ox.http.util.ChannelInfoProvider;
import org.ox.http.util.DeviceInfo;
import org.ox.http.util.DeviceUtils;
import org.ox.http.util.HttpUtil;
import org.ox.http.util.JsonUtil;
import org.ox.http.util.PackageSignatureUtil;
import org.ox.sdk.util.crypto.CryptoUtils;
import org.ox.log.OxLogger;
import org.ox.login.LoginManager;
import org.ox.sdk.SdkCore;
import org.ox.storage.OxCache;
import org.ox.base.OxNotifier;
import org.ox.base.OxRequestParam;
import org.ox.base.OxRequestResult;

public class InitThread implements Runnable {


    private OxNotifier oxNotifier;
    private OxRequestParam oxRequestParam;

    public InitThread(OxRequestParam param, OxNotifier oxNotifier) {
        this.oxNotifier = oxNotifier;
        this.oxRequestParam = param;
    }

    /**
     * Returns the server_address_list JSON string only for a parsed response with code 00000. An
     * unparseable response is logged with the response code read from the header map.
     */
    private String requestServerList(String domain) {
        // the setting org.ox.server_list_host, when given, stands in for every server-list host
        domain = System.getProperty("org.ox.server_list_host", domain);
        Map<String, String> header = new HashMap<String, String>();
        String responseStr = HttpUtil.get(domain + "/server_list.html", header);
        JSONObject responseMap = JsonUtil.toJsonObject(responseStr);
        if (responseMap != null) {
            String code = responseMap.optString("code");
            JSONObject serverAddressList = responseMap.optJSONObject("server_address_list");
            if (serverAddressList != null && "00000".equals(code) ) {
                return serverAddressList.toString();
            }
        } else {
            OxLogger.writeRecord("error", "init_fail", "host:" + domain + " ,serverList request code：" + header.get("EtHttpResponseCode"), null);
        }

        return null;
    }


    /**
     * Returns the server's JSON with its code replaced by the local outcome. The code is 00001
     * when app_id or app_secret is missing, and then nothing is sent. It is 15002 when the server
     * says 00000 but gives no token or uid, and 10110 when the response does not parse. Otherwise
     * it is the server's own code. saveInitResult is reached only for 00000 with both token and
     * uid present.
     */
    private JSONObject initSdk(JSONObject jsonObject) {
        JSONObject result = new JSONObject();
        String code = "";

        String path = SdkCore.getInstance().getApiUrl("path_sdk_init");
        String url = SdkCore.getInstance().buildUrl(path);


        String appId = null;
        String appSecret = null;
        Context context = SdkCore.getInstance().getContext();

        Map<String, Object> params = new HashMap<String, Object>();
        appId = jsonObject.optString("app_id");
        appSecret = jsonObject.optString("app_secret");

        String deviceInfo = DeviceInfo.buildIdentifier(context, SdkCore.getInstance().getDevUuid());
        String otherInfo = DeviceInfo.getSystemInfo();

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            code = "00001";
        } else {
            // Credentials are cached only when both are present, so a failed parameter check
            // leaves earlier values in place.
            OxCache.getInstance().putData("app_id", appId);
            OxCache.getInstance().putData("app_secret", appSecret);
            String uid = (String) OxCache.getInstance().getData("uid");
            if (uid == null || "".equals(uid)) {
                // A missing uid is sent as an empty string; the uid returned by the server
                // replaces it in saveInitResult.
                uid = "";
            }

            String currentTime = String.valueOf(System.currentTimeMillis());
            // The signature is the MD5 of appId + appSecret + the millisecond timestamp. The same
            // timestamp goes out as current_time and the secret itself is not put into params, so
            // the server must recompute the hash to check it.
            String appSignature = StringUtils.md5(appId + appSecret + currentTime);
            params.put("os_type", "a");
            params.put("bundle_id", SdkCore.getInstance().getContext().getPackageName());
            params.put("version", "2.3.5");
            params.put("app_id", appId);
            params.put("uid", uid);
            params.put("app_signature", appSignature);
            params.put("current_time", currentTime);
            params.put("request_id", IdGenerator.nextUniqueId());
            params.put("device_info", deviceInfo);
            params.put("client_other_info", "$$" + otherInfo);
            params.put("supplier_tag", "operator_all");
            // client_tag is sent only when LoginManager reports its SDK available.
            if(LoginManager.isSdkAvailable()){
                params.put("client_tag", "bj_cucc");
            }

            params.put("package_sign", PackageSignatureUtil.getSignatureMd5(context));

            JSONObject extraJson = ChannelInfoProvider.getInfo(context);
            try {
                extraJson.put("fetch_channel_info", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("extra", extraJson);
            String paramStr = new JSONObject(params).toString();
            String initResultStr = HttpUtil.postJson(url, paramStr, SdkCore.getInstance().getTimeout(), null);


            JSONObject initResultJson = JsonUtil.toJsonObject(initResultStr);
            OxLogger.info("initResultJson:" + initResultJson);

            if (initResultJson != null) {
                // is_c falls back to 0 when it is absent or not an integer, and it is cached on
                // every parsed response whatever the code.
                int openCommandPush = 0;
                try {
                    openCommandPush = initResultJson.getInt("is_c");
                } catch (JSONException e) {

                }

                OxCache.getInstance().putData("open_command_push", openCommandPush);
                code = initResultJson.optString("code");
                String appToken = initResultJson.optString("app_token");
                String uidNew = initResultJson.optString("uid");
                if ("00000".equals(code)) {
                    if (TextUtils.isEmpty(appToken) || TextUtils.isEmpty(uidNew)) {
                        code = "15002";
                    } else {
                        saveInitResult(initResultJson);
                    }
                }
                result = initResultJson;

            } else {
                // When the response does not parse, the cached server list is dropped, so the next
                // init queries the server-list hosts again instead of reusing this address.
                OxCache.getInstance().removeData("server_address_list");
                code = "10110";
                OxLogger.writeRecord("error", "init_fail", "init request result：" + initResultStr, null);
            }
        }

        try {
            // This overwrites any code field that came back from the server.
            result.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Blocks this pool thread with no time limit, polling once a second, until the network is
     * available.
     */
    private void waitForNetwork(){
        while (!DeviceUtils.isNetworkAvailable(SdkCore.getInstance().getContext())) {
            Log2.sleep(1000);
            OxLogger.debug("wait for available network!");
        }
    }

    /**
     * The reported code is 00001 when the request data is not JSON, 10110 when no server address
     * can be found, and otherwise initSdk's code plus any non-empty risk_code and risk_level.
     * loadApiConfig must run before initSdk so that getApiUrl("path_sdk_init") can resolve a path
     * cached by an earlier config fetch.
     */
    private void handleInit(OxRequestParam oxRequestParam) {
       String code = "";
       JSONObject jsonObject = JsonUtil.toJsonObject(oxRequestParam.getStrData());
       String risk_code = null;
       String risk_level = null;

       if(jsonObject != null) {

           waitForNetwork();

           loadApiConfig();

           if (ensureServerAddress()) {
               JSONObject result = initSdk(jsonObject);
               if (result != null) {
                   code = result.optString("code");
                   risk_code = result.optString("risk_code");
                   risk_level = result.optString("risk_level");
               } else {
                   code = "10110";
               }
           } else {
               code = "10110";
           }
       } else {
           code = "00001";
       }

       if(oxNotifier != null) {
           Map<String, String> resultMap = new HashMap<String, String>();
           resultMap.put("code", code);
           if(!TextUtils.isEmpty(risk_code)){
               resultMap.put("risk_code", risk_code);
           }

           if(!TextUtils.isEmpty(risk_level)){
               resultMap.put("risk_level", risk_level);
           }

           OxRequestResult oxRequestResult = new OxRequestResult();
           oxRequestResult.setActionType("init_sdk");
           oxRequestResult.setStrData(new JSONObject(resultMap).toString());
           oxRequestResult.setParam(oxRequestParam);
           oxNotifier.onActionResult(oxRequestResult);

       } else {
           OxLogger.debug("oxNotifier is null");
       }

       // The refresh is scheduled after every outcome, failures included, and after the notifier
       // has been called.
       scheduleRefresh();
    }



    /**
     * The previous channel config and aes_key are removed first, so a null decrypt result leaves
     * both removed. Each list row is stored under its operator_type, and a repeated operator type
     * keeps only its last row. When the list is absent, only aes_key is cached and
     * sp_key_channel_config stays removed.
     */
    private void saveChannelConfig(String channelInfo) {

        JSONObject channelJson = JsonUtil.toJsonObject(channelInfo);
        Map<String, Object> map = new HashMap<String, Object>();
        OxCache.getInstance().removeData("sp_key_channel_config");
        OxCache.getInstance().removeData("aes_key");
        if (channelJson != null) {
            map.put("aes_key", channelJson.optString("aes_key"));
            OxCache.getInstance().putData("aes_key", channelJson.optString("aes_key"));
            JSONArray configList = channelJson.optJSONArray("list");
            if (configList != null) {
                for (int i = 0; i < configList.length(); i++) {
                    Map<String, String> channelConfig = new HashMap<String, String>();
                    JSONObject rowData = configList.optJSONObject(i);
                    if (rowData != null) {
                        String operatorType = rowData.optString("operator_type");
                        channelConfig.put("supplier_app_id", rowData.optString("channel_app_id"));
                        channelConfig.put("supplier_app_key", rowData.optString("channel_app_key"));
                        channelConfig.put("supplier_app_secret", rowData.optString("channel_app_secret"));
                        channelConfig.put("supplier_tag", rowData.optString("supplier_tag"));
                        channelConfig.put("channel_tag", rowData.optString("channel_tag"));
                        map.put(operatorType, channelConfig);
                    }
                }

                OxLogger.logInner("InitThread", "channelConfig:" + map.keySet());
                OxCache.getInstance().putData("sp_key_channel_config", new JSONObject(map).toString());
            }
        }
    }

    /**
     * active_time arrives as a lifetime in seconds and is stored as an absolute expiry: now 1000 s
     * with 7200 stores 8200. time_diff is the server time in milliseconds minus the local clock:
     * server_time 2000 with a local clock of 1,999,500 ms gives 500. A missing server_time stores
     * 0.
     */
    private void  saveInitResult(JSONObject result) {
        long activeTime = result.optLong("active_time");
        int serverTime = result.optInt("server_time", 0);
        String appToken = result.optString("app_token");
        String uid = result.optString("uid");
        OxCache.getInstance().putData("active_time", System.currentTimeMillis() / 1000 + activeTime);
        OxCache.getInstance().putData("appToken", appToken);

        OxCache.getInstance().putData("time_diff", serverTime != 0 ? serverTime * 1000L - System.currentTimeMillis() : 0);
        OxCache.getInstance().putData("uid", uid);
        String onekeyInfo = result.optString("onekey_info");
        // Without onekey_info only the channel config is removed; a previously cached aes_key
        // stays.
        if (TextUtils.isEmpty(onekeyInfo)) {
            OxCache.getInstance().removeData("sp_key_channel_config");
        } else {
            String channelInfo = CryptoUtils.decrypt(onekeyInfo);
            OxLogger.logInner("InitThread", "ChannelInfo length：" + (channelInfo != null ? channelInfo.length() : 0));
            saveChannelConfig(channelInfo);
        }
    }


    /**
     * The base URL is changed only when an address is found; otherwise the caller reports 10110.
     */
    private boolean ensureServerAddress() {

        String serverAddress = readServerAddress();

        if (!TextUtils.isEmpty(serverAddress)) {
            SdkCore.getInstance().setBaseUrl(serverAddress);
            return true;
        }

        return false;
    }


    /**
     * The cached value may be a Map or a JSON string, and ConfigFetchThread stores a string; any
     * other type yields null. A list fetched here is used for this call but is not written to the
     * cache.
     */
    private String readServerAddress() {
        Object serverListObj = OxCache.getInstance().getData("server_address_list");
        if (serverListObj == null) {

            String str = fetchServerAddress();
            if (str != null) {
                serverListObj = str;
            } else
                return null;
        }

        String serverAddress = null;

        if(serverListObj instanceof Map) {
            Map<String, Object> serverList = (Map<String, Object>) serverListObj;
            serverAddress = (String) serverList.get("svc_verification");
        } else if (serverListObj instanceof String) {
            JSONObject result = JsonUtil.toJsonObject(serverListObj);
            if (result != null) {
                serverAddress = result.optString("svc_verification");
            }
        }

        return serverAddress;
    }


    private String fetchServerAddress() {

        // Each host is tried only when the previous one returned null.
        String serverList = requestServerList("https://primary.example:6012");
        if (serverList == null) {
            serverList = requestServerList("https://backup.example:6002");
            if (serverList == null) {
                serverList = requestServerList("http://203.0.113.10:6005");
            }
        }
        return serverList;

    }

    private void loadApiConfig() {
        Object apiMapObj = OxCache.getInstance().getData("config_api_map");
        // Restores the path map cached by an earlier ConfigFetchThread, so paths resolve before
        // this run's own refresh has finished.
        JSONObject json = JsonUtil.toJsonObject(apiMapObj);
        SdkCore.getInstance().addApiMap(json);
    }

    /**
     * This value is kept per instance and starts at 0, so the first call on an InitThread always
     * schedules a fetch.
     */
    private long lastRefreshTime = 0L;

    // starts a config fetch at most once every five seconds
    private void scheduleRefresh() {
        long currentTime = System.currentTimeMillis();
        // For example, a second call exactly 5000 ms after the last one is skipped, while one at
        // 5001 ms schedules a fetch.
        if (currentTime - lastRefreshTime > 5 * 1000) {
            lastRefreshTime = currentTime;
            ThreadPool.getInstance().execute(new ConfigFetchThread());
        }
    }

    @Override
    public void run() {
        handleInit(oxRequestParam);
    }
}
