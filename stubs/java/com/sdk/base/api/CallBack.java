package com.sdk.base.api;

/**
 * Stand-in for the Unicom/Telecom one-key login SDK (com.sdk): the callback of its
 * pre-login and auth-code calls.
 */
public interface CallBack<T> {
    void onSuccess(int code, String msg, int lastRequestCode, T object, String seq);

    void onFailed(int code, int lastRequestCode, String msg, String seq);
}
