/*
 * Shows the current user name and one input for a new name, with a submit button and a back area.
 * initView inflates the layout by resource name and colours it from SdkConfig. onClick either
 * returns to a fresh UserCenterView or, for a non-empty trimmed name, passes the name to
 * ApiManager.updateUserInfo with this view.
 */
package com.lordarex.sdk.dialog.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.BaseDialogView;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.util.ResUtil;

public class ModifyUsernameView extends BaseDialogView implements View.OnClickListener {
    private UserCenterDialog navigator;
    /**
     * Read once by initView to fill currentUserNameText; setUserName and onClick never change it.
     */
    private String userName;

    private RelativeLayout backLayout;
    private TextView currentUserNameText;
    private EditText userNameEdit;
    private TextView modifyButton;
    private TextView titleText;
    private ImageView backIcon;
    private TextView oldUserNameText;
    private TextView newUserNameText;
    private TextView tipsText;
    private View userNameLine;
    private View newUserNameLine;

    /**
     * navigator and userName are stored before initView, which reads userName.
     */
    public ModifyUsernameView(Activity activity, UserCenterDialog navigator, String userName) {
        super(activity);
        this.navigator = navigator;
        this.userName = userName;
        initView();
    }

    private void initView() {
        inflate(activity.getApplicationContext(), ResUtil.getResId("v_modify_username_view", "layout"), this);
        backLayout = (RelativeLayout) findViewById(ResUtil.getResId("layBack", "id"));
        currentUserNameText = (TextView) findViewById(ResUtil.getResId("txtCurrentUserName", "id"));
        userNameEdit = (EditText) findViewById(ResUtil.getResId("editUserName", "id"));
        modifyButton = (TextView) findViewById(ResUtil.getResId("txtModify", "id"));
        titleText = (TextView) findViewById(ResUtil.getResId("txtTitle", "id"));
        // The title is fixed text, not taken from the layout.
        titleText.setText("修改用户名");
        backIcon = (ImageView) findViewById(ResUtil.getResId("back_iv", "id"));
        oldUserNameText = (TextView) findViewById(ResUtil.getResId("txtTUserName", "id"));
        newUserNameText = (TextView) findViewById(ResUtil.getResId("txtTNewUserName", "id"));
        userNameLine = findViewById(ResUtil.getResId("lineUserName", "id"));
        newUserNameLine = findViewById(ResUtil.getResId("lineNewUserName", "id"));
        tipsText = (TextView) findViewById(ResUtil.getResId("txtTips", "id"));

        backLayout.setOnClickListener(this);
        modifyButton.setOnClickListener(this);

        // The submit control is a TextView styled as a button by ResUtil.
        ResUtil.applyButtonStyle(modifyButton);

        currentUserNameText.setText(userName);

        ResUtil.applyTheme(oldUserNameText);
        ResUtil.applyTheme(newUserNameText);
        ResUtil.applyTheme(currentUserNameText);
        ResUtil.applyTheme(titleText);
        tipsText.setTextColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        backIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getTextColor()), android.graphics.PorterDuff.Mode.SRC_IN);
        userNameLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        newUserNameLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        userNameEdit.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        userNameEdit.setTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));
    }

    /**
     * Clears only the input; the displayed current name is kept.
     */
    public void clearInput() {
        userNameEdit.setText("");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResUtil.getResId("layBack", "id")) {
            navigator.showFragment(new UserCenterView(activity, navigator));
        } else if (view.getId() == ResUtil.getResId("txtModify", "id")) {
            // This local shadows the userName field, so the field keeps the name passed to the
            // constructor.
            String userName = userNameEdit.getText().toString().trim();

            // Whitespace-only input is trimmed to empty and rejected; no other format check
            // happens here.
            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(activity, "请输入用户名", Toast.LENGTH_LONG).show();
                return;
            }

            // The name goes in the third argument; the other text arguments are empty strings.
            ApiManager.getInstance().updateUserInfo("", "", userName, "", "", this);
        }
    }

    /**
     * Updates only the displayed text, not the userName field.
     */
    public void setUserName(String userName) {
        currentUserNameText.setText(userName);
    }
}
