package com.lordarex.sdk.floating.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.log.Logger;

/**
 * Shows a web page, such as the user agreement or the privacy policy, under a title bar with a
 * close control. The intent carries the page's "title" and "url".
 */
public class XWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("v_web_view_activity", "layout"));
        // getStringExtra returns null for a missing extra; a null title shows as empty text.
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        Logger.debug("XWebViewActivity title:" + title + " url:" + url);

        TextView titleText = (TextView) findViewById(ResUtil.getResId("txtTitle", "id"));
        titleText.setText(title);
        ResUtil.applyTheme(findViewById(ResUtil.getResId("layBack", "id")));
        ResUtil.applyTheme(titleText);
        findViewById(ResUtil.getResId("back_iv", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen started this activity.
                finish();
            }
        });

        WebView webView = (WebView) findViewById(ResUtil.getResId("webView", "id"));
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage let pages that use scripts or localStorage work inside the
        // view.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
