/*
 * A mutable bean for one wallet product. Each field is set and read on its own with no checks, and
 * the fields do not depend on one another.
 */
package com.lordarex.sdk.model.entity;

/**
 * A platform-coin product of the wallet; productPrice is in yuan.
 */
public class ProductInfo {
    private int id;
    private String companyName;
    private String productName;
    /**
     * Starts false until it is set.
     */
    private boolean productStatus;
    /**
     * Whole yuan held in an int, so a fraction of a yuan cannot be stored; for example, 6 means 6
     * yuan.
     */
    private int productPrice;
    /**
     * The platform-coin amount tied to this product, also a whole number in an int.
     */
    private int platformMoney;
    /**
     * A selection flag kept on the product itself and separate from productStatus; both start
     * false.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public boolean isProductStatus() {
        return productStatus;
    }

    public void setProductStatus(boolean productStatus) {
        this.productStatus = productStatus;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public int getPlatformMoney() {
        return platformMoney;
    }

    public void setPlatformMoney(int platformMoney) {
        this.platformMoney = platformMoney;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
