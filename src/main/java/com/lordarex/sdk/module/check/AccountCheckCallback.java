package com.lordarex.sdk.module.check;

import com.lordarex.sdk.model.entity.LoginUserData;

/**
 * The answer of AccountChecker.check: the token's account, or the server's status (-1 for a
 * failed request).
 */
public interface AccountCheckCallback {
    void onSuccess(LoginUserData data);

    /**
     * code is the status when it is not 200, or -1.
     */
    void onError(int code);
}
