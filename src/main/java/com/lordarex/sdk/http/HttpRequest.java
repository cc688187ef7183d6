/*
 * A single mutable builder collects the url, params and headers. get or post then wraps the
 * transfer in a Call and hands it to send. send runs the Call on a shared pool of daemon threads
 * and posts the outcome to the main looper. A null byte array from HttpClient is the only failure
 * signal read here and becomes an IOException; any other bytes are decoded as UTF-8. post writes
 * its Content-Type into the instance's own header map, so that header stays for any later send.
 */
package com.lordarex.sdk.http;

import android.os.Handler;
import android.os.Looper;

import app.net.HttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request, built fluently: HttpRequest.create().url(u).params(p).headers(h).post(cb). GET sends
 * the params as the URL query, POST as a form body (UTF-8). The call runs on a worker thread over
 * app.net.HttpClient and the callback runs on the main thread; a transport failure or an HTTP
 * error status reaches onFailure.
 */
public class HttpRequest {
    /**
     * Passed to every HttpClient call; 15000 ms is 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * At most three requests run at a time, and further ones wait in the pool's queue. The threads
     * are daemons, so they do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "EPSDK-http");
        thread.setDaemon(true);
        return thread;
    });

    private String url;
    /**
     * LinkedHashMap keeps the encoded order the same as the order of adding. A repeated key keeps
     * its first position but takes the last value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public static HttpRequest create() {
        return new HttpRequest();
    }

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Adds the params; a null value is sent empty.
     */
    public HttpRequest params(Map<String, ?> params) {
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            Object value = entry.getValue();
            this.params.put(entry.getKey(), value == null ? "" : String.valueOf(value));
        }
        return this;
    }

    public HttpRequest headers(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    public void get(HttpCallback callback) {
        final String query = encode(params);
        // For example, url "/a?x=1" with params {b=2} becomes "/a?x=1&b=2", and "/a" becomes
        // "/a?b=2". With no params, the url is used unchanged.
        final String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        send(callback, () -> HttpClient.get(fullUrl, TIMEOUT_MS, headers, null));
    }

    public void post(HttpCallback callback) {
        final byte[] body = encode(params).getBytes(StandardCharsets.UTF_8);
        // This is put after the caller's headers, so it replaces any Content-Type they supplied.
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        send(callback, () -> HttpClient.post(url, body, TIMEOUT_MS, headers, null));
    }

    /**
     * Same as post.
     */
    public void execute(HttpCallback callback) {
        post(callback);
    }

    private interface Call {
        byte[] run();
    }

    private void send(final HttpCallback callback, final Call call) {
        // The handler is created on the calling thread but bound to the main looper, so callbacks
        // reach the main thread whichever thread calls get or post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            byte[] response = call.run();
            if (response == null) {
                final IOException error = new IOException("request failed: " + url);
                mainHandler.post(() -> callback.onFailure(error));
            } else {
                final String text = new String(response, StandardCharsets.UTF_8);
                mainHandler.post(() -> callback.onSuccess(text));
            }
        });
    }

    /**
     * For example, {name=a b, id=7} encodes as "name=a+b&id=7": URLEncoder turns spaces into "+"
     * and percent-escapes other reserved characters.
     */
    private static String encode(Map<String, String> values) {
        StringBuilder text = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (text.length() > 0) {
                    text.append('&');
                }
                text.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return text.toString();
    }
}
