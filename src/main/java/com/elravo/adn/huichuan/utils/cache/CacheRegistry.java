/*
 * Maps names to CacheStore instances in a static synchronized map. An ObjectDataCache is
 * registered on class load under "hcobjectDataCache", the key ObjectCache reads, and put with an
 * existing name replaces that store.
 */
package com.elravo.adn.huichuan.utils.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CacheRegistry {

    private static Map<String, CacheStore> caches = Collections.synchronizedMap(new HashMap<String, CacheStore>());

    static {
        caches.put("hcobjectDataCache", new ObjectDataCache());
    }

    private CacheRegistry() {
    }

    public static void put(String name, CacheStore cacheStore) {
        caches.put(name, cacheStore);
    }

    public static CacheStore get(String name) {
        return caches.get(name);
    }

    public static void remove(String name) {
        caches.remove(name);
    }
}
