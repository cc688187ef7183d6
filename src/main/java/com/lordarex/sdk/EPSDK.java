/*
 * Acts as the single entry point a game uses for init, login, payment, logout and exit. It also
 * relays Activity lifecycle calls. Setup runs in a fixed order. onApplicationCreate prepares
 * resources, logging and image loading; init reads properties files and posts the initialization
 * request. That request fills the shared SdkConfig and sets up one-key and TapTap login. login,
 * pay and logout then read SdkConfig and the fields kept here: the current Activity, the game's
 * listeners and the initSuc flag. Login, payment and init results return to the game through the
 * stored listeners, either directly or via the public callback methods.
 */
package com.lordarex.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.model.user.UserInfo;
import com.lordarex.sdk.bean.cp.XPayOrder;
import com.lordarex.sdk.bean.cp.XRoleInfo;
import com.lordarex.sdk.bean.cp.XUser;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.data.DeviceIdProvider;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.module.floating.FloatingBall;
import com.lordarex.sdk.dialog.view.UserCenterDialog;
import com.lordarex.sdk.module.floating.ViewStateListener;
import com.lordarex.sdk.widget.CustomDialog;
import com.lordarex.sdk.widget.ExitDialog;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordarex.sdk.util.AppStateMonitor;
import com.lordarex.sdk.util.ConfigReader;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.crypto.SignUtils;
import com.lordarex.sdk.util.log.Logger;
import com.lordarex.sdk.util.notch.NotchDetector;
import com.lordarex.sdk.listener.LogoutListener;
import com.lordarex.sdk.listener.SDKExitListener;
import com.lordarex.sdk.listener.SDKInitListener;
import com.lordarex.sdk.listener.SDKLoginListener;
import com.lordarex.sdk.listener.SDKPayListener;
import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;
import com.lordarex.sdk.login.dialog.AutoLoginDialog;
import com.lordarex.sdk.login.dialog.FastLoginDialog;
import com.lordarex.sdk.login.dialog.OneKeyLoginDialog;
import com.lordarex.sdk.login.dialog.PhoneLoginDialog;
import com.lordarex.sdk.login.dialog.TaptapLoginDialog;
import com.lordarex.sdk.login.ui.LoginPageCallbacks;
import com.lordarex.sdk.login.ui.OneKeyLoginManager;
import com.lordarex.sdk.pay.dialog.PayManager;
import com.lordarex.sdk.realname.AntiAddictionCallback;
import com.lordarex.sdk.realname.AntiAddictionManager;
import com.lordarex.sdk.realname.AntiAddictionQuery;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tds.common.entities.TapConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.face.OxClientEntry;

public class EPSDK {
    /**
     * Created lazily by getInstance on first call and shared by every later call.
     */
    private static EPSDK instance;
    public SDKLoginListener loginListener;
    public SDKPayListener payListener;
    /**
     * Public so other classes can add their dialogs; clearAllDialog dismisses whatever is
     * registered here on logout.
     */
    public List<Dialog> mListDialog = new ArrayList();
    /**
     * Each login type keeps its own dialog field so chooseLogin can tell whether that dialog is
     * already on screen.
     */
    private OneKeyLoginDialog oneKeyLoginDialog;
    private PhoneLoginDialog phoneDialog;
    private FastLoginDialog fastGameDialog;
    private TaptapLoginDialog tapLoginDialog;
    private AccountPwdLoginDialog pwdLoginDialog;//账号密码登录
    /**
     * Set to 1 by each logout; nothing in this class resets it.
     */
    public static int isClickExit;
    /**
     * appId and masterId are kept so login() can re-run doInit with the same ids when the first
     * init did not succeed.
     */
    private String appId;
    private String masterId;
    /**
     * True once the server returned both game and real-name configs; login() checks it to decide
     * whether to repeat doInit.
     */
    private boolean initSuc;
    /**
     * Time in milliseconds of the last accepted pay call; starts at 0 so the first call always
     * passes the one-second check.
     */
    private long lastOperatingTime = 0;
    private static final int REQUEST_CODE_EXTERNAL_STORAGE = 1;
    private boolean hasNotch;
    private Activity mActivity;
    /**
     * Filled by the notch detection in init from the first cutout rectangle's right coordinate;
     * stays 0 when there is no notch.
     */
    private int mRectHeight;
    public LogoutListener logoutListener;
    public UserCenterDialog userCenterDialog;
    /**
     * Set on logout when a logout listener exists and never cleared here, so from then on
     * updateAndMsgToLogin skips the auto-login dialog.
     */
    private boolean isLogout;

