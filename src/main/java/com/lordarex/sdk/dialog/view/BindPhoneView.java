/*
 * A user-center page that binds a phone number to the current account. Sending a code checks the
 * typed number, then posts it with the game app id and the session token to the SMS endpoint. On
 * status 200 it disables the send link and starts a 60-second countdown that enables it again. The
 * bind button repeats the number check, requires a code, and hands both to
 * ApiManager.updateUserInfo along with this view. The back link swaps in a new UserCenterView
 * through the manager.
 */
package com.lordarex.sdk.dialog.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.dialog.BaseDialogView;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindPhoneView extends BaseDialogView implements View.OnClickListener {

    /**
     * Owner dialog that swaps pages; both back navigation and showAccountView go through it.
     */
    private UserCenterDialog manager;

    private String accountName;

    private RelativeLayout backLayout;
    private EditText phoneInput, codeInput;
    private Button bindButton;
    private TextView sendCodeText;
    private TextView accountText, titleText, accountLabel;

    private View horizontalPhoneLine, phoneLine, codeLine, accountLine;

    private ImageView backIcon;

    public BindPhoneView(Activity context, UserCenterDialog manager,
      String accountName) {
        super(context);
        this.manager = manager;
        this.accountName = accountName;
        initViews();
    }

    /**
     * The progress indicator is hidden at the start of both callbacks, so it stays up only while
     * the request is pending. The response must be JSON with an int "status"; any value other than
     * 200 shows the server's "msg" as a toast. A non-JSON response or a missing status throws
     * inside the try; it is only logged, and the send link stays enabled with no toast.
     */
    private void sendVerifyCode(String gameId, String phone, String token) {
        EPSDK.getInstance().showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("gameAppId", gameId);
        params.put("phone", phone);
        Map<String, String> head = new HashMap<>();
        head.put("Authorization", token);
        //发送短信验证码
        HttpRequest.create()
          .url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdk/usercenter/sendSmsVerifyCode")
          .headers(head).params(params)
          .execute(new HttpCallback() {
              @Override public void onSuccess(String response) {
                  EPSDK.getInstance().hideProgress();
                  try {
                      JSONObject object = new JSONObject(response);
                      int status = object.getInt("status");
                      if (status == 200) {
                          Toast.makeText(activity, "获取验证码成功", Toast.LENGTH_LONG).show();
                          //发送成功后，发送按钮不可再点击
                          sendCodeText.setEnabled(false);
                          countDown.start();
                      } else {
                          String reason = object.optString("msg");
                          Logger.error("sendPhoneCode failed reason:" + reason);
                          Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                      Logger.error("sendPhoneCode:", e);
                  }
              }

              @Override public void onFailure(Throwable ex) {
                  EPSDK.getInstance().hideProgress();
                  Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG).show();
              }
          });
    }

    /**
     * Counts down 60 s in 1 s ticks, showing whole seconds left. For example, 45 500 ms left gives
     * 45500 / 1000 = 45, shown as "45s". As a field initializer it is created before the
     * constructor body runs, so it exists before any click can start it.
     */
    private CountDownTimer countDown = new CountDownTimer(60 * 1000, 1000) {
        @Override public void onTick(long millisUntilFinished) {
            String value = millisUntilFinished / 1000 + "";
            sendCodeText.setText(value + "s");
        }

        // Restores the label and makes the link clickable again, so the user can request a new
        // code.
        @Override public void onFinish() {
            sendCodeText.setEnabled(true);
            sendCodeText.setText("获取验证码");
        }
    };

    /**
     * Inflates the layout into this view, then finds children by resource names that ResUtil
     * resolves at runtime. The layout must contain every id looked up here, because each result is
     * used without a null check.
     */
    private void initViews() {
        FrameLayout.inflate(activity.getApplicationContext(),
          ResUtil.getResId("v_bind_phone_view", "layout"), this);
        backLayout = (RelativeLayout) findViewById(ResUtil.getResId("layBack", "id"));
        accountText = (TextView) findViewById(ResUtil.getResId("txtCurrentAccount", "id"));
        phoneInput = (EditText) findViewById(ResUtil.getResId("editPhone", "id"));
        bindButton = (Button) findViewById(ResUtil.getResId("txtBindPhone", "id"));
        titleText = (TextView) findViewById(ResUtil.getResId("txtTitle", "id"));
        titleText.setText("绑定手机号");
        sendCodeText = (TextView) findViewById(ResUtil.getResId("txtSendCode", "id"));
        codeInput = (EditText) findViewById(ResUtil.getResId("editVeryCode", "id"));

        backLayout.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        accountText.setText(accountName);

        accountLabel = (TextView) findViewById(ResUtil.getResId("txtTAccount", "id"));
        accountLine = findViewById(ResUtil.getResId("lineAccount", "id"));
        horizontalPhoneLine = findViewById(ResUtil.getResId("lineHPhone", "id"));
        phoneLine = findViewById(ResUtil.getResId("linePhone", "id"));
        codeLine = findViewById(ResUtil.getResId("lineVeryCode", "id"));

        backIcon = (ImageView) findViewById(ResUtil.getResId("back_iv", "id"));

        ResUtil.applyTheme(accountLabel);
        ResUtil.applyTheme(titleText);

        accountLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        horizontalPhoneLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        phoneLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        codeLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));

        ResUtil.applyButtonStyle(bindButton);
        ResUtil.applyTheme(accountText);
        ResUtil.applyTheme(sendCodeText);

        // SRC_IN tints the back arrow's opaque pixels with the text color and keeps its shape.
        backIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getTextColor()), PorterDuff.Mode.SRC_IN);

        // Hints use the theme color and typed text uses the text color, both parsed from SdkConfig
        // strings.
        phoneInput.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        phoneInput.setTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));

        codeInput.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        codeInput.setTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));

    }

    /**
     * Empties both fields only; a running countdown and the send link's enabled state are left as
     * they are.
     */
    public void clearInputs() {
        phoneInput.setText("");
        codeInput.setText("");
    }

    /**
     * Same navigation as the back link: this page is replaced by a new UserCenterView.
     */
    public void showAccountView() {
        BindPhoneView.this.manager.showFragment(new UserCenterView(activity, manager));
    }

    /**
     * Dispatches by comparing the clicked view's id with ids that are resolved by name on each
     * click.
     */
    @Override public void onClick(View v) {
        String phone;
        if (v.getId() == ResUtil.getResId("layBack", "id")) {
            //返回用户中心
            BindPhoneView.this.manager.showFragment(new UserCenterView(activity, manager));
        } else if (v.getId() == ResUtil.getResId("txtSendCode", "id")) {
            phone = phoneInput.getText().toString().trim();

            // An empty field and an invalid number get different toasts; the request goes out only
            // when both checks pass. It reads the token from UserSession.getCurrentUser(), so a
            // logged-in user is assumed.
            if (!TextUtils.isEmpty(phone)) {

                if (ResUtil.isPhoneNumber(phone)) {
                    String gameId = SdkConfig.getInstance().getGameAppId();
                    String token = UserSession.getCurrentUser().getToken();
                    sendVerifyCode(gameId, phone, token);
                } else {
                    Toast.makeText(activity, "手机号码不正确", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == ResUtil.getResId("txtBindPhone", "id")) {
            phone = phoneInput.getText().toString().trim();

            // The phone checks from the send-code branch run again, because the field can be
            // edited after a code was sent.
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_LONG).show();
                return;
            }
            if (!ResUtil.isPhoneNumber(phone)) {
                Toast.makeText(activity, "手机号码不正确", Toast.LENGTH_LONG).show();
                return;
            }

            // Only emptiness is checked here; the server decides whether the code is correct.
            // updateUserInfo receives empty strings for its first three arguments and this view as
            // the last.
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(activity, "请输入验证码", Toast.LENGTH_LONG).show();
                return;
            }

            //发送请求绑定手机
            ApiManager.getInstance().updateUserInfo("", "", "" , phone, code, this);
        }
    }
}
