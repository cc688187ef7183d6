/*
 * Drives the one-key phone login through OxClientEntry as a lazily created singleton. initSdk
 * stores the host Activity and sends an "init_sdk" request carrying the app id and secret.
 * requestLoginToken shows progress, keeps the page listener, applies the theme from
 * buildThemeConfig and asks for a "get_onekey_login_token" action. Both results come back to
 * LoginResultNotifier, which marks SdkConfig ready after a successful init and sends the token to
 * ApiManager.loginOAuth after a successful token request. The notifier reaches the UI thread
 * through the stored Activity, so initSdk has to run before any result arrives.
 */
package com.lordarex.sdk.login.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.base.OxLoginThemeConfig;
import org.ox.base.OxNotifier;
import org.ox.base.OxRequestParam;
import org.ox.base.OxRequestResult;
import org.ox.face.OxClientEntry;

public class OneKeyLoginManager {

    /**
     * Created on the first getInstance call and kept in this static field afterwards.
     */
    private static OneKeyLoginManager instance;


    /**
     * Set by initSdk; LoginResultNotifier posts its UI work through it.
     */
    private Activity activity;

    /**
     * Last listener passed to requestLoginToken; LoginPageCallbacks calls it from
     * onLayoutCompleted and onLayoutError, and it stays null until the first token request.
     */
    public PageLoadListener pageListener;

    public static OneKeyLoginManager getInstance() {
        if(instance == null) {
            instance = new OneKeyLoginManager();
        }
        return instance;
    }


    /**
     * The app id and secret travel as the JSON object {"app_id", "app_secret"} in the request's
     * string data; the outcome arrives later in LoginResultNotifier under the "init_sdk" case.
     */
    public void initSdk(Activity context, String appId, String appSecret) {
        this.activity = context;
        OxClientEntry.setDebugMode(true);
        OxClientEntry.setDefaultTimeout(4000);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", appId);
            jsonObject.put("app_secret", appSecret);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        OxRequestParam requestParam = new OxRequestParam();
        requestParam.setActionType("init_sdk");
        requestParam.setStrData(jsonObject.toString());
        OxClientEntry.init(context, requestParam, new LoginResultNotifier());

    }






    /**
     * Progress is shown before the request. It is hidden later by the page's lifecycle and loading
     * callbacks, or by LoginResultNotifier on a failed or unreadable result. The theme is set
     * before requestAction so the auth page opens with it.
     */
    public void requestLoginToken(PageLoadListener pageListener) {

        EPSDK.getInstance().showProgress();
        this.pageListener = pageListener;
        OxLoginThemeConfig config = buildThemeConfig();
        OxClientEntry.setLoginThemeConfig(config);

        OxRequestParam requestParam = new OxRequestParam();
        requestParam.setActionType("get_onekey_login_token");
        int result = OxClientEntry.requestAction(requestParam);
        // Only a non-zero return value, a refused request, is logged, as an error.
        if(result != 0) {
            Logger.error("requestAction getoken：" + result);
        }

    }


