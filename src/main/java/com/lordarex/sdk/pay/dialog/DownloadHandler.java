/*
 * Opens each WebView download URL with an ACTION_VIEW intent from the stored activity and ignores
 * the user agent, disposition, MIME type and length.
 */
package com.lordarex.sdk.pay.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download started in a WebView to the system (ACTION_VIEW).
 */
public class DownloadHandler implements DownloadListener {
    private final Activity activity;

    public DownloadHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // The URL is parsed as given, and the system chooses the app that opens it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
