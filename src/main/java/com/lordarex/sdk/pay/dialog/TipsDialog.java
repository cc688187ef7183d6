/*
 * A non-cancellable dialog that shows a message, with an exit button that closes it and calls
 * OnExitListener.onExit. PayManager uses it for a rejected anti-addiction check and reports the
 * failure from onExit.
 */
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
        super(context, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.activity = context;
        this.listener = listener;
    }

    /**
     * Must be called after show(); tipsText is bound in onCreate and is still null before then.
     */
    public void setTips(String tips) {
        tipsText.setText(tips);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("v_pay_tips_view", "layout"));
        // Cancelling is disabled, so pressing exit is the only user path, and it always reaches
        // the listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        exitButton = (Button) findViewById(ResUtil.getResId("btn_exit", ""));
        tipsText = (TextView) findViewById(ResUtil.getResId("txtContentTips", ""));
        container = (LinearLayout) findViewById(ResUtil.getResId("layAll", ""));
        titleText = (TextView) findViewById(ResUtil.getResId("titleView", ""));
        icon = (ImageView) findViewById(ResUtil.getResId("imgNo", ""));
        ResUtil.applyTheme(container);
        ResUtil.applyButtonStyle(exitButton);
        ResUtil.applyTheme(tipsText);
        ResUtil.applyTheme(titleText);
        // The icon is tinted with the theme color. Color.parseColor throws if the configured
        // string cannot be parsed.
        icon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_ATOP);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed first, then the listener runs, so any UI it opens is not covered by this
                // dialog.
                dismiss();
                listener.onExit();
            }
        });
    }

    public interface OnExitListener {
        public void onExit();
    }
}
