package com.sdk.mobile.manager.login.cucc;

import android.content.Context;

import com.sdk.base.api.CallBack;
import com.sdk.base.api.UiOauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.handler.UiHandler;
import com.sdk.mobile.manager.login.manager.UiConfig;

import org.json.JSONObject;

/**
 * Stand-in for the Unicom/Telecom one-key login SDK (com.sdk), Unicom side: the pre-login and the
 * auth page, answered at once as the SDK does once the user agrees on its page.
 */
public class UiOauthManager {
    protected final Context context;

    protected UiOauthManager(Context context) {
        this.context = context;
    }

    public static UiOauthManager getInstance(Context context) {
        return new UiOauthManager(context);
    }

    public void login(int timeoutSeconds, CallBack<Object> callBack) {
        JSONObject accessCode = SDKManager.accessCode(context);
        if (accessCode == null) {
            callBack.onFailed(1, 0, "appId or number missing", SDKManager.newSeq());
        } else {
            callBack.onSuccess(0, "success", 0, accessCode, SDKManager.newSeq());
        }
    }

    public void openActivity(UiConfig config, int timeoutSeconds, UiOauthListener listener) {
        JSONObject accessCode = SDKManager.accessCode(context);
        if (accessCode == null) {
            listener.onFailed(new OauthResultMode(1, "appId or number missing", null), new UiHandler());
        } else {
            listener.onSuccess(new OauthResultMode(0, "success", accessCode), new UiHandler());
        }
    }
}
