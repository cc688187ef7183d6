package com.lordarex.sdk.listener;

/**
 * The game's listener for the exit dialog (EPSDK.onExit): onExit when the user confirms, onCancel
 * when the user stays.
 */
public interface SDKExitListener {
    void onExit();

    /**
     * Called when the player closes the exit dialog and stays in the game.
     */
    void onCancel();
}
