/*
 * Key-value cache contract: get, put, remove, clear, size, and its backing concurrent map.
 */
package com.elravo.adn.huichuan.utils.cache;

import java.util.concurrent.ConcurrentMap;

public interface CacheStore<K, V> {

    V get(K key);

    void put(K key, V value);

    void remove(K key);

    void clear();

    long size();

    ConcurrentMap<K, V> getMap();
}
