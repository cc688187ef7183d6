package com.lordarex.sdk.realname;

/**
 * The answer of AntiAddictionQuery: the raw response, or -1 when the request failed.
 */
public interface AntiAddictionCallback {
    /**
     * response is the body as received, not parsed.
     */
    void onSuccess(String response);

    void onError(int code);
}
