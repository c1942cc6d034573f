/*
 * Null-safe string checks plus helpers: number parsing that forwards to NumberUtils, decimal-exact
 * multiplication through BigDecimal, a literal splitter, and a cleaner for WA log values.
 */
package com.elravo.baseutil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean equals(String a, String b) {
        // Two nulls count as equal; null and any string do not.
        return a == null ? b == null : a.equals(b);
    }

    public static int parseInt(String str, int defValue) {
        return NumberUtils.parseInt(str, defValue);
    }

    public static long parseLong(String str, long defValue) {
        return NumberUtils.parseLong(str, defValue);
    }

    public static double parseDouble(String str, double defValue) {
        return NumberUtils.parseDouble(str, defValue);
    }

    public static double multiply(double a, double b) {
        // Going through Double.toString keeps the short decimal form. So 0.1 × 3 gives 0.3 here,
        // where plain double arithmetic gives 0.30000000000000004.
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
    }

    public static double multiply(double a, double b, int scale) {
        // The product is rounded half up to scale places: 0.125 × 1 at scale 2 becomes 0.13.
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b)))
                .setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Splits on a literal separator (not a regex); an empty input gives an empty array.
     */
    public static String[] split(String str, String separator) {
        if (isEmpty(str)) {
            return new String[0];
        }
        List<String> parts = new ArrayList<>();
        int start = 0;
        int index;
        while ((index = str.indexOf(separator, start)) >= 0) {
            parts.add(str.substring(start, index));
            start = index + separator.length();
        }
        // The text after the last separator is always added, so "a,,b," on "," gives a, empty, b,
        // empty. Trailing empty parts are kept.
        parts.add(str.substring(start));
        return parts.toArray(new String[0]);
    }

    /**
     * Makes a value safe for a WA log line, whose fields are k=v pairs separated by '`'.
     */
    public static String transferredWaString(String str) {
        if (str == null) {
            return "";
        }
        // Each of the four characters becomes a space, so "a=b`c" turns into "a b c" and the value
        // cannot start a new field or line.
        return str.replace("`", " ").replace("=", " ").replace("\n", " ").replace("\r", " ");
    }
}
