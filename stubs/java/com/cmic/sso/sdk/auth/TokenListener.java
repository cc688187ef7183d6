package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

/**
 * Stand-in for China Mobile's one-key login SDK: the listener its token calls answer through.
 */
public interface TokenListener {
    void onGetTokenComplete(int cgi, JSONObject result);
}
