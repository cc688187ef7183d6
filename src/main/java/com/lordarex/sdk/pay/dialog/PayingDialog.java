/*
 * A non-cancellable dialog that reports a payment status with an icon, a message and a confirm
 * button. The status given to the constructor picks the icon and is passed back to the
 * OnResultListener when the user confirms.
 */
package com.lordarex.sdk.pay.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.TrackedDialog;
import com.lordarex.sdk.util.ResUtil;

public class PayingDialog extends TrackedDialog {

    private Activity activity;
    private LinearLayout loadingContainer;
    private TextView titleText;
    /**
     * Values 0 and 2 select the error icon and every other value the success icon. For example, 1
     * shows success, and 2 shows error yet still reports 2.
     */
    private int statusType;
    private TextView contentText;
    private ImageView icon;
    private OnResultListener listener;

    public PayingDialog(Activity context, int statusType, OnResultListener listener) {
        super(context, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.activity = context;
        this.statusType = statusType;
        this.listener = listener;
    }

    /**
     * Runs from onCreate, so the views exist only after the dialog has been shown.
     */
    private void setupViews() {
        TextView confirmBtn = (TextView) findViewById(ResUtil.getResId("btn_confirm", ""));
        icon = (ImageView) findViewById(ResUtil.getResId("payIcon", ""));
        contentText = (TextView) findViewById(ResUtil.getResId("txtContentTips", ""));
        loadingContainer = (LinearLayout) findViewById(ResUtil.getResId("layAll", ""));
        titleText = (TextView) findViewById(ResUtil.getResId("titleView", ""));
        if (statusType == 0 || statusType == 2) {
            icon.setImageResource(ResUtil.getResId("v_icon_recharge_error", "mipmap"));
        } else {
            icon.setImageResource(ResUtil.getResId("v_icon_recharge_success", "mipmap"));
        }
        ResUtil.applyTheme(loadingContainer);
        ResUtil.applyButtonStyle(confirmBtn);
        ResUtil.applyTheme(contentText);
        ResUtil.applyTheme(titleText);
        // SRC_ATOP tints the icon's opaque pixels with the theme color. Color.parseColor throws if
        // that color string cannot be parsed.
        icon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener can open the
                // next dialog without this one still on screen.
                dismiss();
                listener.onResult(statusType);
            }
        });
    }

    /**
     * Valid only after show(); before onCreate, contentText is still null.
     */
    public void setContentText(String text) {
        contentText.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps are both disabled, so the confirm button is the only way for the
        // user to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResUtil.getResId("v_pay_paying_layout", "layout"));
        setupViews();
    }

    public interface OnResultListener {
        public void onResult(int result);
    }
}
