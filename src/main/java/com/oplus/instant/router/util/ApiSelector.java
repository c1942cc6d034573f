/*
 * Chooses which UrlResolver method builds the URL from the version code in CacheManager: 40100 or
 * above uses resolve, and anything lower, such as 40099, uses resolveLegacy.
 */
package com.oplus.instant.router.util;

import android.content.Context;

public class ApiSelector {
    public static String selectUrl(Context context, String oldUrl, String newUrl) {
        final int versionCode = CacheManager.getVersionCode(context);
        if (versionCode >= 40100) {
            return com.oplus.instant.router.compat.UrlResolver.resolve(oldUrl, newUrl);
        } else {
            return com.oplus.instant.router.compat.UrlResolver.resolveLegacy(oldUrl, newUrl);
        }
    }
}
