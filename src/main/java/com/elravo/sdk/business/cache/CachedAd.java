/*
 * Holds one loaded ad together with its bidding data (price, floor, eCPM, ids, slot) and a meta
 * object derived from a metadata string. Instances are made only through the nested builder; the
 * constructor also computes the expiry, either from an explicit time or from the meta's valid
 * duration. Status checks compare price with the floor and expiry with the wall clock, and recycle
 * hands the ad back to its recycler on a posted task. After construction only the sid and position
 * change; getters fall back to fixed defaults when no meta was created.
 */
package com.elravo.sdk.business.cache;

import com.elravo.baseutil.ThreadUtil;
import com.elravo.sdk.business.fetchad.ssp.PriceInfo;

public class CachedAd<T> implements PriceInfo {
    private final T adObject;
    private final String pid;
    private final String adId;
    private final int adnId;
    private final double price;
    private final String mSlotKey;
    private final double ecpm;
    private final double floorPrice;
    private final int displayType;
    private final AdRecycler recycler;
    /**
     * Stays 0 when there is no explicit expiry and no positive valid duration, and isExpired then
     * returns true at once, since 0 is never after the current time.
     */
    private long expireTime;
    private long loadTime;
    private final String appKey;
    private String sid;
    private int position;
    private final AdCacheMeta meta;

    private CachedAd(CachedAdBuilder<T> builder) {
        this.adObject = builder.adObject;
        this.pid = builder.pid;
        this.adId = builder.adId;
        this.adnId = builder.adnId;
        this.price = builder.price;
        this.displayType = builder.displayType;
        this.appKey = builder.appKey;
        this.mSlotKey = builder.mSlotKey;
        this.ecpm = builder.ecpm;
        this.floorPrice = builder.floorPrice;
        this.recycler = builder.recycler;
        this.sid = builder.sid;
        this.position = builder.position;
        this.loadTime = builder.loadTime;
        // Meta is derived from the ad object, the bid type and the metadata string, and may be
        // null; every meta-backed getter guards against that.
        this.meta = AdCacheHelper.createMeta(this.adObject, builder.bidType, builder.metaInfo);
        // An explicit positive expiry always wins over the meta's duration.
        if (builder.expireTime > 0) {
            this.expireTime = builder.expireTime;
        } else {
            long validTime = meta != null ? meta.validDuration : -1;
            if (validTime > 0) {
                // Example: a valid duration of 600000, a start time of 1000 and a load time of 400
                // give 600600. With the builder defaults (start -1, load 0), the same duration
                // gives 599999.
                expireTime = validTime + builder.startTime - builder.loadTime;
            }
        }
    }

    public String getPid() {
        return this.pid;
    }

