/*
 * Parses numbers from text without throwing: null or unparseable input returns the caller's
 * default. parseNumber also reads the 万/w/W and 亿 count suffixes.
 */
package com.elravo.baseutil;

public class NumberUtils {

    public static int parseInt(String str, int defValue) {
        if (str == null) {
            return defValue;
        }
        try {
            // Surrounding whitespace is trimmed first, so " 42 " parses as 42.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long parseLong(String str, long defValue) {
        if (str == null) {
            return defValue;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static float parseFloat(String str, float defValue) {
        if (str == null) {
            return defValue;
        }
        try {
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static double parseDouble(String str) {
        return parseDouble(str, 0d);
    }

    public static double parseDouble(String str, double defValue) {
        if (str == null) {
            return defValue;
        }
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Reads counts such as "1.2万" or "3w" as whole numbers.
     */
    public static int parseNumber(String str) {
        // Null gives 0 here, since this method takes no default.
        if (str == null) {
            return 0;
        }
        String value = str.trim();
        double unit = 1;
        // One suffix is stripped and becomes a multiplier: "3w" gives 3 × 10000 = 30000, and
        // "0.5亿" gives 0.5 × 100000000 = 50000000.
        if (value.endsWith("万") || value.endsWith("w") || value.endsWith("W")) {
            unit = 10000;
            value = value.substring(0, value.length() - 1);
        } else if (value.endsWith("亿")) {
            unit = 100000000;
            value = value.substring(0, value.length() - 1);
        }
        // An unparseable rest counts as 0. The int cast drops the fraction and caps at
        // Integer.MAX_VALUE, so "30亿" (3e9) returns 2147483647.
        return (int) (parseDouble(value, 0d) * unit);
    }
}
