package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordarex.sdk.model.faq.RechargeFaqItem;
import com.lordarex.sdk.util.ResUtil;

import java.util.List;

/**
 * Lists the 充值问题 FAQ titles; a tapped row hands its item to the listener.
 */
public class RechargeFaqAdapter extends BaseAdapter {

    private Activity activity;

    private List<RechargeFaqItem> items;

    private OnRechargeItemClickListener listener;

    public RechargeFaqAdapter(Activity activity, List<RechargeFaqItem> items, OnRechargeItemClickListener listener) {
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
        final RechargeFaqItem item = items.get(position);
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

    public interface OnRechargeItemClickListener {
        void onItemClick(RechargeFaqItem item);
    }
}
