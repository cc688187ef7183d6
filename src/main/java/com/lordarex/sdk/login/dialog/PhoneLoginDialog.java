/*
 * Shows a phone-number login dialog that checks input, requests an SMS code through a signed
 * request, and passes each login path's parameters to ApiManager.loginOAuth with a type string
 * such as smsLogin, fastLogin or taptapLogin. onCreate inflates the layout and calls initViews,
 * which binds the views, colors them from SdkConfig and hides login options that are switched off;
 * onCreate then registers a TapBootstrap login listener. onClick dispatches by view id. An
 * accepted agreement, kept as tag "1" on agreeIcon, gates the SMS and fast logins. A successful
 * SMS send starts a countdown that keeps the send button disabled, and onStop cancels it.
 */
package com.lordarex.sdk.login.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.model.user.UserInfo;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.data.DeviceIdProvider;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.floating.ui.XWebViewActivity;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.dialog.TrackedDialog;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.login.ui.OneKeyLoginManager;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.log.Logger;
import com.lordarex.sdk.util.crypto.SignUtils;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TapLoginResultListener;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tds.common.entities.AccessToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every view wired in initViews, and passes itself to
 * ApiManager.loginOAuth on each login request.
 */
public class PhoneLoginDialog extends TrackedDialog implements View.OnClickListener {
    private final String TAG = PhoneLoginDialog.class.getSimpleName();
    private LinearLayout agreeLayout, rootLayout;
    private ImageView accountImage, tapTapImage, oneKeyImage, agreeIcon, phoneIcon, codeIcon;
    private EditText phoneInput, codeInput;
    private TextView getCodeButton, userAgreementText, privacyPolicyText, fastGameText, titleText, privacyInfoText, andText;
    private Button loginButton;
    private Activity activity;
    private View phoneLine, codeHLine, codeLine;
    private String presetPhone;
    /**
     * Holds the latest SMS countdown so onStop can cancel it; it stays null until the first
     * successful send.
     */
    private CountDownTimer countDownTimer;

    public PhoneLoginDialog(Activity activity, String phone) {
        // The dialog style is looked up by resource name, as are every id, string and layout used
        // in this class.
        super(activity, ResUtil.getResId("x_dialog_with_alpha", "style"));
        Logger.info(TAG);
        this.activity = activity;
        this.presetPhone = phone;
    }

