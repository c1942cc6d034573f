package com.elravo.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the activity bridges by key for the activity that is started with the key.
 */
public class SdkActivityImpManager {

    /**
     * Every read and write goes through a lock on this map.
     */
    private static final Map<String, IActivityBridge> BRIDGES = new HashMap<>();

    public static void register(String key, IActivityBridge bridge) {
        synchronized (BRIDGES) {
            // A second register under the same key replaces the first bridge.
            BRIDGES.put(key, bridge);
        }
    }

    /**
     * Takes the bridge registered under the key out, for the activity started with the key; null when none.
     */
    public static IActivityBridge unregister(String key) {
        synchronized (BRIDGES) {
            // Removal hands each bridge out at most once. A null key returns null without touching
            // the map.
            return key == null ? null : BRIDGES.remove(key);
        }
    }
}
