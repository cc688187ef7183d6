/*
 * Stores strings in the shared preferences named ox_sharedPreferences. The encrypted variant
 * hashes the key and AES-encrypts the value with the key from CryptoUtils.getSignatureKey. init
 * must run before any other call, since it sets both the context and PreferenceUtil.
 */
package org.ox.storage;

import android.content.Context;
import android.text.TextUtils;

import org.ox.http.util.PreferenceUtil;
import org.ox.sdk.util.crypto.AesUtil;
import org.ox.sdk.util.crypto.CryptoUtils;

public class SecureStorage {

    private static android.content.Context context;

    public static void init(Context context) {
        SecureStorage.context = context;
        PreferenceUtil.init(context, "ox_sharedPreferences");
    }

    // Encrypts the value with the signature-derived key and stores it under a hashed key.
    public static boolean saveSecureString(String key, String value) {
        // Null or empty values are refused, and any existing entry is kept.
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // getSecureString computes the same hash, so both must pass the same length argument 6.
        String keyHash = CryptoUtils.hashKey(key, 6);
        try {
            return savePref(keyHash,
                    AesUtil.encrypt(value, CryptoUtils.getSignatureKey(context),
                    "AES/ECB/PKCS5Padding"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns an empty string when the entry is missing or decryption throws.
     */
    public static String getSecureString(String key) {
        String keyHash = CryptoUtils.hashKey(key, 6);
        String result = getPref(keyHash);
        try {
            String signatureKey = CryptoUtils.getSignatureKey(context);
            if (!TextUtils.isEmpty(result)) {
                return AesUtil.decrypt(result, signatureKey,
                        "AES/ECB/PKCS5Padding");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPref(String key) {
        return PreferenceUtil.getString(key);
    }

    public static boolean savePref(String key, String value) {
        return PreferenceUtil.putString(key, value);
    }

    public static String getPref(String key, String defaultValue) {
        return PreferenceUtil.getString(key, defaultValue);
    }
}
