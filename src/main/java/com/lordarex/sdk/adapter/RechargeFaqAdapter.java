package com.lordarex.sdk.adapter;

import android.app.Activity;

import com.lordarex.sdk.model.faq.RechargeFaqItem;

import java.util.List;

/**
 * Lists the 充值问题 FAQ titles; a tapped row hands its item to the listener.
 */
public class RechargeFaqAdapter extends FaqAdapter<RechargeFaqItem> {

    private OnRechargeItemClickListener listener;

    public RechargeFaqAdapter(Activity activity, List<RechargeFaqItem> items, OnRechargeItemClickListener listener) {
        super(activity, items);
        // Must not be null: every tapped row calls it through onItemClick.
        this.listener = listener;
    }

    @Override
    protected void onItemClick(RechargeFaqItem item) {
        // Only forwards; FaqAdapter.bindRow sets the row's click listener.
        listener.onItemClick(item);
    }

    public interface OnRechargeItemClickListener {
        void onItemClick(RechargeFaqItem item);
    }
}
