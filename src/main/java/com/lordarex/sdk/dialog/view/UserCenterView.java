/*
 * Builds the account-centre panel shown inside a UserCenterDialog. It inflates a layout found by
 * name through ResUtil, binds its rows, tints them with colours from the SdkConfig singleton, and
 * then asks the server for the account details to fill them in. Every tap goes to one onClick,
 * which tells views apart by their resource id and hands a newly built sub-view to the manager.
 * The userInfo field is the state shared between the network callback and onClick. It stays null
 * until the fetch succeeds, and the edit, phone, password and cancel-account rows ignore taps
 * until then.
 */
package com.lordarex.sdk.dialog.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.BaseDialogView;
import com.lordarex.sdk.customer.HomeView;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lordarex.sdk.model.bean.AccountInfo;
import com.lordarex.sdk.model.user.UserInfo;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心
 */
public class UserCenterView extends BaseDialogView implements View.OnClickListener {

    private TextView accountText;
    private LinearLayout userLayout;
    private View progressLayout;
    private ScrollView scrollView;
    private ProgressBar progressBar;
    private TextView textLabel;
    private Button exitButton;

    private RelativeLayout userIdLayout;
    private RelativeLayout userNameLayout;
    private RelativeLayout nickNameLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout rechargeHisLayout;
    private RelativeLayout connectLayout;
    private RelativeLayout logOffLayout;

    private TextView userIdText;
    private TextView userNameText;
    private TextView nickNameText;
    private TextView phoneText;
    private ImageView userAvatar;
    private ImageView messageIcon;
    private Switch switchView;

    private TextView userIdValue;
    private TextView userNameValue;
    private TextView nickNameValue;
    private TextView phoneValue;
    private TextView modifyPwdText;
    private TextView rechargeHisText;
    private TextView connectText;
    private TextView hiddenBallText;
    private TextView logOffText;

    private View lineUserId;
    private View lineUserName;
    private View lineNickName;
    private View linePhone;
    private View linePassword;
    private View lineRechargeHis;
    private View lineConnect;
    private View lineHiddenBall;
    private View lineLogOff;

    private ImageView nickNameArrow;
    private ImageView phoneArrow;
    private ImageView modifyPwdArrow;
    private ImageView rechargeHisArrow;
    private ImageView connectArrow;
    private ImageView logOffArrow;

    /**
     * Holds the server's copy of the account. It is assigned only inside the success callback of
     * getUserInfo; a null value makes onClick return early for the rows that need account data.
     */
    private AccountInfo userInfo;
    /**
     * The host dialog. Every sub-view is built with it and shown through its showFragment, so
     * navigation from this panel always goes through this object.
     */
    private UserCenterDialog manager;

    /**
     * initView runs here, and it ends by starting the network request, so building the view sends
     * the request right away.
     */
    public UserCenterView(Activity activity, UserCenterDialog manager) {
        super(activity);
        this.manager = manager;
        initView();
    }

