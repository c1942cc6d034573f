/*
 * A singleton that hands out a slot's model config. On each change, every registered listener gets
 * only the sub-config stored under its own key.
 */
package com.elravo.sdk.config;

import com.elravo.sdk.business.modelconfig.ModelConfigListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 广告位模型配置的分发：把模型配置中各子配置交给关心它的监听者
 */
public class ModelConfigManager {

    private static final ModelConfigManager INSTANCE = new ModelConfigManager();

    /**
     * A CopyOnWriteArrayList lets listeners be added while a dispatch is iterating, without a
     * ConcurrentModificationException.
     */
    private final List<ModelConfigListener> listeners = new CopyOnWriteArrayList<>();

    public static ModelConfigManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ModelConfigListener listener) {
        // Adding a listener already in the list (by equals) does nothing, so it is not notified
        // twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onModelConfigChanged(String slotKey, JSONObject modelConfig, int version) {
        for (ModelConfigListener listener : listeners) {
            // optString with a null fallback gives null when the key is missing or modelConfig is
            // null. Every listener is still called, with null. For example, a listener keyed "x"
            // gets "a" from {"x":"a"}.
            String subConfig = modelConfig == null ? null : modelConfig.optString(listener.getSubConfigKey(), null);
            listener.onModelConfigChanged(slotKey, subConfig, version);
        }
    }
}
