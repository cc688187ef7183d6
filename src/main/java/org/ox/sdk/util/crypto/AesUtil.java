/*
 * Encrypts and decrypts text with AES, keyed by a string's UTF-8 bytes and carrying the cipher
 * text as hex. The two-argument encrypt fixes the transformation and turns any failure into null.
 * The three-argument forms let the caller pick the transformation and pass its exceptions on.
 * decrypt expects the hex form that encrypt writes.
 */
package org.ox.sdk.util.crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a text key (its UTF-8 bytes, 16, 24 or 32 of them); the cipher text is written as
 * lower-case hex.
 */
public class AesUtil {

    public static String encrypt(String text, String key, String transformation) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Each byte becomes two hex digits, high nibble first. Masking with 0xf drops the sign
            // bits, so the byte -1 (0xff) gives "ff".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    /**
     * AES/ECB/PKCS5Padding; null when the key is not a valid AES key.
     */
    public static String encrypt(String text, String key) {
        try {
            return encrypt(text, key, "AES/ECB/PKCS5Padding");
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String hexText, String key, String transformation) throws Exception {
        // Two hex characters make one byte, and the length is halved with integer division, so an
        // odd last character is ignored.
        byte[] data = new byte[hexText.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // parseInt reads each pair as 0 to 255, and the cast folds values above 127 into
            // negative bytes; for example "ff" becomes -1.
            data[i] = (byte) Integer.parseInt(hexText.substring(i * 2, i * 2 + 2), 16);
        }
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
