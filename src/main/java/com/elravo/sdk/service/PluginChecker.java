/*
 * Reads the server config plugin_adns on each call and reports whether the given ADN id is one of
 * its comma separated entries; an empty config gives false.
 */
package com.elravo.sdk.service;

import com.elravo.baseutil.StringUtil;

/**
 * 判断 ADN 的 SDK 是否以插件形式下发（云控 plugin_adns：逗号分隔的 adn id）
 */
public class PluginChecker {

    public static boolean isPluginAdn(int adnId) {
        String pluginAdns = AdContextProvider.getAdContext().getServerConfig().getStringConfig("plugin_adns", "");
        if (StringUtil.isEmpty(pluginAdns)) {
            return false;
        }
        for (String id : StringUtil.split(pluginAdns, ",")) {
            // Entries are trimmed before parsing, so "3, 5" matches ids 3 and 5.
            if (StringUtil.parseInt(id.trim(), -1) == adnId) {
                return true;
            }
        }
        return false;
    }
}
