/*
 * A confirm/cancel dialog, themed from SdkConfig, that tells an AccountTipsListener which of its
 * two buttons was pressed. Its views are looked up in onCreate, so setExitText and setContentText
 * work only after show() has run; before that the fields are still null. Each button dismisses the
 * dialog first, then calls the listener.
 */
package com.lordarex.sdk.dialog.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.TrackedDialog;
import com.lordarex.sdk.util.ResUtil;

public class AccountTipsDialog extends TrackedDialog {

    private Activity activity;

    private AccountTipsListener listener;

    private TextView exitButton, cancelButton, contentText;

    private RelativeLayout rootLayout;

    private TextView titleText;

    private View horizontalLine, verticalLine;

    public AccountTipsDialog(Activity context, AccountTipsListener listener) {
        super(context, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.activity = context;
        this.listener = listener;
    }

    /**
     * Requires show() to have run first; until onCreate assigns exitButton, this call has no view
     * to write to.
     */
    public void setExitText(String text) {
        exitButton.setText(text);
    }

    public void setContentText(String text) {
        contentText.setText(text);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches cannot close the dialog, so it only closes through the
        // two buttons, and each button fires a listener callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResUtil.getResId("v_cancle_account_tips_view", "layout"));
        exitButton = (TextView) findViewById(ResUtil.getResId("btn_exit", "id"));
        cancelButton = (TextView) findViewById(ResUtil.getResId("btn_cancle", "id"));
        contentText = (TextView) findViewById(ResUtil.getResId("txtTipsContent", "id"));
        rootLayout = (RelativeLayout) findViewById(ResUtil.getResId("layAll", "id"));

        titleText = (TextView) findViewById(ResUtil.getResId("txtTitle", "id"));
        horizontalLine = findViewById(ResUtil.getResId("lineHor", "id"));
        verticalLine = findViewById(ResUtil.getResId("lineVer", "id"));

        ResUtil.applyTheme(rootLayout);
        // The exit button gets the theme color directly instead of going through applyTheme.
        // Color.parseColor throws IllegalArgumentException if the configured string is not a valid
        // color.
        exitButton.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        ResUtil.applyTheme(cancelButton);
        ResUtil.applyTheme(titleText);
        ResUtil.applyTheme(contentText);

        horizontalLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        verticalLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Dismiss runs before the callback. By the time onConfirm runs, this dialog is
                // already closed and removed from EPSDK's tracked dialog list, if that list
                // exists.
                AccountTipsDialog.this.dismiss();
                listener.onConfirm();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                AccountTipsDialog.this.dismiss();
                listener.onCancel();
            }
        });
    }

    /**
     * Package-private, so only classes in this package can supply a listener.
     */
    interface AccountTipsListener {

        void onConfirm();

        void onCancel();
    }
}
