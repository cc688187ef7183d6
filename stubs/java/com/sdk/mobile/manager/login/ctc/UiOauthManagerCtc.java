package com.sdk.mobile.manager.login.ctc;

import android.content.Context;

import com.sdk.mobile.manager.login.cucc.UiOauthManager;

/**
 * Stand-in for the Unicom/Telecom one-key login SDK (com.sdk), Telecom side: works as the Unicom
 * UiOauthManager does.
 */
public class UiOauthManagerCtc extends UiOauthManager {

    private UiOauthManagerCtc(Context context) {
        super(context);
    }

    public static UiOauthManagerCtc getInstance(Context context) {
        return new UiOauthManagerCtc(context);
    }
}
