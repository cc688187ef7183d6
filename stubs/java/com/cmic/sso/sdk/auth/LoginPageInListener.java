package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

/**
 * Stand-in for China Mobile's one-key login SDK: told when its auth page has opened ("200087").
 */
public interface LoginPageInListener {
    void onLoginPageInComplete(String resultCode, JSONObject result);
}
