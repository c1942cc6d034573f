/*
 * Keeps a size-bounded map behind synchronized methods. The access-ordered LinkedHashMap moves a
 * key to the young end on each get and put, and trim drops keys from the old end until the size
 * fits the max.
 */
package com.elravo.sdk.service;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The in-memory struct cache: least recently used entries go first once it holds more than its max size.
 */
public class StructMemCache<K, V> {

    private final LinkedHashMap<K, V> map;
    private int maxSize;

    public StructMemCache(int initialCapacity, int maxSize) {
        // true selects access order; containsKey does not count as an access and leaves the order
        // unchanged.
        this.map = new LinkedHashMap<>(initialCapacity, 0.75f, true);
        this.maxSize = maxSize;
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public synchronized void putEntry(K key, V value) {
        map.put(key, value);
        trim();
    }

    public synchronized void putAll(Map<K, V> entries) {
        map.putAll(entries);
        trim();
    }

    public synchronized int size() {
        return map.size();
    }

    /**
     * Lowering the max trims at once rather than waiting for the next put.
     */
    public synchronized void updateMaxSize(int maxSize) {
        this.maxSize = maxSize;
        trim();
    }

    private void trim() {
        Iterator<K> it = map.keySet().iterator();
        // A negative max counts as zero and empties the cache. For example, max 2 with keys a, b,
        // c, where a is least recently used, removes a.
        while (map.size() > Math.max(maxSize, 0) && it.hasNext()) {
            it.next();
            it.remove();
        }
    }
}
