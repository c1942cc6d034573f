/*
 * Plain mutable holder for a live-stream ad's room and coupon data. The accessors store and return
 * fields without checks, so unset fields read as null, 0 or false.
 */
package com.elravo.common;

/**
 * The live room of a live-stream ad, with its coupon.
 */
public class LiveInfo {
    private String authorNickName;
    private String avatarUrl;
    private String liveSource;
    /**
     * Counts are stored exactly as given, with no range or sign check.
     */
    private int watchCount;
    private int followerCount;
    private boolean hasCoupon;
    private boolean couponOpen;
    private int amount;
    /**
     * Start and expire times are kept as text; nothing here parses or compares them.
     */
    private String startTime;
    private String expireTime;
    private String couponContent;
    private String couponContentForBanner;
    /**
     * A long, unlike the text times above; this class does not fix its unit.
     */
    private long couponStartShowTime;

    public String getAuthorNickName() {
        return authorNickName;
    }

    public void setAuthorNickName(String authorNickName) {
        this.authorNickName = authorNickName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setLiveSource(String liveSource) {
        this.liveSource = liveSource;
    }

    public int getWatchCount() {
        return watchCount;
    }

    public void setWatchCount(int watchCount) {
        this.watchCount = watchCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public boolean isHasCoupon() {
        return hasCoupon;
    }

    public boolean isCouponOpen() {
        return couponOpen;
    }

    public int getAmount() {
        return amount;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getCouponContent() {
        return couponContent;
    }

    public String getCouponContentForBanner() {
        return couponContentForBanner;
    }

    public long getCouponStartShowTime() {
        return couponStartShowTime;
    }
}
