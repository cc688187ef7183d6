package com.lordarex.sdk.listener;

import com.lordarex.sdk.bean.cp.XUser;

/**
 * The game's listener for logins.
 */
public interface SDKLoginListener {
    void onSuccess(XUser user);

    void onFailed(int errorCode, String errorMsg);
}
