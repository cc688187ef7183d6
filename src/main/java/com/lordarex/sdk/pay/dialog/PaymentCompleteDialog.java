/*
 * A non-cancellable dialog with one button that confirms the user has finished paying. It extends
 * Dialog directly rather than TrackedDialog. Pressing the button closes the dialog and then calls
 * OnCompleteListener.onComplete.
 */
package com.lordarex.sdk.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordarex.sdk.util.ResUtil;

public class PaymentCompleteDialog extends Dialog {

    private Activity activity;
    private LinearLayout container;
    private TextView titleView;
    private Button confirmButton;
    private OnCompleteListener listener;

    public PaymentCompleteDialog(Activity context, OnCompleteListener listener) {
        super(context, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.activity = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before the findViewById calls below, or they return null.
        setContentView(ResUtil.getResId("v_is_complete_pay", "layout"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(ResUtil.getResId("titleView", ""));
        confirmButton = (Button) findViewById(ResUtil.getResId("btn_complete", ""));
        container = (LinearLayout) findViewById(ResUtil.getResId("layAll", ""));
        ResUtil.applyTheme(container);
        ResUtil.applyButtonStyle(confirmButton);
        ResUtil.applyTheme(titleView);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the listener's follow-up UI replaces this dialog
                // rather than stacking on it.
                dismiss();
                listener.onComplete();
            }
        });
    }

    public interface OnCompleteListener {
        public void onComplete();
    }
}
