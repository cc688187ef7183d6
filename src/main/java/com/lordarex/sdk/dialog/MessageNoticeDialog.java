/*
 * onCreate builds the dialog from a MessageNotice and uses its closeable flag to decide which ways
 * of closing are allowed. The close icon and the confirm button both call dismiss, and Android
 * ends a back-key or outside-tap cancel in dismiss too, so the single dismiss listener sees every
 * close. The shared static counter ApiManager.popupShownCount is touched only for before-login
 * notices, and only from that listener.
 */
package com.lordarex.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.model.entity.MessageNotice;
import com.lordarex.sdk.util.ResUtil;

/**
 * Shows one notice from the server: its title and HTML content. A closeable notice also gets a
 * close icon and may be cancelled with back or an outside tap. Before-login notices hold up the
 * login: when the last of those ApiManager showed (ApiManager.popupShownCount) closes, the login
 * flow goes on.
 */
public class MessageNoticeDialog extends TrackedDialog {

    private MessageNotice notice;

    /**
     * When false, closing this notice leaves ApiManager.popupShownCount and the login flow
     * untouched.
     */
    private boolean beforeLogin;

    public MessageNoticeDialog(Activity activity, MessageNotice notice, boolean beforeLogin) {
        super(activity, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.notice = notice;
        this.beforeLogin = beforeLogin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps follow the closeable flag. The confirm button below closes the
        // dialog either way, so even a notice that is not closeable can still be closed.
        setCancelable(notice.isCloseable());
        setCanceledOnTouchOutside(notice.isCloseable());
        setContentView(ResUtil.getResId("v_message_notice_dialog", "layout"));
        TextView titleText = (TextView) findViewById(ResUtil.getResId("titleView", "id"));
        TextView contentText = (TextView) findViewById(ResUtil.getResId("txtContent", "id"));
        ImageView closeImage = (ImageView) findViewById(ResUtil.getResId("imgClose", "id"));
        Button confirmButton = (Button) findViewById(ResUtil.getResId("btn_confirm", "id"));

        titleText.setText(notice.getTitle());
        // The content is parsed as HTML, so markup from the server shows as styled text rather
        // than as raw tags.
        contentText.setText(Html.fromHtml(notice.getContent()));
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        closeImage.setVisibility(notice.isCloseable() ? View.VISIBLE : View.GONE);

        ResUtil.applyTheme(findViewById(ResUtil.getResId("layAll", "id")));
        ResUtil.applyTheme(titleText);
        ResUtil.applyTheme(contentText);
        ResUtil.applyButtonStyle(confirmButton);

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // Both controls share one listener, so they end in the same dismiss path.
        closeImage.setOnClickListener(closeListener);
        confirmButton.setOnClickListener(closeListener);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The decrement happens before the test. With two before-login notices shown, the
                // count goes from 2 to 1 on the first close and login waits; it goes from 1 to 0
                // on the second close, and login resumes.
                if (beforeLogin && --ApiManager.popupShownCount <= 0) {
                    // Any value at or below zero is set back to zero, so a count that dropped
                    // under zero does not carry into the next round.
                    ApiManager.popupShownCount = 0;
                    EPSDK.getInstance().updateAndMsgToLogin();
                }
            }
        });
    }
}
