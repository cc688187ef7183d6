package com.lordarex.sdk.adapter;

import android.app.Activity;

import com.lordarex.sdk.model.faq.RealNameFaqItem;

import java.util.List;

/**
 * Lists the 实名问题 FAQ titles; a tapped row hands its item to the listener.
 */
public class RealNameFaqAdapter extends FaqAdapter<RealNameFaqItem> {

    private OnRealNameItemClickListener listener;

    public RealNameFaqAdapter(Activity activity, List<RealNameFaqItem> items, OnRealNameItemClickListener listener) {
        super(activity, items);
        // Must not be null: every tapped row calls it through onItemClick.
        this.listener = listener;
    }

    @Override
    protected void onItemClick(RealNameFaqItem item) {
        // Only forwards; FaqAdapter.bindRow sets the row's click listener.
        listener.onItemClick(item);
    }

    public interface OnRealNameItemClickListener {
        void onItemClick(RealNameFaqItem item);
    }
}
