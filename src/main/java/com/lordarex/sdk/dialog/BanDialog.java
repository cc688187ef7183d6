package com.lordarex.sdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordarex.sdk.model.entity.BanInfo;
import com.lordarex.sdk.util.ResUtil;

/**
 * Tells a banned player why and until when the account is blocked, with the user id and the QQ
 * group to contact. It closes only through its button, which then hands on to the callback.
 */
public class BanDialog extends TrackedDialog {

    private BanInfo banInfo;

    private Callback callback;

    public BanDialog(Activity activity, BanInfo banInfo, Callback callback) {
        super(activity, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.banInfo = banInfo;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps are off so the button is the only way out. That way the callback
        // always runs when the dialog closes.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResUtil.getResId("v_ban_dialog", "layout"));
        // These lookups must follow setContentView; before it findViewById finds nothing.
        TextView causeText = (TextView) findViewById(ResUtil.getResId("txtBanCause", "id"));
        TextView unblockText = (TextView) findViewById(ResUtil.getResId("txtUnblockTime", "id"));
        TextView userIdText = (TextView) findViewById(ResUtil.getResId("txtUserId", "id"));
        TextView qqGroupText = (TextView) findViewById(ResUtil.getResId("txtQqGroup", "id"));
        Button confirmButton = (Button) findViewById(ResUtil.getResId("btn_confirm", "id"));

        causeText.setText("封禁原因：" + banInfo.getBanCause());
        unblockText.setText("解封时间：" + banInfo.getUnblockTime());
        userIdText.setText("用户ID：" + banInfo.getUserId());
        qqGroupText.setText("客服QQ群：" + banInfo.getQqGroup());

        ResUtil.applyTheme(findViewById(ResUtil.getResId("layAll", "id")));
        ResUtil.applyTheme(findViewById(ResUtil.getResId("titleView", "id")));
        ResUtil.applyTheme(causeText);
        ResUtil.applyTheme(unblockText);
        ResUtil.applyTheme(userIdText);
        ResUtil.applyTheme(qqGroupText);
        ResUtil.applyButtonStyle(confirmButton);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the callback runs with the dialog already closed.
                dismiss();
                callback.onConfirm();
            }
        });
    }

    /**
     * Called after the player has read the notice and the dialog has closed.
     */
    public interface Callback {
        void onConfirm();
    }
}
