package com.lordarex.sdk.listener;

/**
 * The game's listener for EPSDK.init.
 */
public interface SDKInitListener {
    void onSuccess();

    void onFailed(int errorCode, String errorMsg);
}
