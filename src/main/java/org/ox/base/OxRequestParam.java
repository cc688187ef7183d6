package org.ox.base;

/**
 * One request to the library: its action type, its data as JSON text, an extra value handed back
 * with the result, and a timeout (under 100 taken as seconds, 0 for the default).
 */
public class OxRequestParam {
    private String actionType;
    private String strData;
    private Object extra;
    /**
     * Kept as the caller gives it: 5 means five seconds, 5000 means 5000 ms, 0 the default.
     */
    private int timeout;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getStrData() {
        return strData;
    }

    public void setStrData(String strData) {
        this.strData = strData;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
