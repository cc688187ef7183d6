/*
 * Shows the quick-login dialog. It offers SMS, one-key, account, TapTap and guest ("fast") login,
 * and it links to the user agreement and privacy policy pages. onCreate binds the views, hides or
 * tints each login option according to SdkConfig, and wires each click handler. The SMS and
 * account options dismiss this dialog and open their own dialogs. TapTap and fast login stay here
 * and post credentials through ApiManager.loginOAuth, passing this dialog along. Fast login is
 * refused until the agreement icon's tag is "1", which the agreement row toggles.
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
import com.lordarex.sdk.data.DeviceIdProvider;
import com.lordarex.sdk.config.SdkConfig;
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
 * 快捷登录
 */
public class FastLoginDialog extends TrackedDialog {

    private ImageView smsButton,oneKeyButton,accountButton,tapTapButton;
    private LinearLayout agreeLayout;
    private ImageView agreeIcon;
    private TextView userAgreementText,privacyText;
    private Button fastLoginButton;

    private RelativeLayout rootLayout;

    private TextView titleView;

    private TextView privacyInfoText,andText;

    /**
     * Host activity. It is used to open the follow-up login dialogs, to start the web page
     * activity and to run the TapTap login.
     */
    private Activity activity;

    public FastLoginDialog(Activity activity) {
        super(activity, ResUtil.getResId("x_dialog_with_alpha","style"));
        this.activity = activity;
    }

    /**
     * Turns a TapTap token JSON into the body for the "taptapLogin" OAuth call. Only mac_key and
     * kid are forwarded, renamed to macKey and kid; any other token fields are dropped. If either
     * key is missing, getString throws, the exception's stack trace is printed and no request is
     * sent.
     */
    private void handleTapAuth(String token){

        try{
            JSONObject clientToken = new JSONObject(token);
            String macKey=clientToken.getString("mac_key");
            String kid=clientToken.getString("kid");
            JSONObject json = new JSONObject();
            Logger.info("kid："+kid);
            json.put("macKey",macKey);
            json.put("kid",kid);
            ApiManager.getInstance().loginOAuth(json.toString(),"taptapLogin",FastLoginDialog.this);

        }catch (JSONException e){
            e.printStackTrace();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("v_fast_loginview","layout"));

        // The back key and taps outside don't close the dialog, so the user leaves it only by
        // picking a login path.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setWindowAnimations(ResUtil.getResId("v_autologin_dialog_anim","style"));

        smsButton = findViewById(ResUtil.getResId("imgSMS","id"));
        oneKeyButton = findViewById(ResUtil.getResId("imgOneKey","id"));
        accountButton = findViewById(ResUtil.getResId("imgAccount","id"));
        tapTapButton = findViewById(ResUtil.getResId("imgTapTap","id"));
        agreeLayout = findViewById(ResUtil.getResId("layAgree","id"));
        agreeIcon = findViewById(ResUtil.getResId("mAgree","id"));
        tapTapButton = findViewById(ResUtil.getResId("imgTapTap","id"));
        userAgreementText = findViewById(ResUtil.getResId("txtUserXY","id"));
        privacyText = findViewById(ResUtil.getResId("txtUserYS","id"));
        fastLoginButton = findViewById(ResUtil.getResId("x_login_fast","id"));
        rootLayout = findViewById(ResUtil.getResId("layAll","id"));
        titleView = findViewById(ResUtil.getResId("txtTitleView","id"));
        privacyInfoText = findViewById(ResUtil.getResId("ysInfo","id"));
        andText = findViewById(ResUtil.getResId("txtHe","id"));

        ResUtil.applyTheme(rootLayout);
        ResUtil.applyButtonStyle(fastLoginButton);

        ResUtil.applyTheme(titleView);
        ResUtil.applyTheme(privacyInfoText);
        ResUtil.applyTheme(andText);

        // Each of the four login methods follows the same pattern: it is hidden (GONE) when
        // disabled in SdkConfig, and otherwise tinted with the primary color.
        if(!SdkConfig.getInstance().isAccountLoginEnabled()){
            accountButton.setVisibility(View.GONE);
        }else{
            accountButton.setColorFilter(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);
        }
        if(!SdkConfig.getInstance().isSmsLoginEnabled()){
            smsButton.setVisibility(View.GONE);
        }else{
            smsButton.setColorFilter(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);
        }
        if(!SdkConfig.getInstance().isOneKeyLoginEnabled()){
            oneKeyButton.setVisibility(View.GONE);
        }else{
            oneKeyButton.setColorFilter(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);
        }
        if(!SdkConfig.getInstance().isTapTapLoginEnabled()){
            tapTapButton.setVisibility(View.GONE);
        }else{
            // Only the TapTap button is set VISIBLE explicitly. The other three, when enabled,
            // keep whatever visibility the layout gives them.
            tapTapButton.setVisibility(View.VISIBLE);
            tapTapButton.setColorFilter(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);
        }
        ResUtil.applyButtonStyle(fastLoginButton);

        agreeIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);

