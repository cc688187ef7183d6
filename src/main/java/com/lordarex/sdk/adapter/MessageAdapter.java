package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.model.bean.MessageItem;
import com.lordarex.sdk.util.ResUtil;

import java.util.List;

/**
 * Lists the notices of the message centre, each title with a read or unread mark; a tapped row
 * hands its message to the listener.
 */
public class MessageAdapter extends BaseAdapter {

    private Activity activity;

    private List<MessageItem> messages;

    private ItemClickListener listener;

    public MessageAdapter(Activity activity, List<MessageItem> messages, ItemClickListener listener) {
        this.activity = activity;
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResUtil.getResId("v_msg_item", "layout"), parent, false);
        }
        final MessageItem message = messages.get(position);
        TextView titleText = (TextView) convertView.findViewById(ResUtil.getResId("txtMsgTitle", "id"));
        TextView stateText = (TextView) convertView.findViewById(ResUtil.getResId("txtMsgState", "id"));
        titleText.setText(message.getMessageTitle());
        ResUtil.applyTheme(titleText);
        if (message.isRead()) {
            stateText.setText("已读");
            stateText.setTextColor(Color.parseColor(SdkConfig.getInstance().getHintColor()));
        } else {
            stateText.setText("未读");
            stateText.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(message);
            }
        });
        return convertView;
    }

    public interface ItemClickListener {
        void onItemClick(MessageItem messageItem);
    }
}
