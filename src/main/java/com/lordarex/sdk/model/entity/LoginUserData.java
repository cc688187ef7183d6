/*
 * Immutable holder that AccountChecker fills from the loginToken reply, mapping mobileUserId,
 * mobileUserName, mobileToken and mobileNickName in that order onto the constructor's four
 * parameters.
 */
package com.lordarex.sdk.model.entity;

/**
 * The account a still-valid token belongs to (loginToken data).
 */
public class LoginUserData {
    private String userId;
    private String userName;
    private String token;
    private String nickName;

    /**
     * All four parameters are strings, so swapped arguments still compile.
     */
    public LoginUserData(String userId, String userName, String token, String nickName) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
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

    public String getNickName() {
        return nickName;
    }
}
