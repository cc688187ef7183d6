package cn.com.chinatelecom.account.sdk;

/**
 * Stand-in for China Telecom's one-key login SDK: its results come as JSON text,
 * {"result":0,"msg":...,"data":{...}}.
 */
public interface ResultListener {
    void onResult(String result);
}
