package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordarex.sdk.model.faq.LoginFaqItem;
import com.lordarex.sdk.util.ResUtil;

import java.util.List;

/**
 * Lists the 登录问题 FAQ titles; a tapped row hands its item to the listener.
 */
public class LoginFaqAdapter extends BaseAdapter {

    private Activity activity;

    private List<LoginFaqItem> items;

    private OnLoginItemClickListener listener;

    public LoginFaqAdapter(Activity activity, List<LoginFaqItem> items, OnLoginItemClickListener listener) {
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
        final LoginFaqItem item = items.get(position);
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

    public interface OnLoginItemClickListener {
        void onItemClick(LoginFaqItem item);
    }
}
