/*
 * Mutable holder the game fills through setters before passing it to EPSDK.pay; each field stays
 * null, or 0 for the price, until it is set.
 */
package com.lordarex.sdk.bean.cp;

/**
 * An order the game hands to EPSDK.pay; orderPrice is in fen.
 */
public class XPayOrder {
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Whole fen as an int: the example game sends 600 for a 6.00-yuan product. OrderItem, by
     * contrast, holds its price as yuan text.
     */
    private int orderPrice;
    private String extra;
    private String notifyUrl;
    private String roleId;
    /**
     * VIP is text here, not a number.
     */
    private String vip;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(int orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
