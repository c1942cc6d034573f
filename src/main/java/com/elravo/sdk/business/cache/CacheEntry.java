package com.elravo.sdk.business.cache;

import org.json.JSONObject;

/**
 * A remote (real-time) config entry matched for an ad: the whole entry, and the value it gives for the key asked.
 */
public class CacheEntry {

    public final JSONObject config;
    /**
     * Both final, so the matched pair stays fixed.
     */
    public final String value;

    public CacheEntry(JSONObject config, String value) {
        this.config = config;
        this.value = value;
    }
}
