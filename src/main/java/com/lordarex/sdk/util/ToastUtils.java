package com.lordarex.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread, shown on the main thread with the Application given to
 * ResUtil.init.
 */
public class ToastUtils {
    public static void show(final String msg) {
        // Posting to the main looper lets any thread call this; the toast is always queued, so it
        // appears only after show returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ResUtil.getApplication(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
