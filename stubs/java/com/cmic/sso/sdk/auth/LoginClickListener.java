package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for China Mobile's one-key login SDK: told when the login button of its page is pressed.
 */
public interface LoginClickListener {
    void onLoginClickStart(Context context, JSONObject data);

    void onLoginClickComplete(Context context, JSONObject data);
}
