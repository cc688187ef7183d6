/*
 * Shows the dialog that resets a password by phone. The user enters a phone number, requests an
 * SMS code, then types the code and a new password. onCreate binds and themes the views and routes
 * the back, submit, send-code and show-password clicks to this class's onClick. Send-code
 * validates the phone number, disables the button and calls sendSms. A successful reply starts a
 * CountDownTimer that re-enables the button when it ends, and onStop cancels that timer. Submit
 * validates all three fields before handing them to ApiManager.forgetPassword.
 */
package com.lordarex.sdk.login.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.dialog.TrackedDialog;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.model.user.UserInfo;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.crypto.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过手机号找回密码
 */
public class FindPwdByPhoneDialog extends TrackedDialog implements View.OnClickListener{

    private EditText phoneInput,codeInput,passwordInput;
    private Button loginButton;
    private TextView codeButton,titleView;

    private ImageView backButton,phoneIcon,codeIcon,passwordIcon,showPwdIcon;

    private View phoneLine,codeLine,hPhoneLine,passwordLine;

    private LinearLayout showPwdLayout,rootLayout;

    private ImageView clearIcon;

    private Activity activity;
    /**
     * Created only after a send succeeds, so it stays null if no code was ever sent. Each
     * successful send replaces it with a new timer.
     */
    private CountDownTimer timer;

    public FindPwdByPhoneDialog(@NonNull Activity activity) {
        super(activity, ResUtil.getResId("x_dialog_with_alpha","style"));
        this.activity = activity;
    }


