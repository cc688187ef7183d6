package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordarex.sdk.bean.model.OrderItem;
import com.lordarex.sdk.util.ResUtil;

import java.util.List;

/**
 * Lists the user's orders: product, price, order number, time, pay type and state.
 */
public class OrderAdapter extends BaseAdapter {

    private Activity activity;

    private List<OrderItem> orders;

    public OrderAdapter(Activity activity, List<OrderItem> orders) {
        this.activity = activity;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResUtil.getResId("v_order_item", "layout"), parent, false);
        }
        OrderItem order = orders.get(position);
        bind(convertView, "txtOrderName", order.getProductName());
        bind(convertView, "txtOrderPrice", "￥" + order.getOrderPrice());
        bind(convertView, "txtOrderId", "订单号：" + order.getOrderId());
        bind(convertView, "txtOrderTime", "下单时间：" + order.getCreateTime());
        bind(convertView, "txtPayType", "支付方式：" + order.getPayType());
        bind(convertView, "txtOrderStatus", order.getOrderStatus());
        return convertView;
    }

    private void bind(View row, String idName, String text) {
        TextView textView = (TextView) row.findViewById(ResUtil.getResId(idName, "id"));
        textView.setText(text);
        ResUtil.applyTheme(textView);
    }
}
