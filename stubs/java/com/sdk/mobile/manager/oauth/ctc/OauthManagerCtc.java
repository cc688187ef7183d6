package com.sdk.mobile.manager.oauth.ctc;

import android.content.Context;

import com.sdk.mobile.manager.oauth.cucc.OauthManager;

/**
 * Stand-in for the Unicom/Telecom one-key login SDK (com.sdk), Telecom side: works as the Unicom
 * OauthManager does.
 */
public class OauthManagerCtc extends OauthManager {

    private OauthManagerCtc(Context context) {
        super(context);
    }

    public static OauthManagerCtc getInstance(Context context) {
        return new OauthManagerCtc(context);
    }
}
