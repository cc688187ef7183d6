// Stand-in for TapTap's TapSDK (com.tds.common.entities.AccessToken): the token a TapTap login
// gives. Its mac_key is the lowercase hex MD5 of kid + ":tap", which the SDK server stand-in checks.
package com.tds.common.entities;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class AccessToken {
    private final String kid;
    private final String accessToken;
    private final String macKey;

    private AccessToken(String kid) {
        this.kid = kid;
        this.accessToken = UUID.randomUUID().toString();
        this.macKey = md5Hex(kid + ":tap");
    }

    /**
     * A new token for a new TapTap account id.
     */
    public static AccessToken issue() {
        return new AccessToken(UUID.randomUUID().toString().replace("-", ""));
    }

    public String toJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("kid", kid);
            json.put("access_token", accessToken);
            json.put("token_type", "mac");
            json.put("mac_key", macKey);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
