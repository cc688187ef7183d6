/*
 * Maps result-code strings to fixed English descriptions, filled once by the static initializer
 * and read through two lookup methods; codes with no entry fall back to a caller-supplied default
 * or null.
 */
package org.ox.sdk;

import java.util.HashMap;

public class ErrorMessages {

    /**
     * Keys are matched as exact strings, so leading zeros matter: "00001" has an entry, but "1" or
     * an integer converted to "1" does not.
     */
    private static HashMap<String, String> messages = new HashMap<>();

    static {
        messages.put("-1", "unknown");
        messages.put("00000", "ok");
        messages.put("00001", "Missing key parameters or parameter error.");
        messages.put("00031", "verify failed.");
        messages.put("10110", "Network request error.");
        messages.put("10112", "JSON format error.");
        messages.put("00128", "image file too large.");
        messages.put("14023", "SDK initialization failed.");
        messages.put("11117", "The app service has not been opened.");
        messages.put("45001", "The cell network switch failed.");
        messages.put("45002", "No cellular network detected");
        messages.put("45003", "no network.");
        messages.put("45004", "SIM card not installed.");
        messages.put("45005", "No permission.ACCESS_NETWORK_STATE.");
        messages.put("45006", "No permission.READ_PHONE_STATE.");
        messages.put("55019", "Request timeout.");
        messages.put("45009", "one key Login cancelled.");
        messages.put("45017", "CUCC phone number acquisition failed.");
        messages.put("45018", "CMCC phone number acquisition failed.");
        messages.put("45019", "CTCC phone number acquisition failed.");
        messages.put("45021", "Failure to obtain IMSI.");
        messages.put("45023", "thread catch exception.");
        messages.put("45025", "auth take get IMSI failed.");
        messages.put("45028", "Please login in another way.");
        messages.put("45029", "Secret-free login restricted.");
        messages.put("11119", "the Application disabled.");
    }

    public static String getMessage(String code) {
        // Unknown codes return null here, because the default passed on is null.
        return getMessage(code, null);
    }

    public static String getMessage(String code, String defaultMessage) {
        // A null code finds no entry, since no null key is ever stored, and so falls through to
        // the default.
        String result = messages.get(code);
        if (result != null) {
            return result;
        }
        return defaultMessage;
    }


}
