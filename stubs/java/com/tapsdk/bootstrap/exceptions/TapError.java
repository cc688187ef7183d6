// Stand-in for TapTap's TapSDK (com.tapsdk.bootstrap.exceptions.TapError): why a TapTap login
// failed.
package com.tapsdk.bootstrap.exceptions;

import org.json.JSONException;
import org.json.JSONObject;

public class TapError {
    public final int code;
    public final String message;

    public TapError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String toJSON() {
        try {
            return new JSONObject().put("code", code).put("error_description", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
