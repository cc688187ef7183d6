package com.lordarex.sdk.adapter;

import android.app.Activity;

import com.lordarex.sdk.model.faq.LoginFaqItem;

import java.util.List;

/**
 * Lists the 登录问题 FAQ titles; a tapped row hands its item to the listener.
 */
public class LoginFaqAdapter extends FaqAdapter<LoginFaqItem> {

    private OnLoginItemClickListener listener;

    public LoginFaqAdapter(Activity activity, List<LoginFaqItem> items, OnLoginItemClickListener listener) {
        super(activity, items);
        // Must not be null: every tapped row calls it through onItemClick.
        this.listener = listener;
    }

    @Override
    protected void onItemClick(LoginFaqItem item) {
        // Only forwards; FaqAdapter.bindRow sets the row's click listener.
        listener.onItemClick(item);
    }

    public interface OnLoginItemClickListener {
        void onItemClick(LoginFaqItem item);
    }
}
