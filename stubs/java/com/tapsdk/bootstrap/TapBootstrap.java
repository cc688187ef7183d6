// Stand-in for TapTap's TapSDK (com.tapsdk.bootstrap.TapBootstrap): TapTap sign-in. There is no
// TapTap app or server here: login answers the registered listener on the main thread as TapTap
// would after the user agrees, with a new token (AccessToken.issue); without init (no client id) it
// answers loginFail.
package com.tapsdk.bootstrap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TapLoginResultListener;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tds.common.entities.AccessToken;
import com.tds.common.entities.TapConfig;

public class TapBootstrap {
    private static TapConfig config;
    private static TapLoginResultListener listener;
    private static AccessToken currentToken;

    public static void init(Activity activity, TapConfig tapConfig) {
        config = tapConfig;
    }

    public static void registerLoginResultListener(TapLoginResultListener loginResultListener) {
        listener = loginResultListener;
    }

    /**
     * The token of the last login, or null before one.
     */
    public static AccessToken getCurrentToken() {
        return currentToken;
    }

    public static void login(Activity activity, int orientation, String... permissions) {
        final TapLoginResultListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config == null || TextUtils.isEmpty(config.clientId)) {
                    target.loginFail(new TapError(-1, "TapBootstrap is not initialized"));
                    return;
                }
                currentToken = AccessToken.issue();
                target.loginSuccess(currentToken);
            }
        });
    }
}
