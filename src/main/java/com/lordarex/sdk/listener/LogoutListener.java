package com.lordarex.sdk.listener;

/**
 * The game's listener for logouts (from the game or the user centre).
 */
public interface LogoutListener {
    /**
     * One callback for both sources; it does not say which one.
     */
    void onLogout();
}