    /**
     * Must run after setContentView in onCreate, because each findViewById here needs the inflated
     * layout. It then routes clicks to onClick, applies the theme, and tints the views.
     */
    private void initViews() {
        phoneInput = findViewById(ResUtil.getResId("mPhone", "id"));
        codeInput = findViewById(ResUtil.getResId("mVeryCode", "id"));
        getCodeButton = findViewById(ResUtil.getResId("txtCode", "id"));
        agreeIcon = findViewById(ResUtil.getResId("mAgree", "id"));
        userAgreementText = findViewById(ResUtil.getResId("txtUserXY", "id"));
        privacyPolicyText = findViewById(ResUtil.getResId("txtUserYS", "id"));
        loginButton = findViewById(ResUtil.getResId("x_login_go", "id"));
        fastGameText = findViewById(ResUtil.getResId("txtFastGame", "id"));
        agreeLayout = findViewById(ResUtil.getResId("layAgree", "id"));
        accountImage = findViewById(ResUtil.getResId("imgAccount", "id"));
        tapTapImage = findViewById(ResUtil.getResId("imgTapTap", "id"));
        oneKeyImage = findViewById(ResUtil.getResId("imgOneKey", "id"));
        rootLayout = findViewById(ResUtil.getResId("layAll", "id"));
        privacyInfoText = findViewById(ResUtil.getResId("ysInfo", "id"));
        andText = findViewById(ResUtil.getResId("txtHe", "id"));
        titleText = findViewById(ResUtil.getResId("txtTitleView", "id"));

        phoneIcon = findViewById(ResUtil.getResId("tImgPhone", "id"));
        codeIcon = findViewById(ResUtil.getResId("tCodePhone", "id"));
        phoneLine = findViewById(ResUtil.getResId("linePhone", "id"));
        codeHLine = findViewById(ResUtil.getResId("lineHVeryCode", "id"));
        codeLine = findViewById(ResUtil.getResId("lineVeryCode", "id"));

        getCodeButton.setOnClickListener(this);
        agreeIcon.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        fastGameText.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
        accountImage.setOnClickListener(this);
        tapTapImage.setOnClickListener(this);
        oneKeyImage.setOnClickListener(this);

        ResUtil.applyTheme(rootLayout);
        ResUtil.applyButtonStyle(loginButton);
        ResUtil.applyTheme(titleText);
        ResUtil.applyTheme(fastGameText);
        ResUtil.applyTheme(privacyInfoText);
        ResUtil.applyTheme(andText);
        ResUtil.applyTheme(getCodeButton);

        // The primary color from SdkConfig, parsed with Color.parseColor, tints the input icons,
        // underline views, hint text and agreement icon. The secondary color tints the other login
        // icons.
        phoneIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);
        codeIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);

        phoneLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()));
        codeHLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()));
        codeLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()));

        phoneInput.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()));
        ResUtil.applyTheme(phoneInput);

        codeInput.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()));
        ResUtil.applyTheme(codeInput);

        agreeIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);

        // Each other login entry is set to GONE when its SdkConfig flag is off, so it can't be
        // tapped; otherwise it gets the secondary tint.
        if (!SdkConfig.getInstance().isAccountLoginEnabled()) {
            accountImage.setVisibility(View.GONE);
        } else {
            accountImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
        }
        if (!SdkConfig.getInstance().isTapTapLoginEnabled()) {
            tapTapImage.setVisibility(View.GONE);
        } else {
            tapTapImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
        }
        if (!SdkConfig.getInstance().isOneKeyLoginEnabled()) {
            oneKeyImage.setVisibility(View.GONE);
        } else {
            oneKeyImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
        }
        if (!SdkConfig.getInstance().isFastGameEnabled()) {
            fastGameText.setVisibility(View.GONE);
        }

    }


    /**
     * The JSON object of gameAppId, phone and timeStamp is built only so its string form can be
     * signed. The request sends the same three values in the params map, plus sign. It adds
     * mobileUserId only when UserSession has a current user.
     */
    private void sendSmsCode(String phone) {
        JSONObject json = new JSONObject();

        try {
            json.put("gameAppId", SdkConfig.getInstance().getGameAppId());
            json.put("phone", phone);
            json.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("gameAppId", SdkConfig.getInstance().getGameAppId());
        params.put("phone", phone);
        params.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
        params.put("sign", SignUtils.sign(json.toString()));
        UserInfo info = UserSession.getCurrentUser();
        if (info != null) {
            params.put("mobileUserId", info.getUserId());
        }

        HttpRequest.create()
                .url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdklogin/sendSms")
                .params(params)
                .execute(
                        new HttpCallback() {
                            @Override
                            public void onSuccess(String response) {
                                // Both callbacks re-enable the send button and hide the progress
                                // that onClick showed before sending.
                                getCodeButton.setEnabled(true);
                                EPSDK.getInstance().hideProgress();

                                try {
                                    JSONObject json = new JSONObject(response);

                                    int status = json.getInt("status");

                                    // Status 200 or 400 both count as sent and start the
                                    // countdown. Any other status shows the server's msg and
                                    // leaves the button enabled. For example, status 500 shows msg
                                    // and starts no countdown.
                                    if (status != 200 && status != 400) {
                                        ToastUtils.show(json.getString("msg"));
                                        return;
                                    }

                                    ToastUtils.show(ResUtil.getString(ResUtil.getResId("x_ep_sendcode_succ", "string")));
                                    startCountdown();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.show(e.getMessage());
                                }

                            }

                            @Override
                            public void onFailure(Throwable t) {
                                getCodeButton.setEnabled(true);
                                EPSDK.getInstance().hideProgress();
                                ToastUtils.show(t.getMessage());
                            }
                        }
                );
    }

    /**
     * Parses an AccessToken's JSON, copies mac_key to macKey and kid to kid, and sends them as a
     * taptapLogin. Both the existing-token path in onClick and the listener registered in onCreate
     * use it. A missing key throws JSONException, which is only printed, so no login request is
     * sent.
     */
    private void loginWithTapToken(String oauthInfo) {
        try {
            JSONObject json = new JSONObject(oauthInfo);
            String mac_key = json.getString("mac_key");
            String kid = json.getString("kid");

            JSONObject jsonParam = new JSONObject();
            Logger.info("kid：" + kid);

            jsonParam.put("macKey", mac_key);
            jsonParam.put("kid", kid);

            ApiManager.getInstance().loginOAuth(jsonParam.toString(), "taptapLogin", this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The duration comes from an integer resource in seconds, multiplied by 1000. With a value of
     * 60 the timer runs 60000 ms and ticks every 1000 ms. A tick at 59500 ms shows "(59s)" because
     * the division truncates. onFinish restores the label and re-enables the button.
     */
    public void startCountdown() {
        getCodeButton.setEnabled(false);
        countDownTimer = new CountDownTimer(ResUtil.getInteger(ResUtil.getResId("x_ep_sms_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                getCodeButton.setText("(" + seconds + "s)");
            }

            @Override
            public void onFinish() {
                getCodeButton.setText("重新获取");
                getCodeButton.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown ends with the dialog, so it no longer updates a dismissed one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    /**
     * message starts empty. Branches that start a login or open a page return early. Failed checks
     * set message and fall through to the single toast at the end. The send-code branch comes
     * first and shows its own toast.
     */
    @Override
    public void onClick(View v) {
        String message = "";

        // Checks for an empty phone first, then the format through ResUtil.isPhoneNumber. It
        // disables the button and shows progress before sending, and the callbacks in sendSmsCode
        // undo both.
        if (v.getId() == ResUtil.getResId("txtCode", "id")) {
            String phone = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                message = ResUtil.getString(ResUtil.getResId("x_ep_input_phone", "string"));
            } else if (!ResUtil.isPhoneNumber(phone)) {
                message = ResUtil.getString(ResUtil.getResId("x_ep_input_phone_error", "string"));
            } else {
                getCodeButton.setEnabled(false);
                EPSDK.getInstance().showProgress();
                sendSmsCode(phone);
                return;
            }

            ToastUtils.show(message);
            return;
        }

        // Both agreement pages open in XWebViewActivity, with a title extra and a URL extra taken
        // from SdkConfig.
        if (v.getId() == ResUtil.getResId("txtUserXY", "id")) {
            Intent intent = new Intent(activity, XWebViewActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", SdkConfig.getInstance().getUserAgreementUrl());
            activity.startActivity(intent);
            return;
        }

        if (v.getId() == ResUtil.getResId("txtUserYS", "id")) {
            Intent intent = new Intent(activity, XWebViewActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", SdkConfig.getInstance().getPrivacyPolicyUrl());
            activity.startActivity(intent);
            return;
        }

        if (v.getId() == ResUtil.getResId("x_login_go", "id")) {
            // The checks run in order: agreement, empty phone, phone format, empty code. smsLogin
            // is sent with phone and verifyCode only when all of them pass. For example, with the
            // agreement accepted, a valid phone and an empty code, the code-empty message is
            // shown.
            if (this.agreeIcon.getTag().toString().equals("1")) {
                String phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    message = ResUtil.getString(ResUtil.getResId("x_ep_input_phone", "string"));
                } else if (!ResUtil.isPhoneNumber(phone)) {
                    message = ResUtil.getString(ResUtil.getResId("x_ep_input_phone_error", "string"));
                } else {
                    String code = codeInput.getText().toString().trim();

                    if (TextUtils.isEmpty(code)) {
                        message = ResUtil.getString(ResUtil.getResId("x_ep_code_not_empty", "string"));
                    } else {
                        JSONObject jsonParam = new JSONObject();
                        try {
                            jsonParam.put("phone", phone);
                            jsonParam.put("verifyCode", code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ApiManager.getInstance().loginOAuth(jsonParam.toString(), "smsLogin", this);
                        return;
                    }
                }
            } else {
                message = "请同意用户协议和隐私政策";
            }
        } else if (v.getId() == ResUtil.getResId("txtFastGame", "id")) {
            if (this.agreeIcon.getTag().toString().equals("1")) {

                // Signs the plain concatenation of device id and timestamp: "d1" and "123" give
                // ResUtil.computeSign("d1123"). A JSONException is only printed, and the branch
                // returns without a toast.
                String deviceId = DeviceIdProvider.getDeviceId();
                try {
                    String timestamp = SdkConfig.getInstance().getTimeStamp();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("fastObjectId", deviceId);
                    jsonParam.put("fastTimeStamp", timestamp);


                    jsonParam.put("fastSign", ResUtil.computeSign(deviceId + timestamp));
                    ApiManager.getInstance().loginOAuth(jsonParam.toString(), "fastLogin", this);
                    return;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            } else {
                message = "请同意用户协议和隐私政策";
            }
        } else if (v.getId() == ResUtil.getResId("imgAccount", "id")) {
            // The dialog is dismissed first, so the account dialog replaces it on screen.
            this.dismiss();
            new AccountPwdLoginDialog(this.activity).show();
            return;
        } else if (v.getId() == ResUtil.getResId("layAgree", "id") || v.getId() == ResUtil.getResId("mAgree", "id")) {
            // tag "1" marks the agreement as accepted
            if ("1".equals(this.agreeIcon.getTag().toString())) {
                // The tint follows the state: secondary when not accepted and primary when
                // accepted, the same color initViews applies at start.
                this.agreeIcon.setTag("0");
                this.agreeIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
            } else {
                this.agreeIcon.setTag("1");
                this.agreeIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);
            }
            return;
        } else if (v.getId() == ResUtil.getResId("imgOneKey", "id")) {

            // Asks for a login token only when SdkConfig reports the one-key feature as
            // initialized. The listener hides the SDK progress whether the page loads or fails.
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
                return;
            } else {
                message = "秒验初始化失败";
            }

        } else if (v.getId() == ResUtil.getResId("imgTapTap", "id")) {
            // With no current token, TapBootstrap.login starts the sign-in, and its result arrives
            // through the listener registered in onCreate. An existing token is used directly.
            AccessToken token = TapBootstrap.getCurrentToken();

            if (token == null) {
                TapBootstrap.login(this.activity, 0, "public_profile");
            } else {
                loginWithTapToken(token.toJSON());
            }

            return;
        } else {
            // Any other id returns here without a toast.
            return;
        }

        // Reached only when a check fails in the SMS login, fast login or one-key branch.
        ToastUtils.show(message);
    }

    /**
     * Back presses and outside touches can't close the dialog, so it stays until an action
     * dismisses it. initViews must follow setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("v_login_phone_view", "layout"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.getWindow().setWindowAnimations(ResUtil.getResId("v_autologin_dialog_anim", "style"));
        initViews();

        // Cancel and failure are only logged. Success goes through loginWithTapToken, the same
        // path as an already stored token.
        TapBootstrap.registerLoginResultListener(new TapLoginResultListener() {
            @Override
            public void loginCancel() {
                Logger.info("onLoginCancel");
            }

            @Override
            public void loginFail(TapError error) {
                Logger.error("onLoginError " + error.toJSON());
            }

            @Override
            public void loginSuccess(AccessToken accessToken) {
                loginWithTapToken(accessToken.toJSON());
            }
        });
    }
}
