/*
 * Reads one decoded query parameter from a URL with android.net.Uri. It returns null for empty
 * input, a missing key or a parse failure.
 */
package com.elravo.baseutil;

import android.net.Uri;

public class UrlUtil {

    public static String getUrlParam(String url, String key) {
        if (StringUtil.isEmpty(url) || StringUtil.isEmpty(key)) {
            return null;
        }
        try {
            return Uri.parse(url).getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }
}
