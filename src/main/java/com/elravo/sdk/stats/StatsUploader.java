package com.elravo.sdk.stats;

import com.elravo.api.GlobalConfig;
import com.elravo.api.ICustomStatProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands app download stats to the host app's own stats, when it gave a provider.
 */
public class StatsUploader {

    private static final String EVENT = "noah_app_dl";

    public static void upload(Map<String, String> params) {
        ICustomStatProvider provider = GlobalConfig.getCustomStatProvider();
        if (provider != null && params != null) {
            // The provider gets a copy, so its changes never reach the caller's map; nothing is
            // sent without a provider or with null params.
            provider.stat(EVENT, new HashMap<>(params));
        }
    }
}
