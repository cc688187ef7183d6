package com.sdk.base.framework.bean;

/**
 * Stand-in for the Unicom/Telecom one-key login SDK (com.sdk): the result of its auth page,
 * code 0 with {"accessCode":...} as its object on success.
 */
public class OauthResultMode {
    private final int code;
    private final String msg;
    private final Object object;

    public OauthResultMode(int code, String msg, Object object) {
        this.code = code;
        this.msg = msg;
        this.object = object;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public String toString() {
        return "{code=" + code + ", msg=" + msg + ", object=" + object + "}";
    }
}