    private void initView() {
        // The layout is inflated with this view as its root, and all later findViewById calls
        // depend on that. Every id and layout is looked up by string name through ResUtil, not by
        // a generated constant.
        FrameLayout.inflate(activity.getApplicationContext(), ResUtil.getResId("v_user_center_view", "layout"), this);
        accountText = findViewById(ResUtil.getResId("txtAccount", "id"));
        userLayout = findViewById(ResUtil.getResId("layUser", "id"));
        scrollView = findViewById(ResUtil.getResId("mScroll", "id"));
        progressLayout = findViewById(ResUtil.getResId("layProgress", "id"));
        textLabel = findViewById(ResUtil.getResId("text_view", "id"));
        exitButton = findViewById(ResUtil.getResId("x_exit_go", "id"));

        // 用户ID
        userIdLayout = findViewById(ResUtil.getResId("layUserId", "id"));
        // 用户名
        userNameLayout = findViewById(ResUtil.getResId("layUserName", "id"));
        // 昵称
        nickNameLayout = findViewById(ResUtil.getResId("layNickName", "id"));
        // 手机号
        phoneLayout = findViewById(ResUtil.getResId("layPhone", "id"));
        // 修改密码
        passwordLayout = findViewById(ResUtil.getResId("layPassword", "id"));
        // 充值记录
        rechargeHisLayout = findViewById(ResUtil.getResId("layRechargeHis", "id"));
        // 联系客服
        connectLayout = findViewById(ResUtil.getResId("layConnect", "id"));
        // 账号注销
        logOffLayout = findViewById(ResUtil.getResId("layLogOff", "id"));

        userIdText = findViewById(ResUtil.getResId("txtUserID", "id"));
        userNameText = findViewById(ResUtil.getResId("txtUserName", "id"));
        nickNameText = findViewById(ResUtil.getResId("txtNickName", "id"));
        phoneText = findViewById(ResUtil.getResId("txtStrPhone", "id"));
        userAvatar = findViewById(ResUtil.getResId("userImg", "id")); // 头像
        messageIcon = findViewById(ResUtil.getResId("icoMsg", "id"));
        switchView = findViewById(ResUtil.getResId("mSwitch", "id"));
        progressBar = findViewById(ResUtil.getResId("pb_view", "id"));

        // 开关滑块使用主题色
        switchView.getThumbDrawable().setColorFilter(Color.parseColor(SdkConfig.getInstance().getMainColor()), PorterDuff.Mode.SRC_ATOP);


        ResUtil.applyTheme(accountText);
        ResUtil.applyTheme(userIdText);
        ResUtil.applyTheme(userNameText);
        ResUtil.applyTheme(nickNameText);
        ResUtil.applyTheme(phoneText);
        ResUtil.applyTheme(textLabel);
        userIdValue = findViewById(ResUtil.getResId("txtTUserID", "id"));
        userNameValue = findViewById(ResUtil.getResId("txtTUserName", "id"));
        nickNameValue = findViewById(ResUtil.getResId("txtTNickName", "id"));
        phoneValue = findViewById(ResUtil.getResId("txtTStrPhone", "id"));
        modifyPwdText = findViewById(ResUtil.getResId("txtModifyPwd", "id"));
        rechargeHisText = findViewById(ResUtil.getResId("txtRechargeHis", "id"));
        connectText = findViewById(ResUtil.getResId("txtConnect", "id"));
        hiddenBallText = findViewById(ResUtil.getResId("txtHiddenBall", "id"));
        logOffText = findViewById(ResUtil.getResId("txtLogOff", "id"));

        lineUserId = findViewById(ResUtil.getResId("lineUserID", "id"));
        lineUserName = findViewById(ResUtil.getResId("lineUserName", "id"));
        lineNickName = findViewById(ResUtil.getResId("lineNickName", "id"));
        linePhone = findViewById(ResUtil.getResId("linePhone", "id"));
        linePassword = findViewById(ResUtil.getResId("linePwd", "id"));
        lineRechargeHis = findViewById(ResUtil.getResId("lineRechargeHis", "id"));
        lineConnect = findViewById(ResUtil.getResId("lineConnect", "id"));
        lineHiddenBall = findViewById(ResUtil.getResId("lineHiddenBall", "id"));
        lineLogOff = findViewById(ResUtil.getResId("lineLogOff", "id"));


        nickNameArrow = findViewById(ResUtil.getResId("imgNickNameArrow", "id"));
        phoneArrow = findViewById(ResUtil.getResId("imgStrPhoneArrow", "id"));
        modifyPwdArrow = findViewById(ResUtil.getResId("imgModifyPwdArrow", "id"));
        rechargeHisArrow = findViewById(ResUtil.getResId("imgRechargeHis", "id"));
        connectArrow = findViewById(ResUtil.getResId("imgConnectArrow", "id"));
        logOffArrow = findViewById(ResUtil.getResId("imgLogOffArrow", "id"));

        ResUtil.applyTheme(userIdValue);
        ResUtil.applyTheme(userNameValue);
        ResUtil.applyTheme(nickNameValue);
        ResUtil.applyTheme(phoneValue);
        ResUtil.applyTheme(modifyPwdText);
        ResUtil.applyTheme(rechargeHisText);
        ResUtil.applyTheme(connectText);
        ResUtil.applyTheme(hiddenBallText);
        ResUtil.applyTheme(logOffText);

        // All nine dividers share the configured line colour. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse, and that would abort construction
        // of the panel.
        lineUserId.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getLineColor()));
        lineUserName.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getLineColor()));
        lineNickName.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getLineColor()));
        linePhone.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getLineColor()));
        linePassword.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getLineColor()));
        lineRechargeHis.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getLineColor()));
        lineConnect.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getLineColor()));
        lineHiddenBall.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getLineColor()));
        lineLogOff.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getLineColor()));

        // SRC_IN keeps each arrow's shape, taken from its alpha, and replaces its pixels with the
        // line colour, so the arrows match the dividers.
        nickNameArrow.setColorFilter(Color.parseColor(SdkConfig.getInstance().getLineColor()), PorterDuff.Mode.SRC_IN);
        phoneArrow.setColorFilter(Color.parseColor(SdkConfig.getInstance().getLineColor()), PorterDuff.Mode.SRC_IN);
        modifyPwdArrow.setColorFilter(Color.parseColor(SdkConfig.getInstance().getLineColor()), PorterDuff.Mode.SRC_IN);
        rechargeHisArrow.setColorFilter(Color.parseColor(SdkConfig.getInstance().getLineColor()), PorterDuff.Mode.SRC_IN);
        connectArrow.setColorFilter(Color.parseColor(SdkConfig.getInstance().getLineColor()), PorterDuff.Mode.SRC_IN);
        logOffArrow.setColorFilter(Color.parseColor(SdkConfig.getInstance().getLineColor()), PorterDuff.Mode.SRC_IN);

        // The message icon appears only when message notices are enabled. While it is GONE it
        // cannot be tapped, so the icoMsg branch in onClick is reachable only in that mode.
        if (SdkConfig.getInstance().isMessageNoticeEnabled()) {
            messageIcon.setVisibility(VISIBLE);
            messageIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getMainColor()), PorterDuff.Mode.SRC_IN);
        } else {
            messageIcon.setVisibility(GONE);
        }


        // All of these views share this class as their click listener, and onClick routes by id.
        // No branch in onClick matches layUserId, so that row's only action is the long-press copy
        // set below.
        userIdLayout.setOnClickListener(this);
        userNameLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        rechargeHisLayout.setOnClickListener(this);
        connectLayout.setOnClickListener(this);
        logOffLayout.setOnClickListener(this);
        switchView.setOnClickListener(this);
        messageIcon.setOnClickListener(this);

        // This local UserInfo comes from the session and hides the AccountInfo field of the same
        // name. It provides a name to show at once, before the server reply overwrites
        // accountText.
        UserInfo userInfo = UserSession.getCurrentUser();
        accountText.setText(userInfo.getUserName());
        exitButton.setOnClickListener(this);
        ResUtil.applyButtonStyle(exitButton);


        // A long press copies whatever userIdText holds at that moment. Before the fetch succeeds,
        // that is the layout's default text, not an id.
        userIdLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String text = userIdText.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                assert clipboard != null;
                ClipData clip = ClipData.newPlainText(null, text);
                clipboard.setPrimaryClip(clip);
                // The toast is shown only if the clipboard reports a primary clip after the set.
                if (clipboard.hasPrimaryClip()) {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    item.getText();
                    Toast.makeText(activity, "已复制剪切板", Toast.LENGTH_LONG).show();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // The switch state is restored from the SdkConfig singleton, which the switch branch of
        // onClick writes back to. Calling setChecked from code does not fire the OnClickListener,
        // so this line does not write the value back again.
        switchView.setChecked(SdkConfig.getInstance().isSwitchChecked());
        // The request is sent last, after every view has been found, because the callback writes
        // into these views.
        getUserInfo();

    }

    /**
     * This swaps the loading layout for the scrolling content. It is called only when the status
     * is 200, so on any failure the progress layout stays visible.
     */
    private void showContent() {
        scrollView.setVisibility(VISIBLE);
        progressLayout.setVisibility(GONE);
    }

    /**
     * The session token goes in the Authorization header, and the URL is the configured base URL
     * plus a fixed path. The reply is expected as JSON with status, msg and a data object.
     */
    public void getUserInfo() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", UserSession.getCurrentUser().getToken());
        HttpRequest.create()
                .url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdk/usercenter/getUserInfo")
                .headers(headers)
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(String responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            // getInt throws JSONException if status is missing or not numeric. The
                            // catch below only logs it, which leaves the spinner showing and
                            // userInfo null.
                            int status = jsonObject.getInt("status");
                            if (status == 200) {
                                // The content is revealed before any data field is read. If a key
                                // such as phone is missing from data, the exception leaves the
                                // panel visible but filled only with layout defaults, and userInfo
                                // stays null.
                                showContent();
                                JSONObject infoObj = jsonObject.getJSONObject("data");
                                String phone = infoObj.getString("phone");
                                String createTime = infoObj.getString("createTime");
                                String nickName = infoObj.getString("nickName");
                                String avatar = infoObj.getString("avatar");
                                String userName = infoObj.getString("userName");
                                String userId = infoObj.getString("userId");

                                // org.json getInt coerces numeric values to int, so a balance of
                                // 12.9 becomes 12 both in AccountInfo and in SdkConfig.
                                int platformMoney = infoObj.getInt("platformMoney");

                                // The field is assigned before the setters run, all on the same
                                // callback. From here on, the userInfo null guards in onClick let
                                // taps through.
                                UserCenterView.this.userInfo = new AccountInfo();
                                userInfo.setPhone(phone);
                                userInfo.setCreateTime(createTime);
                                userInfo.setNickName(nickName);
                                userInfo.setAvatar(avatar);
                                userInfo.setUserName(userName);
                                userInfo.setUserId(userId);
                                userInfo.setPlatformMoney(platformMoney);
                                // The balance is also copied into the SdkConfig singleton, so code
                                // reading it from there sees the value from the latest successful
                                // fetch.
                                SdkConfig.getInstance().setBalance(platformMoney);

                                accountText.setText(userName);
                                userIdText.setText(userId);
                                userNameText.setText(userName);
                                nickNameText.setText(nickName);
                                // With org.json, getString on a JSON null returns the text "null".
                                // For that reason the phone counts as unbound when it is empty or
                                // equals "null", and the same test is repeated in onClick.
                                if (!TextUtils.isEmpty(phone) && !"null".equals(phone)) {
                                    phoneText.setText(phone);

                                } else {
                                    phoneText.setText("未绑定");
                                }
                                // An empty avatar URL skips loading and leaves the layout's
                                // default image in place.
                                if (!TextUtils.isEmpty(avatar)) {
                                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                                            .displayer(new RoundedBitmapDisplayer(80))
                                            .build();
                                    ImageLoader.getInstance().displayImage(avatar, userAvatar,
                                            options);
                                }
                            } else {
                                // A non-200 status only logs the server's msg. userInfo stays
                                // null, so the edit rows keep ignoring taps and the spinner
                                // remains.
                                Logger.info("获取用户信息失败：" + jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.info("异常：" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Logger.warn("get userinfo failed : " + e.getMessage());
                        ToastUtils.show("网络异常");
                    }
                });
    }

    /**
     * Each branch compares the tapped id with a fresh ResUtil lookup. A branch that navigates
     * builds a new sub-view and passes it to manager.showFragment, so repeated taps create new
     * instances.
     */
    @Override
    public void onClick(View v) {
        BaseDialogView dialogView = null;
        if (v.getId() == ResUtil.getResId("layUserName", "id")) {
            // Editing the user name needs the fetched name, so taps before a successful fetch are
            // ignored.
            if (userInfo == null) {
                return;
            }
            dialogView = new ModifyUsernameView(activity, manager, userInfo.getUserName());
            manager.showFragment(dialogView);
        } else if (v.getId() == ResUtil.getResId("layNickName", "id")) {
            if (userInfo == null) {
                return;
            }
            dialogView = new ModifyNicknameView(activity, manager, userInfo.getNickName());
            manager.showFragment(dialogView);
        } else if (v.getId() == ResUtil.getResId("layPhone", "id")) {
            if (userInfo == null) {
                return;
            }
            // The phone row chooses its flow from the bind state. With a bound number such as a
            // real phone string, ModifyPhoneView receives the whole AccountInfo. With "" or
            // "null", BindPhoneView receives only the user name.
            if (!TextUtils.isEmpty(userInfo.getPhone()) && !userInfo.getPhone().equals("null")) {
                dialogView = new ModifyPhoneView(activity, manager, userInfo);
                manager.showFragment(dialogView);
            } else {
                dialogView = new BindPhoneView(activity, manager, userInfo.getUserName());
                manager.showFragment(dialogView);
            }
        } else if (v.getId() == ResUtil.getResId("layPassword", "id")) {
            if (userInfo == null) {
                return;
            }
            // Changing the password requires a bound phone. Without one, the user is told so and
            // sent to the bind flow instead.
            if (TextUtils.isEmpty(userInfo.getPhone()) || userInfo.getPhone().equals("null")) {
                ToastUtils.show("暂未绑定手机，请先绑定手机号");
                dialogView = new BindPhoneView(activity, manager, userInfo.getUserName());
                manager.showFragment(dialogView);
            } else {
                dialogView = new ModifyPasswordView(activity, manager, userInfo);
                manager.showFragment(dialogView);
            }


        } else if (v.getId() == ResUtil.getResId("layRechargeHis", "id")) {
            // The recharge history and contact rows do not check userInfo, so they work even when
            // the fetch failed.
            dialogView = new RechargeHistoryView(activity, manager);
            manager.showFragment(dialogView);
        } else if (v.getId() == ResUtil.getResId("layConnect", "id")) {
            dialogView = new HomeView(activity, manager);
            manager.showFragment(dialogView);
        } else if (v.getId() == ResUtil.getResId("layLogOff", "id")) {
            if (userInfo == null) {
                return;
            }
            // Account cancellation is refused unless a phone is bound, using the same
            // empty-or-"null" test as the phone row.
            if (TextUtils.isEmpty(userInfo.getPhone()) || "null".equals(userInfo.getPhone())) {
                ToastUtils.show("暂未绑定手机号，不可注销");
                return;
            }
            // Cancellation takes two steps. CancelAccountView is shown only from onConfirm, and
            // onCancel does nothing further.
            AccountTipsDialog dialog = new AccountTipsDialog(activity, new AccountTipsDialog.AccountTipsListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    manager.showFragment(new CancelAccountView(activity, manager, userInfo));
                }
            });
            dialog.show();
            dialog.setContentText("注销账号之后，不可在用此账号登录，确定要注销账号？");
            dialog.setExitText("去注销");
        }
        // 退出当前账号
        else if (v.getId() == ResUtil.getResId("x_exit_go", "id")) {
            // Signing out also asks for confirmation. Only onConfirm calls the SDK singleton's
            // logout.
            AccountTipsDialog dialog = new AccountTipsDialog(activity, new AccountTipsDialog.AccountTipsListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    EPSDK.getInstance().logout();
                }
            });
            dialog.show();
            dialog.setContentText("确定要退出当前账号？");
            dialog.setExitText("确定");
        }
        // 开关状态
        else if (v.getId() == ResUtil.getResId("mSwitch", "id")) {
            // A Switch toggles itself before its click listener runs, so isChecked already gives
            // the new state here, and that state is saved to SdkConfig.
            if (switchView.isChecked()) {
                SdkConfig.getInstance().setSwitchChecked(true);
                Logger.info("选中");

            } else {
                SdkConfig.getInstance().setSwitchChecked(false);
                Logger.info("取消选中");
            }
        }
        // 进入消息中心
        else if (v.getId() == ResUtil.getResId("icoMsg", "id")) {
            // The message centre is reachable only through the icon, which is visible only when
            // message notices are enabled.
            dialogView = new MessageListView(activity, manager);
            manager.showFragment(dialogView);
        }
    }
}
