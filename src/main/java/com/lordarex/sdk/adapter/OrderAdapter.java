/*
 * Writes six fields of each OrderItem into a v_order_item row, putting a yuan sign before the
 * price and Chinese labels before the id, time and pay type.
 */
package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.view.View;

import com.lordarex.sdk.bean.model.OrderItem;

import java.util.List;

/**
 * Lists the user's orders: product, price, order number, time, pay type and state.
 */
public class OrderAdapter extends RowAdapter<OrderItem> {

    public OrderAdapter(Activity activity, List<OrderItem> orders) {
        super(activity, orders, "v_order_item");
    }

    @Override
    protected void bindRow(View row, OrderItem order) {
        bindText(row, "txtOrderName", order.getProductName());
        // The price is already yuan text in OrderItem, so it is shown unconverted; a null field
        // concatenates as the text "null".
        bindText(row, "txtOrderPrice", "￥" + order.getOrderPrice());
        bindText(row, "txtOrderId", "订单号：" + order.getOrderId());
        bindText(row, "txtOrderTime", "下单时间：" + order.getCreateTime());
        bindText(row, "txtPayType", "支付方式：" + order.getPayType());
        bindText(row, "txtOrderStatus", order.getOrderStatus());
    }
}
