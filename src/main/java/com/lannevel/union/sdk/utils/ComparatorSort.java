/*
 * Orders ads and waterfall entries by cpm from highest to lowest, reading the cpm string from
 * either type.
 */
package com.lannevel.union.sdk.utils;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.UnionBaseAd;

import java.util.Comparator;

/**
 * 按 cpm 从高到低排序：缓存的各类广告，以及瀑布流的层级
 */
public class ComparatorSort implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        // The arguments are swapped to sort in descending order; for example, cpms 1.2 and 3.5 put
        // 3.5 first.
        return Double.compare(getCpm(o2), getCpm(o1));
    }

    private static double getCpm(Object o) {
        String cpm = null;
        if (o instanceof UnionBaseAd) {
            cpm = ((UnionBaseAd) o).getCpm();
        } else if (o instanceof AdSetting.Data.As.Wf.So) {
            cpm = ((AdSetting.Data.As.Wf.So) o).getCpm();
        }
        // A null, non-numeric or unsupported object counts as cpm 0, so it sorts after every
        // positive cpm.
        try {
            return Double.parseDouble(cpm);
        } catch (Exception e) {
            return 0;
        }
    }
}
