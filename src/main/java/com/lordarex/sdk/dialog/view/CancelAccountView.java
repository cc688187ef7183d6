/*
 * A user-center page that deletes the current account after SMS verification. Codes always go to
 * the phone stored in accountInfo, which is also the number shown in the account field, so nothing
 * is typed except the code. The cancel button requires a non-empty code and posts it with the game
 * app id and the session token. On status 200 the SDK logs out, the user's saved row is deleted,
 * and the login chooser opens. After a successful send, a 60-second countdown keeps the send link
 * disabled.
 */
package com.lordarex.sdk.dialog.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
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
import com.lordarex.sdk.model.bean.AccountInfo;
import com.lordarex.sdk.model.user.UserInfo;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.dialog.BaseDialogView;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CancelAccountView extends BaseDialogView implements View.OnClickListener {

    /**
     * Used only for back navigation to UserCenterView.
     */
    private UserCenterDialog manager;

    /**
     * Must be non-null when constructed, because initViews reads its phone inside the constructor.
     * That phone is also the target of every code request.
     */
    private AccountInfo accountInfo;

    private RelativeLayout backLayout;
    private EditText codeInput;
    private Button cancelButton;
    private TextView sendCodeText;

    private TextView accountText, titleText, phoneText;

    private View phoneLine, codeLine, horizontalCodeLine;

    private ImageView backIcon;

    public CancelAccountView(Activity context, UserCenterDialog manager,
      AccountInfo accountInfo) {
        super(context);
        this.manager = manager;
        this.accountInfo = accountInfo;
        initViews();
    }

    /**
     * Same countdown as on the bind page. For example, 30 400 ms left gives 30400 / 1000 = 30,
     * shown as "30s"; onFinish makes the link clickable again.
     */
    private CountDownTimer countDown = new CountDownTimer(60 * 1000, 1000) {
        @Override public void onTick(long millisUntilFinished) {
            String value = millisUntilFinished / 1000 + "";
            sendCodeText.setText(value + "s");
        }

        @Override public void onFinish() {
            sendCodeText.setEnabled(true);
            sendCodeText.setText("获取验证码");
        }
    };

    private void initViews() {
        FrameLayout.inflate(activity.getApplicationContext(),
          ResUtil.getResId("v_cancle_account_view", "layout"), this);
        backLayout = (RelativeLayout) findViewById(ResUtil.getResId("layBack", "id"));
        accountText = (TextView) findViewById(ResUtil.getResId("txtCurrentAccount", "id"));
        cancelButton = (Button) findViewById(ResUtil.getResId("btnCancleAccount", "id"));
        titleText = (TextView) findViewById(ResUtil.getResId("txtTitle", "id"));
        titleText.setText("注销账号");
        sendCodeText = (TextView) findViewById(ResUtil.getResId("txtSendCode", "id"));
        codeInput = (EditText) findViewById(ResUtil.getResId("editVeryCode", "id"));

        backIcon = (ImageView) findViewById(ResUtil.getResId("back_iv", "id"));
        phoneText = (TextView) findViewById(ResUtil.getResId("txtTPhone", "id"));
        phoneLine = findViewById(ResUtil.getResId("linePhone", "id"));
        horizontalCodeLine = findViewById(ResUtil.getResId("lineHVeryCode", "id"));
        codeLine = findViewById(ResUtil.getResId("lineVeryCode", "id"));

        backLayout.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);

        // The button background is built in code: a rectangle with rounded corners, radius read
        // from a dimen resource, filled with the theme color.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(
          ResUtil.getDimension(ResUtil.getResId("qb_px_20", "dimen")));
        drawable.setColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        cancelButton.setBackground(drawable);
        // The account field shows the phone number, not an account name.
        accountText.setText(accountInfo.getPhone());
        cancelButton.setOnClickListener(this);

        ResUtil.applyTheme(phoneText);
        ResUtil.applyTheme(titleText);
        ResUtil.applyTheme(accountText);
        ResUtil.applyTheme(sendCodeText);

        backIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getTextColor()), PorterDuff.Mode.SRC_IN);
        phoneLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        horizontalCodeLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        codeLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));

        codeInput.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        codeInput.setTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));
    }

    /**
     * Progress is hidden at the start of both callbacks. getCurrentUser must return a logged-in
     * user, because its token is read right away. userInfo is final so that the anonymous callback
     * can use it.
     */
    private void cancelAccount(String code) {
        EPSDK.getInstance().showProgress();
        String gameId = SdkConfig.getInstance().getGameAppId();
        final UserInfo userInfo = UserSession.getCurrentUser();
        String token = userInfo.getToken();

        Map<String, String> params = new HashMap<>();
        params.put("gameAppId", gameId);
        params.put("verifyCode", code);
        Map<String, String> head = new HashMap<>();
        head.put("Authorization", token);

        //注销账号
        HttpRequest.create().url(SdkConfig.getInstance().getBaseUrl()
          + "/easily-plus-server/mobile/epsdk/usercenter/cancelUserAccount")
          .params(params).headers(head)
          .execute(new HttpCallback() {
              @Override public void onSuccess(String response) {
                  EPSDK.getInstance().hideProgress();
                  try {
                      JSONObject object = new JSONObject(response);
                      // A non-JSON response or a missing status throws inside the try. Only the
                      // message is logged, no toast is shown, and the page stays as it is.
                      int status = object.getInt("status");
                      // On success, the session is logged out first (logout reads the saved
                      // token), then the local row is deleted, then the login chooser is shown;
                      // the row removal uses the captured user id.
                      if (status == 200) {
                          ToastUtils.show("注销成功");
                          EPSDK.getInstance().logout();
                          //删掉本地保存的账号
                          StringBuilder whereClause = new StringBuilder();
                          // The id is bound as the selection argument for the ? placeholder rather
                          // than joined into the clause text.
                          whereClause.append("user_id = ?");
                          String[] whereArg = new String[] { userInfo.getUserId() };
                          UserSession.deleteUser(whereClause.toString(), whereArg);
                          //退出登录，跳到登录界面
                          EPSDK.getInstance().chooseLogin();
                      } else {
                          String reason = object.optString("msg");
                          Logger.error("cancelUserAccount failed reason:" + reason);
                          ToastUtils.show(reason);
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                      Logger.error("cancelUserAccount:", e.getMessage());
                  }
              }

              @Override public void onFailure(Throwable e) {
                  EPSDK.getInstance().hideProgress();
                  ToastUtils.show("网络异常");
                  Logger.error("cancelUserAccount:", e.getMessage());
              }
          });
    }

    /**
     * Same endpoint and parameters as the bind page's code request, addressed to the stored phone.
     * No progress indicator is shown while it runs, and its failure paths only show a toast or
     * log.
     */
    private void sendVerifyCode(String phone) {
        String gameId = SdkConfig.getInstance().getGameAppId();
        String token = UserSession.getCurrentUser().getToken();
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
                  Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG).show();
              }
          });
    }

    /**
     * Sending a code needs no input check, since the phone comes from accountInfo. Cancelling
     * needs only a non-empty code.
     */
    @Override public void onClick(View v) {
        if (v.getId() == ResUtil.getResId("layBack", "id")) {
            //返回用户中心
            manager.showFragment(new UserCenterView(activity, manager));
        } else if (v.getId() == ResUtil.getResId("txtSendCode", "id")) {
            sendVerifyCode(accountInfo.getPhone());
        } else if (v.getId() == ResUtil.getResId("btnCancleAccount", "id")) {
            String code = codeInput.getText().toString().trim();
            // An empty code stops here with a toast; any non-empty code goes to the server, which
            // decides whether it is valid.
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show("请输入验证码");
                return;
            }
            cancelAccount(code);
        }
    }
}
