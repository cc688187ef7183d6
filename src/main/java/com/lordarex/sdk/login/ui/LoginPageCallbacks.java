/*
 * Customizes the one-key login authorization page shown by the Ox login library and reacts to its
 * lifecycle and loading events. When the page layout is ready, onLayoutCompleted tells the
 * listener stored in OneKeyLoginManager and looks up the page's views by resource name. It then
 * themes those views and wires buttons that close the page, open account-password or SMS dialogs,
 * or start a TapBootstrap login. The Activity given to the constructor, not the page's own
 * Activity, hosts those dialogs, toasts and UI-thread work. The progress indicator that
 * requestLoginToken shows is hidden when the page starts or is destroyed, and the start and stop
 * loading callbacks toggle it.
 */
package com.lordarex.sdk.login.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;
import com.lordarex.sdk.login.dialog.PhoneLoginDialog;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.log.Logger;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tds.common.entities.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.base.OxAuthLoginActivityCallbacks;
import org.ox.face.OxClientEntry;

public class LoginPageCallbacks extends OxAuthLoginActivityCallbacks {

    //窗口方向
    private int requestedOrientation = -1;


    // 其他方式登录
    private View otherLoginButton;
    private ImageView imageAccount;
    private ImageView smsImage;
    private ImageView tapTapImage;
    private TextView fastGameText;

    // 本机一键登录
    private LinearLayout dialogLayout;
    private ImageView closeImage;

    private Button loginButton;
    private TextView titleText;
    private TextView mobileNumberText;
    private TextView secondMobileNumberText;


    /**
     * Host Activity from the constructor; it outlives the auth page and is used for the dialogs,
     * toasts and runOnUiThread calls made after that page is finished.
     */
    private Activity activity;


    public LoginPageCallbacks(Activity activity) {
        this.activity = activity;
    }

    public void setRequestedOrientation(int requestedOrientation) {
        this.requestedOrientation = requestedOrientation;
    }


    @Override
    public void onActivityCreated(Activity activity) {
        // Android 8.0 上改用构造时传入的 Activity 设置方向
        if (Build.VERSION.SDK_INT == 26) {
            activity = this.activity;
        }
        activity.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        // Clears any progress still showing when the auth page goes away, for example after the
        // close button or another login choice finishes it.
        EPSDK.getInstance().hideProgress();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

        super.onActivityResumed(activity);

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Hides the progress that requestLoginToken showed before the page opened; unlike the
        // other lifecycle overrides, this one does not call super.
        EPSDK.getInstance().hideProgress();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
    }


    //当触发登录操作时
    @Override
    public void onClickLoginListener() {
        Logger.debug("onClickLoginListener");
    }


