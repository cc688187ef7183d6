package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.model.bean.MessageItem;
import com.lordarex.sdk.util.ResUtil;

import java.util.List;

/**
 * Lists the notices of the message centre, each title with a read or unread mark; a tapped row
 * hands its message to the listener.
 */
public class MessageAdapter extends RowAdapter<MessageItem> {

    private ItemClickListener listener;

    public MessageAdapter(Activity activity, List<MessageItem> messages, ItemClickListener listener) {
        super(activity, messages, "v_msg_item");
        this.listener = listener;
    }

    @Override
    protected void bindRow(View row, final MessageItem message) {
        bindText(row, "txtMsgTitle", message.getMessageTitle());
        TextView stateText = (TextView) row.findViewById(ResUtil.getResId("txtMsgState", "id"));
        // Both branches set text and colour, so a recycled row never keeps the other state's look.
        if (message.isRead()) {
            stateText.setText("已读");
            // Colours are parsed from the current config on each bind; a text that is not a colour
            // makes Color.parseColor throw.
            stateText.setTextColor(Color.parseColor(SdkConfig.getInstance().getHintColor()));
        } else {
            stateText.setText("未读");
            stateText.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(message);
            }
        });
    }

    public interface ItemClickListener {
        void onItemClick(MessageItem messageItem);
    }
}
