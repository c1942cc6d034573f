/*
 * Mutable request object. Builder sets the id, count, view size, type and liquid-only flag.
 * Setters later write the waterfall layer's unit, price, order, retry and timing data, and the
 * scene flags, onto the same instance. Every field is a primitive or a String, so the shallow copy
 * from clone can be changed without touching the original.
 */
package com.lannevel.union.sdk;

/**
 * 聚合广告位：一次请求的广告位id、数量、尺寸，以及瀑布流当前层级写入的代码位、价格与场景标记
 */
public class UnionAdSlot implements Cloneable {
    private long slotId;
    private String unitId;
    private String appId;
    private String placementId;
    /**
     * Defaults: one ad per request; unitId, appId and placementId stay null until set.
     */
    private int adCount = 1;
    private float expressViewWidth;
    private float expressViewHeight;
    private int slotType;
    private int screenType;
    private int template;
    private int orientation;
    private int scene;
    /**
     * appInfo, webInfo and ad_online_staus start as empty strings rather than null.
     */
    private String appInfo = "";
    private String webInfo = "";
    private boolean plugin;
    private boolean useLiquidOnly;
    private int adWatchAgain;
    // 瀑布流层级数据
    private String cpm = "0";
    private String rpm = "0";
    private String wf_switch = "0";
    /**
     * Order starts at "-1" and is text here, while AdTypeInfo holds wf_sort as an int.
     */
    private String wf_sort = "-1";
    private String is_fs = "0";
    private boolean is_force;
    private int rty_cn;
    /**
     * The retry count starts at 0 and the request count at 1; both setters accept any int,
     * including negatives.
     */
    private int req_count = 1;
    private long valid_time;
    /**
     * cache_time is text that defaults to "0", while valid_time is a long that defaults to 0.
     */
    private String cache_time = "0";
    private long startFetchTime;
    private String ad_online_staus = "";
    // 场景标记：04 bidding、05 高价、06 其他广告
    private boolean bidding;
    private boolean biddingSlot;
    private boolean high;
    private boolean highSlot;
    private boolean otherAD;

    /**
     * Object.clone cannot fail here because the class implements Cloneable, yet the declared
     * CloneNotSupportedException still forces callers to catch it.
     */
    @Override
    public UnionAdSlot clone() throws CloneNotSupportedException {
        return (UnionAdSlot) super.clone();
    }

    public long getSlotId() {
        return slotId;
    }

    public void setSlotId(long slotId) {
        this.slotId = slotId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public float getExpressViewWidth() {
        return expressViewWidth;
    }

    public void setExpressViewWidth(float expressViewWidth) {
        this.expressViewWidth = expressViewWidth;
    }

    public float getExpressViewHeight() {
        return expressViewHeight;
    }

    public int getSlotType() {
        return slotType;
    }

    public void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public int getTemplate() {
        return template;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getScene() {
        return scene;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getWebInfo() {
        return webInfo;
    }

    public boolean isPlugin() {
        return plugin;
    }

    public boolean isUseLiquidOnly() {
        return useLiquidOnly;
    }

    public int getAdWatchAgain() {
        return adWatchAgain;
    }

    public String getCpm() {
        return cpm;
    }

    public void setCpm(String cpm) {
        this.cpm = cpm;
    }

    public String getRpm() {
        return rpm;
    }

    public void setRpm(String rpm) {
        this.rpm = rpm;
    }

    public String getWf_switch() {
        return wf_switch;
    }

    public void setWf_switch(String wf_switch) {
        this.wf_switch = wf_switch;
    }

    public String getWf_sort() {
        return wf_sort;
    }

    public void setWf_sort(String wf_sort) {
        this.wf_sort = wf_sort;
    }

    public String getIs_fs() {
        return is_fs;
    }

    public void setIs_fs(String is_fs) {
        this.is_fs = is_fs;
    }

    public boolean isIs_force() {
        return is_force;
    }

    public int getRty_cn() {
        return rty_cn;
    }

    public void setRty_cn(int rty_cn) {
        this.rty_cn = rty_cn;
    }

    public int getReq_count() {
        return req_count;
    }

    public void setReq_count(int req_count) {
        this.req_count = req_count;
    }

    public long getValid_time() {
        return valid_time;
    }

    public void setValid_time(long valid_time) {
        this.valid_time = valid_time;
    }

    public String getCache_time() {
        return cache_time;
    }

    public void setCache_time(String cache_time) {
        this.cache_time = cache_time;
    }

    public long getStartFetchTime() {
        return startFetchTime;
    }

    public void setStartFetchTime(long startFetchTime) {
        this.startFetchTime = startFetchTime;
    }

    public String getAd_online_staus() {
        return ad_online_staus;
    }

    public void setAd_online_staus(String ad_online_staus) {
        this.ad_online_staus = ad_online_staus;
    }

    public boolean isBidding() {
        return bidding;
    }

    public void setBidding(boolean bidding) {
        this.bidding = bidding;
    }

    public boolean isBiddingSlot() {
        return biddingSlot;
    }

    public void setBiddingSlot(boolean biddingSlot) {
        this.biddingSlot = biddingSlot;
    }

    public boolean isHigh() {
        return high;
    }

    public void setHigh(boolean high) {
        this.high = high;
    }

    public void setHighSlot(boolean highSlot) {
        this.highSlot = highSlot;
    }

    public boolean isOtherAD() {
        return otherAD;
    }

    public void setOtherAD(boolean otherAD) {
        this.otherAD = otherAD;
    }

    /**
     * Builder wraps one instance from the start, and build returns that same object every time.
     * Setting a value after build therefore changes the slot already handed out, and two builds
     * give one shared slot.
     */
    public static class Builder {
        private final UnionAdSlot slot = new UnionAdSlot();

        public Builder setSlotId(long slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        /**
         * The only way to set the height, since the slot has no setExpressViewHeight.
         */
        public Builder setExpressViewSize(float width, float height) {
            slot.expressViewWidth = width;
            slot.expressViewHeight = height;
            return this;
        }

        public Builder setSlotType(int slotType) {
            slot.slotType = slotType;
            return this;
        }

        public Builder setUseLiquidOnly(boolean useLiquidOnly) {
            slot.useLiquidOnly = useLiquidOnly;
            return this;
        }

        public UnionAdSlot build() {
            return slot;
        }
    }
}
