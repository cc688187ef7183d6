package com.lordarex.sdk.pay.dialog;

import android.webkit.JsResult;

/**
 * Told of each JavaScript alert or confirm of a page (ChromeClientWrapper).
 */
public interface JsDialogCallback {
    /**
     * Called before the result is confirmed; message is the alert or confirm text.
     */
    void onJsDialog(String message, JsResult result);
}
