package com.unicom.xiaowo.account.shield;

/**
 * Stand-in for China Unicom's one-key login SDK: its results come as JSON text,
 * {"resultCode":0,"resultMsg":...,"resultData":{...}}.
 */
public interface ResultListener {
    void onResult(String result);
}