    /**
     * Every color read from SdkConfig goes through Color.parseColor, which throws
     * IllegalArgumentException on an invalid string; literal colors are 0xAARRGGBB ints with full
     * alpha 0xff.
     */
    private OxLoginThemeConfig buildThemeConfig() {
        OxLoginThemeConfig config = new OxLoginThemeConfig();
        config.setAuthWindowModel(1);
        //当前窗口布局文件
        config.setLoginDialogLayoutResId(ResUtil.getResId("umcsdk_login_auth_dialog", "layout"));
        //导航栏标题颜色
        config.setNavTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));
        //隐藏Logo
        config.setLogoHidden(true);
        // 手机号颜色
        config.setNumberColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));
        // 手机号字体
        config.setNumberSize(20);
        //营销语颜色
        config.setSloganTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        //营销语字体
        config.setSloganTextSize(11.0f);
        //登录按钮文字
        config.setLoginBtnText("本机号码一键登录");
        config.setLoginBtnTextSize(15.0f);
        config.setLoginBtnTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));

        // Login button background: a rectangle filled with the theme color, with its corner radius
        // taken from the qb_px_20 dimension resource.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(ResUtil.getDimension(ResUtil.getResId("qb_px_20", "dimen")));
        gradientDrawable.setColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));

        // 登录按钮背景
        config.setLoginBtnBackgroundResDrawable(gradientDrawable);
        //协议文字块
        config.setClauseTextFormat("登录即表明同意%s和%s<br>以及?", new OxLoginThemeConfig.Clause(
                "用户协议", "https://www.baidu.com"), new OxLoginThemeConfig.Clause(
                "隐私政策", "https://www.baidu.com"));
        // 隐私政策字体颜色
        config.setClauseColor(Color.parseColor(SdkConfig.getInstance().getTextColor()), 0xff49BFF5);
        // 勾选框总开关
        config.setPrivacyState(true);
        //隐私政策字体尺寸
        config.setPrivacyTextSize(10.0f);
        config.setCheckBoxButtonResId(ResUtil.getResId("check_box_button1", "drawable"));
        //自定义弹窗背景
        config.setDialogWindowBgResId(ResUtil.getResId("umcsdk_shap_layout_bg", "drawable"));
        //协议页面样式
        config.setClausePageBackImgAlignParentLeft(true);
        config.setClausePageNavColor(0xff2459EB);
        config.setClausePageNavTextColor(0xffffffff);
        config.setClausePageBackImgParams(70, 70);
        // 设置状态栏
        config.setStatusBarColor(0,true);
        return config;
    }



    /**
     * Parses each action result as JSON with a "code" field, where "00000" means success. Empty
     * data is ignored. Any parse or other exception is caught and printed, and the progress
     * indicator is hidden.
     */
    private class LoginResultNotifier implements OxNotifier {

        @Override
        public void onActionResult(OxRequestResult requestResult) {
            Logger.info("onActionResult: " + requestResult.getStrData());
            try {
                // Empty or null data skips everything, including hiding the progress.
                if (!TextUtils.isEmpty(requestResult.getStrData())) {
                    JSONObject jsonObject = new JSONObject(requestResult.getStrData());
                    String code = jsonObject.getString("code");
                    // Action types other than the two cases fall through the switch and are
                    // ignored.
                    switch (requestResult.getActionType()) {
                        case "get_onekey_login_token":
                            if (code.equals("00000")) {
                                // getString throws if "access_token" is absent; the catch below
                                // then hides the progress.
                                String accessToken = jsonObject.getString("access_token");
                                if (!TextUtils.isEmpty(accessToken)) {
                                    // The server login runs on the UI thread, and the progress is
                                    // left showing on this path, since no hide call follows
                                    // loginOAuth here.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.debug("token获取成功");
                                            JSONObject requestJson = new JSONObject();
                                            try {
                                                requestJson.put("accessToken", accessToken);
                                            } catch(JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Passes the login type "oneKeyLogin" and this
                                            // manager, just as LoginPageCallbacks passes
                                            // "taptapLogin" and itself.
                                            ApiManager.getInstance().loginOAuth(requestJson.toString(), "oneKeyLogin", OneKeyLoginManager.this);
                                        }
                                    });

                                } else {
                                    EPSDK.getInstance().hideProgress();
                                    Logger.debug("token获取失败");
                                }
                            } else {
                                EPSDK.getInstance().hideProgress();
                                // Maps the code and the returned "msg" to a message through the Ox
                                // SDK, then logs it and shows it as a toast; a missing "msg"
                                // throws and is handled by the catch.
                                String exceptionMsg = org.ox.sdk.ErrorMessages.getMessage(code, jsonObject.getString("msg"));
                                Logger.debug("token获取失败：code:" + code + "," + exceptionMsg);
                                ToastUtils.show(exceptionMsg);
                            }
                            break;
                        case "init_sdk":
                            // Only code "00000" sets the ready flag, on the UI thread; a failed
                            // init is only logged and leaves the flag unchanged.
                            if ("00000".equals(code)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug("一键登录初始化成功");
                                        SdkConfig.getInstance().setOneKeyLoginReady(true);
                                    }
                                });

                            } else {
                                Logger.debug("一键登录初始化失败：code:" + code);
                            }
                            break;
                    }

                }
            } catch (Exception e) {
                // Covers JSON errors and any runtime exception, including a null activity, so a
                // bad result only prints the error and hides the progress.
                e.printStackTrace();
                EPSDK.getInstance().hideProgress();
            }
        }

    }


    /**
     * onPageLoaded is called from LoginPageCallbacks.onLayoutCompleted and onPageLoadFailed from
     * onLayoutError, each only when a listener has been set.
     */
    public interface PageLoadListener {
        void onPageLoaded();
        void onPageLoadFailed();
    }


}
