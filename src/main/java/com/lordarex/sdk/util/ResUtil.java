package com.lordarex.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.util.crypto.SignUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * Resources looked up by name in the host app's package, theming from SdkConfig's colours and
 * small device checks. init(Application) must run first (EPSDK.onApplicationCreate).
 */
public class ResUtil {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * The id of the resource name of the given type ("layout", "id", "string", ...; "" means
     * "id"), or 0 when there is none.
     */
    public static int getResId(String name, String type) {
        String resType = TextUtils.isEmpty(type) ? "id" : type;
        // Looked up in the host app's package, so the SDK's resources must be merged into it; e.g.
        // ("btn_ok", "") looks up id/btn_ok.
        return application.getResources().getIdentifier(name, resType, application.getPackageName());
    }

    public static String getString(int id) {
        return application.getResources().getString(id);
    }

    public static int getInteger(int id) {
        return application.getResources().getInteger(id);
    }

    public static float getDimension(int id) {
        return application.getResources().getDimension(id);
    }

    public static int getScreenHeight() {
        return application.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The app's external cache folder (internal when there is none), ending with a separator.
     */
    public static String getCacheDirPath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1 and 3-9.
     */
    public static boolean isPhoneNumber(String phone) {
        // The whole string must match, so a country code, spaces or dashes fail; "13000000000"
        // passes, "12000000000" does not.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * Fen to yuan with two decimals, e.g. 600 gives "6.00".
     */
    public static String formatPrice(int fen) {
        // Exact for any int: 5 gives "0.05", and -600 gives "-6.00".
        return new BigDecimal(fen).movePointLeft(2).toPlainString();
    }

    /**
     * The fast-login sign of deviceId + timestamp, checked by the server like every sign.
     */
    public static String computeSign(String text) {
        return SignUtils.sign(text);
    }

    /**
     * Colours a view from SdkConfig: text views (and edit texts) get the text colour, any other
     * view (a layout) the background colour, keeping the shape of a GradientDrawable background.
     */
    public static void applyTheme(View view) {
        // EditText and Button are TextViews, so they get the text colour, not the background.
        // parseColor throws IllegalArgumentException on unparseable colour text.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));
        } else {
            setBackground(view, Color.parseColor(SdkConfig.getInstance().getBackgroundColor()));
        }
    }

    /**
     * A button in the theme colour with white text.
     */
    public static void applyButtonStyle(TextView button) {
        // The theme colour must be text that Color.parseColor accepts, or this throws
        // IllegalArgumentException.
        setBackground(button, Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        button.setTextColor(Color.WHITE);
    }

    private static void setBackground(View view, int color) {
        Drawable background = view.getBackground();
        // mutate keeps the recolour from changing the drawable shared by views from the same
        // resource; setBackgroundColor would replace the shape with a plain rectangle.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }
}
