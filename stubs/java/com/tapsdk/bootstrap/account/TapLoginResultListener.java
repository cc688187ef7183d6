// Stand-in for TapTap's TapSDK (com.tapsdk.bootstrap.account.TapLoginResultListener): how a TapTap
// login answers.
package com.tapsdk.bootstrap.account;

import com.tapsdk.bootstrap.exceptions.TapError;
import com.tds.common.entities.AccessToken;

public interface TapLoginResultListener {
    void loginSuccess(AccessToken accessToken);

    void loginFail(TapError error);

    void loginCancel();
}
