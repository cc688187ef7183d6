/*
 * Shows a login dialog that cannot be cancelled. Its main button signs in through TapTap, icons
 * switch to the SMS or account-password dialogs or start one-key login, and there are agreement
 * links and an optional fast-game entry. onCreate binds the views, applies theme styling, hides
 * each alternative that SdkConfig disables and wires the click handlers. The agreement checkbox
 * stores its state in agreeImage's tag, and the TapTap button and fast-game link go ahead only
 * when it is "1". TapTap tokens, cached or returned to the registered listener, go through
 * loginWithJson as a taptapLogin request.
 */
package com.lordarex.sdk.login.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.data.DeviceIdProvider;
import com.lordarex.sdk.floating.ui.XWebViewActivity;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.log.Logger;
import com.lordarex.sdk.login.ui.OneKeyLoginManager;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TapLoginResultListener;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tds.common.entities.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方Taptap登录Dialog
 */
public class TaptapLoginDialog extends com.lordarex.sdk.dialog.TrackedDialog {

    /**
     * Host activity, needed by the handlers to start TapTap login, open XWebViewActivity and
     * create the follow-up login dialogs.
     */
    private Activity activity;
    private ImageView smsImage;
    private ImageView oneKeyImage;
    private ImageView accountImage;
    private LinearLayout agreeLayout;
    private ImageView agreeImage;

    private TextView userAgreementText;
    private TextView privacyPolicyText;
    private Button taptapLoginButton;
    private TextView fastGameText;

    private RelativeLayout rootLayout;
    private TextView titleText;
    private TextView privacyInfoText;
    private TextView andText;


    public TaptapLoginDialog(Activity activity) {
        super(activity, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("v_third_taptap_loginview", "layout"));
        // The back key and outside taps do nothing, so the dialog closes only through a login path
        // that dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.getWindow().setWindowAnimations(ResUtil.getResId("v_autologin_dialog_anim", "style"));
        smsImage = findViewById(ResUtil.getResId("imgSMS", "id"));
        oneKeyImage = findViewById(ResUtil.getResId("imgOneKey", "id"));
        accountImage = findViewById(ResUtil.getResId("imgAccount", "id"));
        agreeLayout = findViewById(ResUtil.getResId("layAgree", "id"));
        agreeImage = findViewById(ResUtil.getResId("mAgree", "id"));
        taptapLoginButton = findViewById(ResUtil.getResId("x_login_taptap", "id"));
        userAgreementText = findViewById(ResUtil.getResId("txtUserXY", "id"));
        privacyPolicyText = findViewById(ResUtil.getResId("txtUserYS", "id"));
        fastGameText = findViewById(ResUtil.getResId("txtFastGame", "id"));

        rootLayout = findViewById(ResUtil.getResId("layAll", "id"));
        titleText = findViewById(ResUtil.getResId("txtTitleView", "id"));
        privacyInfoText = findViewById(ResUtil.getResId("ysInfo", "id"));
        andText = findViewById(ResUtil.getResId("txtHe", "id"));

        // Styling is applied after all views are bound, because it acts on those views.
        ResUtil.applyTheme(rootLayout);
        ResUtil.applyButtonStyle(taptapLoginButton);
        ResUtil.applyTheme(titleText);
        ResUtil.applyTheme(privacyInfoText);
        ResUtil.applyTheme(andText);
        ResUtil.applyTheme(fastGameText);

        // Gives the checkbox its checked theme tint. The tag that the handlers test is not set
        // here.
        agreeImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);

