/*
 * Emptiness checks on strings: null and zero-length strings both count as empty.
 */
package com.appbox.baseutils;

import android.text.TextUtils;

public class CacheManager {

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }
}
