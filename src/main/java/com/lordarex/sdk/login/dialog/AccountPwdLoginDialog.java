/*
 * Shows the account-and-password login dialog and sends every tap through one click handler that
 * branches on view id. Password, quick-play and TapTap logins all end in ApiManager.loginOAuth
 * with a JSON body, a login-type string ("normalLogin", "fastLogin" or "taptapLogin") and this
 * dialog. SMS login and password recovery dismiss this dialog and open their own, while one-key
 * login goes through OneKeyLoginManager. The agreement check keeps its state in its view tag.
 * onCreate must run before any click, because it binds the views, themes them from SdkConfig and
 * registers the TapTap result listener.
 */
package com.lordarex.sdk.login.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.data.DeviceIdProvider;
import com.lordarex.sdk.floating.ui.XWebViewActivity;
import com.lordarex.sdk.dialog.TrackedDialog;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.login.ui.OneKeyLoginManager;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.log.Logger;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TapLoginResultListener;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tds.common.entities.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field stays null until onCreate looks it up by resource name through
 * ResUtil.getResId; only activity is set at construction.
 */
public class AccountPwdLoginDialog extends TrackedDialog implements View.OnClickListener {
    private EditText usernameInput;
    private EditText passwordInput;
    private ImageView clearImage;
    private ImageView eyeImage;

    private LinearLayout rootLayout;

    /**
     * Host activity, used as the context for the follow-up dialogs, the web view intents and
     * TapTap login.
     */
    private Activity activity;
    private TextView fastGameText;
    private Button loginButton;
    private LinearLayout forgetPwdLayout;
    private ImageView smsImage;
    private ImageView oneKeyImage;
    private ImageView tapTapImage;
    private LinearLayout agreeLayout;
    /**
     * Its view tag holds the agreement state: "1" means agreed and anything else means not agreed.
     * Each check calls getTag().toString(), so the tag must be non-null.
     */
    private ImageView agreeCheckImage;
    private TextView userAgreementText;
    private TextView privacyPolicyText;

    private TextView titleText;
    private TextView showPwdText;
    private TextView privacyInfoText;
    private TextView andText;
    private ImageView userIcon;
    private ImageView passwordIcon;
    private ImageView arrowIcon;
    private View userDivider;
    private View userBottomLine;
    private View passwordDivider;
    private View passwordIconLine;

