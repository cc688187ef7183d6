package org.ox.auth.cmcc;

import android.content.Context;

import org.json.JSONObject;
import org.ox.login.AuthCallback;

/**
 * One carrier provider, as LoginManager and ChannelRouter call it. Each call answers once through
 * its AuthCallback.
 */
public interface AuthService {

    /**
     * Sets the provider up with its channel config (supplier_app_id, supplier_app_key,
     * supplier_app_secret, supplier_tag, channel_tag).
     */
    void init(Context context, JSONObject channelConfig);

    /**
     * The pre-fetch of the number, with no token.
     */
    void preLogin(String id, int timeoutMs, AuthCallback callback);

    /**
     * The one-key login: the auth page, then a dev_token.
     */
    void getLoginToken(String id, int timeoutMs, AuthCallback callback);

    /**
     * The number check: a dev_token with no page.
     */
    void getMobileAuthToken(String id, int timeoutMs, AuthCallback callback);
}
