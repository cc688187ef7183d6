/*
 * onCreate builds the dialog from a VersionInfo. It shows the version code and the update notes in
 * a scrollable view, hides "later" when the update is forced, and styles the views through
 * ResUtil. Back and outside taps are always disabled, so the buttons are the only way out. The
 * update button starts an ACTION_VIEW intent but does not dismiss, so the dialog is still there
 * when the player comes back. Only "later" dismisses the dialog and then calls the listener.
 */
package com.lordarex.sdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordarex.sdk.model.entity.VersionInfo;
import com.lordarex.sdk.util.ResUtil;

/**
 * Offers a newer game version. "Update" opens the package URL in the browser; "later" closes the
 * dialog and lets the caller go on. A forced update has no "later" and cannot be closed.
 */
public class UpdateDialog extends TrackedDialog {

    /**
     * Kept so that the update button can start the browser intent from the activity.
     */
    private Activity activity;

    private VersionInfo versionInfo;

    private OnCloseListener listener;

    public UpdateDialog(Activity activity, VersionInfo versionInfo, OnCloseListener listener) {
        super(activity, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.activity = activity;
        this.versionInfo = versionInfo;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResUtil.getResId("v_update_dialog", "layout"));
        TextView versionText = (TextView) findViewById(ResUtil.getResId("txtVersion", "id"));
        TextView contentText = (TextView) findViewById(ResUtil.getResId("txtContent", "id"));
        Button updateButton = (Button) findViewById(ResUtil.getResId("btn_update", "id"));
        Button laterButton = (Button) findViewById(ResUtil.getResId("btn_later", "id"));

        versionText.setText("最新版本：" + versionInfo.getVersionCode());
        contentText.setText(versionInfo.getUpdateContent());
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // With "later" gone, nothing in this dialog can close it, because back and outside taps
        // are already disabled above.
        if (versionInfo.isForceUpdate()) {
            laterButton.setVisibility(View.GONE);
        }

        ResUtil.applyTheme(findViewById(ResUtil.getResId("layAll", "id")));
        ResUtil.applyTheme(findViewById(ResUtil.getResId("titleView", "id")));
        ResUtil.applyTheme(versionText);
        ResUtil.applyTheme(contentText);
        ResUtil.applyButtonStyle(updateButton);
        ResUtil.applyButtonStyle(laterButton);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so it stays on screen behind the browser.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getPackageUrl())));
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the caller carries on with
                // the dialog already gone.
                dismiss();
                listener.close();
            }
        });
    }

    /**
     * Called when the player puts the update off.
     */
    public interface OnCloseListener {
        void close();
    }
}
