/*
 * Shows a welcome banner for the stored user that slides in from the top, then after two seconds
 * dismisses itself and either logs out or logs in again with the saved token. The switching flag
 * is the shared state: the switch button sets it and calls the caller's SwitchListener at once,
 * and loginWithToken reads it only when the delayed task fires. A successful token login saves the
 * session, marks the SDK as logged in and reports the user to EPSDK. Other statuses and failures
 * fall back to EPSDK.chooseLogin.
 */
package com.lordarex.sdk.login.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.bean.cp.XUser;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.dialog.TrackedDialog;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.realname.RealNameChecker;
import com.lordarex.sdk.realname.RealNameListener;
import com.lordarex.sdk.data.entity.LoginResult;
import com.lordarex.sdk.model.user.UserInfo;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.crypto.SignUtils;
import com.lordarex.sdk.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动登录类
 *
 */

public class AutoLoginDialog extends TrackedDialog {
    /**
     * 界面控件
     */
    private LinearLayout rootLayout;
    private TextView switchText;
    /**
     * Set by the switch button. If it is true when the two-second delay ends, loginWithToken logs
     * out instead of logging in; a tap after that moment only calls the listener.
     */
    private boolean switching;

    /**
     * 数据变量
     */
    private Activity activity;
    /**
     * Caller's callback for the switch button; it must be non-null whenever that button can be
     * shown.
     */
    private SwitchListener listener;

