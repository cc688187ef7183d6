/*
 * Account value whose four fields are set once by the constructor and only read afterwards.
 */
package com.lordarex.sdk.bean.cp;

/**
 * The logged-in account as the game receives it in SDKLoginListener.onSuccess.
 */
public class XUser {
    /**
     * The example run uses this uid to look up the reported role on the server.
     */
    private String uid;
    private String token;
    private String userName;
    private String nickName;

    public XUser(String uid, String token, String userName, String nickName) {
        this.uid = uid;
        this.token = token;
        this.userName = userName;
        this.nickName = nickName;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }
}
