/*
 * Has two outcomes: onSuccess carries the LoginResult, while onFailure carries no status or
 * reason.
 */
package com.lordarex.sdk.realname;

import com.lordarex.sdk.data.entity.LoginResult;

/**
 * The answer of RealNameVerifier.verify.
 */
public interface RealNameCallback {
    void onSuccess(LoginResult result);

    void onFailure();
}
