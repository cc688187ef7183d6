package com.lordarex.sdk.adapter;

import android.app.Activity;

import com.lordarex.sdk.model.faq.GiftFaqItem;

import java.util.List;

/**
 * Lists the 礼包问题 FAQ titles; a tapped row hands its item to the listener.
 */
public class GiftFaqAdapter extends FaqAdapter<GiftFaqItem> {

    private OnGiftItemClickListener listener;

    public GiftFaqAdapter(Activity activity, List<GiftFaqItem> items, OnGiftItemClickListener listener) {
        super(activity, items);
        // Must not be null: every tapped row calls it through onItemClick.
        this.listener = listener;
    }

    @Override
    protected void onItemClick(GiftFaqItem item) {
        // Only forwards; FaqAdapter.bindRow sets the row's click listener.
        listener.onItemClick(item);
    }

    public interface OnGiftItemClickListener {
        void onItemClick(GiftFaqItem item);
    }
}
