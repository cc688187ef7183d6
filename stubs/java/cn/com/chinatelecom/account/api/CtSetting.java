package cn.com.chinatelecom.account.api;

/**
 * Stand-in for China Telecom's one-key login SDK: the timeouts of a request, in ms.
 */
public class CtSetting {
    private final int connectTimeout;
    private final int readTimeout;
    private final int totalTimeout;

    public CtSetting(int connectTimeout, int readTimeout, int totalTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.totalTimeout = totalTimeout;
    }
}
