/*
 * Holds three text fields of a claimed gift bag behind plain getters and setters; nothing is
 * checked, so each field stays null until it is set.
 */
package com.lordarex.sdk.model.bean;

/**
 * A gift bag the user has claimed, with its redeem code.
 */
public class UserGiftBag {
    private String giftBagName;
    /**
     * The type is kept as free text, and no set of allowed values is enforced here.
     */
    private String giftBagType;
    private String redeemCode;

    public String getGiftBagName() {
        return giftBagName;
    }

    public void setGiftBagName(String giftBagName) {
        this.giftBagName = giftBagName;
    }

    public String getGiftBagType() {
        return giftBagType;
    }

    public void setGiftBagType(String giftBagType) {
        this.giftBagType = giftBagType;
    }

    public String getRedeemCode() {
        return redeemCode;
    }

    public void setRedeemCode(String redeemCode) {
        this.redeemCode = redeemCode;
    }
}
