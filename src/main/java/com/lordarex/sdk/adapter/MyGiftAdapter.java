package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordarex.sdk.model.bean.UserGiftBag;
import com.lordarex.sdk.util.ResUtil;

import java.util.List;

/**
 * Lists the gift bags the user has claimed: name, type and the redeem code to enter in the game.
 */
public class MyGiftAdapter extends BaseAdapter {

    private Activity activity;

    private List<UserGiftBag> gifts;

    /**
     * The listener declares no action (see {@link Listener}), so nothing keeps it.
     */
    public MyGiftAdapter(Activity activity, List<UserGiftBag> gifts, Listener listener) {
        this.activity = activity;
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResUtil.getResId("v_my_gift_item", "layout"), parent, false);
        }
        UserGiftBag gift = gifts.get(position);
        TextView nameText = (TextView) convertView.findViewById(ResUtil.getResId("txtGiftName", "id"));
        TextView typeText = (TextView) convertView.findViewById(ResUtil.getResId("txtGiftType", "id"));
        TextView codeText = (TextView) convertView.findViewById(ResUtil.getResId("txtRedeemCode", "id"));
        nameText.setText(gift.getGiftBagName());
        typeText.setText(gift.getGiftBagType());
        codeText.setText("兑换码：" + gift.getRedeemCode());
        ResUtil.applyTheme(nameText);
        ResUtil.applyTheme(typeText);
        ResUtil.applyTheme(codeText);
        return convertView;
    }

    /**
     * The claimed list offers no action yet, so this declares none.
     */
    public interface Listener {
    }
}
