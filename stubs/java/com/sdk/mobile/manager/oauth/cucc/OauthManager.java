package com.sdk.mobile.manager.oauth.cucc;

import android.content.Context;

import com.sdk.base.api.CallBack;
import com.sdk.base.module.manager.SDKManager;

import org.json.JSONObject;

/**
 * Stand-in for the Unicom/Telecom one-key login SDK (com.sdk), Unicom side: the auth code without
 * a page, answered at once through the CallBack.
 */
public class OauthManager {
    protected final Context context;

    protected OauthManager(Context context) {
        this.context = context;
    }

    public static OauthManager getInstance(Context context) {
        return new OauthManager(context);
    }

    /**
     * Ignores timeoutSeconds, which the real SDK bounds its request by.
     */
    public void getAuthoriseCode(int timeoutSeconds, CallBack<Object> callBack) {
        JSONObject accessCode = SDKManager.accessCode(context);
        if (accessCode == null) {
            callBack.onFailed(1, 0, "appId or number missing", SDKManager.newSeq());
        } else {
            callBack.onSuccess(0, "success", 0, accessCode, SDKManager.newSeq());
        }
    }
}
