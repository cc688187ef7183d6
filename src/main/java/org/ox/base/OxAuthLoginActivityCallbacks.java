package org.ox.base;

import android.app.Activity;
import android.view.View;

/**
 * The caller's hooks into the library's auth page: its lifecycle, its layout, its login button and
 * its loading state. onStartLoginLoading and onStopLoginLoading return true when the caller shows
 * the loading itself, so the page shows none.
 */
public abstract class OxAuthLoginActivityCallbacks {

    /**
     * The only required hooks; the lifecycle and click hooks do nothing unless overridden.
     */
    public abstract void onLayoutCompleted(Activity activity, View contentView);

    public abstract void onLayoutError(String errorMessage, Exception e);

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onClickLoginListener() {
    }

    /**
     * The default false leaves the loading to the page.
     */
    public boolean onStartLoginLoading(Activity activity) {
        return false;
    }

    public boolean onStopLoginLoading() {
        return false;
    }
}
