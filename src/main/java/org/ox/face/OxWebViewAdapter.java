/*
 * Bridges a WebView's JavaScript to the native SDK and carries results back to the page.
 * registerWebView enables JavaScript, exposes the shared adapter to the page as oxWeb, and
 * initialises the SDK with this adapter as its notifier. Page calls to oxJsCallNative become
 * OxRequestParam requests passed to OxClientEntry.requestAction. The SDK answers through
 * onActionResult, which packs the reply as JSON and hands it to the page's ox_native_to_js
 * function. For token-login requests, the activity listener hears when the request starts and
 * ends, and the auth screen is then closed.
 */
package org.ox.face;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.base.OxAuthLoginActivityCallbacks;
import org.ox.base.OxNotifier;
import org.ox.base.OxRequestParam;
import org.ox.base.OxRequestResult;
import org.ox.log.OxLogger;
import org.ox.http.util.JsonUtil;

public final class OxWebViewAdapter implements OxNotifier {
    private static OxWebViewAdapter mAdapter;
    /**
     * Weak references keep the static singleton from holding the page's WebView or Activity alive;
     * each registerWebView call replaces them.
     */
    private WeakReference<WebView> mWebView;
    private WeakReference<Activity> mContext;
    /**
     * Raw request JSON of the latest action, reused in listener callbacks when a reply arrives; a
     * newer request overwrites it.
     */
    private String mUserRequestData;

    private AbstractAuthLoginActivityListener mActivityListener = null;

    private OxWebViewAdapter() {
    }

    public synchronized static OxWebViewAdapter getInstance() {
        if (mAdapter == null) {
            mAdapter = new OxWebViewAdapter();
        }
        return mAdapter;
    }

    @JavascriptInterface
    public void finishAuthActivity() {
        OxClientEntry.finishAuthActivity();
    }

    public void registerWebView(Activity context, WebView webView, String appId, String appSecret) {
        mContext = new WeakReference<>(context);
        this.mWebView = new WeakReference<>(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches finishAuthActivity and oxJsCallNative under this name; since the
        // constructor is private, getInstance() is this same object.
        webView.addJavascriptInterface(getInstance(), "oxWeb");
        init(appId, appSecret);
    }

    private void init(String appId, String appSecret) {
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", appId);
            json.put("app_secret", appSecret);
            OxRequestParam param = new OxRequestParam();
            param.setActionType("init_sdk");
            param.setStrData(json.toString());
            param.setExtra(null);
            // Passing this as the notifier routes SDK results to onActionResult.
            OxClientEntry.init(mContext.get(), param, this);
            // Passing the current field installs the no-op listener when none was set, so later
            // listener calls find an object.
            setAuthLoginActivityListener(mActivityListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void oxJsCallNative(final String action, final String params) {
        try {
            OxLogger.debug("oxJsCallNative params:" + params);
            JSONObject data = new JSONObject(params);
            // The action argument overrides any action_type inside params; for example, action
            // "get_onekey_login_token" with {"request_id":"7"} gives
            // {"request_id":"7","action_type":"get_onekey_login_token"}.
            data.put("action_type", action);
            oxJsCallNative(data.toString());
        } catch (Exception e) {
            OxLogger.logErrorMessage("ERROR: jsCallJava ", e.toString());
        }
    }

    private void oxJsCallNative(String params) {
        String errorMessage = null;
        try {
            OxLogger.debug("oxJsCallNative", "params:" + params);
            JSONObject result = JsonUtil.toJsonObject(params);
            if (result != null) {
                String actionType = result.optString("action_type", null);
                if (actionType != null) {
                    mUserRequestData = params;
                    if ("get_onekey_login_token".equals(actionType)) {
                        // Token-login requests notify the listener before sending, so
                        // registerWebView must have run first to set it.
                        mActivityListener.onRequestStart(mUserRequestData);
                    }
                    OxRequestParam param = new OxRequestParam();
                    param.setActionType(actionType);
                    param.setStrData(params);
                    OxClientEntry.requestAction(param);
                } else {
                    errorMessage = "-1,request action is null";
                }
            } else {
                errorMessage = "json format error...";
            }
            if (errorMessage != null) {
                OxLogger.logErrorMessage("ox_js_call_native", errorMessage);
            }
        } catch (Exception e) {
            OxLogger.logError("ox_js_call_native", "json format error...", e);
        }
    }

    private void postResult(final String actionResult) {
        OxLogger.debug("OxWebViewAdapter", "actionResult:" + actionResult);
        // If no WebView was registered, or it has been collected, the result is dropped.
        final WebView webView = mWebView != null ? mWebView.get() : null;
        if (webView != null) {
            // WebView calls belong on its UI thread, so the load is queued with post instead of
            // running on the caller's thread.
            webView.post(new Runnable() {
                public void run() {
                    // pass the result as a properly escaped JavaScript string literal
                    webView.loadUrl("javascript:ox_native_to_js(" + JSONObject.quote(actionResult) + ")");
                }
            });
        }
    }

    @Override
    public void onActionResult(OxRequestResult result) {
        // Builds the page reply as {request_id, action_type, result, extra}. resultStr must parse
        // as a JSON object; otherwise the exception is logged and nothing is posted.
        JSONObject json = new JSONObject();
        try {
            String resultStr = result.getStrData();
            String paramStr = result.getParam().getStrData();
            // request_id is taken from the original request JSON, and is left out when the request
            // carried no string data.
            if (paramStr != null) {
                json.put("request_id", new JSONObject(paramStr).optString("request_id"));
            }
            json.put("action_type", result.getParam().getActionType());
            json.put("result", new JSONObject(resultStr));
            json.put("extra", result.getParam().getExtra());
            postResult(json.toString());
            // Token-login results also go to the listener along with the request and reply JSON,
            // and then the auth screen is closed.
            if (result.getActionType().equals("get_onekey_login_token")) {
                mActivityListener.onRequestFinish(mUserRequestData, json.toString());
                OxClientEntry.finishAuthActivity();
            }
        } catch (Exception e) {
            OxLogger.logError("OxWebViewAdapter", "", e);
        }
    }

    public void setAuthLoginActivityListener(AbstractAuthLoginActivityListener listener) {
        mActivityListener = listener;
        // A null listener is replaced by a no-op one, so the field is non-null after this call.
        if (mActivityListener == null) {
            mActivityListener = new MyAbstractAuthLoginActivityListener();
        }
        OxClientEntry.setAuthLoginActivityCallback(mActivityListener);
    }

    /**
     * Adds request start and finish hooks to the login screen callbacks, for token requests that
     * the page starts.
     */
    public static abstract class AbstractAuthLoginActivityListener extends
            OxAuthLoginActivityCallbacks {
        public abstract void onRequestStart(String requestData);

        public abstract void onRequestFinish(String requestData, String result);
    }

    private class MyAbstractAuthLoginActivityListener extends
            AbstractAuthLoginActivityListener {

        @Override
        public void onLayoutCompleted(Activity activity, View contentView) {
        }

        @Override
        public void onLayoutError(String errorMessage, Exception e) {
        }

        @Override
        public void onRequestStart(String requestData) {

        }

        @Override
        public void onRequestFinish(String requestData, String result) {

        }

    }

}
