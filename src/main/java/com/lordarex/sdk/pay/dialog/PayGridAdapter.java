package com.lordarex.sdk.pay.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lordarex.sdk.util.ResUtil;

import java.util.List;

public class PayGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PayItem> items;
	private PayItemListener listener;

	public PayGridAdapter(Activity ctx, List<PayItem> its, PayItemListener listener) {
        items = its;
        inflater = LayoutInflater.from(ctx);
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
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int index, View cv, ViewGroup ps) {
    	ViewHolder holder;
        if (cv == null) {
            cv = inflater.inflate(ResUtil.getResId("v_p_pay_grid_item", "layout"), ps, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) cv.findViewById(ResUtil.getResId("x_p_pay_img", "id"));
            holder.checkView = (ImageView) cv.findViewById(ResUtil.getResId("x_p_pay_check", "id"));
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }
        final PayItem item = items.get(index);
        
        holder.iconView.setImageResource(item.iconRes);
        if (item.selected) {
        	holder.checkView.setVisibility(View.VISIBLE);
        } else {
        	holder.checkView.setVisibility(View.GONE);
        }
        cv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				listener.onSelect(item);
			}
		});
        return cv;
    }
	
	public class ViewHolder {
		public ImageView iconView;
		public ImageView checkView;
	}
	
	public static class PayItem {
		
		public String name;
		public int iconRes;
		public boolean selected = false;
		public boolean enabled = true;
	}
	

	public interface PayItemListener {
		public void onSelect(PayItem item);
	}
}
