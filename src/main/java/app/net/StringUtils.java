/*
 * Small string and byte helpers: decoding with a named charset, a null-safe emptiness test,
 * encoding to bytes, and an uppercase hex MD5 digest. Each swallows its exceptions and reports
 * failure through its return value.
 */
package app.net;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class StringUtils {
    public static String decode(byte[] data, String charset) {
        try {
            // An unknown charset or null data yields "" rather than an exception.
            return new String(data, charset);
        }catch (Exception e){
            return "";
        }
    }

    public static boolean isEmpty(String s) {
        if (s == null) return true;
        return s.length() == 0;
    }
    public static byte[] toBytes(String text, String charSet) {
        // Null or empty text gives an empty array; only an unknown charset gives null.
        if (isEmpty(text)) return new byte[0];
        try {
            return text.getBytes(charSet);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static final String md5(String originStr) {
        char[] hexChars = {
                '0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'A', 'B', 'C', 'D',
                'E', 'F'
        };
        try {
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently on different platforms.
            byte[] srcBytes = originStr.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(srcBytes);
            byte[] md5Bytes = digest.digest();
            int bytesLen = md5Bytes.length;
            char tmpChars[] = new char[bytesLen * 2];
            int k = 0;
            for (int i = 0; i < bytesLen; i++) {
                byte md5Byte = md5Bytes[i];
                // >>> first widens the byte with sign extension, so & 0xf keeps just the high
                // nibble. For byte 0xAB (-85) the indices are 10 then 11, giving "AB".
                tmpChars[k++] = hexChars[md5Byte >>> 4 & 0xf];
                tmpChars[k++] = hexChars[md5Byte & 0xf];
            }
            return new String(tmpChars);
        } catch (Exception e) {
            // Null input also ends here, through NullPointerException, and returns null.
            return null;
        }
    }
}
