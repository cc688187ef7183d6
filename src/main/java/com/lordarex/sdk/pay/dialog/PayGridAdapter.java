/*
 * Shows the payment-method icons in a grid, one cell per PayItem, with a check mark on the
 * selected item. Clicking a cell does not change any state itself; it passes that item to the
 * PayItemListener, and the owner decides the selection and refreshes the grid.
 */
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

	/**
	 * Built once from the activity passed in and reused for every cell.
	 */
	private LayoutInflater inflater;
	/**
	 * The adapter keeps the caller's list rather than a copy, so items the owner adds or changes
	 * appear after notifyDataSetChanged.
	 */
	private List<PayItem> items;
	private PayItemListener listener;

	public PayGridAdapter(Activity ctx, List<PayItem> items, PayItemListener listener) {
        this.items = items;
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A recycled cell already has its ViewHolder in its tag, so findViewById only runs for
    	// newly inflated cells.
    	ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(ResUtil.getResId("v_p_pay_grid_item", "layout"), parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(ResUtil.getResId("x_p_pay_img", "id"));
            holder.checkView = (ImageView) convertView.findViewById(ResUtil.getResId("x_p_pay_check", "id"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PayItem item = items.get(position);
        
        holder.iconView.setImageResource(item.iconRes);
        if (item.selected) {
        	holder.checkView.setVisibility(View.VISIBLE);
        } else {
        	holder.checkView.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, because a recycled cell would otherwise still
        // report the item it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				listener.onSelect(item);
			}
		});
        return convertView;
    }
	
	public class ViewHolder {
		public ImageView iconView;
		public ImageView checkView;
	}
	
	public static class PayItem {
		
		public String name;
		public int iconRes;
		/**
		 * Only this flag drives the check mark; keeping a single item selected is up to the
		 * listener.
		 */
		public boolean selected = false;
		public boolean enabled = true;
	}
	

	public interface PayItemListener {
		public void onSelect(PayItem item);
	}
}
