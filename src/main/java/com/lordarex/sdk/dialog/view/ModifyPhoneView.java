/*
 * Shows a form for changing the account's phone number, with a button that requests an SMS code
 * for the new number. initView fills the fields from the AccountInfo and the SDK colours. onClick
 * then routes each tap by resource id to one of three branches: back, send code, or submit. The
 * send-code branch calls sendPhoneCode, whose success starts countDownTimer; the timer disables
 * the send-code text until it finishes. The submit branch hands the new number and code to
 * ApiManager.updateUserInfo.
 */
package com.lordarex.sdk.dialog.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.model.bean.AccountInfo;
import com.lordarex.sdk.model.user.UserInfo;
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

public class ModifyPhoneView extends BaseDialogView implements View.OnClickListener {
    /**
     * Used only to swap back to a fresh UserCenterView when the back area is tapped.
     */
    private UserCenterDialog navigator;
    /**
     * Gives the user name shown at the top and the stored phone that the submit branch compares
     * the old number against.
     */
    private AccountInfo userInfo;

    private RelativeLayout backLayout;
    private TextView currentAccountText;
    private EditText oldPhoneEdit;
    private EditText newPhoneEdit;
    private Button modifyButton;
    private TextView titleText;
    private TextView accountText;
    private ImageView backIcon;
    private TextView sendCodeText;
    private EditText verifyCodeEdit;
    private View accountLine;
    private View oldPhoneLine;
    private View newPhoneHintLine;
    private View newPhoneLine;
    private View verifyCodeLine;