        // Each alternative login icon is hidden when SdkConfig disables it and otherwise tinted
        // with the theme color, which must be a string Color.parseColor accepts.
        if (!SdkConfig.getInstance().isAccountLoginEnabled()) {
            accountImage.setVisibility(View.GONE);
        } else {
            accountImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);
        }

        if (!SdkConfig.getInstance().isSmsLoginEnabled()) {
            smsImage.setVisibility(View.GONE);
        } else {
            smsImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);
        }

        // Only the config flag decides whether the one-key icon is visible; whether one-key login
        // was initialized is checked later, at click time.
        if (!SdkConfig.getInstance().isOneKeyLoginEnabled()) {
            oneKeyImage.setVisibility(View.GONE);
        } else {
            oneKeyImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);
        }

        if(!SdkConfig.getInstance().isFastGameEnabled()){
            fastGameText.setVisibility(View.GONE);
        }


        // A successful TapTap login passes the token's JSON to loginWithJson. Cancel and failure
        // are only logged, and the dialog stays open.
        TapBootstrap.registerLoginResultListener(new TapLoginResultListener() {
            @Override
            public void loginCancel() {
                Logger.info("onLoginCancel");
            }

            @Override
            public void loginFail(TapError tapError) {
                Logger.error("onLoginError " + tapError.toJSON());
            }

            @Override
            public void loginSuccess(AccessToken accessToken) {
                loginWithJson(accessToken.toJSON());
            }
        });

        smsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed first, then the phone login dialog opens with an empty
                // second argument.
                dismiss();
                new PhoneLoginDialog(activity, "").show();
            }
        });

        oneKeyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If one-key login was not initialized, a toast reports it and no token is
                // requested. Otherwise both page outcomes hide EPSDK's progress indicator.
                if (!SdkConfig.getInstance().isOneKeyInitialized()) {
                    ToastUtils.show("秒验初始化失败");
                    return;
                }
                OneKeyLoginManager.getInstance().requestLoginToken(new OneKeyLoginManager.PageLoadListener() {
                    @Override
                    public void onPageLoaded() {
                        EPSDK.getInstance().hideProgress();
                    }

                    @Override
                    public void onPageLoadFailed() {
                        EPSDK.getInstance().hideProgress();
                    }
                });
            }
        });

        accountImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                new AccountPwdLoginDialog(activity).show();
            }
        });

        taptapLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A toast is shown instead of logging in until the agreement tag is "1".
                if (!agreeImage.getTag().toString().equals("1")) {
                    ToastUtils.show("请同意用户协议和隐私政策");
                    return;
                }

                // A cached TapTap token is reused directly. Otherwise TapTap login starts with the
                // public_profile scope, and the listener registered above receives its result.
                AccessToken currentToken = TapBootstrap.getCurrentToken();
                if (currentToken == null) {
                    TapBootstrap.login(activity, 0, "public_profile");
                } else {
                    loginWithJson(currentToken.toJSON());
                }
            }
        });


        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user agreement page in XWebViewActivity, with the title and the
                // SdkConfig URL as intent extras.
                Intent intent = new Intent(activity, XWebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", SdkConfig.getInstance().getUserAgreementUrl());
                activity.startActivity(intent);
            }
        });

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the agreement link, but with the privacy policy title and URL.
                Intent intent = new Intent(activity, XWebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", SdkConfig.getInstance().getPrivacyPolicyUrl());
                activity.startActivity(intent);
            }
        });

        fastGameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!agreeImage.getTag().toString().equals("1")) {
                    ToastUtils.show("请同意用户协议和隐私政策");
                    return;
                }
                // Signs the device id followed directly by the timestamp; id abc and timestamp 123
                // give the signed string abc123. The three values are sent as a fastLogin request
                // with this dialog passed along.
                final String objectId = DeviceIdProvider.getDeviceId();
                try {
                    String timeStamp = SdkConfig.getInstance().getTimeStamp();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fastObjectId", objectId);
                    jsonObject.put("fastTimeStamp", timeStamp);
                    jsonObject.put("fastSign", ResUtil.computeSign(objectId + timeStamp));
                    ApiManager.getInstance().loginOAuth(jsonObject.toString(), "fastLogin", TaptapLoginDialog.this);
                } catch (JSONException e) {
                    // A JSONException is only printed, and no request is sent.
                    e.printStackTrace();
                }
            }
        });

        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tag "1" flips to "0" with the unchecked color, and any other tag flips to "1"
                // with the theme color. The guards above read only the tag.
                if ("1".equals(agreeImage.getTag().toString())) {
                    agreeImage.setTag("0");
                    agreeImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getUncheckedColor()), PorterDuff.Mode.SRC_ATOP);
                } else {
                    agreeImage.setTag("1");
                    agreeImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });

    }

    /**
     * Takes mac_key and kid from the token JSON and sends them as macKey and kid. A missing field
     * throws JSONException, which is printed, and the login request is skipped.
     */
    private void loginWithJson(String jsonAuth) {
        try {
            JSONObject jsonObject = new JSONObject(jsonAuth);
            String macKey = jsonObject.getString("mac_key");
            String kid = jsonObject.getString("kid");
            JSONObject params = new JSONObject();
            Logger.info("kid：" + kid);
            params.put("macKey", macKey);
            params.put("kid", kid);
            ApiManager.getInstance().loginOAuth(params.toString(), "taptapLogin", this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
