/*
 * A monitor registers itself with the Application when it is built through from, so each call to
 * from adds another registration. Every activity start raises startedCount and every stop lowers
 * it. Listeners hear onForeground on the step from 0 to 1 and onBackground on the step from 1 to
 * 0, in the order they were added. A monitor sees only activities started after it is registered.
 */
package com.lordarex.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the app comes to the foreground (its first activity starts) and goes to
 * the background (its last started activity stops), by counting started activities.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {
    private final List<AppStateListener> listeners = new ArrayList<>();
    /**
     * Counts activities started but not yet stopped, and never goes below zero.
     */
    private int startedCount;

    private AppStateMonitor(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public static AppStateMonitor from(Application application) {
        return new AppStateMonitor(application);
    }

    public AppStateMonitor addListener(AppStateListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            for (AppStateListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop whose start came before registration would push the count negative and break the
        // checks against 1 and 0, so such a stop is ignored.
        if (startedCount == 0) {
            return;
        }
        startedCount--;
        if (startedCount == 0) {
            for (AppStateListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface AppStateListener {
        void onForeground();

        void onBackground();
    }
}