    // 60-second countdown before another code can be requested
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 59,400 ms left shows as "59s".
            String time = "" + millisUntilFinished / 1000;
            sendCodeText.setText(time + "s");
        }
        @Override
        public void onFinish() {
            // Undoes the setEnabled(false) done in sendPhoneCode after a successful send.
            sendCodeText.setEnabled(true);
            sendCodeText.setText("获取验证码");
        }
    };

    /**
     * Both fields are set before initView, which reads userInfo right away, so a null userInfo
     * fails here.
     */
    public ModifyPhoneView(Activity activity, UserCenterDialog navigator, AccountInfo userInfo) {
        super(activity);
        this.navigator = navigator;
        this.userInfo = userInfo;
        initView();
    }

    /**[获取验证码]*/
    private void sendPhoneCode(String gameAppId, String phone, String token) {
        EPSDK.getInstance().showProgress();
        //请求服务器
        Map<String, String> params = new HashMap();
        params.put("gameAppId", gameAppId);
        params.put("phone", phone);
        Map<String, String> header = new HashMap();
        header.put("Authorization", token);
        HttpRequest.create().url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdk/usercenter/sendSmsVerifyCode")
                .params(params).headers(header).execute(new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                // The progress indicator is hidden before parsing, so it goes away even if the
                // body is not valid JSON.
                EPSDK.getInstance().hideProgress();
                try {
                    JSONObject json = new JSONObject(body);
                    int status = json.getInt("status");
                    // This is the status field inside the JSON body, not the HTTP status code.
                    if (status == 200) {
                        Toast.makeText(activity, "获取验证码成功", Toast.LENGTH_LONG).show();

                        // Blocks repeat requests until countDownTimer.onFinish enables it again.
                        sendCodeText.setEnabled(false);
                        countDownTimer.start();
                    } else {
                        // optString returns an empty string when msg is missing, so the toast can
                        // be blank.
                        String reason = json.optString("msg");
                        Logger.warn("EPSDK", "sendPhoneCode failed reason:" + reason);
                        Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("EPSDK", "sendPhoneCode:", e);
                }
            }
            @Override
            public void onFailure(Throwable error) {
                EPSDK.getInstance().hideProgress();
                Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Resolves the layout and every view by resource name through ResUtil, then colours them from
     * SdkConfig. Color.parseColor throws IllegalArgumentException if a configured colour string
     * cannot be parsed, which would abort construction.
     */
    private void initView() {
        inflate(activity.getApplicationContext(), ResUtil.getResId("v_modify_phone_view", "layout"), this);
        backLayout = (RelativeLayout) findViewById(ResUtil.getResId("layBack", "id"));
        currentAccountText = (TextView) findViewById(ResUtil.getResId("txtCurrentAccount", "id"));
        oldPhoneEdit = (EditText) findViewById(ResUtil.getResId("editOldPhone", "id"));
        newPhoneEdit = (EditText) findViewById(ResUtil.getResId("editNewPhone", "id"));
        modifyButton = (Button) findViewById(ResUtil.getResId("txtModify", "id"));
        titleText = (TextView) findViewById(ResUtil.getResId("txtTitle", "id"));
        backIcon =(ImageView) findViewById(ResUtil.getResId("back_iv", "id"));
        accountText = (TextView) findViewById(ResUtil.getResId("txtAccount", "id"));
        accountLine = findViewById(ResUtil.getResId("lineAccount", "id"));
        oldPhoneLine = findViewById(ResUtil.getResId("lineOldPhone", "id"));
        newPhoneHintLine = findViewById(ResUtil.getResId("lineHNewPhone", "id"));
        newPhoneLine = findViewById(ResUtil.getResId("lineNewPhone", "id"));
        verifyCodeLine = findViewById(ResUtil.getResId("lineVeryCode", "id"));

        titleText.setText("修改手机号");
        sendCodeText = (TextView) findViewById(ResUtil.getResId("txtSendCode", "id"));
        verifyCodeEdit = (EditText) findViewById(ResUtil.getResId("editVeryCode", "id"));

        // Only these three views get this listener; onClick tells them apart by id.
        backLayout.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);

        currentAccountText.setText(userInfo.getUserName());
        titleText.setText("修改手机号");

        ResUtil.applyButtonStyle(modifyButton);
        ResUtil.applyTheme(accountText);
        ResUtil.applyTheme(currentAccountText);
        ResUtil.applyTheme(titleText);
        ResUtil.applyTheme(sendCodeText);

        backIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getTextColor()), android.graphics.PorterDuff.Mode.SRC_IN);
        accountLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        oldPhoneLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        newPhoneHintLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        newPhoneLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        verifyCodeLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));

        oldPhoneEdit.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        oldPhoneEdit.setTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));
        newPhoneEdit.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        newPhoneEdit.setTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));
        verifyCodeEdit.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        verifyCodeEdit.setTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));
    }

    /**
     * Empties the three inputs only; the countdown and the send-code state are left as they are.
     */
    public void clearInputs() {
        oldPhoneEdit.setText("");
        newPhoneEdit.setText("");
        verifyCodeEdit.setText("");
    }

    @Override
    public void onClick(View view) {
        // Ids are looked up by name on every tap rather than cached.
        if (view.getId() == ResUtil.getResId("layBack", "id")) {
            // Cancelling skips onFinish, so no tick updates this view after it has been replaced.
            countDownTimer.cancel();
            navigator.showFragment(new UserCenterView(activity, navigator));
        } else if (view.getId() == ResUtil.getResId("txtSendCode", "id")) {
            // Here the old number is only checked for being present and well formed; the match
            // against the stored phone happens in the submit branch.
            String oldPhoneNum = oldPhoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(oldPhoneNum)) {
                Toast.makeText(activity, "请输入原手机号码", Toast.LENGTH_LONG).show();
                return;
            }
            if (!ResUtil.isPhoneNumber(oldPhoneNum)) {
                Toast.makeText(activity, "原手机号码不正确", Toast.LENGTH_LONG).show();
                return;
            }
            String newPhoneNum = newPhoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(newPhoneNum)) {
                Toast.makeText(activity, "请输入新手机号码", Toast.LENGTH_LONG).show();
                return;
            }
            if (!ResUtil.isPhoneNumber(newPhoneNum)) {
                Toast.makeText(activity, "新手机号码不正确", Toast.LENGTH_LONG).show();
                return;
            }
            if (oldPhoneNum.equals(newPhoneNum)) {
                Toast.makeText(activity, "两次输入的手机号不能一致", Toast.LENGTH_LONG).show();
                return;
            }
            // The code goes to the new number, and the request is authorised with the current
            // session user's token.
            UserInfo user = UserSession.getCurrentUser();
            sendPhoneCode(SdkConfig.getInstance().getGameAppId(), newPhoneNum, user.getToken());
        } else if (view.getId() == ResUtil.getResId("txtModify", "id")) {
            // Checks run in order and stop at the first failure: old number present, well formed,
            // equal to the stored phone; new number present, well formed, different from the old
            // one; code non-empty.
            String oldPhoneNum = oldPhoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(oldPhoneNum)) {
                Toast.makeText(activity, "请输入原手机号码", Toast.LENGTH_LONG).show();
                return;
            }
            if (!ResUtil.isPhoneNumber(oldPhoneNum)) {
                Toast.makeText(activity, "原手机号码格式不正确", Toast.LENGTH_LONG).show();
                return;
            }
            // TextUtils.equals treats null safely, so an account with no stored phone always gets
            // the "incorrect" toast.
            if (!TextUtils.equals(userInfo.getPhone(), oldPhoneNum)) {
                Toast.makeText(activity, "原手机号码不正确", Toast.LENGTH_LONG).show();
                return;
            }
            String newPhoneNum = newPhoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(newPhoneNum)) {
                Toast.makeText(activity, "请输入新手机号码", Toast.LENGTH_LONG).show();
                return;
            }
            if (!ResUtil.isPhoneNumber(newPhoneNum)) {
                Toast.makeText(activity, "新手机号码不正确", Toast.LENGTH_LONG).show();
                return;
            }
            if (oldPhoneNum.equals(newPhoneNum)) {
                Toast.makeText(activity, "两次输入的手机号不能一致", Toast.LENGTH_LONG).show();
                return;
            }
            // Only emptiness is checked; the code's length and format are left to the server.
            String verifyCode = verifyCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                Toast.makeText(activity, "请输入验证码", Toast.LENGTH_LONG).show();
                return;
            }
            // Only the phone and code slots carry values; the other arguments are empty strings,
            // and this view is passed along with them.
            ApiManager.getInstance().updateUserInfo("", "", "", newPhoneNum, verifyCode, this);
        }
    }

}
