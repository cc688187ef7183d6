package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordarex.sdk.model.faq.GiftFaqItem;
import com.lordarex.sdk.util.ResUtil;

import java.util.List;

/**
 * Lists the 礼包问题 FAQ titles; a tapped row hands its item to the listener.
 */
public class GiftFaqAdapter extends BaseAdapter {

    private Activity activity;

    private List<GiftFaqItem> items;

    private OnGiftItemClickListener listener;

    public GiftFaqAdapter(Activity activity, List<GiftFaqItem> items, OnGiftItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResUtil.getResId("v_faq_item", "layout"), parent, false);
        }
        final GiftFaqItem item = items.get(position);
        TextView titleText = (TextView) convertView.findViewById(ResUtil.getResId("txtFaqTitle", "id"));
        titleText.setText(item.getTitle());
        ResUtil.applyTheme(titleText);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
        return convertView;
    }

    public interface OnGiftItemClickListener {
        void onItemClick(GiftFaqItem item);
    }
}
