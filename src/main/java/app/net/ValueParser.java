package app.net;

public class ValueParser {
    /**
     * Numbers and numeric text give their long value; null and anything else give 0.
     */
    public static long toLong(Object value) {
        // longValue cuts fractions toward zero: 3.9 gives 3.
        if (value instanceof Number) return ((Number) value).longValue();
        if (value == null) return 0;
        try {
            // Surrounding spaces are allowed: " 42 " gives 42, while "4.2" gives 0.
            return Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The value's text, or "" for null.
     */
    public static String toStr(Object value) {
        return value == null ? "" : value.toString();
    }
}
