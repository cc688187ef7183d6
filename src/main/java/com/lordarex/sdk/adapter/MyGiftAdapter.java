package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.view.View;

import com.lordarex.sdk.model.bean.UserGiftBag;

import java.util.List;

/**
 * Lists the gift bags the user has claimed: name, type and the redeem code to enter in the game.
 */
public class MyGiftAdapter extends RowAdapter<UserGiftBag> {

    /**
     * The listener declares no action (see {@link Listener}), so nothing keeps it.
     */
    public MyGiftAdapter(Activity activity, List<UserGiftBag> gifts, Listener listener) {
        super(activity, gifts, "v_my_gift_item");
    }

    /**
     * No click handler is set, so rows do nothing when tapped.
     */
    @Override
    protected void bindRow(View row, UserGiftBag gift) {
        bindText(row, "txtGiftName", gift.getGiftBagName());
        bindText(row, "txtGiftType", gift.getGiftBagType());
        // The code follows the 兑换码 label; a null code shows as "null".
        bindText(row, "txtRedeemCode", "兑换码：" + gift.getRedeemCode());
    }

    /**
     * The claimed list offers no action yet, so this declares none.
     */
    public interface Listener {
    }
}
