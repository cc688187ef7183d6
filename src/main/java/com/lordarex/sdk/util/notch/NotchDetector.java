package com.lordarex.sdk.util.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a display cutout (notch) from the activity window's insets, once the window is attached.
 */
public class NotchDetector {
    private static NotchDetector instance;

    public static NotchDetector getInstance() {
        if (instance == null) {
            instance = new NotchDetector();
        }
        return instance;
    }

    /**
     * Answers on the main thread after the decor view is laid out; without a cutout (or before
     * Android P) the result has notch false and no rects.
     */
    public void detect(Activity activity, final NotchCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        // Posting waits for the decor view to be attached and laid out; before that, the window
        // insets are not yet known.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                NotchResult result = new NotchResult();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    // Insets can still be null when the view is not attached; the result then
                    // stays empty.
                    DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                    if (cutout != null) {
                        result.rects.addAll(cutout.getBoundingRects());
                        // notch is true only when at least one bounding rect is reported.
                        result.notch = !result.rects.isEmpty();
                    }
                }
                // Reached on every path, so the callback always runs exactly once, on the main
                // thread.
                callback.onResult(result);
            }
        });
    }

    public static class NotchResult {
        public boolean notch;
        public List<Rect> rects = new ArrayList<>();
    }

    public interface NotchCallback {
        void onResult(NotchResult result);
    }
}
