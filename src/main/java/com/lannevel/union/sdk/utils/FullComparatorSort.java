/*
 * Orders full-screen video ads by their cpm string parsed as a double, highest first.
 */
package com.lannevel.union.sdk.utils;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;

import java.util.Comparator;

/**
 * 全屏视频缓存按 cpm 从高到低排序
 */
public class FullComparatorSort implements Comparator<UnionFullScreenVideoAd> {

    @Override
    public int compare(UnionFullScreenVideoAd o1, UnionFullScreenVideoAd o2) {
        // The arguments are swapped so the higher cpm sorts first: cpm "3.5" comes before "2".
        return Double.compare(parseCpm(o2.getCpm()), parseCpm(o1.getCpm()));
    }

    private static double parseCpm(String cpm) {
        try {
            return Double.parseDouble(cpm);
        } catch (Exception e) {
            // A null or non-numeric cpm ranks as 0, below any positive cpm.
            return 0;
        }
    }
}
