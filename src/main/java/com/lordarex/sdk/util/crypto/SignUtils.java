package com.lordarex.sdk.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signatures: the lowercase hex MD5 of the UTF-8 bytes of the text (the JSON text the
 * caller built), which the server rebuilds and compares.
 */
public class SignUtils {
    public static String sign(String text) {
        try {
            // A null text throws NullPointerException here; MD5 always gives 16 bytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff stops negative bytes from being sign-extended, and %02x pads each byte
                // to two digits, so the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
