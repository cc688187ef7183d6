/*
 * Writes each gift row's name and type, styles its claim button, and on a click passes only the
 * bag's integer id to the listener given at construction.
 */
package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.lordarex.sdk.model.bean.GiftBag;
import com.lordarex.sdk.util.ResUtil;

import java.util.List;

/**
 * Lists the gift bags that can still be claimed; a row's claim button hands its bag id to the
 * listener.
 */
public class GiftAdapter extends RowAdapter<GiftBag> {

    /**
     * Called without a null check on every claim click, so it must be non-null.
     */
    private ReceiveListener listener;

    public GiftAdapter(Activity activity, List<GiftBag> gifts, ReceiveListener listener) {
        super(activity, gifts, "v_gift_item");
        this.listener = listener;
    }

    @Override
    protected void bindRow(View row, final GiftBag gift) {
        bindText(row, "txtGiftName", gift.getGiftBagName());
        bindText(row, "txtGiftType", gift.getGiftBagType());
        // Looked up by resource name at each bind; the row layout must contain a button named
        // btnReceive.
        Button receiveButton = (Button) row.findViewById(ResUtil.getResId("btnReceive", "id"));
        ResUtil.applyButtonStyle(receiveButton);
        // Replaced on each bind, so a recycled row claims the bag it now shows.
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReceive(gift.getGiftBagId());
            }
        });
    }

    public interface ReceiveListener {
        void onReceive(int giftBagId);
    }
}