    public String getSid() {
        return this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSlotKey() {
        return mSlotKey;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    public boolean isExpired() {
        // Expiry is inclusive: an ad whose expiry equals the current millisecond already counts as
        // expired.
        return this.expireTime <= System.currentTimeMillis();
    }

    public boolean isWon() {
        // The floor defaults to -1, so with no floor set any price of 0 or more wins; for example
        // price 0 against floor -1 is won.
        return this.price >= this.floorPrice;
    }

    public T getAd() {
        return this.adObject;
    }

    public int getAdnId() {
        return this.adnId;
    }

    public String getAdnIdString() {
        return String.valueOf(adnId);
    }

    /**
     * Without meta, the rank type is -1, the subtype is 1 and the session id is "".
     */
    public int getRankType() {
        return meta != null ? meta.rankType : -1;
    }

    public int getSubtype() {
        return meta != null ? meta.getSubtype() : 1;
    }

    public String getSessionId() {
        return meta != null ? meta.sessionId : "";
    }

    public void recycle(final boolean autoCache) {
        // Recycling always runs later on a posted task rather than inline, and does nothing if the
        // recycler or the ad is null; autoCache is passed through unchanged.
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                if (recycler != null && adObject != null) {
                    recycler.recyle(adObject, autoCache);
                }
            }
        });
    }

    public void setRankInfo(int rankType) {
        if (meta != null) {
            meta.setRankInfo(rankType);
        }
    }

    public long getLoadTime() {
        return this.loadTime;
    }

    public int getDisplayType() {
        return this.displayType;
    }

    @Override
    public double getPrice() {
        return this.price;
    }

    public double getFloorPrice() {
        return this.floorPrice;
    }

    public boolean isTopBid() {
        return meta != null && meta.topBid;
    }

    public String getCacheStatus() {
        // The order of checks decides overlaps: a won ad reports "4" even if it has expired, and
        // an expired ad reports "3" even if it is a top bid.
        if (isWon()) {
            return "4";
        } else if (isExpired()) {
            return "3";
        } else if (isTopBid()) {
            return "5";
        } else {
            return "2";
        }
    }

    @Override
    public double getEcpm() {
        return this.ecpm;
    }

    @Override
    public double getPriority() {
        // Priority is the eCPM itself, so ranking by priority and ranking by eCPM give the same
        // order.
        return this.ecpm;
    }

    public long getValidDuration() {
        return meta != null ? meta.validDuration : -1;
    }

    public String getAdId() {
        return this.adId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    /**
     * Builder defaults that apply when no setter is called: display type 1, floor -1, position -1,
     * start time -1, load time 0 and an expiry of 0.
     */
    public static final class CachedAdBuilder<T> {
        private T adObject;
        private String pid;
        private String mSlotKey;
        private long expireTime;
        private long startTime = -1;
        private long loadTime = 0;
        private AdRecycler recycler;
        private int displayType = 1;
        private int adnId;
        private double price;
        private double floorPrice = -1;
        private double ecpm;
        private String adId;
        private String sid;
        private int position = -1;
        private String metaInfo;
        private String appKey;
        private int bidType;
        private int subType;

        public CachedAdBuilder<T> withSlotKey(String slotKey) {
            this.mSlotKey = slotKey;
            return this;
        }

        public CachedAdBuilder<T> withPid(String pid) {
            this.pid = pid;
            return this;
        }

        public CachedAdBuilder<T> withExpireTime(long expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        public CachedAdBuilder<T> withStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public CachedAdBuilder<T> withLoadTime(long withLoadTime) {
            this.loadTime = withLoadTime;
            return this;
        }

        public CachedAdBuilder<T> withAd(T adObject) {
            this.adObject = adObject;
            return this;
        }

        public CachedAdBuilder<T> withDisplayType(int displayType) {
            this.displayType = displayType;
            return this;
        }

        public CachedAdBuilder<T> withAdnId(int adnId) {
            this.adnId = adnId;
            return this;
        }

        public CachedAdBuilder<T> withRecycler(AdRecycler recycler) {
            this.recycler = recycler;
            return this;
        }

        public CachedAdBuilder<T> withPrice(double price) {
            this.price = price;
            return this;
        }

        public CachedAdBuilder<T> withFloorPrice(double floorPrice) {
            this.floorPrice = floorPrice;
            return this;
        }

        public CachedAdBuilder<T> withEcpm(double ecpm) {
            this.ecpm = ecpm;
            return this;
        }

        public CachedAdBuilder<T> withAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public CachedAdBuilder<T> withSid(String sid) {
            this.sid = sid;
            return this;
        }

        public CachedAdBuilder<T> withPosition(int position) {
            this.position = position;
            return this;
        }

        public CachedAdBuilder<T> withMeta(String metaInfo) {
            this.metaInfo = metaInfo;
            return this;
        }

        public CachedAdBuilder<T> withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public CachedAdBuilder<T> withBidType(int bidType) {
            this.bidType = bidType;
            return this;
        }

        public CachedAdBuilder<T> withSubType(int subType) {
            this.subType = subType;
            return this;
        }

        public CachedAd<T> build() {
            // Each build creates a new instance and derives meta and expiry at that moment, so one
            // builder can produce several ads.
            return new CachedAd<T>(this);
        }

    }
}
