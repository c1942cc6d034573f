package com.elravo.sdk.common.model;

import com.elravo.sdk.business.engine.AdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * One WA statistics event: a category, an action and its fields. Made with the request it belongs to, it carries
 * the request's slot and session.
 */
public class StatsEvent extends StatsRecord {

    /** A line longer than this is cut down before it is buffered. */
    public static final int MAX_LINE_LENGTH = 8 * 1024;
    /**
     * Applied only by split, not when values are put.
     */
    private static final int MAX_VALUE_LENGTH = 512;

    public StatsEvent(String category, String action) {
        // Written without the lock, before the event can be shared.
        params.put(KEY_CATEGORY, category);
        params.put(KEY_ACTION, action);
    }

    public StatsEvent(String category, String action, AdRequest adRequest) {
        this(category, action);
        // A null request gives an event without slot, session or app key.
        if (adRequest != null) {
            putString("slot_id", adRequest.getSlotKey());
            putString("session_id", adRequest.getSessionId());
            putString("app_key", adRequest.getAppKey());
        }
    }

    public String getCategory() {
        return getParam(KEY_CATEGORY);
    }

    public String getAction() {
        return getParam(KEY_ACTION);
    }

    public void putString(String key, String value) {
        // A null key or value is ignored, and any existing value stays.
        if (key == null || value == null) {
            return;
        }
        // Uses the same lock as toMap and split.
        synchronized (params) {
            params.put(key, value);
        }
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    public void putAll(Map<String, String> values) {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            putString(entry.getKey(), entry.getValue());
        }
    }

    public void setParams(Map<String, String> values) {
        // Merges into the current fields; it does not clear them first.
        putAll(values);
    }

    public String getString(String key) {
        return getParam(key);
    }

    public Map<String, String> toMap() {
        synchronized (params) {
            // A copy, so later puts do not change the returned map.
            return new HashMap<>(params);
        }
    }

    public boolean needsSplit() {
        // Measured on the whole toString() line, against 8 KB (8192 characters).
        return toString().length() > MAX_LINE_LENGTH;
    }

    /**
     * A copy whose long values are cut so that its line fits; null when it still does not fit.
     */
    public StatsEvent split() {
        // Every field is copied, category and action included, and each is cut to 512 characters,
        // e.g. a 2000-character value keeps its first 512.
        StatsEvent copy = new StatsEvent(getCategory(), getAction());
        synchronized (params) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                if (value.length() > MAX_VALUE_LENGTH) {
                    value = value.substring(0, MAX_VALUE_LENGTH);
                }
                copy.params.put(entry.getKey(), value);
            }
        }
        // Many fields can still exceed the limit after cutting, and then the caller gets null.
        return copy.needsSplit() ? null : copy;
    }
}
