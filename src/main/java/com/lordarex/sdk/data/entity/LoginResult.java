/*
 * Holds a real-name record that the constructor sets once and that cannot change afterwards. Of
 * its six values, only the age can be read back.
 */
package com.lordarex.sdk.data.entity;

/**
 * The account's real-name record (queryUserRealName / verifyUserRealName data); the age drives the
 * anti-addiction rules.
 */
public class LoginResult {
    private final String userId;
    private final boolean realNameState;
    private final String realName;
    private final String gender;
    private final int age;
    private final String pi;

    public LoginResult(String userId, boolean realNameState, String realName, String gender, int age, String pi) {
        this.userId = userId;
        this.realNameState = realNameState;
        this.realName = realName;
        this.gender = gender;
        this.age = age;
        this.pi = pi;
    }

    /**
     * Returns the age exactly as it was passed in. Nothing checks its range, so zero or a negative
     * value comes back unchanged.
     */
    public int getAge() {
        return age;
    }
}
