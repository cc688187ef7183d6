package com.lordarex.sdk.module.floating;

/**
 * Hears what happens to the floating ball: where it moves and when it shows or hides.
 */
public interface ViewStateListener {

    /**
     * x and y are the new left and top margins, in pixels.
     */
    void onPositionChanged(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();
}
