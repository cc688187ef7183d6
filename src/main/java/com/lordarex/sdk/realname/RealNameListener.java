package com.lordarex.sdk.realname;

import com.lordarex.sdk.data.entity.LoginResult;

/**
 * The answer of RealNameChecker.start: the account's record, or a status (-1 for a failed
 * request).
 */
public interface RealNameListener {
    void onSuccess(LoginResult result);

    /**
     * A failed request and a non-success status both arrive here, told apart only by status.
     */
    void onFailure(int status);
}
