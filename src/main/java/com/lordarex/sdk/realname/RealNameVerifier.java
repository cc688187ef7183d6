/*
 * Submits a real name and ID number for verification by POST and reports the outcome through
 * RealNameCallback. A progress indicator is shown before sending and hidden on both reply paths.
 * Status 200 builds a LoginResult from the response's data after a success toast. Any other status
 * toasts the server's msg, and a parse error toasts a generic failure, each ending in onFailure.
 */
package com.lordarex.sdk.realname;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.data.entity.LoginResult;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameVerifier {
    private RealNameCallback callback;
    private String realName;
    private String idCard;

    /**
     * The token is read from the current UserSession at send time, not passed in.
     */
    private void submit() {
        EPSDK.getInstance().showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("gameAppId", SdkConfig.getInstance().getGameAppId());
        params.put("idCard", idCard);
        params.put("realName", realName);
        params.put("realNameType", SdkConfig.getInstance().getRealNameType());
        Map<String, String> heads = new HashMap<>();
        heads.put("Authorization", UserSession.getCurrentUser().getToken());
        HttpRequest.create().url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdk/realname/verifyUserRealName")
            .params(params)
            .headers(heads)
            .post(new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    // Hidden before parsing so the JSONException path can't leave it showing.
                    EPSDK.getInstance().hideProgress();
                    try {
                        JSONObject rootObj = new JSONObject(response);
                        int status = rootObj.getInt("status");
                        if (status == 200) {
                            ToastUtils.show("实名认证成功");
                            Logger.info("实名认证成功");
                            // All six data fields must be present; a missing one falls to the
                            // catch and ends in onFailure after the success toast has already
                            // shown.
                            JSONObject dataObj = rootObj.getJSONObject("data");
                            String userId = dataObj.getString("userId");
                            boolean realNameState = dataObj.getBoolean("realNameState");
                            String realName = dataObj.getString("realName");
                            String gender = dataObj.getString("gender");
                            int age = dataObj.getInt("age");
                            String pi = dataObj.getString("pi");
                            LoginResult result = new LoginResult(userId, realNameState, realName, gender, age, pi);
                            callback.onSuccess(result);
                        } else {
                            // If msg is missing, getString throws and the catch below still ends
                            // in onFailure.
                            ToastUtils.show(rootObj.getString("msg"));
                            Logger.info("实名认证失败:" + rootObj.getString("msg"));
                            callback.onFailure();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.show("实名认证失败");
                        Logger.info("实名认证失败:" + e.getMessage());
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailure(Throwable ex) {
                    EPSDK.getInstance().hideProgress();
                    Logger.info("实名认证失败:" + ex.getMessage());
                    callback.onFailure();
                }
            });
    }

    /**
     * Each call makes a new verifier, so separate verifications share no state.
     */
    public static void verify(String realName, String idCard, RealNameCallback callback) {
        RealNameVerifier verifier = new RealNameVerifier();
        verifier.callback = callback;
        verifier.realName = realName;
        verifier.idCard = idCard;
        verifier.submit();
    }
}
