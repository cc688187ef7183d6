/*
 * Non-cancellable dialog whose single exit button calls TipsCloseListener.onClose. Unlike the
 * two-button dialog it does not dismiss itself, so the listener decides what happens next. The
 * message is set after show through setContent.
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

public class RealNameTipsSimpleDialog extends TrackedDialog {
    private Button exitButton;
    private TextView contentText;
    private LinearLayout layoutAll;
    private TextView titleText;
    private TipsCloseListener listener;
    private Activity activity;

    public RealNameTipsSimpleDialog(Activity activity, TipsCloseListener listener) {
        super(activity, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Works only after show, because contentText is assigned in onCreate.
     */
    public void setContent(String content) {
        contentText.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResUtil.getResId("v_realname_tips_view", "layout"));
        exitButton = (Button)findViewById(ResUtil.getResId("btn_exit", "id"));
        contentText = (TextView)findViewById(ResUtil.getResId("txtTipsContent", "id"));
        layoutAll = (LinearLayout) findViewById(ResUtil.getResId("layAll", "id"));
        titleText = (TextView) findViewById(ResUtil.getResId("titleView", "id"));

        ResUtil.applyTheme(layoutAll);
        ResUtil.applyTheme(titleText);
        ResUtil.applyTheme(contentText);
        ResUtil.applyButtonStyle(exitButton);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no dismiss here; closing or leaving is the listener's job.
                listener.onClose();
            }
        });
    }

    /**
     * Package-private, so only classes in this package can supply a listener.
     */
    interface TipsCloseListener {
        void onClose();
    }
}
