package com.sdk.base.api;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the Unicom/Telecom one-key login SDK (com.sdk): its tools.
 */
public class ToolUtils {

    /**
     * The stand-in keeps no pre-login cache, so there is nothing to clear.
     */
    public static void clearCache(Context context) {
    }

    /**
     * The MD5 the SDK reports for the app, here of its package name.
     */
    public static String getAppMd5(Context context) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
