package com.lannevel.union.sdk;

import com.lannevel.union.sdk.ad.UnifiedAdInfo;

/**
 * What every union ad kind has in common: the ad's info, its price and its place in the caches.
 */
public interface UnionBaseAd {

    /**
     * The price and cache time are given as strings, not numbers.
     */
    UnifiedAdInfo getAdInfo();

    void setAdInfo(UnifiedAdInfo adInfo);

    String getCpm();

    /**
     * 缓存时长（秒）
     */
    String getCacheTime();

    String getWfSort();

    /**
     * Both source getters are separate members, and an implementation supplies each.
     */
    String getSource();

    String source();

    boolean isValid();
}
