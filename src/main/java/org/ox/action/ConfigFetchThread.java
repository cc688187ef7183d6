/*
 * Refreshes server addresses and remote API configuration in the background. It tries up to three
 * server-list hosts in order, and if the returned list has a non-empty svc_verification entry,
 * that entry becomes the SDK base URL and the whole list is cached. It then fetches config from
 * the base URL, caching the SDK status and the API path map, and finally calls savePhoneScript. A
 * failed request is logged as an init_fail record and does not stop the steps after it.
 */
package org.ox.action;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ox.sdk.SdkCore;
import org.ox.log.OxLogger;
import org.ox.storage.OxCache;
import org.ox.http.util.HttpUtil;
import org.ox.http.util.JsonUtil;

public class ConfigFetchThread implements Runnable {

    /**
     * Returns the server_address_list object as a JSON string only when the response parses and
     * its code is 00000. A parsed response with any other code returns null without logging. An
     * unparseable response logs the EtHttpResponseCode entry read back from the header map passed
     * to HttpUtil.get.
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
            if (serverAddressList != null && "00000".equals(code)) {
                return serverAddressList.toString();
            }
        } else {
            OxLogger.writeRecord("error", "init_fail", "host:" + domain + " ,serverList request code：" + header.get("EtHttpResponseCode"), null);
        }

        return null;
    }

    /**
     * buildUrl works from whatever base URL SdkCore holds, so this runs after the server-address
     * step. If that step found nothing, the earlier base URL is used.
     */
    private JSONObject requestFetchConfig() {
        Map<String, String> header = new HashMap<String, String>();
        String url = SdkCore.getInstance().buildUrl("/req/api/client/Sdk/fetchConfig");
        String responseStr = HttpUtil.get(url, header);
        JSONObject responseMap = JsonUtil.toJsonObject(responseStr);

        if (responseMap == null) {
            OxLogger.writeRecord("error", "init_fail", "FetchConfig request code：" + header.get("EtHttpResponseCode"), null);
        }
        return responseMap;
    }


    // tries each server list host in turn until one answers
    private String pickServerAddress() {
        // The second and third hosts are tried only when the previous call returned null. When the
        // system property is set, all three calls go to the same host.
        String serverList = requestServerList("https://primary.example:6012");
        if (serverList == null) {
            serverList = requestServerList("https://backup.example:6002");
            if (serverList == null) {
                serverList = requestServerList("http://203.0.113.10:6005");
            }
        }
        return serverList;
    }



    @Override
    public void run() {
        OxLogger.logInner("OxRASThread", "OxRASThread requestFetchConfig run......");

        String str = pickServerAddress();
        JSONObject result = JsonUtil.toJsonObject(str);
        if (result != null) {
            // An empty or absent svc_verification leaves both the base URL and the cached list
            // unchanged.
            String serverAddress = result.optString("svc_verification");
            if (!TextUtils.isEmpty(serverAddress)) {
                SdkCore.getInstance().setBaseUrl(serverAddress);
                OxCache.getInstance().putData("server_address_list", result.toString());

            }
        }

        JSONObject json = requestFetchConfig();
        if (json != null) {
            try {
                JSONObject sdk_status = json.optJSONObject("sdk_status");
                if (sdk_status != null ) {
                    // The status falls back to "0" when the nested object lacks the field.
                    String status = sdk_status.optString("sdk_status", "0");
                    OxCache.getInstance().putData("sdk_status", status);
                }

                // The path object is registered with SdkCore and cached as config_api_map, which
                // InitThread.loadApiConfig reads back on the next init.
                JSONObject api_map = json.optJSONObject("path");
                SdkCore.getInstance().addApiMap(api_map);
                OxCache.getInstance().putData("config_api_map", api_map);
            } catch (Exception e) {
                // Exceptions from the cache or SdkCore calls are logged and swallowed, so
                // savePhoneScript below still runs.
                OxLogger.logThrowable("OxRASThread", "requestFetchConfig error", e);
            }

        }

        // This runs whether or not either request succeeded.
        SdkCore.getInstance().savePhoneScript();
    }
}
