package org.ox.base;

/**
 * The result of one request: its action type, the result JSON text and the request it answers.
 */
public class OxRequestResult {
    private String actionType;
    private String strData;
    private OxRequestParam param;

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

    public OxRequestParam getParam() {
        return param;
    }

    public void setParam(OxRequestParam param) {
        this.param = param;
    }

    @Override
    public String toString() {
        // Only actionType and strData appear; the request is left out of the text.
        return "OxRequestResult{actionType=" + actionType + ", strData=" + strData + "}";
    }
}
