/*
 * Hosts a WebView that runs a WeChat H5 payment page and passes WeChat payment deep links to the
 * app that handles them. onCreate reads url, referer and title from the launching intent,
 * normalises the referer and appends a redirect_url that points at the server's callback page. It
 * then calls loadWebPage and shows EPSDK's progress indicator; without both url and referer it
 * reports failure code 1 and finishes. Every page the WebView loads carries the referer as a
 * Referer header. Page script can end the flow through platform.wxPayResult(), which finishes the
 * activity and asks ApiManager to show the pay confirmation.
 */
package com.lordarex.sdk.floating.pay.pugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.pay.dialog.ChromeClientWrapper;
import com.lordarex.sdk.pay.dialog.DownloadHandler;
import com.lordarex.sdk.pay.dialog.JsDialogCallback;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WXH5Activity extends Activity {
    /**
     * Payment page address from the intent; after onCreate it also carries the appended
     * redirect_url parameter.
     */
    private String url;
    private String referer;

    private void loadWebPage() {
        WebView mWebView = (WebView) findViewById(ResUtil.getResId("x_p_u_web_client", "id"));
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(false);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        // Exposes WxPayCallback to page script under the name platform, so the page calls
        // platform.wxPayResult().
        mWebView.addJavascriptInterface(new WxPayCallback(), "platform");
        // replaces the client set above
        mWebView.setWebViewClient(new WebViewClient() {
            // The request-based overload delegates to the string overload, so both WebView
            // callback paths reach the same decision.
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return shouldOverrideUrlLoading(view, url);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("weixin h5 pay url:" + url);
                if (url.startsWith("weixin://wap/pay?")) {
                    WXH5Activity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    Logger.debug("load url with referer............." + url);
                    Map extraHeaders = new HashMap();
                    extraHeaders.put("Referer", WXH5Activity.this.referer);
                    view.loadUrl(url, extraHeaders);
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new ChromeClientWrapper(new JsDialogCallback() {
            public void onJsDialog(String message, JsResult result) {
            }
        }));
        mWebView.setDownloadListener(new DownloadHandler(this));
        Logger.debug("weixin h5 pay refer url:" + this.referer);
        // The initial load needs the header too, because shouldOverrideUrlLoading is not called
        // for navigations started by loadUrl.
        Map extraHeaders2 = new HashMap();
        extraHeaders2.put("Referer", this.referer);
        mWebView.loadUrl(this.url, extraHeaders2);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("v_p_h5_webview", "layout"));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        Intent intent = this.getIntent();
        String title = intent.getStringExtra("title");
        this.url = intent.getStringExtra("url");
        this.referer = intent.getStringExtra("referer");
        // Both extras must be non-empty; if either is missing, nothing is loaded.
        if (!TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(this.referer)) {
            this.referer = this.referer.trim();
            if (!this.referer.startsWith("http")) {
                this.referer = "http://" + this.referer;
            }

            String callbackUrl = SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/esdkmobileh5/m_wxcallback.html";

            try {
                // Appended with &, so the url is expected to already carry a query string; on an
                // encoding failure the url is loaded without redirect_url.
                this.url = this.url + "&redirect_url=" + URLEncoder.encode(callbackUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Logger.debug("weixin h5 pay title:" + title);
            Logger.debug("weixin h5 pay url:" + this.url);
            Logger.debug("weixin h5 pay referer:" + this.referer);
            this.loadWebPage();
            // The progress indicator started here is hidden in onPause, when WeChat or anything
            // else covers this activity, and again in onDestroy.
            EPSDK.getInstance().showProgress();
        } else {
            Logger.error("url and referer can not be null");
            // Uses failure code 1, the same code the Alipay and WeChat launchers report.
            EPSDK.getInstance().payFailCallback(1, "url and referer can not be null");
            this.finish();
        }

    }

    public void onDestroy() {
        super.onDestroy();
        EPSDK.getInstance().hideProgress();
    }

    public void onPause() {
        Logger.debug("onPause called. weixin pay back");
        EPSDK.getInstance().hideProgress();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        Logger.debug("onResume called. enter or back");
    }

    public class WxPayCallback {
        @JavascriptInterface
        public void wxPayResult() {
            Logger.debug("weixin pay result callback called");
            WXH5Activity.this.finish();
            // Called on the JavaBridge thread: the dialog is shown on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    ApiManager.getInstance().showPayConfirm();
                }
            });
            Logger.info("finish之后");
        }
    }
}