        // Receives the outcome of TapBootstrap.login started by the TapTap button. Only success
        // continues the flow; failure and cancel are just logged, and the dialog stays open.
        TapBootstrap.registerLoginResultListener( new TapLoginResultListener() {
            @Override
            public void loginSuccess(AccessToken accessToken) {

                handleTapAuth(accessToken.toJSON());

            }

            @Override
            public void loginFail(TapError tapError) {
                Logger.error("onLoginError "+tapError.toJSON());

            }

            @Override
            public void loginCancel() {
                Logger.info("onLoginCancel");

            }
        });


        // 已同意用户协议按钮的点击事件
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon's tag string is the only agreement state: "1" means agreed and gets the
                // primary tint, anything else gets the secondary tint. The fast login handler
                // reads the same tag.
                if("1".equals(agreeIcon.getTag().toString())){
                    agreeIcon.setTag("0");
                    agreeIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()), PorterDuff.Mode.SRC_ATOP);
                }else{
                    agreeIcon.setTag("1");
                    agreeIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });

        // 手机号登录的点击事件
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first leaves only the phone login dialog on screen. It is opened with
                // an empty string as its second argument.
                dismiss();
                new PhoneLoginDialog(activity,"").show();
            }
        });

        // 一键登录的点击事件
        oneKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the one-key SDK was never initialised, a toast is shown and no token request
                // is made.
                if(!SdkConfig.getInstance().isOneKeyInitialized()){
                    ToastUtils.show("秒验初始化失败");
                    return;
                }

                // The dialog stays open while the one-key page loads. Both load outcomes only hide
                // the progress indicator.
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

        // 账号登录的点击事件
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                new AccountPwdLoginDialog(activity).show();
            }
        });

        tapTapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing TapTap token is reused directly. Without one, an interactive login
                // starts and its result arrives later at the listener registered above.
                AccessToken accessToken = TapBootstrap.getCurrentToken();

                if(accessToken == null){
                    TapBootstrap.login(activity,0,"public_profile");
                }else{
                    handleTapAuth(accessToken.toJSON());
                }


            }
        });

        // 用户协议的点击事件
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the configured agreement URL in the SDK's web view activity, with the
                // title passed as an extra. The privacy handler below does the same with the
                // privacy URL.
                Intent intent = new Intent(activity, XWebViewActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("url",SdkConfig.getInstance().getUserAgreementUrl());
                activity.startActivity(intent);
            }
        });

        // 隐私政策的点击事件
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, XWebViewActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("url",SdkConfig.getInstance().getPrivacyPolicyUrl());
                activity.startActivity(intent);
            }
        });

        // 快速游戏的点击事件
        fastLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks guest login until the agreement toggle reads "1".
                if(!agreeIcon.getTag().toString().equals("1")){
                    ToastUtils.show("请同意用户协议和隐私政策");
                    return;
                }
                // The signature covers the device id and the timestamp joined with no separator.
                // For example, id "abc" and timestamp "123" sign "abc123". The same two values are
                // also sent in plain form beside the signature.
                String fastObjectId = DeviceIdProvider.getDeviceId();
                try {
                    String timeStamp = SdkConfig.getInstance().getTimeStamp();
                    JSONObject json = new JSONObject();
                    json.put("fastObjectId", fastObjectId);
                    json.put("fastTimeStamp", timeStamp);
                    json.put("fastSign", ResUtil.computeSign(fastObjectId + timeStamp));
                    // Any JSONException while building the body is only printed, and then no
                    // request is made.
                    ApiManager.getInstance().loginOAuth(json.toString(),"fastLogin",FastLoginDialog.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }


}
