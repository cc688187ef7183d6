/*
 * Immutable account record: all five fields are final and set once by the constructor, so changing
 * any value means building a new UserInfo.
 */
package com.lordarex.sdk.model.user;

/**
 * The logged-in account as UserSession keeps it.
 */
public class UserInfo {
    private final String userId;
    private final String userName;
    private final String token;
    /**
     * The login type is free text; no set of values is checked here.
     */
    private final String loginType;
    private final String nickName;

    /**
     * Five string parameters in a fixed order, so swapped arguments compile without error.
     */
    public UserInfo(String userId, String userName, String token, String loginType, String nickName) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.loginType = loginType;
        this.nickName = nickName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getNickName() {
        return nickName;
    }
}
