/*
 * Shows a login dialog that cannot be cancelled. Its main button starts one-key login through
 * OneKeyLoginManager. Icons switch to the SMS or account-password dialogs or start TapTap login,
 * and links open the agreement pages. onCreate binds the views, hides each alternative that
 * SdkConfig disables, tints the remaining icons with the theme color and wires every click
 * handler. The agreement checkbox keeps its state in agreeImage's tag, and the one-key button and
 * fast-game link go ahead only when that tag is "1". TapTap tokens, whether cached or delivered to
 * the registered listener, pass through loginWithJson, which sends them to ApiManager together
 * with this dialog.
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
 * 一键登录Dialog
 */
public class OneKeyLoginDialog extends com.lordarex.sdk.dialog.TrackedDialog {

    /**
     * Host activity, kept so the click handlers can open XWebViewActivity, start TapTap login and
     * build the follow-up login dialogs.
     */
    private Activity activity;
    private ImageView smsImage;
    private ImageView accountImage;
    private ImageView taptapImage;
    private LinearLayout agreeLayout;
    private ImageView agreeImage;

    private TextView userAgreementText;
    private TextView privacyPolicyText;
    private Button oneKeyButton;

    private RelativeLayout rootLayout;
    private TextView titleText;
    private TextView privacyInfoText;
    private TextView andText;
    private TextView fastGameText;

    public OneKeyLoginDialog(Activity activity) {
        // The dialog style is looked up by resource name through ResUtil rather than through a
        // generated R constant.
        super(activity, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("v_onekey_loginview", "layout"));
        // The back key and outside taps are both disabled, so the user can leave this dialog only
        // through one of its login paths.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.getWindow().setWindowAnimations(ResUtil.getResId("v_autologin_dialog_anim", "style"));
        smsImage = findViewById(ResUtil.getResId("imgSMS", "id"));
        accountImage = findViewById(ResUtil.getResId("imgAccount", "id"));
        taptapImage = findViewById(ResUtil.getResId("imgTapTap", "id"));
        agreeLayout = findViewById(ResUtil.getResId("layAgree", "id"));
        agreeImage = findViewById(ResUtil.getResId("mAgree", "id"));
        taptapImage = findViewById(ResUtil.getResId("imgTapTap", "id"));
        userAgreementText = findViewById(ResUtil.getResId("txtUserXY", "id"));
        privacyPolicyText = findViewById(ResUtil.getResId("txtUserYS", "id"));
        oneKeyButton = findViewById(ResUtil.getResId("x_login_onekey", "id"));

        rootLayout = findViewById(ResUtil.getResId("layAll", "id"));
        titleText = findViewById(ResUtil.getResId("txtTitleView", "id"));
        privacyInfoText = findViewById(ResUtil.getResId("ysInfo", "id"));
        andText = findViewById(ResUtil.getResId("txtHe", "id"));
        fastGameText = findViewById(ResUtil.getResId("txtFastGame", "id"));
        // Theme and button styling run only after every view has been found, because they act on
        // the bound views.
        ResUtil.applyTheme(rootLayout);
        ResUtil.applyButtonStyle(oneKeyButton);
        ResUtil.applyTheme(titleText);
        ResUtil.applyTheme(privacyInfoText);
        ResUtil.applyTheme(andText);
        ResUtil.applyTheme(fastGameText);

        // Each optional login method is hidden when SdkConfig disables it. An enabled icon is
        // tinted with the theme color, and Color.parseColor throws IllegalArgumentException if
        // that string is not a valid color.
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

        if (!SdkConfig.getInstance().isTapTapLoginEnabled()) {
            taptapImage.setVisibility(View.GONE);
        } else {
            // Visibility is set explicitly here instead of relying on the layout's default.
            taptapImage.setVisibility(View.VISIBLE);
            taptapImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);
        }


        // The fast-game entry is only hidden when disabled; it gets no tint because it is text.
        if(!SdkConfig.getInstance().isFastGameEnabled()){
            fastGameText.setVisibility(View.GONE);
        }

        ResUtil.applyButtonStyle(oneKeyButton);
        // The checkbox starts with the theme-color tint, which is its checked look. The tag that
        // the click handlers read is not set here.
        agreeImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);

        // On success, the JSON of the returned AccessToken is forwarded to loginWithJson. Cancel
        // and failure are only logged, so the dialog stays open for another attempt.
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

        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the checkbox. Tag "1" becomes "0" with the unchecked color, and any
                // other value becomes "1" with the theme color. Other handlers read only the tag,
                // so tag and tint must change together.
                if ("1".equals(agreeImage.getTag().toString())) {
                    agreeImage.setTag("0");
                    agreeImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getUncheckedColor()), PorterDuff.Mode.SRC_ATOP);
                } else {
                    agreeImage.setTag("1");
                    agreeImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });

        smsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed before the phone login dialog is shown, which is given
                // an empty string as its second argument.
                dismiss();
                new PhoneLoginDialog(activity, "").show();
            }
        });

        accountImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                new AccountPwdLoginDialog(activity).show();
            }
        });

        taptapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cached TapTap token is reused and sent straight to loginWithJson. Without one,
                // TapTap login starts with the public_profile scope, and its result arrives
                // through the listener registered above.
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
                // Opens the user agreement URL from SdkConfig in XWebViewActivity, passing a fixed
                // page title and the url as intent extras.
                Intent intent = new Intent(activity, XWebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", SdkConfig.getInstance().getUserAgreementUrl());
                activity.startActivity(intent);
            }
        });

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, XWebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", SdkConfig.getInstance().getPrivacyPolicyUrl());
                activity.startActivity(intent);
            }
        });

        oneKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two guards run in order: the agreement tag must be "1", then one-key login must
                // be initialized. Either failure shows a toast and stops before any token is
                // requested.
                if (!agreeImage.getTag().toString().equals("1")) {
                    ToastUtils.show("请同意用户协议和隐私政策");
                    return;
                }

                if (!SdkConfig.getInstance().isOneKeyInitialized()) {
                    ToastUtils.show("秒验初始化失败");
                    return;
                }

                // Both page outcomes hide EPSDK's progress indicator, so it is cleared whether the
                // one-key page opens or fails.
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

        fastGameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!agreeImage.getTag().toString().equals("1")) {
                    ToastUtils.show("请同意用户协议和隐私政策");
                    return;
                }
                // Builds the fast-game request from the device id and a timestamp. It is signed
                // over their plain concatenation: id abc with timestamp 123 is signed as abc123.
                // The body is sent as a fastLogin request.
                final String objectId = DeviceIdProvider.getDeviceId();
                try {
                    String timeStamp = SdkConfig.getInstance().getTimeStamp();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fastObjectId", objectId);
                    jsonObject.put("fastTimeStamp", timeStamp);
                    jsonObject.put("fastSign", ResUtil.computeSign(objectId + timeStamp));
                    ApiManager.getInstance().loginOAuth(jsonObject.toString(), "fastLogin", OneKeyLoginDialog.this);
                } catch (JSONException e) {
                    // A JSON error is only printed, so no request goes out and the user is not
                    // told.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Reads mac_key and kid from a TapTap token's JSON and renames them macKey and kid for the
     * taptapLogin request. A missing key makes getString throw JSONException, which is printed,
     * and no request is sent.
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
