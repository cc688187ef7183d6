/*
 * Drives a password change that needs an SMS verification code sent to the account's phone.
 * Tapping the send-code text posts the game id and phone with the player's token. On status 200 it
 * disables that text and starts countDownTimer, which relabels it every second and re-enables it
 * after a minute. The modify button checks the code and both passwords, then calls updateUserInfo
 * with the new password and the code. Going back cancels the timer before the navigator shows
 * UserCenterView.
 */
package com.lordarex.sdk.dialog.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.model.bean.AccountInfo;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.BaseDialogView;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyPasswordView extends BaseDialogView implements View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView sendCodeText;// 获取验证码文本
    private ImageView backIcon;//返回按钮图标
    private TextView accountLabel;//当前账号
    private TextView titleText;//更改密码Title
    private TextView accountText;//显示当前登录账号
    private EditText verifyCodeEdit;//验证码输入框
    private EditText newPasswordEdit;// 新密码输入框
    private EditText confirmPasswordEdit;// 确认密码输入框
    private TextView modifyButton;//修改按钮
    private View accountLine;//账号行下面的线
    private View sendCodeLine;//获取验证码的线
    private View verifyCodeLine;//验证码的线
    private View newPasswordLine;//新密码的线
    private View confirmPasswordLine;//确认密码的线


    private UserCenterDialog navigator;
    private AccountInfo accountInfo;

    public ModifyPasswordView(Activity activity, UserCenterDialog navigator, AccountInfo accountInfo) {
        super(activity);
        this.navigator = navigator;
        this.accountInfo = accountInfo;
        initViews();
    }

    /**
     * Shows a progress indicator first and hides it in both the success and the failure callback,
     * so it is cleared whatever the outcome. A response that is not valid JSON is logged after the
     * indicator has already been hidden.
     */
    private void sendVerifyCode(
            final String gameAppId,
            final String phone,
            final String authorization) {
        EPSDK.getInstance().showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("gameAppId", gameAppId);
        params.put("phone", phone);

        Map<String, String> header = new HashMap<>();
        header.put("Authorization", authorization);

        String url = SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdk/usercenter/sendSmsVerifyCode";
        HttpRequest.create()
                .url(url)
                .headers(header)
                .params(params)
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        EPSDK.getInstance().hideProgress();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // Only status 200 starts the countdown. Any other status shows the
                            // server's msg, or an empty string when optString finds no msg key,
                            // and leaves the send-code text enabled.
                            if (jsonObject.getInt("status") == 200) {
                                Toast.makeText(activity, "获取验证码成功", Toast.LENGTH_LONG).show();
                                //成功获取之后执行倒计时
                                sendCodeText.setEnabled(false);
                                // The text was disabled just before this, so further taps cannot
                                // send another code until onFinish re-enables it.
                                countDownTimer.start();
                            } else {
                                String errorMsg = jsonObject.optString("msg");
                                Logger.warn("sendPhoneCode failed reason:" + errorMsg);
                                Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error("sendPhoneCode:", e);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        EPSDK.getInstance().hideProgress();
                        Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
    }


    private void initViews() {
        FrameLayout.inflate(activity.getApplicationContext(), ResUtil.getResId("v_modify_password_view", "layout"), this);
        backLayout = (RelativeLayout) findViewById(ResUtil.getResId("layBack", "id"));
        sendCodeText = (TextView) findViewById(ResUtil.getResId("txtSendCode", "id"));
        accountText = (TextView) findViewById(ResUtil.getResId("txtCurrentAccount", "id"));
        verifyCodeEdit = (EditText) findViewById(ResUtil.getResId("editVeryCode", "id"));
        newPasswordEdit = (EditText) findViewById(ResUtil.getResId("editNewPassword", "id"));
        confirmPasswordEdit = (EditText) findViewById(ResUtil.getResId("editNewPassword2", "id"));
        modifyButton = (TextView) findViewById(ResUtil.getResId("txtModify", "id"));
        titleText = (TextView) findViewById(ResUtil.getResId("txtTitle", "id"));
        titleText.setText("修改密码");
        backIcon = (ImageView) findViewById(ResUtil.getResId("back_iv", "id"));
        accountLabel = (TextView) findViewById(ResUtil.getResId("txtAccount", "id"));
        accountLine = findViewById(ResUtil.getResId("lineAccount", "id"));
        sendCodeLine = findViewById(ResUtil.getResId("lineGetVeryCode", "id"));
        verifyCodeLine = findViewById(ResUtil.getResId("lineCode", "id"));
        newPasswordLine = findViewById(ResUtil.getResId("lineNewPwd", "id"));
        confirmPasswordLine = findViewById(ResUtil.getResId("lineNew2Pwd", "id"));


        backLayout.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);

        // accountInfo is dereferenced here, so the constructor's AccountInfo must be non-null; its
        // phone is used later when a code is requested.
        accountText.setText(accountInfo.getUserName());

        ResUtil.applyButtonStyle(modifyButton);
        ResUtil.applyTheme(accountLabel);
        ResUtil.applyTheme(accountText);
        ResUtil.applyTheme(titleText);
        ResUtil.applyTheme(sendCodeText);

        backIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getTextColor()), PorterDuff.Mode.SRC_IN);

        accountLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        sendCodeLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        verifyCodeLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        newPasswordLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        confirmPasswordLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));

        verifyCodeEdit.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        verifyCodeEdit.setTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));
        newPasswordEdit.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        newPasswordEdit.setTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));

        confirmPasswordEdit.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        confirmPasswordEdit.setTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));


    }

    /**
     * Public and not called from this class. It clears only the two password boxes and leaves the
     * verification code and the countdown state unchanged.
     */
    public void clearInputs() {
        newPasswordEdit.setText("");
        confirmPasswordEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getResId("layBack", "id")) {
            // Cancelling stops pending onTick calls that would otherwise keep relabelling
            // sendCodeText after this view has been replaced.
            countDownTimer.cancel();
            navigator.showFragment(new UserCenterView(activity, navigator));
        } else if (v.getId() == ResUtil.getResId("txtModify", "id")) {
            String newPassword = newPasswordEdit.getText().toString().trim();
            String confirmPassword = confirmPasswordEdit.getText().toString().trim();
            String verifyCode = verifyCodeEdit.getText().toString().trim();

            // Checks run in order: the code, then both password boxes, then equality. Only a
            // matching pair with a code reaches the request; for example, "abc" and "abc " both
            // trim to "abc" and match.
            if (TextUtils.isEmpty(verifyCode)) {
                Toast.makeText(activity, "请输入验证码", Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                Toast.makeText(activity, "请输入新密码", Toast.LENGTH_LONG).show();
            } else if (newPassword.equals(confirmPassword)) {
                // The new password goes in the second argument and the code in the fifth; the
                // other three are empty, and this view is passed last.
                ApiManager.getInstance().updateUserInfo("", confirmPassword, "", "", verifyCode, this);
            } else {
                Toast.makeText(activity, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
            }

        } else if (v.getId() == ResUtil.getResId("txtSendCode", "id")) {
            //请求验证码接口
            String gameAppId = SdkConfig.getInstance().getGameAppId(); // 游戏id
            // The token is read from the current session at tap time, so a user session is
            // expected to exist.
            String authorization = UserSession.getCurrentUser().getToken(); // 玩家登录token

            sendVerifyCode(gameAppId, accountInfo.getPhone(), authorization);
        }
    }

    /**
     * Initialised as a field, so it exists before the constructor's initViews runs and before any
     * click. It runs for 60000 ms and ticks every 1000 ms, and the same instance is restarted
     * after each successful code request.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(1 * 60 * 1000,
            1 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 42500 ms left shows "42s".
            sendCodeText.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Re-enables the send-code text and restores its label once the minute has passed,
            // allowing a new code request.
            sendCodeText.setEnabled(true);
            sendCodeText.setText("获取验证码");
        }

    };

}
