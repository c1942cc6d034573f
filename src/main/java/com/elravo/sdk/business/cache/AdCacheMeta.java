package com.elravo.sdk.business.cache;

import org.json.JSONObject;

/**
 * What the cache knows of one ad object: how it came to be cached, its session, size and show type, and whether it
 * was shown. Stored in the ad's AdnProduct (key 1053).
 */
public class AdCacheMeta {

    public long expireTime;
    /**
     * A value of -1 in these fields means not set.
     */
    public long validDuration = -1;
    public int width = -1;
    public int height = -1;
    public int rankType = -1;
    public String sessionId = "";
    public boolean shown;
    public boolean topBid;

    private int showType = -1;
    /**
     * Also 1 when parse finds no "sub_type".
     */
    private int subtype = 1;
    private int cacheType;
    private boolean newsFeedAd;

    static AdCacheMeta parse(String metaInfo) {
        AdCacheMeta meta = new AdCacheMeta();
        // Null or empty meta text gives all defaults.
        if (metaInfo == null || metaInfo.isEmpty()) {
            return meta;
        }
        try {
            JSONObject json = new JSONObject(metaInfo);
            meta.expireTime = json.optLong("expire_time", 0);
            meta.validDuration = json.optLong("valid_duration", -1);
            meta.width = json.optInt("width", -1);
            meta.height = json.optInt("height", -1);
            meta.sessionId = json.optString("session_id", "");
            meta.topBid = json.optBoolean("top_bid", false);
            meta.showType = json.optInt("show_type", -1);
            meta.subtype = json.optInt("sub_type", 1);
            // Only the number 1 counts as a news feed ad.
            meta.newsFeedAd = json.optInt("news_feed", 0) == 1;
        } catch (Exception e) {
            // Text that is not valid JSON gives the defaults.
            return meta;
        }
        return meta;
    }

    public boolean hasShowType() {
        return showType >= 0;
    }

    public int getShowType() {
        return showType;
    }

    public boolean hasSize() {
        // Both sides must be positive, so 0 or -1 counts as no size.
        return width > 0 && height > 0;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    public void setRankInfo(int rankType) {
        this.rankType = rankType;
    }

    /**
     * Whether the ad came out of a cache.
     */
    public boolean isCachedAd() {
        // A cacheType of 0 (never set) means not from a cache.
        return cacheType > 0;
    }

    /**
     * Whether the ad came out of a cache and is still in its valid time.
     */
    public boolean isCacheReady() {
        // With no valid duration or no expire time it counts as ready; else only before expireTime
        // + validDuration, e.g. 1000 + 500 gives 1500 ms.
        return isCachedAd() && (validDuration <= 0 || expireTime <= 0
                || System.currentTimeMillis() < expireTime + validDuration);
    }

    public boolean isNewsFeedAd() {
        return newsFeedAd;
    }
}
