/*
 * Helpers for an activity window's system bars: they read the platform status bar height, make the
 * window draw its own bar backgrounds with the content laid out under the status bar, and set the
 * bar colours. initWindow sets the drawing flag that the colour calls rely on, so it is the first
 * call to make.
 */
package org.ox.http.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtil {

    public static int getStatusBarHeight(Context context) {
        // The height is looked up by name among the framework's own dimen resources. An id of 0
        // means there is no such resource, and the method then returns 0 instead of throwing.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Lays the content out under a status bar whose colour the window draws itself.
     */
    public static void initWindow(Window window) {
        // A translucent status bar would draw a scrim over the chosen colour, so that flag is
        // cleared before the window takes over drawing the bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * lightColor asks for dark status bar icons, for a light colour (API 23 and up).
     */
    public static void setStatusBarColor(Window window, int color, boolean lightColor) {
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // The current flags are read and only the light-status-bar bit is changed, so the
            // layout flags that initWindow set stay in place.
            int flags = decorView.getSystemUiVisibility();
            if (lightColor) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    public static void setNavigationBarColor(Window window, int color) {
        window.setNavigationBarColor(color);
    }
}
