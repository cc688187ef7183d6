/*
 * Wraps HttpClient with fixed content-type headers and UTF-8 decoding of responses, and writes
 * each request and its result to the inner log through OxLogger.logInner. The synchronous calls
 * block the caller. The async variants run the matching synchronous call on a new thread and pass
 * the text and the collected response headers to a ResponseCallback. Multipart uploads go to
 * HttpUtil2.
 */
package org.ox.http.util;

import app.net.HttpClient;
import app.net.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.ox.log.OxLogger;

public final class HttpUtil {

    /**
     * Uses a fixed 3000 ms timeout; a null body from HttpClient gives an empty string rather than
     * null.
     */
    public static String get(String url, Map<String, String> responseHeaders) {
        String result = "";
        byte[] data = HttpClient.get(url, 3000, null, responseHeaders);
        if (null!=data) {
            result = StringUtils.decode(data, "utf-8");
        }
        OxLogger.logInner("OxHttpUtil", "[GET] url:"+url + "\nresult:" + result);
        return result;
    }

    public static String postJson(String url, String jsonRequest, int timeoutMills,
                                  Map<String, String> responseHeaders) {
        // The header map is built fresh on each call, so callers never see these entries.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", "application/json;charset=utf-8");
        extraHeaders.put("Accept", "application/json");
        byte[] recv = HttpClient.post(url, jsonRequest.getBytes(), timeoutMills, extraHeaders, responseHeaders);
        String result = StringUtils.decode(recv, "utf-8");
        OxLogger.logInner("OxHttpUtil", "[POST] url:"+url + "\njson param:" + jsonRequest + "\nresponseHeader: " + extraHeaders + "\nresult:" + result);
        return result;
    }

    /**
     * Writes Content-Type and Accept into the caller's requestHeader map, overwriting keys with
     * the same name. The map must therefore be non-null and mutable, and it keeps these entries
     * after the call.
     */
    public static String postJson(String url, String jsonRequest, int timeoutMills,
                                  Map<String, String> requestHeader, Map<String, String> responseHeader) {
        requestHeader.put("Content-Type", "application/json;charset=utf-8");
        requestHeader.put("Accept", "application/json");
        byte[] recv = HttpClient.post(url, jsonRequest.getBytes(), timeoutMills, requestHeader, responseHeader);
        String result = StringUtils.decode(recv, "utf-8");
        OxLogger.logInner("OxHttpUtil", "[POST] url:"+url + "\njson param:" + jsonRequest + "\nresponseHeader: " + requestHeader + "\nresult:" + result);
        return result;
    }

    /**
     * Same flow as the first postJson, but with text/plain as the content type and Accept value.
     */
    public static String postText(String url, String textToSend, int timeoutMills,
                                  Map<String, String> responseHeaders) {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", "text/plain;charset=utf-8");
        extraHeaders.put("Accept", "text/plain");
        byte[] recv = HttpClient.post(url, textToSend.getBytes(), timeoutMills, extraHeaders, responseHeaders);
        String result = StringUtils.decode(recv, "utf-8");
        OxLogger.logInner("OxHttpUtil", "[POST] url:"+url + "\ntext param:" + textToSend + "\nresponseHeader: " + extraHeaders + "\nresult:" + result);
        return result;
    }

    public static String postMultipart(
            String url,
            Map<String, String> header,
            Map<String, Object> params,
            Map<String, Map<String, byte[]>> bodyParts,
            int timeoutMillis
    ) {
        // The header, the form params and the parts (field name to file name to bytes, as
        // LogReporter builds them) are passed unchanged to HttpUtil2.postForText.
        return HttpUtil2.postForText(url, header, params, bodyParts, timeoutMillis);
    }

    /**
     * Called on the worker thread that made the request, not on the thread that started it.
     */
    public interface ResponseCallback {
        void onResult(String response, Map<String, String> responseHeaders);
    }

    public static void postJsonAsync(
            final String url,
            final String jsonRequest,
            final int timeoutMills,
            final ResponseCallback callback) {
        // Each call starts its own thread; with a null callback the request is still sent and the
        // result is dropped.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A fresh map for HttpClient to fill with response headers, later handed to the
                // callback.
                Map<String, String> responseHeaders = new HashMap<String, String>();
                String str = postJson(url, jsonRequest, timeoutMills, responseHeaders);
                if (callback != null) {
                    callback.onResult(str, responseHeaders);
                }
            }
        };
        new Thread(runnable).start();
    }

    public static void postTextAsync(
            final String url,
            final String jsonRequest,
            final int timeoutMills,
            final ResponseCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Map<String, String> responseHeaders = new HashMap<String, String>();
                // The string is sent through postText, so it goes out as text/plain.
                String str = postText(url, jsonRequest, timeoutMills, responseHeaders);
                if (callback != null) {
                    callback.onResult(str, responseHeaders);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Adds encrypt=1 as a query parameter: "a" becomes "a?encrypt=1" and "a?b=1" becomes
     * "a?b=1&encrypt=1". "a?" becomes "a?encrypt=1", because split drops the trailing empty piece
     * and gives length 1.
     */
    public static String appendEncryptFlag(String url) {
        StringBuilder sb = new StringBuilder(url);
        if (url.contains("?")) {
            if (url.split("\\?").length == 2) {
                sb.append("&");
            }
        } else {
            sb.append("?");
        }
        sb.append("encrypt=1");
        return sb.toString();
    }
}
