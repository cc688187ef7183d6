package org.ox.sdk.util.crypto;

import app.net.StringUtils;

import android.content.Context;

import java.util.UUID;

import org.ox.http.util.PackageSignatureUtil;

public class CryptoUtils {

    /**
     * The library's own key, which its server shares: it opens onekey_info and the phone texts
     * the server sends, and closes the log lines the server may ask for.
     */
    private static final String OWN_KEY = "Ox7kq2Lm9Rt4vW1z";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Opens text the server closed with the library's own key; null when it cannot.
     */
    public static String decrypt(String text) {
        // Gives null on any failure: bad hex, a different key or broken padding.
        try {
            return AesUtil.decrypt(text, OWN_KEY, TRANSFORMATION);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Closes text with the library's own key, so that only its server can read it.
     */
    public static String encode(String text) {
        try {
            return AesUtil.encrypt(text, OWN_KEY, TRANSFORMATION);
        } catch (Exception e) {
            // On failure the text comes back unencrypted, not null.
            return text;
        }
    }

    /**
     * A code that changes every minute of the server's clock (local time plus timeDiff).
     */
    public static String createTempCode(String version, String appId, long timeDiff) {
        // The time counts whole minutes. With 119,999 ms of local time and a timeDiff of 1,000 it
        // is 121,000 / 60,000 = 2, and it stays 2 until the sum reaches 180,000.
        return StringUtils.md5(version + appId + (System.currentTimeMillis() + timeDiff) / 60000);
    }

    public static String createUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The key hashed the given number of times, so stored names do not show what they hold.
     */
    public static String hashKey(String key, int rounds) {
        String hash = key;
        // With rounds 0 or below, the key comes back as it is. Each round hashes the previous
        // round's text.
        for (int i = 0; i < rounds; i++) {
            hash = StringUtils.md5(hash);
        }
        return hash;
    }

    /**
     * A 16-character AES key from the app's signing certificate.
     */
    public static String getSignatureKey(Context context) {
        // Keeps characters 8 to 23, 16 in all, which is 16 key bytes when the digest text is
        // ASCII.
        return StringUtils.md5(PackageSignatureUtil.getSignatureMd5(context)).substring(8, 24);
    }
}
