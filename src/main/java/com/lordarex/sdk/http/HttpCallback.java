package com.lordarex.sdk.http;

/**
 * The answer to an HttpRequest, called on the main thread.
 */
public interface HttpCallback {
    void onSuccess(String response);

    /**
     * Receives an IOException when HttpClient returned no body.
     */
    void onFailure(Throwable error);
}
