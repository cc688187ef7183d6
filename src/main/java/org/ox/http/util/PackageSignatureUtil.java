/*
 * Produces the lowercase hex MD5 of the app's first signing certificate. getSignature reads the
 * certificate bytes with the API that fits the OS version, md5 digests them, and toHex renders 32
 * characters. Any failure along the way ends in an empty string rather than an exception.
 */
package org.ox.http.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageSignatureUtil {

    private static final char hexDigits[] = {
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
    };

    public static String getSignatureMd5(Context c) {
        return md5(getSignature(c));
    }

    /**
     * Writes two chars per byte, high nibble first: byte 0xAB (-85) gives (0xAB & 0xf0) >> 4 = 10
     * -> 'a' and 0xAB & 0xf = 11 -> 'b'. The mask runs before the shift, so sign extension of
     * negative bytes cannot leak into the index.
     */
    private static String toHex(byte[] bytes) {
        final int len = bytes.length;
        char[] stringOut = new char[len * 2];
        for (int j = 0; j < len; ++j) {
            stringOut[j * 2] = hexDigits[(bytes[j] & 0xf0) >> 4];
            stringOut[j * 2 + 1] = hexDigits[bytes[j] & 0xf];
        }
        return new String(stringOut);
    }

    private static String md5(byte[] source) {
        // A null signature from getSignature becomes an empty string.
        if (null == source) {
            return "";
        }
        String output = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            output = toHex(messageDigest.digest(source));
        } catch (NoSuchAlgorithmException e) {
            output = "";
        }
        return output;
    }

    private static byte[] getSignature(Context context) {
        // Before Android P the GET_SIGNATURES flag fills signatures; from P on, signingInfo with
        // GET_SIGNING_CERTIFICATES is used instead. Either way only the first certificate is
        // taken, and null is returned on failure.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try {
                PackageInfo packageInfo = context
                        .getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                return packageInfo.signatures[0].toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                PackageInfo packageInfo = context
                        .getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo != null) {
                    SigningInfo signingInfo = packageInfo.signingInfo;
                    if (signingInfo != null && signingInfo.getApkContentsSigners() != null) {
                        return packageInfo.signingInfo.getApkContentsSigners()[0].toByteArray();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
