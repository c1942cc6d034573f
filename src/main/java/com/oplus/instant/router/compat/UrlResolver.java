package com.oplus.instant.router.compat;

import android.text.TextUtils;

/**
 * Picks the platform URL to use: the new one on current platforms, the old one on legacy platforms,
 * either falling back to the other when it is empty.
 */
public class UrlResolver {
    public static String resolve(String oldUrl, String newUrl) {
        // The new URL is preferred; null counts as empty. resolve("a", "") gives "a".
        return TextUtils.isEmpty(newUrl) ? oldUrl : newUrl;
    }

    public static String resolveLegacy(String oldUrl, String newUrl) {
        // The old URL is preferred; resolveLegacy("", "b") gives "b".
        return TextUtils.isEmpty(oldUrl) ? newUrl : oldUrl;
    }
}
