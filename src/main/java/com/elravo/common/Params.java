/*
 * Key-value store keyed by int. put returns the same object so calls can chain, and every access
 * locks the map.
 */
package com.elravo.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A bag of values under int keys.
 */
public class Params {

    private final Map<Integer, Object> mMap = new HashMap<>();

    public static Params create() {
        return new Params();
    }

    public Params put(int key, Object value) {
        synchronized (mMap) {
            mMap.put(key, value);
        }
        return this;
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses the
     * value.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(int key) {
        synchronized (mMap) {
            return (T) mMap.get(key);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int key, T defValue) {
        synchronized (mMap) {
            Object value = mMap.get(key);
            // A missing key and a stored null both give defValue.
            return value == null ? defValue : (T) value;
        }
    }
}