    @Override
    public void onLayoutCompleted(Activity activity, View view) {
        Logger.debug("onLayoutCompleted");
        // pageListener stays null until requestLoginToken has stored one, so the page still builds
        // without a listener.
        if (OneKeyLoginManager.getInstance().pageListener != null) {
            Logger.debug("页面加载成功");
            OneKeyLoginManager.getInstance().pageListener.onPageLoaded();
        }

        // Views other than otherLoginButton are used without a null check, so these ids must be
        // present in the layout given to setLoginDialogLayoutResId.
        otherLoginButton = view.findViewById(ResUtil.getResId("other_login_btn", "id"));
        // 其他方式登录
        imageAccount = view.findViewById(ResUtil.getResId("imgAccount", "id"));
        smsImage = view.findViewById(ResUtil.getResId("imgSMS", "id"));
        tapTapImage = view.findViewById(ResUtil.getResId("imgTapTap", "id"));
        fastGameText = view.findViewById(ResUtil.getResId("txtFastGame", "id"));

        dialogLayout = view.findViewById(ResUtil.getResId("umcsdk_login_dialog_layout", "id"));
        loginButton = view.findViewById(ResUtil.getResId("umcsdk_login_btn", "id"));
        titleText = view.findViewById(ResUtil.getResId("titleView","id"));
        mobileNumberText = view.findViewById(ResUtil.getResId("umcsdk_mobile_number", "id"));
        secondMobileNumberText = view.findViewById(ResUtil.getResId("umcsdk_mobile_number", "id"));
        closeImage = view.findViewById(ResUtil.getResId("umcsdk_close", "id"));


        ResUtil.applyTheme(dialogLayout);
        // Color.parseColor throws IllegalArgumentException if the configured text color string is
        // not a valid color; SRC_IN tints the close icon's shape with that color.
        closeImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getTextColor()), PorterDuff.Mode.SRC_IN);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the auth page without starting any login.
                OxClientEntry.finishAuthActivity();
            }
        });


        if(otherLoginButton != null){
            otherLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(LoginPageCallbacks.this.activity, "其他方式登录", Toast.LENGTH_SHORT).show();
                    // The auth page is finished first and the dialog is built on the host
                    // Activity, so the dialog stays up after the page closes.
                    OxClientEntry.finishAuthActivity();
                    AccountPwdLoginDialog dialog = new AccountPwdLoginDialog(LoginPageCallbacks.this.activity);
                    dialog.show();
                }
            });
        }
        imageAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OxClientEntry.finishAuthActivity();
                AccountPwdLoginDialog dialog = new AccountPwdLoginDialog(LoginPageCallbacks.this.activity);
                dialog.show();
            }
        });
        smsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the account button: finish the page, then show the dialog on the
                // host Activity.
                OxClientEntry.finishAuthActivity();
                PhoneLoginDialog dialog = new PhoneLoginDialog(LoginPageCallbacks.this.activity, "");
                dialog.show();
            }
        });

        tapTapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored token, TapBootstrap.login only starts the login and nothing is
                // sent to the server here; with a token, its JSON is sent at once. Unlike the
                // other buttons, this one leaves the auth page open.
                AccessToken token = TapBootstrap.getCurrentToken();
                if(token == null) {
                    TapBootstrap.login(LoginPageCallbacks.this.activity, 0, "public_profile");
                } else {
                    loginWithAuthJson(token.toJSON());
                }

            }
        });

        fastGameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Expects the token JSON to hold "mac_key" and "kid"; if the string is not JSON or either key
     * is missing, a JSONException is printed and no login request is made. The values are renamed
     * to macKey and kid and sent to loginOAuth with the "taptapLogin" type, with this callbacks
     * object as the third argument.
     */
    private void loginWithAuthJson(String jsonAuth) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonAuth);
            String macKey = json.getString("mac_key");
            String kid = json.getString("kid");
            JSONObject params = new JSONObject();
            Logger.debug("kid：" + kid);
            params.put("macKey", macKey);
            params.put("kid", kid);
            ApiManager.getInstance().loginOAuth(params.toString(), "taptapLogin", this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onLayoutError(String action, Exception e) {
        // Logs the exception first; the listener, when set, is then told the page failed to load.
        Logger.logException(e);
        if (OneKeyLoginManager.getInstance().pageListener != null) {
            Logger.debug("页面加载失败");
            OneKeyLoginManager.getInstance().pageListener.onPageLoadFailed();
        }

    }


    @Override
    public boolean onStartLoginLoading(Activity activity) {
        Logger.debug("onStartLoginLoading....");
        // Posts to the host Activity's UI thread so showProgress runs there whichever thread makes
        // this call.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EPSDK.getInstance().showProgress();
            }
        });
        // The return value goes back to OxAuthLoginActivityCallbacks; both loading callbacks
        // return false.
        return false;
    }


    /**
     * 登录操作停止时刷新UI
     */

    @Override
    public boolean onStopLoginLoading() {
        Logger.debug("onStopLoginLoading....");
        // Hides the progress on the host Activity's UI thread, mirroring onStartLoginLoading.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EPSDK.getInstance().hideProgress();
            }
        });

        return false;
    }

}
