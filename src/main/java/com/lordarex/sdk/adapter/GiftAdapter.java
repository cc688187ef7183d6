package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lordarex.sdk.model.bean.GiftBag;
import com.lordarex.sdk.util.ResUtil;

import java.util.List;

/**
 * Lists the gift bags that can still be claimed; a row's claim button hands its bag id to the
 * listener.
 */
public class GiftAdapter extends BaseAdapter {

    private Activity activity;

    private List<GiftBag> gifts;

    private ReceiveListener listener;

    public GiftAdapter(Activity activity, List<GiftBag> gifts, ReceiveListener listener) {
        this.activity = activity;
        this.gifts = gifts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResUtil.getResId("v_gift_item", "layout"), parent, false);
        }
        final GiftBag gift = gifts.get(position);
        TextView nameText = (TextView) convertView.findViewById(ResUtil.getResId("txtGiftName", "id"));
        TextView typeText = (TextView) convertView.findViewById(ResUtil.getResId("txtGiftType", "id"));
        Button receiveButton = (Button) convertView.findViewById(ResUtil.getResId("btnReceive", "id"));
        nameText.setText(gift.getGiftBagName());
        typeText.setText(gift.getGiftBagType());
        ResUtil.applyTheme(nameText);
        ResUtil.applyTheme(typeText);
        ResUtil.applyButtonStyle(receiveButton);
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReceive(gift.getGiftBagId());
            }
        });
        return convertView;
    }

    public interface ReceiveListener {
        void onReceive(int giftBagId);
    }
}