    /**
     * Uses the x_dialog_with_alpha style and keeps the activity for the dialogs and intents opened
     * later.
     */
    public AccountPwdLoginDialog(@NonNull Activity context) {
        super(context, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.activity = context;
    }

    /**
     * Maps a TapTap token JSON to the server's field names: mac_key becomes macKey and kid stays
     * kid, so {"kid":"k1","mac_key":"m1"} is sent as {"macKey":"m1","kid":"k1"}. If either key is
     * missing, getString throws, the exception is only printed and no login request is sent.
     */
    private void loginWithTapTap(String jsonAuth) {
        try {
            JSONObject json = new JSONObject(jsonAuth);
            String mac_key = json.getString("mac_key");
            String kid = json.getString("kid");
            JSONObject para = new JSONObject();

            Logger.info("kid：" + kid);

            para.put("macKey", mac_key);
            para.put("kid", kid);

            ApiManager.getInstance().loginOAuth(para.toString(), "taptapLogin", this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Password login checks, in order, the agreement, an empty username, the username pattern,
        // an empty password and the password pattern, and shows a toast only for the first one
        // that fails.
        if (v.getId() == ResUtil.getResId("x_login_go", "id")) {
            if (agreeCheckImage.getTag().toString().equals("1")) {
                // Both values are trimmed first, so surrounding spaces neither count toward the
                // length nor reach the server.
                String username = usernameInput.getText().toString().trim();
                String pwd = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.show("用户名不能为空");
                } else if (!username.matches("^[a-z0-9_-]{6,20}$")) {
                    ToastUtils.show("用户名只能包含小写字符，数字或下划线，且长度大于6位小于20位");
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show("密码不能为空");
                } else if (!pwd.matches("^(?![0-9]+$)[0-9A-Za-z]{8,20}$")) {
                    ToastUtils.show("密码必须包含字母，且长度大于8位小于20位");
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("userName", username);
                        json.put("password", pwd);
                        ApiManager.getInstance().loginOAuth(json.toString(), "normalLogin", this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtils.show("请同意用户协议和隐私政策");
            }
        } else if (v.getId() == ResUtil.getResId("x_forgetpwd", "id")) {
            // Dismissing first keeps only one login dialog on screen; the recovery dialog is built
            // on the same host activity.
            dismiss();
            FindPwdByPhoneDialog findPwdDialog = new FindPwdByPhoneDialog(activity);
            findPwdDialog.show();
        } else if (v.getId() == ResUtil.getResId("imgSMS", "id")) {
            // Hands off to the phone login dialog in the same way as password recovery.
            dismiss();
            PhoneLoginDialog phoneDialog = new PhoneLoginDialog(activity, "");
            phoneDialog.show();
        } else if (v.getId() == ResUtil.getResId("imgOneKey", "id")) {
            // One-key login needs its SDK to be initialized; otherwise a toast reports it and
            // nothing else happens. Both page callbacks hide the EPSDK progress, so it is cleared
            // whether the auth page loads or not.
            if (SdkConfig.getInstance().isOneKeyInitialized()) {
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
            } else {
                ToastUtils.show("秒验初始化失败");
            }
        } else if (v.getId() == ResUtil.getResId("imgTapTap", "id")) {
            // An existing TapTap token is reused at once. Without one, TapBootstrap.login starts
            // the TapTap flow, and the result reaches the listener registered in onCreate, which
            // calls loginWithTapTap.
            AccessToken token = TapBootstrap.getCurrentToken();
            if (token == null) {
                TapBootstrap.login(activity, 0, "public_profile");
            } else {
                loginWithTapTap(token.toJSON());
            }
        } else if (v.getId() == ResUtil.getResId("txtFastGame", "id")) {
            if (agreeCheckImage.getTag().toString().equals("1")) {
                // Quick-play login signs the device id joined directly to the timestamp: id "abc"
                // and timestamp "1700" give computeSign("abc1700").
                String objectid = DeviceIdProvider.getDeviceId();//设备id
                try {
                    String timestamp = SdkConfig.getInstance().getTimeStamp();
                    final JSONObject json = new JSONObject();
                    json.put("fastObjectId", objectid);
                    json.put("fastTimeStamp", timestamp);
                    json.put("fastSign", ResUtil.computeSign(objectid + timestamp));
                    ApiManager.getInstance().loginOAuth(json.toString(), "fastLogin", this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show("请同意用户协议和隐私政策");
            }
        } else if (v.getId() == ResUtil.getResId("layAgree", "id")) {
            //tag为"1"表示已同意协议
            if ("1".equals(agreeCheckImage.getTag().toString())) {
                // Toggles the agreement. Un-agreeing tints the check with the secondary color and
                // agreeing tints it with the theme color, so the tag and the tint change together.
                agreeCheckImage.setTag("0");
                agreeCheckImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
            } else {
                agreeCheckImage.setTag("1");
                agreeCheckImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);
            }
        } else if (v.getId() == ResUtil.getResId("txtUserXY", "id")) {
            // Opens the user agreement in XWebViewActivity with its title and the configured URL
            // as extras; this dialog stays open underneath.
            Intent intent = new Intent(activity, XWebViewActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", SdkConfig.getInstance().getUserAgreementUrl());
            activity.startActivity(intent);
        } else if (v.getId() == ResUtil.getResId("txtUserYS", "id")) {
            Intent intent = new Intent(activity, XWebViewActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", SdkConfig.getInstance().getPrivacyPolicyUrl());
            activity.startActivity(intent);
        } else if (v.getId() == ResUtil.getResId("imgClear", "id")) {
            // Clears only the username; the text watcher then hides this clear icon again.
            usernameInput.setText("");
        } else if (v.getId() == ResUtil.getResId("imgEye", "id")) {
            //密码框类型,显示隐藏
            if (v.getTag().toString().equals("1")) {
                // Tag "1" means the password is masked. This branch shows it and sets "0", and the
                // else branch masks it again and restores "1".
                v.setTag("0");
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                v.setTag("1");
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(ResUtil.getResId("v_account_pwd_loginview", "layout"));

        // Neither the back key nor a tap outside closes the dialog; closing is left to the login
        // flows and the hand-offs.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(ResUtil.getResId("v_autologin_dialog_anim", "style"));

        fastGameText = findViewById(ResUtil.getResId("txtFastGame", "id"));
        loginButton = findViewById(ResUtil.getResId("x_login_go", "id"));
        forgetPwdLayout = findViewById(ResUtil.getResId("x_forgetpwd", "id"));
        smsImage = findViewById(ResUtil.getResId("imgSMS", "id"));
        oneKeyImage = findViewById(ResUtil.getResId("imgOneKey", "id"));
        tapTapImage = findViewById(ResUtil.getResId("imgTapTap", "id"));
        agreeLayout = findViewById(ResUtil.getResId("layAgree", "id"));
        agreeCheckImage = findViewById(ResUtil.getResId("mAgree", "id"));
        userAgreementText = findViewById(ResUtil.getResId("txtUserXY", "id"));
        privacyPolicyText = findViewById(ResUtil.getResId("txtUserYS", "id"));

        usernameInput = findViewById(ResUtil.getResId("x_login_username", "id"));
        passwordInput = findViewById(ResUtil.getResId("x_login_userpwd", "id"));
        eyeImage = findViewById(ResUtil.getResId("imgEye", "id"));
        clearImage = findViewById(ResUtil.getResId("imgClear", "id"));

        rootLayout = findViewById(ResUtil.getResId("layAll", "id"));
        titleText = findViewById(ResUtil.getResId("txtTitleView", "id"));
        showPwdText = findViewById(ResUtil.getResId("x_login_showpwdImg", "id"));
        privacyInfoText = findViewById(ResUtil.getResId("ysInfo", "id"));
        andText = findViewById(ResUtil.getResId("txtHe", "id"));
        // The tip text is only themed, so it stays a local variable.
        TextView tipText = findViewById(ResUtil.getResId("x_login_tip", "id"));
        userIcon = findViewById(ResUtil.getResId("tImagUser", "id"));
        passwordIcon = findViewById(ResUtil.getResId("tImgPwd", "id"));
        arrowIcon = findViewById(ResUtil.getResId("tUserArrow", "id"));
        userDivider = findViewById(ResUtil.getResId("tUserHLine", "id"));
        userBottomLine = findViewById(ResUtil.getResId("tUserLine", "id"));
        passwordDivider = findViewById(ResUtil.getResId("tPwdHLine", "id"));
        passwordIconLine = findViewById(ResUtil.getResId("tImgPwdLine", "id"));

        // All these views share the single onClick above, which tells them apart by resource id.
        fastGameText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPwdLayout.setOnClickListener(this);
        smsImage.setOnClickListener(this);
        oneKeyImage.setOnClickListener(this);
        tapTapImage.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        eyeImage.setOnClickListener(this);

        ResUtil.applyTheme(rootLayout);
        ResUtil.applyButtonStyle(loginButton);
        ResUtil.applyTheme(titleText);
        ResUtil.applyTheme(showPwdText);
        ResUtil.applyTheme(fastGameText);
        ResUtil.applyTheme(privacyInfoText);
        ResUtil.applyTheme(andText);
        ResUtil.applyTheme(tipText);

        // Icons, hints and divider lines take the secondary color, while the icons of enabled
        // login methods and the agreement check take the theme color.
        userIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
        clearImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
        passwordIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
        eyeImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
        arrowIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
        ResUtil.applyTheme(usernameInput);
        usernameInput.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        ResUtil.applyTheme(passwordInput);
        passwordInput.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        userDivider.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        userBottomLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        passwordDivider.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        passwordIconLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));

        // Each optional login method, and quick-play below, is hidden when SdkConfig disables it.
        // A view hidden this way can't be tapped, so its onClick branch never runs.
        if (!SdkConfig.getInstance().isSmsLoginEnabled()) {
            smsImage.setVisibility(View.GONE);
        } else {
            smsImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);
        }
        if (!SdkConfig.getInstance().isOneKeyLoginEnabled()) {
            oneKeyImage.setVisibility(View.GONE);
        } else {
            oneKeyImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);
        }

        if (!SdkConfig.getInstance().isTapTapLoginEnabled()) {
            tapTapImage.setVisibility(View.GONE);
        } else {
            tapTapImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);
        }

        if (!SdkConfig.getInstance().isFastGameEnabled()) {
            fastGameText.setVisibility(View.GONE);
        }

        agreeCheckImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);
        // Registered on each onCreate. A successful TapTap login passes the returned token to
        // loginWithTapTap, while cancel and failure are only logged and the dialog stays open.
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
                loginWithTapTap(accessToken.toJSON());
            }
        });

        // The clear icon shows only while the trimmed username is non-empty, so typing only spaces
        // keeps it hidden. The two empty callbacks are required by TextWatcher.
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
                    clearImage.setVisibility(View.GONE);
                } else {
                    clearImage.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same rule for the password: the show/hide eye appears only when the field holds
        // non-blank text.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                    eyeImage.setVisibility(View.GONE);
                } else {
                    eyeImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
