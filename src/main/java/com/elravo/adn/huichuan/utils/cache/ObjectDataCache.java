package com.elravo.adn.huichuan.utils.cache;

/**
 * The in-memory store behind {@link ObjectCache}: objects handed from one page to the next by key.
 */
public class ObjectDataCache extends ConcurrentMemoryCache<String, Object> {
}
