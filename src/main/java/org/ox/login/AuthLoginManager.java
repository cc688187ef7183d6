package org.ox.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.ox.auth.cmcc.BaseAuth;
import org.ox.auth.cmcc.CmccOneKeyLogin;
import org.ox.auth.cmcc.UnicomAuth2;
import org.ox.base.OxAuthLoginActivityCallbacks;
import org.ox.base.OxLoginActivity;

/**
 * Runs the library's auth page (OxLoginActivity) for LoginManager: hands the caller's callbacks
 * the page's lifecycle and loading, goes on with the login of the provider that opened the page
 * when its login button is pressed, and closes the page when the login or the caller is done.
 */
public final class AuthLoginManager {
    /**
     * Created lazily under the class lock. The other fields have no lock and are used from
     * lifecycle callbacks and posted runnables, all on the main thread.
     */
    private static AuthLoginManager instance;
    private OxAuthLoginActivityCallbacks callbacks;
    private boolean checkBoxSelected;
    /**
     * The auth page that is alive now. Set on creation and cleared on destruction, so a page
     * created before attach is never seen.
     */
    private OxLoginActivity page;

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Any OxLoginActivity becomes the page. A second one created while the first lives
            // replaces it, and the first one's later events, its destruction included, are no
            // longer passed on.
            if (activity instanceof OxLoginActivity) {
                page = (OxLoginActivity) activity;
                if (callbacks != null) {
                    callbacks.onActivityCreated(activity);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity == page && callbacks != null) {
                callbacks.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == page && callbacks != null) {
                callbacks.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == page && callbacks != null) {
                callbacks.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity == page && callbacks != null) {
                callbacks.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared before the caller hears of it, so stopLoginLoading and releaseSdk no longer
            // touch a destroyed page.
            if (activity == page) {
                page = null;
                if (callbacks != null) {
                    callbacks.onActivityDestroyed(activity);
                }
            }
        }
    };

    private AuthLoginManager() {
    }

    public static synchronized AuthLoginManager getInstance() {
        if (instance == null) {
            instance = new AuthLoginManager();
        }
        return instance;
    }

    /**
     * Watches the app's activities for the auth page; a second call does not watch twice.
     */
    public void attach(Context context) {
        Application application = (Application) context.getApplicationContext();
        // Unregistering first makes a repeated attach harmless. The same object registered twice
        // would get every event twice.
        application.unregisterActivityLifecycleCallbacks(lifecycle);
        application.registerActivityLifecycleCallbacks(lifecycle);
    }

    public void setCallbacks(OxAuthLoginActivityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public OxAuthLoginActivityCallbacks getCallbacks() {
        return callbacks;
    }

    /**
     * Whether the page's agreement box opens checked (OxClientEntry.setCheckBoxStatus).
     */
    public void setCheckBoxSelected(boolean selected) {
        this.checkBoxSelected = selected;
    }

    public boolean isCheckBoxSelected() {
        return checkBoxSelected;
    }

    /**
     * The login button: the caller hears of it and may show its own loading, then the provider that
     * opened the page fetches its token for the number shown.
     */
    public void login(OxLoginActivity page) {
        if (callbacks != null) {
            callbacks.onClickLoginListener();
        }
        // If onStartLoginLoading returns true, the caller shows its own loading. Otherwise, or
        // with no callbacks, the page shows its own.
        if (callbacks == null || !callbacks.onStartLoginLoading(page)) {
            page.showLoading(true);
        }
        Intent intent = page.getIntent();
        String securityPhone = intent.getStringExtra("securityphone");
        LoginManager manager = LoginManager.getInstance();
        manager.setSecurePhone(securityPhone);
        // operator_type "1" or "3" picks the provider that opened the page. Any other value
        // resumes nothing, and the loading stays until stopLoginLoading.
        if ("1".equals(intent.getStringExtra("operator_type"))) {
            ((CmccOneKeyLogin) manager.getCmccFinancialSdk()).resumePending();
        } else if ("3".equals(intent.getStringExtra("operator_type"))) {
            ((UnicomAuth2) manager.getCuccSdk()).resumeLogin(intent.getStringExtra("taskId"), securityPhone);
        }
    }

    /**
     * The page closed without a login: the request ends with "45009".
     */
    public void cancel() {
        LoginManager.getInstance().onOneKeyCancelled();
    }

    /**
     * Ends the loading, the caller's or the page's own.
     */
    public void stopLoginLoading() {
        // Hides the page's own loading only when the caller did not take it over and a page is
        // still alive.
        if ((callbacks == null || !callbacks.onStopLoginLoading()) && page != null) {
            page.showLoading(false);
        }
    }

    /**
     * Ends the loading and closes the auth page, on the main thread; the next login may open a page.
     */
    public void releaseSdk() {
        // Cleared at once on the calling thread, before the runnable runs. A new page may
        // therefore open before this one has finished.
        BaseAuth.pageOpening.set(false);
        // finish and the loading views belong to the main thread. page is read when the runnable
        // runs, so a page already destroyed is skipped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stopLoginLoading();
                if (page != null) {
                    page.finish();
                }
            }
        });
    }
}
