package com.lordarex.sdk.login.dialog;

/**
 * Told when the user closes RegisterSuccDialog (the new account's password tip).
 */
public interface RegisterSuccListener {
    void onConfirm();
}
