/*
 * Static entry point with no state of its own that forwards every call to one of two singletons.
 * SdkCore handles initialisation, requests, timeout, debug flag, device info and reset.
 * LoginManager holds the login screen's callbacks, theme and checkbox state, and releases that
 * screen. init goes first; requestAction, getSdkInitState and deinit then act on that same SdkCore
 * instance.
 */
package org.ox.face;

import android.content.Context;

import org.json.JSONObject;
import org.ox.base.OxAuthLoginActivityCallbacks;
import org.ox.base.OxLoginThemeConfig;
import org.ox.base.OxNotifier;
import org.ox.base.OxRequestParam;
import org.ox.http.util.DeviceUtils;
import org.ox.sdk.SdkCore;
import org.ox.login.LoginManager;

public final class OxClientEntry {
    public static final String SDK_VERSION = "2.3.5";

    /**
     * The private constructor keeps the class a pure holder of static calls.
     */
    private OxClientEntry() {
    }

    public static void setAuthLoginActivityCallback(OxAuthLoginActivityCallbacks callbacks) {
        LoginManager.getInstance().setLoginCallbacks(callbacks);
    }

    public static String getNetworkType() {
        // Reads the network type through the context held by SdkCore and returns it as text via
        // String.valueOf.
        return String.valueOf(DeviceUtils.getNetworkType(SdkCore.getInstance().getContext()));
    }

    public static void setDefaultTimeout(int millisecond) {
        SdkCore.getInstance().setTimeout(millisecond);
    }

    public static JSONObject getLocalDevEnv() {
        return SdkCore.getInstance().getDeviceInfo();
    }

    public static void setLoginThemeConfig(OxLoginThemeConfig config) {
        LoginManager.getInstance().setThemeConfig(config);
    }

    public static OxLoginThemeConfig getLoginThemeConfig() {
        return LoginManager.getInstance().getThemeConfig();
    }

    public static void setCheckBoxStatus(boolean selected) {
        LoginManager.getInstance().setCheckBoxSelected(selected);
    }

    public static int init(Context activity, OxRequestParam param, OxNotifier notifier) {
        return SdkCore.getInstance().init(activity, param, notifier);
    }

    public static int getSdkInitState() {
        return SdkCore.getInstance().getInitStatus();
    }

    public static void setDebugMode(boolean debug) {
        SdkCore.getInstance().setDebug(debug);
    }

    public static int requestAction(OxRequestParam param) {
        return SdkCore.getInstance().request(param);
    }

    public static void finishAuthActivity() {
        // Ends the auth screen by releasing LoginManager's state; OxWebViewAdapter calls this
        // after a token-login request completes.
        LoginManager.getInstance().releaseSdk();
    }


    public static void deinit() {
        SdkCore.getInstance().reset();
    }

}
