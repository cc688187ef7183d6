/*
 * Binds each row's title and sends a row tap to the subclass's onItemClick, so a subclass only
 * decides where the tapped item goes.
 */
package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.view.View;

import com.lordarex.sdk.model.faq.FaqItem;

import java.util.List;

/**
 * Lists FAQ titles of one category; a tapped row hands its item to onItemClick.
 */
public abstract class FaqAdapter<T extends FaqItem> extends RowAdapter<T> {

    /**
     * Every FAQ list uses the same v_faq_item row layout.
     */
    protected FaqAdapter(Activity activity, List<T> items) {
        super(activity, items, "v_faq_item");
    }

    @Override
    protected void bindRow(View row, final T item) {
        bindText(row, "txtFaqTitle", item.getTitle());
        // Set again on each bind, so a recycled row reports the item it now shows, not the one it
        // showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
    }

    protected abstract void onItemClick(T item);
}
