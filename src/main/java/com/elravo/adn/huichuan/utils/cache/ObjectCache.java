/*
 * A static one-shot handoff over the ObjectDataCache that CacheRegistry registers under CACHE_KEY.
 * put stores a non-null value under a non-empty key, and get returns that value and removes it in
 * the same call.
 */
package com.elravo.adn.huichuan.utils.cache;

import android.text.TextUtils;

public class ObjectCache {

    public static long expireTime = -1;

    static final String CACHE_KEY = "hcobjectDataCache";

    private ObjectCache() {
    }

    /**
     * A second get for the same key returns null, because the first get already removed the entry.
     */
    public static Object get(String key) {
        ObjectDataCache cache = (ObjectDataCache) CacheRegistry.get(CACHE_KEY);
        if (cache != null && !TextUtils.isEmpty(key)) {
            Object obj = cache.get(key);
            cache.remove(key);
            return obj;
        } else {
            return null;
        }
    }

    public static void put(String key, Object value) {
        if (value == null || TextUtils.isEmpty(key)) {
            return;
        }

        // Unlike get and remove, this path has no null check, so put relies on the registry still
        // holding a store under CACHE_KEY.
        ObjectDataCache cache = (ObjectDataCache) CacheRegistry.get(CACHE_KEY);
        cache.put(key, value);
    }

    public static void remove(String key) {
        ObjectDataCache cache = (ObjectDataCache) CacheRegistry.get(CACHE_KEY);
        if (cache != null && !TextUtils.isEmpty(key)) {
            cache.remove(key);
        }
    }

    public static void clear() {
        CacheStore cache = CacheRegistry.get(CACHE_KEY);
        if (cache != null) {
            cache.clear();
        }
    }
}
