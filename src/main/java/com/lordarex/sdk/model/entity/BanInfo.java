/*
 * Carries a ban's four text fields. The constructor fixes all of them and they are read only
 * through getters, so an instance never changes after it is built.
 */
package com.lordarex.sdk.model.entity;

/**
 * Why and until when an account is banned (login status 451).
 */
public class BanInfo {
    /**
     * Kept as the text given; no parsing into a time and no check against the clock happens here.
     */
    private String unblockTime;
    private String banCause;
    private String userId;
    private String qqGroup;

    public BanInfo(String unblockTime, String banCause, String userId, String qqGroup) {
        this.unblockTime = unblockTime;
        this.banCause = banCause;
        this.userId = userId;
        this.qqGroup = qqGroup;
    }

    public String getUnblockTime() {
        return unblockTime;
    }

    public String getBanCause() {
        return banCause;
    }

    public String getUserId() {
        return userId;
    }

    public String getQqGroup() {
        return qqGroup;
    }
}
