/*
 * Holds the supplier settings and state that the auth services share. init reads the settings from
 * a JSON config and marks the instance valid only when an app id and a supplier tag are present,
 * and subclasses read them through package-private getters. A loading flag can be set with a timed
 * reset that runs on the main thread. The static pageOpening flag is one value shared across all
 * instances.
 */
package org.ox.auth.cmcc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class BaseAuth implements AuthService {
    private String appId;
    private String appKey;
    private String appSecret;
    private String supplierTag;
    private String channelTag;
    private boolean valid = false;
    private boolean loading = false;
    private Handler handler;
    private Context context;
    /**
     * This is static, so every instance of every subclass sees the same flag; the login-page code
     * claims it with getAndSet before it opens a page.
     */
    public static AtomicBoolean pageOpening = new AtomicBoolean(false);

    /**
     * Sets loading and schedules loadingReset to run after time milliseconds on the main looper.
     * The pending reset is removed first so that a second call restarts the timer:
     * startLoading(3000) followed one second later by startLoading(5000) clears the flag at 6 s,
     * not at 3 s.
     */
    void startLoading(long time) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        loading = true;
        handler.removeCallbacks(loadingReset);
        handler.postDelayed(loadingReset, time);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void init(Context context, JSONObject jsonObject) {
        // valid is cleared first, so a later init with a null config leaves the instance invalid.
        // optString returns an empty string for a missing key, so an absent supplier_app_id or
        // supplier_tag also fails the check, while the key, secret and channel tag may be empty.
        valid = false;
        this.context = context;
        if (jsonObject != null) {
            valid = true;
            appId = jsonObject.optString("supplier_app_id");
            appKey = jsonObject.optString("supplier_app_key");
            supplierTag = jsonObject.optString("supplier_tag");
            channelTag = jsonObject.optString("channel_tag");
            appSecret = jsonObject.optString("supplier_app_secret");
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(supplierTag)) valid = false;
        }
    }

    void setValid(boolean valid) {
        this.valid = valid;
    }

    public Context getContext() {
        return context;
    }

    private Runnable loadingReset = new Runnable() {
        @Override
        public void run() {
            loading = false;
        }
    };

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    String getAppId() {
        return appId;
    }

    String getAppKey() {
        return appKey;
    }

    String getSupplierTag() {
        return supplierTag;
    }

    String getChannelTag() {
        return channelTag;
    }

    String getAppSecret() {
        return appSecret;
    }

    boolean isValid() {
        return valid;
    }

    boolean isLoading() {
        return loading;
    }

    void stopLoading() {
        loading = false;
        if (handler != null) {
            handler.removeCallbacks(loadingReset);
        }
    }
}
