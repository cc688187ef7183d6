/*
 * A read-only page for one MessageItem: the title as plain text and the content parsed as HTML,
 * scrollable inside its TextView. The back link replaces this page with a new MessageListView
 * through the UserCenterDialog manager.
 */
package com.lordarex.sdk.dialog.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordarex.sdk.model.bean.MessageItem;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.BaseDialogView;
import com.lordarex.sdk.util.ResUtil;

public class MsgNoticeView extends BaseDialogView {

    private UserCenterDialog manager;

    private MessageItem notice;

    private RelativeLayout backLayout;
    private TextView titleText, contentText;

    private ImageView backIcon;

    public MsgNoticeView(Activity context, UserCenterDialog manager,
      MessageItem notice) {
        super(context);
        this.manager = manager;
        this.notice = notice;
        initViews();
    }

    private void initViews() {
        FrameLayout.inflate(activity.getApplicationContext(),
          ResUtil.getResId("v_msg_notice_content", "layout"), this);
        backLayout = (RelativeLayout) findViewById(ResUtil.getResId("layBack", "id"));
        titleText = (TextView) findViewById(ResUtil.getResId("txtTitle", "id"));
        backIcon = (ImageView) findViewById(ResUtil.getResId("back_iv", "id"));
        contentText = (TextView) findViewById(ResUtil.getResId("txtContent", "id"));

        titleText.setText(notice.getMessageTitle());
        // Html.fromHtml turns the content's tags into styled spans before display.
        contentText.setText(Html.fromHtml(notice.getMessageContent()));

        ResUtil.applyTheme(titleText);
        ResUtil.applyTheme(contentText);

        backIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getTextColor()), PorterDuff.Mode.SRC_IN);

        // Lets long content scroll within the TextView itself, without a surrounding ScrollView.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Each back tap builds a fresh MessageListView instead of returning to an earlier
                // instance.
                manager.showFragment(new MessageListView(activity, manager));
            }
        });
    }
}
