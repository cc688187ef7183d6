/*
 * Base FrameLayout for SDK pages: it keeps the hosting Activity for subclasses to inflate layouts
 * and build toasts with, and pairs showDialog with dismissDialog around one CustomDialog.
 */
package com.lordarex.sdk.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lordarex.sdk.widget.CustomDialog;

public abstract class BaseDialogView extends FrameLayout {

    /**
     * Set once in the constructor. Every constructor takes an Activity, so subclasses can use it
     * wherever a plain Context would not do.
     */
    protected Activity activity;

    /**
     * Null until the first showDialog, and replaced on each call, so dismissDialog only reaches
     * the most recently shown dialog.
     */
    private CustomDialog dialog;

    public BaseDialogView(Activity context) {
        this(context, null);
    }

    public BaseDialogView(Activity context,
      @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseDialogView(@NonNull Activity context,
      @Nullable AttributeSet attrs,
      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity = context;
    }

    /**
     * Shows a progress dialog over the page until dismissDialog.
     */
    protected void showDialog() {
        dialog = new CustomDialog(activity);
        dialog.show();
    }

    /**
     * Closes the dialog of showDialog, if it shows; errors from dismissing are printed rather than
     * thrown.
     */
    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