    private SDKInitListener initListener;

    public void attachBaseContext() {

    }


    public static EPSDK getInstance() {
        if (instance == null) {
            instance = new EPSDK();
        }
        return instance;
    }

    /**
     * Posts gameAppId, subMasterId and platformType as form fields. The sign field covers only the
     * JSON string of gameAppId and subMasterId, so platformType and mobileUserId are sent
     * unsigned. Every outcome reaches the passed listener. The server's own 400 reply, a transport
     * failure and any parsing exception report code 4. A reply missing its game or real-name
     * config reports code 3, and success is reported only after the optional login SDKs are set
     * up.
     */
    private void doInit(String appId, String subMasterId, SDKInitListener listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("gameAppId", appId);
            object.put("subMasterId", subMasterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        map.put("gameAppId", appId);
        map.put("subMasterId", subMasterId);
        map.put("platformType", "1");
        map.put("sign", SignUtils.sign(object.toString()));
        // mobileUserId is sent only when a user is already saved, so a first run posts three
        // fields plus sign.
        UserInfo info = UserSession.getCurrentUser();
        if (info != null) {
            map.put("mobileUserId", info.getUserId());
        }

        HttpRequest.create()
                .url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdklogin/initialization")
                .params(map)
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            // getInt throws when status is absent, which the outer catch reports
                            // as code 4.
                            int status = object.getInt("status");
                            // A 400 status shows the server message and reports code 4.
                            if (status == 400) {
                                String msg = object.optString("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.show(object.getString("msg"));
                                }
                                listener.onFailed(4, msg);
                            } else if (status == 200) {
                                JSONObject obj = object.optJSONObject("data");
                                // optJSONObject returns null when "data" is absent, and the
                                // getJSONObject call then throws; the outer catch turns that into
                                // onFailed(4, ...).
                                JSONObject gameConfig = obj.getJSONObject("gameConfig");
                                // Only the presence of the debugSwitch key is checked, not its
                                // value; a reply with the key set to any value passes.
                                if (!gameConfig.has("debugSwitch")) {
                                    ToastUtils.show("初始化失败：游戏登录配置不存在，请先配置游戏登录");
                                    listener.onFailed(3, "游戏登录配置不存在，请先配置游戏登录");
                                    return;
                                }
                                JSONObject realName = obj.getJSONObject("realNameConfig");
                                if (!realName.has("realNameSwitch")) {
                                    ToastUtils.show("初始化失败：游戏实名配置不存在，请先配置游戏实名");
                                    listener.onFailed(3, "游戏实名配置不存在，请先配置游戏实名");
                                    return;
                                }
                                // Config must be loaded before the device id is saved and before
                                // the auth and Tap checks below, because all of them read from
                                // SdkConfig. initSuc is set only once both configs are there,
                                // so login() retries doInit after a missing one.
                                initSuc = true;
                                SdkConfig.getInstance().loadConfig(obj);
                                DeviceIdProvider.save(DeviceIdProvider.DEVICE_KEY, SdkConfig.getInstance().getDeviceId());
                                try {
                                    // The one-key login SDK is started and given a page callback
                                    // that uses the screen orientation found now; a later rotation
                                    // does not update it.
                                    if (SdkConfig.getInstance().isOneKeyLoginEnabled()) {
                                        OneKeyLoginManager.getInstance().initSdk(mActivity, SdkConfig.getInstance().getAuthAppId(), SdkConfig.getInstance().getAuthSecret());
                                        LoginPageCallbacks authPageCallbacks = new LoginPageCallbacks(mActivity);
                                        // 一键登录页面配置
                                        boolean isLandscape = ResUtil.isLandscape(mActivity);
                                        SdkConfig.getInstance().setLandscape(isLandscape);
                                        if (isLandscape) {
                                            Logger.info("当前横屏");
                                            authPageCallbacks.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        } else {
                                            Logger.info("当前竖屏");
                                            authPageCallbacks.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        }
                                        OxClientEntry.setAuthLoginActivityCallback(authPageCallbacks);
                                    }
                                    // TapTap is set up only when the server config enables it. Its
                                    // client id and secret come from the config just loaded, so
                                    // this must follow loadConfig.
                                    if (SdkConfig.getInstance().isTapTapLoginEnabled()) {
                                        //初始化tap
                                        TapConfig tapConfig = new TapConfig.Builder()
                                                .withAppContext(EPSDK.getInstance().getActivity().getApplicationContext())
                                                .withRegionType(1)
                                                .withClientId(SdkConfig.getInstance().getTapClientId())
                                                .withClientSecret(SdkConfig.getInstance().getTapClientSecret())
                                                .build();
                                        TapBootstrap.init(mActivity, tapConfig);
                                    }
                                    // Reached only after both optional setups finished without
                                    // throwing; an exception there reports code 4 with its message
                                    // instead.
                                    listener.onSuccess();
                                } catch (Exception e) {
                                    listener.onFailed(4, e.getMessage());
                                    e.printStackTrace();
                                }
                            } else {
                                // getString throws when msg is missing, so an unknown status
                                // without a message ends in the outer catch, still as code 4.
                                String msg = object.getString("msg");
                                listener.onFailed(4, msg);
                                Logger.error("init fail :" + msg);
                            }
                        } catch (Exception e) {
                            listener.onFailed(4, e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onFailed(4, e.getMessage());
                        Logger.error("init fail :" + e.getMessage());
                    }
                });
    }


    /**
     * Shows the login dialog for the type in SdkConfig.getLoginType. If that type's dialog is
     * already showing, the call does nothing, which keeps repeated login calls from stacking
     * dialogs. Otherwise a new dialog replaces the old reference. appleLogin and normalLogin share
     * the account-password dialog, and an unknown type shows nothing.
     */
    public void chooseLogin() {
        Dialog mDialog = null;
        if (SdkConfig.getInstance().getLoginType().equals("taptapLogin")) {
            if (tapLoginDialog != null && tapLoginDialog.isShowing()) {
                return;
            }
            tapLoginDialog = new TaptapLoginDialog(mActivity);
            mDialog = tapLoginDialog;
        } else if (SdkConfig.getInstance().getLoginType().equals("oneKeyLogin")) {
            if (oneKeyLoginDialog != null && oneKeyLoginDialog.isShowing()) {
                return;
            }
            oneKeyLoginDialog = new OneKeyLoginDialog(mActivity);
            mDialog = oneKeyLoginDialog;
        } else if (SdkConfig.getInstance().getLoginType().equals("smsLogin")) {
            if (phoneDialog != null && phoneDialog.isShowing()) {
                return;
            }
            phoneDialog = new PhoneLoginDialog(mActivity, "");
            mDialog = phoneDialog;
        } else if (SdkConfig.getInstance().getLoginType().equals("fastLogin")) {
            if (fastGameDialog != null && fastGameDialog.isShowing()) {
                return;
            }
            fastGameDialog = new FastLoginDialog(mActivity);
            mDialog = fastGameDialog;
        } else if (SdkConfig.getInstance().getLoginType().equals("appleLogin") || SdkConfig.getInstance().getLoginType().equals("normalLogin")) {
            if (pwdLoginDialog != null && pwdLoginDialog.isShowing()) {
                return;
            }
            pwdLoginDialog = new AccountPwdLoginDialog(mActivity);
            mDialog = pwdLoginDialog;
        } else {
            return;
        }
        mDialog.show();
    }


    public int getmRectHeight() {
        return mRectHeight;
    }

    /**
     * Clears the logged-in flag first, so a login started during the logout sees the SDK as logged
     * out. It then hides the floating ball, dismisses registered dialogs and tells the game.
     */
    private void exitAndCancleAccount() {
        EPSDK.isClickExit = 1;
        SdkConfig.getInstance().setLoggedIn(false);
        if (FloatingBall.getInstance() != null) {
            FloatingBall.getInstance().hide();
        }
        clearAllDialog();

        if (logoutListener != null) {
            isLogout = true;
            logoutListener.onLogout();
        }
    }

    /**
     * Only dialogs registered in mListDialog are dismissed; the login dialogs held in fields here
     * are not added by this class. A copy is walked, since TrackedDialog.dismiss removes itself.
     */
    public void clearAllDialog() {
        if (mListDialog != null && mListDialog.size() > 0) {
            for (Dialog dialog : new ArrayList<>(mListDialog)) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Only logs floating-ball state changes; position updates are ignored.
     */
    private ViewStateListener mViewStateListener = new ViewStateListener() {

        @Override
        public void onPositionChanged(int x, int y) {
        }

        @Override
        public void onShow() {
            Logger.debug("onShow");
        }

        @Override
        public void onHide() {
            Logger.debug("onHide");
        }

        @Override
        public void onDismiss() {
            Logger.debug("onDismiss");
        }

        @Override
        public void onMoveAnimStart() {
            Logger.debug("onMoveAnimStart");
        }

        @Override
        public void onMoveAnimEnd() {
            Logger.debug("onMoveAnimEnd");

        }

        @Override
        public void onBackToDesktop() {
            Logger.debug("onBackToDesktop");

        }
    };

    //初始化是否成功
    public void initSucc() {
        if (initListener != null) {
            initListener.onSuccess();
        }
    }

    //初始化是否失败
    public void initFail(int errorCode, String errorMsg) {
        if (initListener != null) {
            initListener.onFailed(errorCode, errorMsg);
        }
    }

    public boolean isHasNotch() {
        return hasNotch;
    }

    public Activity getActivity() {
        return mActivity;
    }

    //登录成功回调
    public void loginSucc(XUser xUser) {
        if (loginListener != null) {
            if (SdkConfig.getInstance().isFloatingBallEnabled()) {
                initBall(mActivity);
            }
            loginListener.onSuccess(xUser);
        }
    }

    //登录失败回调
    public void loginFail(int errorCode, String errorMsg) {
        if (loginListener != null) {
            loginListener.onFailed(errorCode, errorMsg);
        }
    }

    /**
     * Stores the ids and Activity before the listener check, so they are set even when the call is
     * rejected. All three listeners are required; a null one shows a toast and stops before any
     * config is read. Properties in mar_developer_config.properties win key by key over
     * ep_config.properties. The network check comes before doInit so an offline start fails fast
     * with code 4. Notch detection runs only when neither early return is taken.
     */
    public void init(Activity activity, String appId, String masterId, SDKInitListener initListener, SDKLoginListener loginListener, LogoutListener logoutListener) {
        this.appId = appId;
        this.masterId = masterId;
        this.mActivity = activity;

        Map<String, String> map;
        if (initListener == null || loginListener == null || logoutListener == null) {
            ToastUtils.show(ResUtil.getString(ResUtil.getResId("x_init_param_error", "string")));
            Logger.error("init failed. listener can not be null");
            return;
        }

        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        this.initListener = initListener;
        this.loginListener = loginListener;
        this.logoutListener = logoutListener;

        map = ConfigReader.readProperties(activity, "mar_developer_config.properties");
        if (map != null && map.size() > 0) {
            // A missing or empty key falls back to ep_config.properties.
            String serverUrl = map.containsKey("EPSDK_SERVER_URL") ? map.get("EPSDK_SERVER_URL") : "";
            if (TextUtils.isEmpty(serverUrl)) {
                Map<String, String> defaultMap = ConfigReader.readProperties(activity, "ep_config.properties");
                // serverUrl is empty here, so the stored URL is just the ep_config.properties
                // value.
                SdkConfig.getInstance().setServerUrl(serverUrl + defaultMap.get("EPSDK_SERVER_URL"));
            } else {
                SdkConfig.getInstance().setServerUrl(serverUrl);
            }
            String version = map.containsKey("EPSDK_VERSION") ? map.get("EPSDK_VERSION") : "";
            if (TextUtils.isEmpty(version)) {
                Map<String, String> defaultMap = ConfigReader.readProperties(activity, "ep_config.properties");
                SdkConfig.getInstance().setVersion(version + defaultMap.get("EPSDK_VERSION") + "");
            } else {
                SdkConfig.getInstance().setVersion(version);
            }
        } else {
            // With no developer file, both values come from ep_config.properties; appending ""
            // turns a missing key into the text "null".
            map = ConfigReader.readProperties(activity, "ep_config.properties");
            SdkConfig.getInstance().setServerUrl(map.get("EPSDK_SERVER_URL") + "");
            SdkConfig.getInstance().setVersion(map.get("EPSDK_VERSION") + "");
        }

        try {
            SdkConfig.getInstance().setAppId(appId);
            SdkConfig.getInstance().setMasterId(masterId);

            // The cached ep_game.apk is deleted only when both storage permissions are already
            // granted. Otherwise permission is requested, and onRequestPermissionsResult does
            // nothing with the answer.
            if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Logger.info("已获取到文件读取权限");
                File file = new File(ResUtil.getCacheDirPath(mActivity) + "ep_game.apk");
                if (file.exists()) {
                    file.delete();
                    Logger.info("文件存在,已删除");
                }
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_EXTERNAL_STORAGE);
            }

            if (!ResUtil.isNetworkConnected(activity)) {
                ToastUtils.show(ResUtil.getString(ResUtil.getResId("x_no_network", "string")));
                initListener.onFailed(4, "初始化失败，网络异常");
                return;
            }
            doInit(appId, masterId, initListener);
        } catch (Exception e) {
            Logger.logException("EPSDK", "init", e);
            initListener.onFailed(3, e.getMessage());
        }

        NotchDetector.getInstance().detect(activity, notchResult -> {
            if (notchResult.notch) {
                Logger.info("是刘海屏：信息：" + notchResult.rects);
                hasNotch = true;
                // The notch flag is set even when no rectangle is reported; mRectHeight then keeps
                // its previous value.
                if (notchResult.rects.size() > 0) {
                    mRectHeight = notchResult.rects.get(0).right;
                }
            } else {
                Logger.info("不是刘海屏");
            }
        });
    }

    /**
     * Builds the floating ball around an ImageView that first shows the bundled picture. It is
     * swapped for the configured icon when SdkConfig has an icon URL, which relies on ImageLoader
     * having been set up in onApplicationCreate. Width and height both come from the qb_px_60
     * dimension, and the start position uses the negative of qb_px_30 on both axes.
     */
    private void initBall(Activity activity) {
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(ResUtil.getResId("v_floatingpic", "mipmap"));

        FloatingBall.with(activity)
                .setView(imageView)
                .setWidth((int) ResUtil.getDimension(ResUtil.getResId("qb_px_60", "dimen")))
                .setHeight((int) ResUtil.getDimension(ResUtil.getResId("qb_px_60", "dimen")))
                .setGravity(Gravity.NO_GRAVITY)
                .setEdgeAnchor(1, .3f)
                .setPosition(FloatingBall.MOVE_SLIDE, -(int) ResUtil.getDimension(ResUtil.getResId("qb_px_30", "dimen")), -(int) ResUtil.getDimension(ResUtil.getResId("qb_px_30", "dimen")))
                .setMoveAnimation(500L, new BounceInterpolator())
                .setViewStateListener(mViewStateListener)
                .setDraggable(false)
                .build();
        if (!TextUtils.isEmpty(SdkConfig.getInstance().getIconUrl())) {
            ImageLoader.getInstance().displayImage(SdkConfig.getInstance().getIconUrl(), imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the user center is open is ignored, so only one user center dialog
                // exists at a time.
                if (userCenterDialog != null && userCenterDialog.isShowing()) {
                    return;
                }
                userCenterDialog = new UserCenterDialog(activity);
                userCenterDialog.show();
            }
        });
        FloatingBall.getInstance().show();
    }

    /**
     * Three loader threads, a memory cache of 50 * 1024 * 1024 = 52,428,800 bytes, and LIFO order
     * so the most recently requested image loads first.
     */
    private static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPoolSize(3);
        config.writeDebugLogs();
        config.memoryCache(new LruMemoryCache(50 * 1024 * 1024));
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
    }

    public boolean checkPermission(@NonNull String permission) {
        return ActivityCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

    //判断下单提交的信息是否完整
    private boolean isValidOrder(XPayOrder order, SDKPayListener listener) {
        if (TextUtils.isEmpty(order.getProductId())) {
            ToastUtils.show("商品ID不能为空");
            listener.onFailed(1, "商品ID不能为空");
            return false;
        }
        if (order.getOrderPrice() <= 0) {
            ToastUtils.show("订单金额必须大于0");
            listener.onFailed(1, "订单金额必须大于0");
            return false;
        }
        if (TextUtils.isEmpty(order.getProductName())) {
            ToastUtils.show("商品名称不能为空");
            listener.onFailed(1, "商品名称不能为空");
            return false;
        }
        return true;
    }

    //支付取消回调
    public void payCancleCallback() {
        if (payListener != null) {
            payListener.onCancle();
        }
    }

    //支付成功回调
    public void paySucCallback(String msg) {
        if (payListener != null) {
            payListener.onSuccess(msg);
        }
    }

    //支付失败回调
    public void payFailCallback(int erroCode, String errorMsg) {
        if (payListener != null) {
            payListener.onFailed(erroCode, errorMsg);
        }
    }

    /**
     * If the first init did not succeed, login re-runs init and continues the same login flow on
     * success; failure of that retry reaches the login listener.
     */
    public void login() {
        // The retry path repeats the logged-in, update and message checks from the normal path so
        // a login after a failed first init behaves the same once init succeeds.
        if (!initSuc) {
            doInit(appId, masterId, new SDKInitListener() {
                @Override
                public void onSuccess() {
                    // Already logged in means nothing is shown and no listener is called.
                    if (SdkConfig.getInstance().isLoggedIn()) {
                        // 已登录
                        Logger.info("sdk已登录");
                        return;
                    }
                    Logger.info("调用了登录");
                    // A required update takes precedence over message notices, and either one
                    // replaces the direct call to updateAndMsgToLogin here.
                    if (SdkConfig.getInstance().needsUpdate()) {
                        // 需要更新版本
                        ApiManager.getInstance().checkGameVersion();
                    } else {
                        if (SdkConfig.getInstance().isMessageNoticeEnabled()) {
                            // 有未读消息
                            ApiManager.getInstance().fetchMessageNotices();
                        } else {
                            updateAndMsgToLogin();
                        }
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    loginFail(errorCode, errorMsg);
                }
            });
            return;
        }
        if (SdkConfig.getInstance().isLoggedIn()) {
            // 已登录
            Logger.info("sdk已登录");
            return;
        }
        Logger.info("调用了登录");
        if (SdkConfig.getInstance().needsUpdate()) {
            // 需要更新版本
            ApiManager.getInstance().checkGameVersion();
        } else {
            if (SdkConfig.getInstance().isMessageNoticeEnabled()) {
                // 有未读消息
                ApiManager.getInstance().fetchMessageNotices();
            } else {
                updateAndMsgToLogin();
            }
        }
    }

    // 有已保存的用户且未主动登出时先显示自动登录弹窗，否则直接选择登录方式
    public void updateAndMsgToLogin() {
        // A saved user leads to the auto-login dialog unless the user has logged out; its switch
        // action falls back to chooseLogin.
        if (UserSession.getCurrentUser() == null || isLogout) {
            chooseLogin();
        } else {
            new AutoLoginDialog(mActivity, new AutoLoginDialog.SwitchListener() {
                @Override
                public void onSwitch() {
                    chooseLogin();
                }
            }).show();
        }
    }

    /**
     * Does nothing unless logged in. Local state is cleared first, then the anti-addiction query
     * is sent with the saved user's token. The server logout runs whether that query succeeds or
     * fails.
     */
    public void logout() {
        if (!SdkConfig.getInstance().isLoggedIn()) {
            Logger.info("SDK未登录");
            return;
        }
        exitAndCancleAccount();
        AntiAddictionQuery.query(UserSession.getCurrentUser().getToken(), "0", "", new AntiAddictionCallback() {
            @Override
            public void onSuccess(String msg) {
                ApiManager.getInstance().logout();
            }

            @Override
            public void onError(int code) {
                ApiManager.getInstance().logout();
            }
        });
    }

    public void switchAccount() {
    }

    /**
     * Any existing progress dialog is dismissed and dropped before a new one is shown, so at most
     * one is tracked. Errors are only printed.
     */
    public void showProgress() {
        try {
            if (progressDialog != null) {
                hideProgress();
                progressDialog = null;
            }
            progressDialog = new CustomDialog(mActivity);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is cleared only when the dialog was showing; a dialog that is not showing stays
     * referenced until the next showProgress.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CustomDialog progressDialog;

    public void commitRoleInfo(XRoleInfo roleInfo) {
        ApiManager.getInstance().reportRoleInfo(roleInfo);
    }

    /**
     * A null listener only logs and shows a toast, since there is nothing to report to. Otherwise
     * the listener and Activity replace the stored ones, so later dialogs use this Activity.
     * Network and order checks run before the time check, so rejected orders do not start the
     * one-second window.
     */
    public void pay(Activity activity, XPayOrder order, SDKPayListener listener) {
        if (listener == null) {
            Logger.error("SDKPayListener can not be null");
            ToastUtils.show("SDKPayListener不能为空");
            return;
        }
        payListener = listener;
        mActivity = activity;
        if (!ResUtil.isNetworkConnected(activity)) {
            ToastUtils.show(ResUtil.getString(ResUtil.getResId("x_no_network", "string")));
            listener.onFailed(1, ResUtil.getString(ResUtil.getResId("x_no_network", "string")));
            return;
        }
        if (!isValidOrder(order, listener)) {
            return;
        }
        // Calls within 1000 ms of the last accepted pay are refused.
        if (System.currentTimeMillis() - lastOperatingTime > 1000) {
            lastOperatingTime = System.currentTimeMillis();
        } else {
            Logger.warn("login is operating. please don't do it again.");
            listener.onFailed(1, "操作过于频繁，请稍后再试");
            return;
        }
        PayManager.getInstance().startPay(order);
    }

    public void onActivityResult(@NonNull int requestCode, @NonNull int resultCode, @NonNull Intent data) {
        Logger.debug("onActivityResult: " + " requestCode: " + requestCode + "resultCode: " + resultCode);
    }

    public void onRestart() {
        Logger.debug("onRestart: ");
    }

    public void onStart() {
        Logger.debug("onStart: ");
    }

    public void onResume() {
        Logger.debug("onResume: ");
    }

    public void onPause() {
        Logger.debug("onPause: ");
    }

    public void onStop() {
        Logger.debug("onStop: ");
    }

    /**
     * Hides the floating ball, shuts down the one-key login client and stops the anti-addiction
     * timer.
     */
    public void destroy() {
        Logger.debug("destroy: ");
        if (FloatingBall.getInstance() != null) {
            FloatingBall.getInstance().hide();
        }
        OxClientEntry.deinit();
        AntiAddictionManager.getInstance().stopTimer();
    }

    public void onNewIntent(Intent intent) {
        Logger.debug("onNewIntent: ");
    }

    public void onTerminate() {
    }

    /**
     * Runs with the Application context and sets up ResUtil, Logger and ImageLoader, which init,
     * the toasts and initBall later use. It also registers a foreground and background watcher for
     * the whole app.
     */
    public void onApplicationCreate(Application application) {
        ResUtil.init(application);
        Logger.init(application);
        initImageLoader(application);
        AppStateMonitor.from(application).addListener(new AppStateMonitor.AppStateListener() {
            @Override
            public void onForeground() {
                Logger.info("进入前台");
                SdkConfig.getInstance().setForeground(true);
                // Only a logged-in account is checked: before a login none is saved, after a logout
                // its token has ended.
                if (SdkConfig.getInstance().isLoggedIn())
                    AntiAddictionManager.getInstance().checkRule(true);
            }

            @Override
            public void onBackground() {
                Logger.info("进入后台");
                SdkConfig.getInstance().setForeground(false);
                // Going to the background stops the anti-addiction timer; returning to the
                // foreground re-runs the rule check only when logged in.
                AntiAddictionManager.getInstance().stopTimer();
            }
        });
    }

    /**
     * A new exit dialog is built on each call with no check for one already showing; the game's
     * exit listener goes straight to it.
     */
    public void onExit(Activity activity, SDKExitListener listener) {
        ExitDialog dialog = new ExitDialog(activity, listener);
        dialog.show();
    }
}
