/*
 * A plain mutable holder with one getter and one setter per field. Nothing is validated, so unset
 * strings stay null and platformMoney stays 0.
 */
package com.lordarex.sdk.model.bean;

/**
 * The user centre's profile of the logged-in account (getUserInfo).
 */
public class AccountInfo {
    private String userId;
    private String userName;
    private String nickName;
    private String phone;
    private String avatar;
    /**
     * Kept as text without parsing, so it holds whatever format it was given.
     */
    private String createTime;
    /**
     * Stored as an int, so it cannot hold a fractional amount; it is 0 until set.
     */
    private int platformMoney;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getPlatformMoney() {
        return platformMoney;
    }

    public void setPlatformMoney(int platformMoney) {
        this.platformMoney = platformMoney;
    }
}
