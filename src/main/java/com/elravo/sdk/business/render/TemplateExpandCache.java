/*
 * Process-wide cache of InteractionData keyed by asset, so repeated renders of one asset can reuse
 * the same generated numbers. It is backed by a ConcurrentHashMap for access from several threads,
 * and entries are never removed.
 */
package com.elravo.sdk.business.render;

import com.elravo.sdk.business.render.template.InteractionData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按素材缓存生成过的互动数据，同一素材多次渲染展示相同的数字
 */
public class TemplateExpandCache {

    private static final TemplateExpandCache INSTANCE = new TemplateExpandCache();

    private final Map<String, InteractionData> cache = new ConcurrentHashMap<>();

    public static TemplateExpandCache getInstance() {
        return INSTANCE;
    }

    public InteractionData get(String assetKey) {
        return assetKey == null ? null : cache.get(assetKey);
    }

    public void put(String assetKey, InteractionData data) {
        // ConcurrentHashMap rejects null keys and values, so these are skipped instead of
        // throwing.
        if (assetKey != null && data != null) {
            cache.put(assetKey, data);
        }
    }
}
