/*
 * Keeps SDK counters and timestamps across runs in one private SharedPreferences file through a
 * lazily created process-wide instance. Each family of values has its own key prefix ("nofill_",
 * "bid_", "count_", "switch_", "ext_click_", "primary_", "shake_", "slide_") followed by slot or
 * placement ids, so the families do not collide. Writes use apply(), which updates memory at once
 * and saves to disk in the background.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Counters and times the SDK keeps across runs (SharedPreferences "noah_sdk_counter").
 */
public class CounterStore {

    private static final String PREFS_NAME = "noah_sdk_counter";
    private static final String KEY_LAST_TOAST = "last_toast_time";
    private static final String KEY_TITLE_LIST = "title_list";

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CounterStore sInstance;

    private final SharedPreferences prefs;

    private CounterStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static CounterStore getInstance() {
        if (sInstance == null) {
            synchronized (CounterStore.class) {
                if (sInstance == null) {
                    // The instance is bound to the Application context from ContextUtil, so it
                    // holds no activity.
                    sInstance = new CounterStore(ContextUtil.getApplication());
                }
            }
        }
        return sInstance;
    }

    public long getNoFillTime(String slotId, String placementId) {
        // -1 means no time has been stored for this slot and placement.
        return prefs.getLong("nofill_" + slotId + "_" + placementId, -1L);
    }

    public void setNoFillTime(String slotId, String placementId, long time) {
        prefs.edit().putLong("nofill_" + slotId + "_" + placementId, time).apply();
    }

    public long getBidTime(String slotId, String placementId) {
        return prefs.getLong("bid_" + slotId + "_" + placementId, -1L);
    }

    public void setBidTime(String slotId, String placementId, long time) {
        prefs.edit().putLong("bid_" + slotId + "_" + placementId, time).apply();
    }

    public long getLastToastTime() {
        return prefs.getLong(KEY_LAST_TOAST, 0L);
    }

    public void saveLastToastTime() {
        prefs.edit().putLong(KEY_LAST_TOAST, System.currentTimeMillis()).apply();
    }

    /**
     * A missing counter reads as 0.
     */
    public synchronized long getCount(String key) {
        return prefs.getLong("count_" + key, 0L);
    }

    /**
     * Reading and writing inside one synchronized method means concurrent increases on this
     * instance are not lost. Since apply() updates memory at once, the next read already sees the
     * new value.
     */
    public synchronized void increaseCount(String key) {
        prefs.edit().putLong("count_" + key, getCount(key) + 1).apply();
    }

    /**
     * Removes the counters under the prefix that are not of the given date.
     */
    public synchronized void clearExpired(String keyPrefix, String dateKey) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            // Only keys under "count_" plus the prefix are touched. For example, with prefix
            // "ad_show_" and date "20240101", "count_ad_show_s1_20240101" stays and
            // "count_ad_show_s1_20231231" is removed. A key without a date suffix is also removed.
            if (key.startsWith("count_" + keyPrefix) && !key.endsWith("_" + dateKey)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public String getSwitchValue(String slotKey) {
        // An empty string means no switch value is stored for the slot.
        return prefs.getString("switch_" + slotKey, "");
    }

    public int getExtClickCount(String slotKey) {
        return prefs.getInt("ext_click_" + slotKey, 0);
    }

    public int getPrimaryCount(String slotKey) {
        return prefs.getInt("primary_" + slotKey, 0);
    }

    public void setPrimaryCount(String slotKey, int count) {
        prefs.edit().putInt("primary_" + slotKey, count).apply();
    }

    public int getShakeCount(String slotKey) {
        return prefs.getInt("shake_" + slotKey, 0);
    }

    public void setShakeCount(String slotKey, int count) {
        prefs.edit().putInt("shake_" + slotKey, count).apply();
    }

    public int getSlideCount(String slotKey) {
        return prefs.getInt("slide_" + slotKey, 0);
    }

    public void setSlideCount(String slotKey, int count) {
        prefs.edit().putInt("slide_" + slotKey, count).apply();
    }

    public String getTitleList() {
        return prefs.getString(KEY_TITLE_LIST, "");
    }

    public void saveTitleList(String titleList) {
        prefs.edit().putString(KEY_TITLE_LIST, titleList).apply();
    }
}
