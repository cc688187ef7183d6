package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordarex.sdk.model.faq.FaqItem;
import com.lordarex.sdk.util.ResUtil;

import java.util.List;

/**
 * Lists FAQ titles of one category; a tapped row hands its item to onItemClick.
 */
public abstract class FaqAdapter<T extends FaqItem> extends BaseAdapter {

    private Activity activity;

    private List<T> items;

    protected FaqAdapter(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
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
        final T item = items.get(position);
        TextView titleText = (TextView) convertView.findViewById(ResUtil.getResId("txtFaqTitle", "id"));
        titleText.setText(item.getTitle());
        ResUtil.applyTheme(titleText);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
        return convertView;
    }

    protected abstract void onItemClick(T item);
}
