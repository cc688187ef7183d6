/*
 * Mutable row of the recharge history; all six fields are text, so the time, status and price are
 * already formatted for display.
 */
package com.lordarex.sdk.bean.model;

/**
 * One order of the recharge history; orderPrice is formatted in yuan.
 */
public class OrderItem {
    private String orderId;
    private String productName;
    private String payType;
    private String createTime;
    /**
     * Shown as is by OrderAdapter as the row's state.
     */
    private String orderStatus;
    /**
     * Text in yuan, unlike XPayOrder's int fen; OrderAdapter puts a ￥ before it without any
     * conversion.
     */
    private String orderPrice;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }
}
