package com.lordarex.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.lordarex.sdk.util.ResUtil;

/**
 * Small progress dialog shown while the SDK waits for the server. A touch outside it does not
 * close it; the owner dismisses it when the answer has come.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Activity activity) {
        // The style is looked up by name at runtime, so ResUtil must be initialised before a
        // dialog is built.
        super(activity, ResUtil.getResId("x_dialog_with_alpha", "style"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(ResUtil.getResId("v_custom_dialog", "layout"));
        // The theme is applied after setContentView, because findViewById finds nothing until the
        // layout is set.
        ResUtil.applyTheme(findViewById(ResUtil.getResId("layAll", "id")));
        ResUtil.applyTheme(findViewById(ResUtil.getResId("txtContent", "id")));
    }
}
