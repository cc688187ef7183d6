/*
 * Runs one non-login verification request on the caller's thread. buildRequestData resolves the
 * endpoint from the action type and adds common parameters and any stored order id.
 * sendVerifyRequest posts the request encrypted when an AES key is available, or as plain JSON
 * otherwise. Response fields are copied into the result, and order ids and phone numbers are saved
 * for later steps. An SMS flow spans two requests: verify_by_sms_start stores the order id and
 * verify_by_sms_check sends it back.
 */
package org.ox.action;

import app.net.StringUtils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.base.OxRequestParam;
import org.ox.http.util.HttpUtil;
import org.ox.http.util.JsonUtil;
import org.ox.sdk.util.crypto.AesUtil;
import org.ox.log.OxLogger;
import org.ox.sdk.SdkCore;
import org.ox.storage.OxCache;
import org.ox.storage.SecureStorage;

final class VerifyAction {
    private String requestId;
    private OxRequestParam param;
    private int timeout;
    VerifyAction(String requestId, OxRequestParam param, int timeout){
        this.requestId = requestId;
        this.param = param;
        this.timeout = timeout;
    }

    /**
     * Only the SMS start and sai actions persist an order id; any other action type leaves the
     * cache unchanged.
     */
    private void storeOrderId(String actionType, String verifyOrderId) {
        if(("verify_by_sms_start").equals(actionType)){
            OxCache.getInstance().putData("param_sms_order_id", verifyOrderId);
        } else if(("verify_by_sai").equals(actionType)){
            OxCache.getInstance().putData("param_sai_order_id", verifyOrderId);
        }
    }

    private void addVerifyOrderId(String actionType, Map<String, Object> params){
        // Only the SMS check step reads a stored order id back into the request, and it puts null
        // if none was stored.
        if(("verify_by_sms_check").equals(actionType)){
            Object verifyOrderId = OxCache.getInstance().getData("param_sms_order_id");
            params.put("verify_order_id", verifyOrderId);
        }
    }

    /**
     * The encrypted body is the cached uid followed directly by the AES/ECB ciphertext of the JSON
     * params, posted as text to the URL with the encrypt flag added. Any exception while
     * encrypting is swallowed and leaves requestBody null, so the request is sent as plain JSON
     * instead.
     */
    private void sendVerifyRequest(String url, Map<String, Object> params, Map<String, Object> data) throws JSONException {
        StringBuilder sb = new StringBuilder();
        String requestBody = null;
        try{
            String aesKey = SdkCore.getInstance().getAesKey();
            if(!StringUtils.isEmpty(aesKey)) {
                requestBody = sb.append(OxCache.getInstance().getData("uid"))
                        .append(AesUtil.encrypt(new JSONObject(params).toString(), aesKey, "AES/ECB/PKCS5Padding")).toString();
            }
        }catch (Exception e){
        }
        String resultStr = null;
        if(!StringUtils.isEmpty(requestBody)){
            resultStr = HttpUtil.postText(HttpUtil.appendEncryptFlag(url), requestBody, timeout, null);
        } else{
            resultStr = HttpUtil.postJson(url, new JSONObject(params).toString(), timeout, null);
        }

        OxLogger.debug("verifyAction", "type: " + param.getActionType() + " data: " +  resultStr);
        JSONObject resultJson = JsonUtil.toJsonObject(resultStr);
        // A response that does not parse, or one with code 15001 or 15002, becomes 10110 and its
        // body is discarded. Every other code, error codes included, is copied through.
        if(resultJson != null && !resultJson.optString("code").equals("15001")
                && !resultJson.optString("code").equals("15002")) {
            String verifyOrderId = resultJson.optString("verify_order_id");
            if (!TextUtils.isEmpty(verifyOrderId)) {
                storeOrderId(param.getActionType(), verifyOrderId);
            }

            String tel = resultJson.optString("tel");
            if(!TextUtils.isEmpty(tel)){
                SecureStorage.savePref("spre_key_last_verifier_tel", tel);
            }


            // putAll replaces the 00009 placeholder with the server's own code.
            data.putAll(JsonUtil.toMap(resultJson));
        } else {
            data.put("code", "10110");
        }
    }

    /**
     * The code starts as 00009 and stays that way only if sendVerifyRequest throws JSONException
     * before it writes a code. Other codes are 00001 for non-JSON data, 11117 when no path_<type>
     * entry exists, and 10112 when the data cannot become a map. For example, verify_by_sms_check
     * looks up path_verify_by_sms_check.
     */
    private Map<String, Object> buildRequestData(){
        Map<String, Object> result = new HashMap<String, Object>();
        String code = "00009";
        result.put("code", code);
        JSONObject dataJson = JsonUtil.toJsonObject(param.getStrData());
        if(dataJson == null){
            code = "00001";
            result.put("code", code);
            return result;
        }

        try {
            Map<String, Object> params;
            String type = param.getActionType();
            String path = SdkCore.getInstance().getApiUrl("path_" + type);
            if(!TextUtils.isEmpty(path)) {

                String url = SdkCore.getInstance().buildUrl(path);

                params = JsonUtil.toMap(param.getStrData());
                if(params != null) {
                    SdkCore.putCommonParams(params);
                    addVerifyOrderId(type, params);

                    // A request_id supplied by the caller is kept; otherwise this action's request
                    // key is used.
                    if(params.get("request_id") == null){
                        params.put("request_id", requestId);
                    }

                    sendVerifyRequest(url, params, result);
                }

                else{
                    code = "10112";
                    result.put("code", code);
                }
            }
            else {
                code = "11117";
                result.put("code", code);
            }

        }catch (JSONException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Blocks the calling thread for the whole HTTP exchange, then caches the result before
     * notifying so the listener can read it.
     */
    void execute() {
        Map<String, Object> result = buildRequestData();
        OxCache.getInstance().putJson(requestId, new JSONObject(result));
        SdkCore.getInstance().notifyResult(requestId);
    }
}
