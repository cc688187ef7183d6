/*
 * A plain mutable holder for one gift bag, with a getter and a setter per field and no checks on
 * any value.
 */
package com.lordarex.sdk.model.bean;

/**
 * A gift bag the user can claim.
 */
public class GiftBag {
    /**
     * A numeric id that stays 0 until it is set.
     */
    private int giftBagId;
    private String giftBagName;
    private String giftBagType;
    /**
     * The icon as a plain string, stored exactly as given.
     */
    private String giftBagIcon;

    public int getGiftBagId() {
        return giftBagId;
    }

    public void setGiftBagId(int giftBagId) {
        this.giftBagId = giftBagId;
    }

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

    public String getGiftBagIcon() {
        return giftBagIcon;
    }

    public void setGiftBagIcon(String giftBagIcon) {
        this.giftBagIcon = giftBagIcon;
    }
}
