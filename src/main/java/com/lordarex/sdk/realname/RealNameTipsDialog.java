/*
 * Non-cancellable warning dialog with two buttons. Each button dismisses the dialog and then calls
 * TipsActionListener: onExit for the exit button, onCancel for the other. The message is set after
 * show through setContent.
 */
package com.lordarex.sdk.realname;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordarex.sdk.dialog.TrackedDialog;
import com.lordarex.sdk.util.ResUtil;

public class RealNameTipsDialog extends TrackedDialog {
    private Button exitButton;
    private Button cancelButton;
    private TextView contentText;
    private LinearLayout layoutAll;
    private TextView titleText;
    private TipsActionListener listener;
    private Activity activity;

    public RealNameTipsDialog(Activity activity, TipsActionListener listener) {
        super(activity, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Works only after show, because contentText is null until onCreate has run.
     */
    public void setContent(String content) {
        contentText.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResUtil.getResId("v_realname_tips_can_view", "layout"));
        exitButton = (Button)findViewById(ResUtil.getResId("btn_exit", "id"));
        cancelButton = (Button)findViewById(ResUtil.getResId("btn_cancle", "id"));
        contentText = (TextView)findViewById(ResUtil.getResId("txtTipsContent", "id"));
        layoutAll = (LinearLayout) findViewById(ResUtil.getResId("layAll", "id"));
        titleText = (TextView) findViewById(ResUtil.getResId("titleView", "id"));

        ResUtil.applyButtonStyle(cancelButton);
        ResUtil.applyButtonStyle(exitButton);
        ResUtil.applyTheme(layoutAll);
        ResUtil.applyTheme(titleText);
        ResUtil.applyTheme(contentText);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so a listener that ends the process or
                // starts a timer finds the dialog already closed.
                RealNameTipsDialog.this.dismiss();
                listener.onExit();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealNameTipsDialog.this.dismiss();
                listener.onCancel();
            }
        });
    }

    /**
     * Each button press calls exactly one of these methods.
     */
    public interface TipsActionListener {
        void onExit();
        void onCancel();
    }
}
