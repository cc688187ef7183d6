/*
 * Builds a modal exit prompt from the v_exit_dialog layout, styles it through ResUtil and wires
 * its two buttons to the SDKExitListener given at construction. The listener is kept from the
 * constructor until a button is tapped. Each click dismisses the dialog first and then calls
 * exactly one listener method.
 */
package com.lordarex.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lordarex.sdk.listener.SDKExitListener;
import com.lordarex.sdk.util.ResUtil;

/**
 * Asks the player whether to leave the game. It closes only through its two buttons, so the game
 * always hears either onExit or onCancel.
 */
public class ExitDialog extends Dialog {

    /**
     * Set once in the constructor and read only by the two click handlers.
     */
    private SDKExitListener listener;

    public ExitDialog(Activity activity, SDKExitListener listener) {
        super(activity, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setCancelable(false) stops the back key from cancelling the dialog, which would close it
        // without reaching any listener method.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResUtil.getResId("v_exit_dialog", "layout"));
        // The ids are resolved by name at runtime through ResUtil, so whatever layout
        // v_exit_dialog names must define btn_confirm and btn_cancle.
        Button confirmButton = (Button) findViewById(ResUtil.getResId("btn_confirm", "id"));
        Button cancelButton = (Button) findViewById(ResUtil.getResId("btn_cancle", "id"));

        ResUtil.applyTheme(findViewById(ResUtil.getResId("layAll", "id")));
        ResUtil.applyTheme(findViewById(ResUtil.getResId("titleView", "id")));
        ResUtil.applyTheme(findViewById(ResUtil.getResId("txtContent", "id")));
        ResUtil.applyButtonStyle(confirmButton);
        ResUtil.applyButtonStyle(cancelButton);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the dialog is already gone when the game
                // starts leaving or resumes.
                dismiss();
                listener.onExit();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
    }
}