    /**
     * Posts the SMS request. The signature is computed over the JSON text of gameAppId, phone and
     * timeStamp, while the request itself sends these as form params plus the signature. The
     * caller has already disabled the code button and shown progress, and both callbacks undo
     * that.
     */
    private void sendSms(String phone){
        JSONObject json = new JSONObject();
        try {
            json.put("gameAppId",SdkConfig.getInstance().getGameAppId());
            json.put("phone",phone);
            json.put("timeStamp",SdkConfig.getInstance().getTimeStamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // mobileUserId is added only to these params, after the signature is made, so it is not
        // covered by the signature.
        Map params = new HashMap<>();
        params.put("gameAppId",SdkConfig.getInstance().getGameAppId());
        params.put("phone",phone);
        params.put("timeStamp",SdkConfig.getInstance().getTimeStamp());
        params.put("sign", SignUtils.sign(json.toString()));

        UserInfo userInfo = UserSession.getCurrentUser();
        if(userInfo != null){
            params.put("mobileUserId",userInfo.getUserId());
        }

        HttpRequest.create().url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdklogin/sendSms").params(params).execute(new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                // The button is re-enabled and progress hidden before the reply is parsed, so a
                // parse error or an error status still leaves the button usable. On success,
                // startCountDown disables it again at once.
                codeButton.setEnabled(true);
                EPSDK.getInstance().hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int state = jsonObject.getInt("status");
                    // Both status 200 and status 400 count as a sent code and start the countdown.
                    // Any other status shows the server's msg text.
                    if(state == 200||state==400){
                        ToastUtils.show(ResUtil.getString(ResUtil.getResId("x_ep_sendcode_succ","string")));
                        startCountDown();
                    }else{
                        ToastUtils.show(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(e.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                codeButton.setEnabled(true);
                EPSDK.getInstance().hideProgress();
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    /**
     * The button stays disabled for the configured number of seconds. With x_ep_sms_count_down at
     * 60 it shows "(59s)" through "(0s)" roughly once per second, then "重新获取" and becomes
     * clickable again. The timer is cancelled when the dialog is dismissed.
     */
    public void startCountDown() {
        codeButton.setEnabled(false);
        // The countdown length in seconds comes from an integer resource and is multiplied by 1000
        // for the timer, which ticks every 1000 ms.
        int countDown = ResUtil.getInteger(ResUtil.getResId("x_ep_sms_count_down","integer"));
        timer = new CountDownTimer(countDown * 1000, 1000){
            @Override
            public void onFinish() {
                codeButton.setText("重新获取");
                codeButton.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59950 ms left is shown as "(59s)".
                codeButton.setText("(" + millisUntilFinished / 1000 + "s)");
            }
        };
        timer.start();
    }

    /**
     * Stops the timer from writing to codeButton after the dialog has stopped. The null check
     * covers the case where no code was ever sent.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * View ids are looked up by name through ResUtil on each click, so the dispatch is an if-chain
     * comparing against those ids.
     */
    @Override
    public void onClick(View v) {

        if(v.getId() ==  ResUtil.getResId("img_back","id")){
            dismiss();
            new AccountPwdLoginDialog(activity).show();
        }else if(v.getId() == ResUtil.getResId("btnLogin","id")){
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();

            // Only the first failing check is reported, in the order phone empty, phone format,
            // code, password. msg stays null only when the request was sent.
            String msg = null;
            if(TextUtils.isEmpty(phone)){
                msg="手机号码不能为空";
            }else if(!ResUtil.isPhoneNumber(phone)){
                msg="手机号码格式不正确";
            }else if(TextUtils.isEmpty(code)){
                msg="验证码不能为空";
            }else if(TextUtils.isEmpty(password)){
                msg="密码不能为空";
            }else {
                // All four checks passed, so the trimmed values go to the API with this dialog
                // passed along.
                ApiManager.getInstance().forgetPassword(password,phone,code,FindPwdByPhoneDialog.this);
            }

            if(msg!=null){
                ToastUtils.show(msg);
            }

        }else if(v.getId() == ResUtil.getResId("txtCode","id")){

            String mobile = phoneInput.getText().toString().trim();
            if(TextUtils.isEmpty(mobile)){
                ToastUtils.show(ResUtil.getString(ResUtil.getResId("x_ep_input_phone","string")));
                return;
            }
            if(!ResUtil.isPhoneNumber(mobile)){
                ToastUtils.show(ResUtil.getString(ResUtil.getResId("x_ep_input_phone_error","string")));
                return;
            }
            // Disabled before the request so repeated taps can't send several SMS; both sendSms
            // callbacks re-enable it.
            codeButton.setEnabled(false);
            EPSDK.getInstance().showProgress();
            sendSms(mobile);

        }else if(v.getId() == ResUtil.getResId("x_findpwd_showpwd","id")){
           // Tag "1" means the password is hidden. Tapping switches to visible and sets "0";
           // tapping again switches back to hidden and "1".
           if(v.getTag().toString().equals("1")){
               v.setTag("0");
               passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
           }else{
               v.setTag("1");
               passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
           }

        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("v_find_pwd_by_phone_view","layout"));

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setWindowAnimations(ResUtil.getResId("v_autologin_dialog_anim2","style"));
        
        backButton = findViewById(ResUtil.getResId("img_back","id"));
        loginButton = findViewById(ResUtil.getResId("btnLogin","id"));
        codeButton = findViewById(ResUtil.getResId("txtCode","id"));
        phoneInput = findViewById(ResUtil.getResId("mPhone","id"));
        codeInput = findViewById(ResUtil.getResId("mVeryCode","id"));
        passwordInput = findViewById(ResUtil.getResId("txtNewPwd","id"));
        showPwdLayout = findViewById(ResUtil.getResId("x_findpwd_showpwd","id"));
        rootLayout = findViewById(ResUtil.getResId("layAll","id"));
        titleView = findViewById(ResUtil.getResId("txtTitleView","id"));


        phoneIcon = findViewById(ResUtil.getResId("tPhone","id"));
        codeIcon = findViewById(ResUtil.getResId("tVeryCode","id"));
        passwordIcon = findViewById(ResUtil.getResId("tPwd","id"));
        showPwdIcon = findViewById(ResUtil.getResId("x_findpwd_showpwdImg","id"));

        phoneLine = findViewById(ResUtil.getResId("linePhone","id"));
        codeLine = findViewById(ResUtil.getResId("lineVeryCode","id"));
        hPhoneLine = findViewById(ResUtil.getResId("lineHPhone","id"));
        passwordLine = findViewById(ResUtil.getResId("lineNewPwd","id"));

        clearIcon = findViewById(ResUtil.getResId("imgClear","id"));

        // Only these four views dispatch through onClick; the clear icon below has its own
        // listener.
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        showPwdLayout.setOnClickListener(this);

        ResUtil.applyTheme(rootLayout);
        ResUtil.applyButtonStyle(loginButton);

        // The input fields get secondary-colored hints and the theme text style. The icons and
        // divider lines below also use the secondary color, except the back arrow, which uses the
        // primary color.
        phoneInput.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        ResUtil.applyTheme(phoneInput);
        codeInput.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        ResUtil.applyTheme(codeInput);
        passwordInput.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        ResUtil.applyTheme(passwordInput);

        backButton.setColorFilter(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);
        phoneIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
        codeIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
        passwordIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
        showPwdIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
        
        ResUtil.applyTheme(titleView);
        ResUtil.applyTheme(codeButton);

        phoneLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        codeLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        hPhoneLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        passwordLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));

        clearIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);


        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the code field holds non-blank text, so
                // whitespace alone keeps it hidden.
                if(TextUtils.isEmpty(codeInput.getText().toString().trim())){
                    clearIcon.setVisibility(View.GONE);
                }else{
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field runs the watcher above, which hides the icon again.
                codeInput.setText("");
            }
        });

    }
}
