package com.lordarex.sdk.pay.dialog;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands a page's JavaScript alert and confirm to the callback and settles them itself (confirmed),
 * so the page never waits on a dialog.
 */
public class ChromeClientWrapper extends WebChromeClient {
    private final JsDialogCallback callback;

    public ChromeClientWrapper(JsDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        callback.onJsDialog(message, result);
        result.confirm();
        // Returning true stops WebView's own dialog, and the page's confirm() always gets true.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        callback.onJsDialog(message, result);
        result.confirm();
        return true;
    }
}
