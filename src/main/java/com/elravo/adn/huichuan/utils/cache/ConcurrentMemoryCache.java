/*
 * Generic in-memory CacheStore backed by a ConcurrentHashMap, so a null key or value makes put and
 * get throw NullPointerException.
 */
package com.elravo.adn.huichuan.utils.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class ConcurrentMemoryCache<K, V> implements CacheStore<K, V> {

    private ConcurrentMap<K, V> map = new ConcurrentHashMap<K, V>();

    @Override
    public V get(K key) {
        return map.get(key);
    }

    @Override
    public void put(K key, V value) {
        map.put(key, value);
    }

    @Override
    public void remove(K key) {
        map.remove(key);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public long size() {
        return map.size();
    }

    /**
     * Returns the live backing map, not a copy, so writes made through it change the cache
     * directly.
     */
    @Override
    public ConcurrentMap<K, V> getMap() {
        return map;
    }
}
