/*
 * Lets the player enter a new nickname beside the current one and submits it through ApiManager.
 * The constructor stores the navigator and the starting nickname, then inflates and themes the
 * layout. The modify button trims the input and rejects an empty value before calling
 * updateUserInfo with only the nickname filled in. The back row returns to UserCenterView.
 */
package com.lordarex.sdk.dialog.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.BaseDialogView;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.util.ResUtil;

public class ModifyNicknameView extends BaseDialogView implements View.OnClickListener {

    private RelativeLayout backLayout;
    private ImageView backIcon;//返回按钮图标
    private TextView currentNicknameLabel;//当前昵称标签
    private TextView newNicknameLabel;//新昵称标签
    private TextView titleText;//修改昵称Title
    private TextView currentNickname;// 文本显示当前昵称
    private EditText nicknameEdit;// 设置Edit框显示当前昵称(新昵称)
    private TextView modifyButton;//修改按钮
    private View nicknameLine;//线
    private View newNicknameLine;//线

    private String nickname;
    private UserCenterDialog navigator;

    public ModifyNicknameView(Activity activity, UserCenterDialog navigator, String nickname) {
        super(activity);
        this.navigator = navigator;
        this.nickname = nickname;
        initViews();
    }

    private void initViews() {
        // Uses the activity field inherited from BaseDialogView. The nickname field must already
        // be set, which the constructor does before calling initViews, because its value is shown
        // in currentNickname below.
        FrameLayout.inflate(activity.getApplicationContext(), ResUtil.getResId("v_modify_nickname_view", "layout"), this);
        backLayout = (RelativeLayout) findViewById(ResUtil.getResId("layBack", "id"));
        currentNickname = (TextView) findViewById(ResUtil.getResId("txtCurrentNickName", "id"));
        backIcon = (ImageView) findViewById(ResUtil.getResId("back_iv", "id"));
        nicknameLine = findViewById(ResUtil.getResId("lineNickName", "id"));
        newNicknameLine = findViewById(ResUtil.getResId("lineNewNickName", "id"));
        currentNicknameLabel = (TextView) findViewById(ResUtil.getResId("txtTNickName", "id"));
        newNicknameLabel = (TextView) findViewById(ResUtil.getResId("txtTNewNickName", "id"));
        currentNickname.setText(nickname);
        nicknameEdit = (EditText) findViewById(ResUtil.getResId("editNickName", "id"));
        titleText = (TextView) findViewById(ResUtil.getResId("txtTitle", "id"));
        titleText.setText("修改昵称");
        modifyButton = (TextView) findViewById(ResUtil.getResId("txtModify", "id"));

        backLayout.setOnClickListener(this);
        modifyButton.setOnClickListener(this);


        ResUtil.applyButtonStyle(modifyButton);
        ResUtil.applyTheme(currentNicknameLabel);
        ResUtil.applyTheme(newNicknameLabel);
        ResUtil.applyTheme(currentNickname);
        ResUtil.applyTheme(titleText);

        backIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getTextColor()), PorterDuff.Mode.SRC_IN);

        nicknameLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        newNicknameLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));

        nicknameEdit.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getSecondaryColor()));
        nicknameEdit.setTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));

    }

    /**
     * Public and not called from this class; it empties only the edit box and leaves the displayed
     * current nickname as it is.
     */
    public void clearInput() {
        nicknameEdit.setText("");
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == ResUtil.getResId("layBack", "id")) {
            navigator.showFragment(new UserCenterView(activity, navigator));
        } else if (view.getId() == ResUtil.getResId("txtModify", "id")) {
            // This local nickname shadows the field. Input made only of whitespace trims to empty
            // and is rejected with a toast before any request is sent.
            String nickname = nicknameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                Toast.makeText(activity, "请输入昵称", Toast.LENGTH_LONG).show();
                return;
            }
            // Only the first argument carries a value; the other four positions are passed as
            // empty strings, and this view itself is handed over as the last argument.
            ApiManager.getInstance().updateUserInfo(nickname, "", "", "", "", this);
        }
    }

    /**
     * Changes only the displayed current nickname; the nickname field set in the constructor keeps
     * its first value.
     */
    public void setNickname(String nickname) {
        currentNickname.setText(nickname);
    }

}
