/*
 * Shows a notice after registration that displays the new account name and password and waits for
 * acknowledgement. The constructor stores the values and the listener, onCreate sets the layout
 * and window animation, and initViews fills in and styles the text. Both the close icon and the
 * confirm button call the listener's onConfirm before dismissing.
 */
package com.lordarex.sdk.login.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordarex.sdk.util.ResUtil;

/**
 * 注册成功提醒弹窗Dialog
 */
public class RegisterSuccDialog extends com.lordarex.sdk.dialog.TrackedDialog {

    /**
     * May be null; closing then simply dismisses the dialog.
     */
    private RegisterSuccListener listener;

    private String accountName;

    private String password;

    public RegisterSuccDialog(@NonNull Context context, String accountName, String password, RegisterSuccListener listener) {
        super(context, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.accountName = accountName;
        this.password = password;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("v_register_suc_view", "layout"));
        // Back and outside taps are disabled, so the dialog ends only through close or confirm,
        // and both of those notify the listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.getWindow().setWindowAnimations(ResUtil.getResId("v_autologin_dialog_anim", "style"));
        initViews();
    }

    private void initViews() {
        RelativeLayout mainLayout = findViewById(ResUtil.getResId("register_bg", "id"));
        TextView titleTxt = findViewById(ResUtil.getResId("register_title", "id"));
        TextView userTxt = findViewById(ResUtil.getResId("register_user", "id"));
        TextView pwdTxt = findViewById(ResUtil.getResId("register_pwd", "id"));
        TextView tipTxt = findViewById(ResUtil.getResId("register_tip", "id"));

        ImageView closeImg = findViewById(ResUtil.getResId("register_close", "id"));
        Button sureBtn = findViewById(ResUtil.getResId("register_suc", "id"));
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so onConfirm fires while the dialog is still
                // showing.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        // The stored values are shown after fixed labels for account and password.
        userTxt.setText("账号：" + accountName);
        pwdTxt.setText("密码：" + password);
        ResUtil.applyTheme(mainLayout);
        ResUtil.applyButtonStyle(sureBtn);
        ResUtil.applyTheme(titleTxt);
        ResUtil.applyTheme(userTxt);
        ResUtil.applyTheme(pwdTxt);
        ResUtil.applyTheme(tipTxt);
    }
}
