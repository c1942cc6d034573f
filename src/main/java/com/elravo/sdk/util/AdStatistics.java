/*
 * Keeps per-slot counters of ad shows, touch-downs and destroys in CounterStore. The key is the
 * event prefix plus the adapter's slot key.
 */
package com.elravo.sdk.util;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

/**
 * 按广告位累计广告的展示、按下和销毁次数
 */
public class AdStatistics {

    public static void recordShow(BaseAdnAdapter adapter) {
        count("ad_show_", adapter);
    }

    public static void recordTouchDown(BaseAdnAdapter adapter) {
        count("ad_touch_down_", adapter);
    }

    public static void onAdDestroy(BaseAdnAdapter adapter) {
        count("ad_destroy_", adapter);
    }

    private static void count(String prefix, BaseAdnAdapter adapter) {
        // Adapters without ADN info have no slot key, so they are not counted.
        if (adapter == null || adapter.getAdnInfo() == null) {
            return;
        }
        // CounterStore adds its own "count_" prefix. For slot "s1", a show is stored as
        // "count_ad_show_s1".
        CounterStore.getInstance().increaseCount(prefix + adapter.getAdnInfo().getSlotKey());
    }
}
