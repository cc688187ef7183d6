package com.lordarex.sdk.pay.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.TrackedDialog;
import com.lordarex.sdk.util.ResUtil;

public class TipsDialog extends TrackedDialog {

    private Activity activity;
    private LinearLayout container;
    private TextView titleText;
    private TextView tipsText;
    private Button exitButton;
    private ImageView icon;
    private OnExitListener listener;

    public TipsDialog(Activity context, OnExitListener listener) {
        super(context, ResUtil.getIdentifier("x_dialog_with_alpha", "style"));
        this.activity = context;
        this.listener = listener;
    }

    public void setTips(String tips) {
        tipsText.setText(tips);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getIdentifier("v_pay_tips_view", "layout"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        exitButton = (Button) findViewById(ResUtil.getIdentifier("btn_exit", ""));
        tipsText = (TextView) findViewById(ResUtil.getIdentifier("txtContentTips", ""));
        container = (LinearLayout) findViewById(ResUtil.getIdentifier("", ""));
        titleText = (TextView) findViewById(ResUtil.getIdentifier("titleView", ""));
        icon = (ImageView) findViewById(ResUtil.getIdentifier("imgNo", ""));
        ResUtil.applyStyle(container);
        ResUtil.applyButtonStyle(exitButton);
        ResUtil.applyStyle(tipsText);
        ResUtil.applyStyle(titleText);
        icon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onExit();
            }
        });
    }

    public interface OnExitListener {
        public void onExit();
    }
}
