/*
 * Sends one anti-addiction status request per query call and hands the raw response body, or the
 * code -1, to the caller's callback. query fills a fresh instance and sends at once, so each
 * instance serves a single request.
 */
package com.lordarex.sdk.realname;

import android.text.TextUtils;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class AntiAddictionQuery {
    private AntiAddictionCallback callback;
    private String authToken;
    private String ruleType;
    private String orderPrice;

    /**
     * The token goes into the Authorization header; a null or empty orderPrice is left out of the
     * parameters.
     */
    public static void query(String authToken, String ruleType, String orderPrice, AntiAddictionCallback callback) {
        AntiAddictionQuery query = new AntiAddictionQuery();
        query.callback = callback;
        query.authToken = authToken;
        query.ruleType = ruleType;
        query.orderPrice = orderPrice;
        query.sendRequest();
    }

    public void sendRequest() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("gameAppId", SdkConfig.getInstance().getGameAppId());
            if (!TextUtils.isEmpty(orderPrice))
                params.put("orderPrice", orderPrice);
            params.put("ruleType", ruleType);
            Map<String, String> heads = new HashMap<>();
            heads.put("Authorization", authToken);
            HttpRequest.create().url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdk/realname/queryAntiAddiction")
                .headers(heads)
                .params(params)
                .get(new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The body is passed on unparsed; callers read status and msg themselves.
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable ex) {
                        // Any transport failure becomes -1 and the throwable is dropped.
                        callback.onError(-1);
                    }
                });
        } catch (Exception e) {
            // Exceptions thrown while building the request also end in onError(-1), so the
            // callback still hears back on this path.
            Logger.error("MARSDK", "online query protocol exception.", e);
            e.printStackTrace();
            callback.onError(-1);
        }
    }
}
