/*
 * Reads the slot's scroll-card display interval from HorizontalScrollUpdater.
 */
package com.elravo.sdk.business.interact;

import com.elravo.sdk.business.cache.HorizontalScrollUpdater;

/**
 * 信息流滑动控件的展示间隔（云控 na_scroll_card_interval）
 */
public class SliderIntervalConfig {

    public static int getInterval(String slotKey) {
        return HorizontalScrollUpdater.getScrollCardIntervalBySlot(slotKey);
    }
}
