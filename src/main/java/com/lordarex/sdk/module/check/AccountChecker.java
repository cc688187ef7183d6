/*
 * Builds a signed loginToken request for the current session user, posts it, and turns the JSON
 * reply into an AccountCheckCallback result. The sign covers only gameAppId, mobileUserId and
 * timeStamp, taken together as one JSON string. The posted params also carry subMasterId and the
 * token. A status other than 200 goes to onError with that status, and an unparsable reply or a
 * failed request goes to onError(-1).
 */
package com.lordarex.sdk.module.check;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.model.entity.LoginUserData;
import com.lordarex.sdk.util.crypto.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server (loginToken) whether the saved account's token is still valid.
 */
public class AccountChecker {
    public static void check(String token, final AccountCheckCallback callback) {
        // Needs a logged-in session, because the user id comes from UserSession and not from the
        // token argument.
        String userId = UserSession.getCurrentUser().getUserId();
        // The timestamp is read once and used in both the signed JSON and the params, so the two
        // always match.
        String timeStamp = SdkConfig.getInstance().getTimeStamp();
        JSONObject signed = new JSONObject();
        Map<String, String> params = new HashMap<>();
        try {
            signed.put("gameAppId", SdkConfig.getInstance().getGameAppId());
            signed.put("mobileUserId", userId);
            signed.put("timeStamp", timeStamp);
        } catch (JSONException e) {
            // put fails only on a null key or a non-finite number, and neither occurs here, so any
            // failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        params.put("gameAppId", SdkConfig.getInstance().getGameAppId());
        params.put("subMasterId", SdkConfig.getInstance().getSubMasterId());
        params.put("mobileToken", token);
        params.put("mobileUserId", userId);
        params.put("timeStamp", timeStamp);
        params.put("sign", SignUtils.sign(signed.toString()));
        HttpRequest.create()
                .url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdklogin/loginToken")
                .params(params)
                .post(new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            int status = root.getInt("status");
                            if (status != 200) {
                                callback.onError(status);
                                return;
                            }
                            JSONObject data = root.getJSONObject("data");
                            callback.onSuccess(new LoginUserData(data.getString("mobileUserId"),
                                    data.getString("mobileUserName"), data.getString("mobileToken"),
                                    data.getString("mobileNickName")));
                        } catch (JSONException e) {
                            // Also covers a missing status, data object or any of the four data
                            // fields, so a partial reply counts as an error.
                            callback.onError(-1);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(-1);
                    }
                });
    }
}
