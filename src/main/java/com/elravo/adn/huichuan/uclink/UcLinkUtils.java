package com.elravo.adn.huichuan.uclink;

import android.text.TextUtils;

/**
 * UC links: the {@code uclink://} URLs an ad opens through the host app (mini games, WeChat mini apps).
 */
public class UcLinkUtils {

    public static final String SCHEME = "uclink://";

    public static boolean isUcLink(String url) {
        // A case-sensitive prefix check; null or empty is never a link.
        return !TextUtils.isEmpty(url) && url.startsWith(SCHEME);
    }
}