    public AutoLoginDialog(@NonNull Activity context, SwitchListener switchListener) {
        super(context, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.activity = context;
        this.listener = switchListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, so it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getResId("v_autologin_view", "layout"));
        rootLayout = findViewById(ResUtil.getResId("layAll", "id"));
        // The user can't dismiss the banner; it closes only through dismissDelayed.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        //设置从上方滑入滑出dialog
        Window dialogWindow = getWindow();
        // Gravity.TOP, together with the animation style, makes the dialog slide in from
        // the top.
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setWindowAnimations(ResUtil.getResId("v_top_dialog", "style"));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width with a height that fits the content, so the banner spans the top edge as a
        // strip.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        TextView usernameText = findViewById(ResUtil.getResId("txtUserName", "id"));
        switchText = findViewById(ResUtil.getResId("txtSwitch", "id"));

        // This is the only place that makes the switch button visible; when the option is off, the
        // button keeps the visibility set in the layout.
        if (SdkConfig.getInstance().isSwitchAccountEnabled()) {
            switchText.setVisibility(View.VISIBLE);
        }

        UserInfo userInfo = UserSession.getCurrentUser();
        // With no saved user the greeting keeps the layout's text; otherwise it shows the user
        // name followed by a welcome-back suffix.
        if (userInfo != null) {
            usernameText.setText(userInfo.getUserName() + "欢迎回来~");
        }
        rootLayout.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getBackgroundColor()));
        ResUtil.applyTheme(usernameText);
        ResUtil.applyTheme(switchText);
        ((GradientDrawable) switchText.getBackground()).setStroke(1, Color.parseColor(SdkConfig.getInstance().getThemeColor()));

        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switching = true;
                listener.onSwitch();
            }
        });

        // Called last, after the views exist, so the delayed login starts only once the banner is
        // built.
        startAutoLogin();
    }

    /**
     * 用本地保存的token登录，点击了切换按钮时改为退出登录
     */
    private void loginWithToken() {
        try {
            // Read once, when the delayed task runs.
            if (switching) {
                Logger.info("点击了切换按钮");
                ApiManager.getInstance().logout();
            } else {
                UserInfo user = UserSession.getCurrentUser();
                // Without a saved user the method returns. The dialog is already dismissed, and no
                // request or fallback follows.
                if (user == null) {
                    return;
                }
                // The signature covers only this smaller JSON of gameAppId, mobileUserId and
                // timeStamp. The form in params also carries subMasterId, the token and the sign
                // itself.
                JSONObject para = new JSONObject();
                para.put("gameAppId", SdkConfig.getInstance().getGameAppId());
                para.put("mobileUserId", user.getUserId());
                para.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
                Map<String, Object> params = new HashMap<>();
                params.put("gameAppId", SdkConfig.getInstance().getGameAppId());
                params.put("subMasterId", SdkConfig.getInstance().getSubMasterId());
                params.put("mobileToken", user.getToken());
                params.put("mobileUserId", user.getUserId());
                params.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
                params.put("sign", SignUtils.sign(para.toString()));
                HttpRequest.create()
                        .url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdklogin/loginToken")
                        .params(params).execute(new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // An error response may come without a data object.
                            JSONObject obj = jsonObject.optJSONObject("data");
                            // Status 200 means success. Status 451 passes the data object to
                            // showBanDialog. Any other status shows the server's msg, reports
                            // loginFail(-1) and reopens the choice of login method.
                            int status = jsonObject.getInt("status");
                            if (status == 200) {
                                String token = obj.getString("mobileToken");
                                String userName = obj.getString("mobileUserName");
                                String uuid = obj.getString("mobileUserId");
                                String nickName = obj.getString("mobileNickName");
                                XUser xUser = new XUser(uuid, token, userName, nickName);
                                // The session is stored, under login type "tokenLogin", before the
                                // logged-in flag is set and before EPSDK.loginSucc is called.
                                UserSession.saveUser(uuid, userName, token, "tokenLogin", nickName);
                                SdkConfig.getInstance().setLoggedIn(true);

                                EPSDK.isClickExit = 0;
                                EPSDK.getInstance().loginSucc(xUser);

                                // With real-name checks off, the after-login messages show
                                // straight away; otherwise RealNameChecker.start receives the new
                                // token instead.
                                if (!SdkConfig.getInstance().isRealNameEnabled()) {
                                    ApiManager.getInstance().showAfterLoginMessages();
                                } else {
                                    RealNameChecker.start(token, new RealNameListener() {
                                        @Override
                                        public void onSuccess(LoginResult loginResult) {

                                        }

                                        @Override
                                        public void onFailure(int status) {

                                        }
                                    });
                                }
                            } else if (status == 451) {
                                ApiManager.getInstance().showBanDialog(obj, 1);
                            } else {
                                ToastUtils.show(jsonObject.getString("msg"));
                                EPSDK.getInstance().loginFail(-1, jsonObject.getString("msg"));
                                EPSDK.getInstance().chooseLogin();
                            }
                        } catch (JSONException e) {
                            // A malformed body, or a field missing on status 200, ends up here and
                            // sends the user back to choosing a login method.
                            e.printStackTrace();
                            ToastUtils.show("网络异常,请重新登录");
                            EPSDK.getInstance().chooseLogin();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // On a transport failure the user sees a toast, the login choice reopens,
                        // and loginFail(-1) is reported with the error message appended.
                        ToastUtils.show("网络异常");
                        EPSDK.getInstance().chooseLogin();
                        EPSDK.getInstance().loginFail(-1, "登录异常:" + e.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 两秒后dismiss，并执行dismiss后的操作
     *
     * @param listener dismiss后的操作
     */
    private void dismissDelayed(final FinishListener listener) {
        // Posting to the main looper keeps dismiss and the follow-up on the UI thread, and 2000 ms
        // is the two seconds named above. The listener may be null and runs after dismiss.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }, 2000);
    }

    /**
     * 开始自动登录
     */
    private void startAutoLogin() {
        // The login request is sent only after the banner has closed, two seconds after onCreate.
        dismissDelayed(() -> loginWithToken());
    }

    public interface FinishListener {
        /**
         * Runs right after the delayed dismiss.
         */
        void onFinished();
    }

    /**
     * The caller implements this to handle the switch tap. It is called at once, before the
     * delayed logout.
     */
    public interface SwitchListener {
        void onSwitch();
    }
}
