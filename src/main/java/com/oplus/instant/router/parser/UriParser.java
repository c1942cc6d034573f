/*
 * Converts between a URI string and a flat map of its parts. parseUri splits a URI into scheme,
 * host, path and query values, and buildUri joins such a map back into a string. Both use the keys
 * "scheme", "host" and "path", so a query parameter with one of those names clashes with that
 * part.
 */
package com.oplus.instant.router.parser;

import android.net.Uri;
import android.text.TextUtils;

import com.oplus.instant.router.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UriParser {
    /**
     * Returns "" for null, and otherwise the UTF-8 form encoding of toString(), where a space
     * becomes '+'. If the charset is refused, the error is logged and the raw text is returned.
     */
    private static String encodeValue(Object obj) {
        try {
            if (obj != null) {
                return URLEncoder.encode(obj.toString(), "utf-8");
            } else {
                return "";
            }
        } catch (UnsupportedEncodingException e) {
            Logger.logThrowable("OapsParser", e);
        }
        return obj.toString();
    }

    public static String buildUri(Map<String, Object> map) {
        // Works on a copy, so removing the three fixed parts leaves the caller's map unchanged.
        Map<String, Object> tempMap = new HashMap<>();
        tempMap.putAll(map);
        if (!tempMap.containsKey("scheme") || !tempMap.containsKey("host") || !tempMap.containsKey("path")) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(tempMap.remove("scheme")).append("://").append(tempMap.remove("host")).append(tempMap.remove("path"));

        if (tempMap.size() > 0) {
            sb.append("?");
            for (String key : tempMap.keySet()) {
                if (sb.charAt(sb.length() - 1) != '?') {
                    sb.append("&");
                }
                sb.append(key).append("=").append(encodeValue(tempMap.get(key)));
            }
        }

        return sb.toString();
    }

    public static Map<String, Object> parseUri(String uri) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(uri)) {
            Uri parsedUri = Uri.parse(uri);
            if (parsedUri == null) {
                return map;
            }

            // A URI missing any of the three parts yields an empty map, so callers get all of them
            // or nothing.
            if (TextUtils.isEmpty(parsedUri.getScheme()) || TextUtils.isEmpty(parsedUri.getHost()) || TextUtils.isEmpty(parsedUri.getPath())) {
                return map;
            }

            // 读取scheme
            map.put("scheme", parsedUri.getScheme());

            // 读取host
            map.put("host", parsedUri.getHost());

            // 读取路径
            map.put("path", parsedUri.getPath());

            // 读取query
            Set<String> queryParameterNames = parsedUri.getQueryParameterNames();
            if (queryParameterNames != null && !queryParameterNames.isEmpty()) {
                for (String paramName : queryParameterNames) {
                    if (TextUtils.isEmpty(paramName)) {
                        continue;
                    }
                    String paramValue = parsedUri.getQueryParameter(paramName);
                    map.put(paramName, paramValue);
                }
            }
        }
        return map;
    }
}
