package com.lordarex.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on prices given as text (fen to yuan and back).
 */
public class PriceUtil {
    /**
     * a / b with two decimals, e.g. divide("600", "100") is "6.00".
     */
    public static String divide(String a, String b) {
        // A b of "0" throws ArithmeticException.
        return new BigDecimal(a).divide(new BigDecimal(b), 2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String multiply(String a, String b) {
        // No scale is set, so the scales add up: "6.00" times "100" gives "600.00".
        return new BigDecimal(a).multiply(new BigDecimal(b)).toPlainString();
    }
}
