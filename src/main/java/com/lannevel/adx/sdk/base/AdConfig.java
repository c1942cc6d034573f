/*
 * Wraps one parsed AdSetting and answers the SDK's lookups from it. Global values come straight
 * from the "as" object, and per-slot values come from a linear search of the waterfall list for
 * the slot id. When a slot is not listed, that search yields a fresh Wf, so a per-slot getter
 * returns that class's defaults (a wait time of 5000, a cache size of 2, an empty layer list)
 * instead of failing. Network-specific lookups then scan that slot's layers for the network's id
 * and, when one is given, its video ad type. The constructor is private, so instances come only
 * from instance.
 */
package com.lannevel.adx.sdk.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.adx.sdk.entity.RfxEntity;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The exchange's ad settings (AdSetting) as AdManagerImpl reads them: the global values, and per slot its
 * settings and waterfall.
 */
public final class AdConfig {
    /**
     * Shared by all instances and used only by chooseRandSource to pick a source uniformly.
     */
    private static final Random random = new Random();
    /**
     * Never null, because instance returns null instead of building a config without it.
     */
    private final As as;

    private AdConfig(As as) {
        this.as = as;
    }

    /**
     * Parses the settings; null when the JSON holds none.
     */
    public static AdConfig instance(String json) {
        try {
            // SupportNonPublicField lets fastjson fill the private fields of nested classes such
            // as So and Bso, which have getters but no setters.
            AdSetting setting = JSON.parseObject(json, AdSetting.class, Feature.SupportNonPublicField);
            // A response without data or data.as counts as no settings at all, so callers only
            // need to check for null.
            if (setting == null || setting.data == null || setting.data.as == null) {
                return null;
            }
            return new AdConfig(setting.data.as);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first matching entry wins if a slot id is listed twice. On no match the new Wf is not
     * stored, so each call for an unknown slot builds another one. For example, getRetryCount(99)
     * for an unlisted slot 99 returns the default 1.
     */
    private Wf wf(long slotId) {
        for (Wf wf : as.wf) {
            if (wf.slotId == slotId) {
                return wf;
            }
        }
        return new Wf();
    }

    // The slot's layer of the network, of the video ad type when one is named.
    private Wf.So so(long slotId, String sdk, String videoType) {
        for (Wf.So so : wf(slotId).so) {
            // Returns the first matching layer in list order. sdk must be non-null because equals
            // is called on it, while a layer with a null id simply does not match. A null
            // videoType matches any layer of the network.
            if (sdk.equals(so.getId()) && (videoType == null || videoType.equals(so.getVat()))) {
                return so;
            }
        }
        return null;
    }

    public long getSlotWaitTime(long slotId) {
        return wf(slotId).slotWaitTime;
    }

    /**
     * Unlike the other per-slot getters, this does not fall back to Wf's enable default of true.
     * An unlisted slot reads as disabled, while a listed slot that omits the key reads as enabled.
     */
    public boolean isSlotEnable(long slotId) {
        for (Wf wf : as.wf) {
            if (wf.slotId == slotId) {
                return wf.enable;
            }
        }
        return false;
    }

    public List<Long> getFeedSlots() {
        return as.feedSlots;
    }

    /**
     * The network of the slot's first waterfall layer.
     */
    public String chooseAdSource(long slotId) {
        List<Wf.So> so = wf(slotId).so;
        // With no layers, "tt" is the fallback network. Otherwise the result is the first layer in
        // the server's order, not the one with the highest price.
        return so.isEmpty() ? "tt" : so.get(0).getId();
    }

    /**
     * The slot's first waterfall layer as an AdTypeInfo.
     */
    public AdTypeInfo chooseAdTypeInfo(long slotId) {
        AdTypeInfo info = new AdTypeInfo();
        Wf wf = wf(slotId);
        List<Wf.So> list = wf.so;
        // The screen type is set before the empty check so that both results carry it.
        info.setScreenType(wf.screenType);
        // With no layers, the info carries only the screen type plus the "tt" network and the "rw"
        // video ad type, matching chooseAdSource's fallback; every other field stays at
        // AdTypeInfo's own default.
        if (list.isEmpty()) {
            info.setSource("tt");
            info.setVideoAdType("rw");
            return info;
        }
        Wf.So so = list.get(0);
        info.setSource(so.getId());
        info.setVideoAdType(so.getVat());
        info.setUnitId(so.getSi());
        info.setPlacementId(so.getPi());
        info.setCpm(so.getCpm());
        info.setRpm(so.getRpm());
        info.setWf_sort(so.getPos());
        info.setValid_time(so.getVt());
        info.setSt(so.getSt());
        return info;
    }

    /**
     * Returns the config's own list, not a copy, so a caller that reorders or removes layers
     * changes what later lookups see.
     */
    public List<Wf.So> getWfSoList(long slotId) {
        return wf(slotId).so;
    }

    /**
     * bso, dso and bsoNew have no default, so this getter and the next two return null for an
     * unlisted slot or for one that omits the key.
     */
    public List<Wf.Bso> getBSoList(long slotId) {
        return wf(slotId).bso;
    }

    public List<Wf.Bso> getDSoList(long slotId) {
        return wf(slotId).dso;
    }

    public List<Wf.Bso> getBSoListNew(long slotId) {
        return wf(slotId).bsoNew;
    }

    public int getCacheSize(long slotId) {
        return wf(slotId).cacheSize;
    }

    public int getVivoMultiCacheSize(long slotId) {
        return wf(slotId).vivoMultiCacheSize;
    }

    public int getWfSlotType(long slotId) {
        return wf(slotId).wfSlotType;
    }

    public int getSlotType(long slotId, String sdkName) {
        // With no layer for the network this is 0, the same value a layer without st gives, so the
        // two cases cannot be told apart here.
        Wf.So so = so(slotId, sdkName, null);
        return so == null ? 0 : so.getSt();
    }

    public int getWfReqCount(long slotId) {
        return wf(slotId).wfReqCount;
    }

    public double getAvgCpm(long slotId) {
        return wf(slotId).avgCpm;
    }

    public int getLowestCpm(long slotId) {
        return wf(slotId).lowestCpm;
    }

    public List<Long> getSlotIdBuff() {
        return as.slotIdBuff;
    }

    /**
     * The moving waterfall: by network, each slot's layers that move.
     */
    public Map<String, Map<Long, List<Wf.So>>> getMovingWfSoList(long showCount) {
        return as.movingWf;
    }

    public List<As.MovingList> getMovingList() {
        return as.movingList;
    }

    public int getShowCount() {
        return as.showCount;
    }

    public int getMaxScore() {
        return as.maxScore;
    }

    public String getAdUnitId(long slotId, String sdk) {
        Wf.So so = so(slotId, sdk, null);
        // Returns an empty string rather than null when the slot has no layer for the network, but
        // a matching layer that omits si still yields null.
        return so == null ? "" : so.getSi();
    }

    public String getAdUnitId(long slotId, String sdk, String videoType) {
        Wf.So so = so(slotId, sdk, videoType);
        return so == null ? "" : so.getSi();
    }

    /**
     * Uses the same matching as the three-argument getAdUnitId, so the unit and placement come
     * from the same layer.
     */
    public String getPlacementId(long slotId, String sdk, String videoType) {
        Wf.So so = so(slotId, sdk, videoType);
        return so == null ? "" : so.getPi();
    }

    public boolean isLogoEnable() {
        return as.logoEnable;
    }

    public boolean isWaterfullEnable() {
        return as.waterfullEnable;
    }

    public boolean getWfIsBd(long slotId) {
        return wf(slotId).wfIsBd;
    }

    public boolean getIsBdingRetry(long slotId) {
        return wf(slotId).bdingRetry;
    }

    public boolean getWfIsBf(long slotId) {
        return wf(slotId).wfIsBf;
    }

    public boolean isRetryConfig() {
        return as.retryConfig;
    }

    public String getIs_tf() {
        return as.isTf;
    }

    public int getConfigDelayTime() {
        return as.configDelayTime;
    }

    public RfxEntity getRfxEntity() {
        return as.rfx;
    }

    public RfxEntity getRfx2Entity() {
        return as.rfx2;
    }

    public long getHmpc() {
        return as.hmpc;
    }

    public long getHighestSlotId() {
        return as.highestSlotId;
    }

    public List<String> getBlackWifiList() {
        return as.blackWifiList;
    }

    public String getBp() {
        return as.bp;
    }

    public boolean isUROIEnable() {
        return as.uroiEnable;
    }

    public String getUROIAppId() {
        return as.uroiAppId;
    }

    public int getRetryDelayTime(long slotId) {
        return wf(slotId).retryDelayTime;
    }

    public boolean isVivoEnable() {
        return as.vivoEnable;
    }

    public boolean isClose() {
        return as.close;
    }

    public boolean isApkInstallListReportSwitch() {
        return as.apkInstallListReportSwitch;
    }

    public boolean isRequestSlotConfig() {
        return as.requestSlotConfig;
    }

    public long requestSlotConfigTime() {
        return as.requestSlotConfigTime;
    }

    public int getBiddingCacheSize() {
        return as.biddingCacheSize;
    }

    public int getInterBiddingCacheSize() {
        return as.interBiddingCacheSize;
    }

    public int getBannerBiddingCacheSize() {
        return as.bannerBiddingCacheSize;
    }

    public int getFeedBiddingCacheSize() {
        return as.feedBiddingCacheSize;
    }

    public int getClickLimit() {
        return as.clickLimit;
    }

    public boolean isShowNoFeedDialog() {
        return as.showNoFeedDialog;
    }

    public int getFeedShowTime() {
        return as.feedShowTime;
    }

    public int getNewBiddingCacheSize() {
        return as.newBiddingCacheSize;
    }

    public double getDollarRate() {
        return as.dollarRate;
    }

    public boolean isForbidPerm() {
        return as.forbidPerm;
    }

    public int getRetryCount(long slotId) {
        return wf(slotId).retryCount;
    }

    public int get06RetryCount(long slotId) {
        return wf(slotId).retry06Count;
    }

    public int getLcnCount() {
        return as.lcnCount;
    }

    public double getLcpc() {
        return as.lcpc;
    }

    public double getLrqc() {
        return as.lrqc;
    }

    public boolean isNeed_close() {
        return as.needClose;
    }

    public List<String> getBackupSdkList(String sdkName) {
        // A network with no entry gets an immutable empty list, so callers can iterate the result
        // without a null check.
        List<String> list = as.backupSdkList.get(sdkName);
        return list == null ? Collections.<String>emptyList() : list;
    }

    public List<String> getNotSupportSdkList() {
        return as.notSupportSdkList;
    }

    public String getComplainUrl() {
        return as.complainUrl;
    }

    public int getAdFetchCount(long slotId) {
        return wf(slotId).fetchCount;
    }

    public int getSlotPosition(long slotId) {
        return wf(slotId).position;
    }

    public long getSlotTimeout(long slotId) {
        return wf(slotId).timeout;
    }

    public long getSlotTimeoutByWf(long slotId) {
        return wf(slotId).timeoutByWf;
    }

    public int getPreAdIndex(long slotId) {
        return wf(slotId).preAdIndex;
    }

    public int getPreAdCount(long slotId) {
        return wf(slotId).preAdCount;
    }

    public long getBiddingSlotId() {
        return as.biddingSlotId;
    }

    public long getFullBiddingSlotId() {
        return as.fullBiddingSlotId;
    }

    public long getSplashBiddingSlotId() {
        return as.splashBiddingSlotId;
    }

    public long getFeedBiddingSlotId() {
        return as.feedBiddingSlotId;
    }

    public long getFeedDialogSlotId() {
        return as.feedDialogSlotId;
    }

    public boolean isFeedDialogSwitch() {
        return as.feedDialogSwitch;
    }

    public boolean isFeedLandingPageSwitch() {
        return as.feedLandingPageSwitch;
    }

    public boolean isHideAgainDialog() {
        return as.hideAgainDialog;
    }

    public boolean isFeedDialogBtnHide() {
        return as.feedDialogBtnHide;
    }

    public boolean isFeedDialogHideDeleteBtn() {
        return as.feedDialogHideDeleteBtn;
    }

    public double getFeedDialogRewardMultiple() {
        return as.feedDialogRewardMultiple;
    }

    public double getCloseProbability() {
        return as.closeProbability;
    }

    public int getFeedDialogMinCpm() {
        return as.feedDialogMinCpm;
    }

    public boolean isFullScene(long slotId) {
        return wf(slotId).fullScene;
    }

    public long getDrawBiddingSlotId() {
        return as.drawBiddingSlotId;
    }

    public Map<String, String> getAppIds() {
        return as.appIds;
    }

    public As.Bdr getBiddingDataReportSwitch(String name) {
        return as.bdr.get(name);
    }

    public long getOtherAdSlotId() {
        return as.otherAdSlotId;
    }

    public int getTestNumber() {
        return as.testNumber;
    }

    public As.Brc getBiddingRequestControl() {
        return as.brc;
    }

    /**
     * One of the sources the bidding request control names for the ad type, at random.
     */
    public As.Brc.Sw chooseRandSource(String adType) {
        // The control block or its source map may be missing from the JSON. Either case yields
        // null, as does an ad type with no source list or an empty one.
        if (as.brc == null || as.brc.sw == null) {
            return null;
        }
        List<As.Brc.Sw> sources = as.brc.sw.get(adType);
        if (sources == null || sources.isEmpty()) {
            return null;
        }
        // nextInt(size) is uniform over 0..size-1, so with three sources each is picked with a
        // chance of one in three, independent of earlier picks.
        return sources.get(random.nextInt(sources.size()));
    }

    public As.Ermr getReportErrorMsg(String ermrName) {
        return as.ermr.get(ermrName);
    }

    public As.DropReplaceID getDropReplaceID(String unitId) {
        // Scans in order and returns the first entry whose si equals the unit. A null unitId
        // matches nothing, so the result is then null.
        for (As.DropReplaceID replace : as.dropReplaceId) {
            if (unitId != null && unitId.equals(replace.getSi())) {
                return replace;
            }
        }
        return null;
    }

    public boolean isDropSwitch() {
        return as.dropSwitch;
    }

    public List<String> getOwnPkgList() {
        return as.ownPkgList;
    }

    public List<String> getShowTipSource() {
        return as.showTipSource;
    }

    public long getShowTipTime() {
        return as.showTipTime;
    }

    public String getTipsContent() {
        return as.tipsContent;
    }

    public boolean isNotRemoveDuplicates() {
        return as.notRemoveDuplicates;
    }

    public long getFullAdRewardTime() {
        return as.fullAdRewardTime;
    }

    public long getSplashTimeout() {
        return as.splashTimeout;
    }

    public long getFeedAdRewardTime() {
        return as.feedAdRewardTime;
    }

    public long getDefaultFeedAdRewardTime() {
        return as.defaultFeedAdRewardTime;
    }

    public boolean isFtipsShow(long slotId) {
        return wf(slotId).ftipsShow;
    }

    public boolean isGetHighCpmReward() {
        return as.highCpmReward;
    }

    public boolean isGetHighCpmInsert() {
        return as.highCpmInsert;
    }

    public boolean isBiddingJD() {
        return as.biddingJd;
    }

    public double getFeedRewardMultiple(long slotId) {
        return wf(slotId).feedRewardMultiple;
    }

    public double getNoRwdCacheCpm(long slotId) {
        return wf(slotId).noRwdCacheCpm;
    }

    public Wf.FdWf.Fder getFeedError(String renderType, long slotId) {
        Wf.FdWf fdWf = wf(slotId).fdWf;
        // Null when the slot has no feed waterfall block or the block lacks fder; otherwise the
        // entry for the render type, which is itself null when that type is absent.
        return fdWf == null || fdWf.fder == null ? null : fdWf.fder.get(renderType);
    }

    public double removeErrorFeedProbability(long slotId) {
        return wf(slotId).removeErrorFeedProbability;
    }

    public List<Wf.So> getFeedWfJdInfo(long slotId) {
        Wf.FdWf fdWf = wf(slotId).fdWf;
        // Null, not an empty list, when the slot has no fdWf, and that includes every unlisted
        // slot because a fresh Wf leaves fdWf null.
        return fdWf == null ? null : fdWf.jd;
    }
}
