/*
 * Acts as the single process-wide ad manager. The load methods pass each slot request to
 * AdDispatcher along with the current AdConfig. The many query methods read per-slot and global
 * settings from that config, and return a fixed fallback when no config can be built. The config
 * is built on first use from JSON saved in SharedPreferences under "liquid_ad_config", or from the
 * bundled asset "ad_config.json" when nothing is saved, and then kept in a field until
 * setLocalConfig clears it. A second, optional AdUnitSlotConfig, read from
 * "liquid_ad_unit_config", backs the unit-level queries at the end. loadSplashAd records its slot
 * and timeout so later timeout queries for that slot return the caller's value.
 */
package com.lannevel.adx.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.AppControlListener;
import com.lannevel.adx.sdk.ConfigBackListener;
import com.lannevel.adx.sdk.LiquidAdManager;
import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.LiquidSplashAd;
import com.lannevel.adx.sdk.ad.AdDispatcher;
import com.lannevel.adx.sdk.ad.web.X5WebViewActivity;
import com.lannevel.adx.sdk.base.AdConfig;
import com.lannevel.adx.sdk.base.AdUnitSlotConfig;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.entity.AdSlotSetting;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.adx.sdk.entity.RfxEntity;
import com.lannevel.adx.sdk.entity.UserInfo;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Callers reach it through getInstance, so the cached configs, the user info and the recorded
 * splash values below are shared by every caller in the process.
 */
public final class AdManagerImpl implements LiquidAdManager {
    /**
     * Timeout passed to the most recent loadSplashAd call; it stays zero until the first splash
     * load, and getSlotTimeout and getSlotTimeoutByWf treat zero as no override.
     */
    private long splashTimeout;
    /**
     * Slot id of that same splash load, compared against the slotId argument of the two timeout
     * queries.
     */
    private long splashSlotId;

    /**
     * Uses the holder idiom: the instance is created when SingletonHolder is first initialized,
     * which happens on the first call here, so construction is lazy and runs once.
     */
    public static AdManagerImpl getInstance() {
        return SingletonHolder.instance;
    }

    static final class SingletonHolder {
        private static AdManagerImpl instance = new AdManagerImpl();

    }

    /**
     * Parsed config cache; null means not loaded yet and makes getAdConfig try again on the next
     * query. Because the field is public, code outside this class can also replace or clear it.
     */
    public AdConfig adConfig = null;
    /**
     * Unit-level config cache, filled only from saved preferences by getAdUnitConfig; null while
     * nothing has been saved.
     */
    public AdUnitSlotConfig adUnitConfig = null;
    /**
     * Cached user, filled lazily by getUserInfo and replaced directly by setUserInfo.
     */
    private UserInfo userInfo = null;


    /**
     * getAdConfig may return null here when no context is available yet, and that null is passed
     * straight to the dispatcher.
     */
    @Override
    public final void loadFeedAd(LiquidAdSlot adSlot, LiquidFeedAd.FeedAdListener feedAdListener) {
        AdDispatcher.loadFeedAd(adSlot, getAdConfig(), feedAdListener);
    }

    @Override
    public final void loadSplashAd(LiquidAdSlot adSlot, LiquidSplashAd.SplashAdListener splashAdListener, long timeout) {
        // Recorded before the config check, so the timeout override takes effect even when no
        // config exists and nothing is dispatched.
        splashTimeout = timeout;
        splashSlotId = adSlot.getSlotId();
        if (getAdConfig() != null) {
            // The dispatcher gets the config's per-slot wait time, not the timeout argument, which
            // only feeds the two timeout queries. Without a config nothing is dispatched, and the
            // listener is not called from this method.
            long slotWaitTime = getAdConfig().getSlotWaitTime(adSlot.getSlotId());
            AdDispatcher.loadSplashAd(adSlot, getAdConfig(), splashAdListener, slotWaitTime);
        }
    }

    /**
     * isCache is passed through unchanged; whether a cached ad may be used is decided inside the
     * dispatcher.
     */
    @Override
    public final void loadRewardVideoAd(LiquidAdSlot adSlot, LiquidRewardVideoAd.RewardVideoAdListener rewardVideoAdListener, boolean isCache) {
        AdDispatcher.loadRewardVideoAd(adSlot, getAdConfig(), rewardVideoAdListener, isCache);
    }

    @Override
    public final void loadDrawVideoAd(LiquidAdSlot adSlot, LiquidDrawVideoAd.DrawVideoAdListener drawVideoAdListener) {
        AdDispatcher.loadDrawVideoAd(adSlot, getAdConfig(), drawVideoAdListener);
    }

    @Override
    public final UserInfo getUserInfo() {
        // Parsed once from preferences, with the empty object "{}" as the default when nothing is
        // stored. After that the field is returned until setUserInfo replaces it.
        if (userInfo == null) {
            userInfo = UserInfo.fromJson(SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getString("liquid_ad_user", "{}"));
        }
        return userInfo;
    }

    /**
     * Returns the cached config, building it only while the field is null and a context exists.
     * Saved JSON wins over the asset, and an empty string or the literal "{}" counts as nothing
     * saved. Without a context it returns null and retries on the next call, so every query below
     * answers with its fallback until a context is set.
     */
    private AdConfig getAdConfig() {
        if (adConfig == null && AdTool.getAdTool().getContext() != null) {
            String adJson = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getString("liquid_ad_config", "{}");
            if (!TextUtils.isEmpty(adJson) && !TextUtils.equals("{}", adJson)) {
                adConfig = AdConfig.instance(adJson);
            } else {
                // If the asset cannot be read, readAssetText returns an empty or partial string,
                // and that string is what AdConfig.instance receives.
                adConfig = AdConfig.instance(readAssetText("ad_config.json", AdTool.getAdTool().getContext()));
            }
        }
        return adConfig;
    }


    /**
     * Unlike getAdConfig there is no asset fallback. When nothing is saved the field stays null,
     * the unit-level queries return their defaults, and preferences are read again on each call
     * until a value appears.
     */
    private AdUnitSlotConfig getAdUnitConfig() {
        if (adUnitConfig == null) {
            if (AdTool.getAdTool().getContext() != null) {
                String adJson = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getString("liquid_ad_unit_config", "{}");
                if (!TextUtils.isEmpty(adJson) && !TextUtils.equals("{}", adJson)) {
                    adUnitConfig = AdUnitSlotConfig.instance(adJson);
                }
            }
        }
        return adUnitConfig;
    }

    /**
     * Joins the asset's lines with no separators, so line breaks are dropped from the text. Any
     * exception, such as a missing file, is printed, and whatever was read before it is returned,
     * possibly the empty string. The reader uses the platform default charset.
     */
    private static String readAssetText(String file, Context context) {
        StringBuilder buffer = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(file);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }


    @Override
    public final void setUserInfo(Context context, String json, String callback_url) {
        // A null context leaves both the cached user and the stored JSON unchanged.
        if (context == null) {
            return;
        }
        // The cache is replaced before saving, so getUserInfo returns the new user at once. The
        // raw json string is persisted, and it is re-parsed only when the cache is empty again.
        userInfo = UserInfo.fromJson(json);
        SharedPreferencesHelper.getInstance(context)
                .putString("liquid_ad_user", json);
        new StringBuilder("最终上报的json:").append(userInfo);
    }

    @Override
    public final boolean isSlotEnable(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().isSlotEnable(slotId);
        } else {
            return false;
        }
    }

    @Override
    public final List<Long> getFeedSlots() {
        // Returns null rather than an empty list when there is no config, so callers must check
        // for null; the list-returning queries below do the same.
        if (getAdConfig() != null) {
            return getAdConfig().getFeedSlots();
        } else {
            return null;
        }
    }

    @Override
    public final String chooseAdSource(long slotId) {
        if (getAdConfig() != null) {
            // Falls back to the source name "tt" when there is no config.
            return getAdConfig().chooseAdSource(slotId);
        } else {
            return "tt";
        }
    }

    @Override
    public final AdTypeInfo chooseAdTypeInfo(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().chooseAdTypeInfo(slotId);
        } else {
            // Without a config the caller still gets a non-null object, fixed to source "tt" and
            // video type "rw".
            AdTypeInfo info = new AdTypeInfo();
            info.setSource("tt");
            info.setVideoAdType("rw");
            return info;
        }
    }

    /**
     * Waterfall source entries for the slot, taken straight from the config.
     */
    @Override
    public final List<AdSetting.Data.As.Wf.So> getWfSoList(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().getWfSoList(slotId);
        } else {
            return null;
        }
    }

    /**
     * getBsoList, getDsoList and getBsoListNew each call a differently named AdConfig method
     * (getBSoList, getDSoList, getBSoListNew), and all three return the same element type.
     */
    @Override
    public final List<AdSetting.Data.As.Wf.Bso> getBsoList(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().getBSoList(slotId);
        } else {
            return null;
        }
    }

    @Override
    public final List<AdSetting.Data.As.Wf.Bso> getDsoList(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().getDSoList(slotId);
        } else {
            return null;
        }
    }

    @Override
    public final List<AdSetting.Data.As.Wf.Bso> getBsoListNew(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().getBSoListNew(slotId);
        } else {
            return null;
        }
    }


    @Override
    public final int getCacheSize(long slotId) {
        if (getAdConfig() != null) {
            // Falls back to a cache size of 2 when there is no config.
            return getAdConfig().getCacheSize(slotId);
        } else {
            return 2;
        }
    }


    @Override
    public final int getVivoMultiCacheSize(long slotId) {
        if (getAdConfig() != null) {
            // Falls back to 3 when there is no config.
            return getAdConfig().getVivoMultiCacheSize(slotId);
        } else {
            return 3;
        }
    }

    @Override
    public final int getWfSlotType(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().getWfSlotType(slotId);
        } else {
            return 0;
        }
    }

    /**
     * sdk_name is passed through unchanged; the result is 0 without a config.
     */
    @Override
    public final int getSlotType(long slotId, String sdk_name) {
        if (getAdConfig() != null) {
            return getAdConfig().getSlotType(slotId, sdk_name);
        } else {
            return 0;
        }
    }

    @Override
    public final int getWfReqCount(long slotId) {
        // Falls back to a single request per waterfall.
        if (getAdConfig() != null) {
            return getAdConfig().getWfReqCount(slotId);
        } else {
            return 1;
        }
    }

    @Override
    public final double getAvgCpm(long slotId) {
        // The double-valued CPM queries fall back to 0.
        if (getAdConfig() != null) {
            return getAdConfig().getAvgCpm(slotId);
        } else {
            return 0;
        }
    }

    @Override
    public final int getLowestCpm(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().getLowestCpm(slotId);
        } else {
            return 0;
        }
    }

    @Override
    public final List<Long> getSlotIdBuff() {
        if (getAdConfig() != null) {
            return getAdConfig().getSlotIdBuff();
        } else {
            return null;
        }
    }

    /**
     * showCount is passed through. As the return type shows, the result is keyed first by a string
     * and then by slot id.
     */
    @Override
    public final Map<String, Map<Long, List<AdSetting.Data.As.Wf.So>>> getMovingWfSoList(long showCount) {
        if (getAdConfig() != null) {
            return getAdConfig().getMovingWfSoList(showCount);
        } else {
            return null;
        }
    }

    @Override
    public final List<AdSetting.Data.As.MovingList> getMovingList() {
        if (getAdConfig() != null) {
            return getAdConfig().getMovingList();
        } else {
            return null;
        }
    }

    @Override
    public final int getShowCount() {
        if (getAdConfig() != null) {
            return getAdConfig().getShowCount();
        } else {
            return 0;
        }
    }

    @Override
    public final int getMaxScore() {
        if (getAdConfig() != null) {
            return getAdConfig().getMaxScore();
        } else {
            return 0;
        }
    }

    /**
     * This overload and the two below return "" rather than null without a config, and each
     * records error code 60004 with the sdk name at the front of the message.
     */
    @Override
    public final String getAdUnitId(long slotId, String sdk) {
        if (getAdConfig() != null) {
            return getAdConfig().getAdUnitId(slotId, sdk);
        } else {
            LiquidAdTracker.error(slotId, 60004, sdk + "广告配置数据为空");
            return "";
        }

    }

    /**
     * Same as the two-argument form, with videoType also passed to the config lookup.
     */
    @Override
    public final String getAdUnitId(long slotId, String sdk, String videoType) {
        if (getAdConfig() != null) {
            return getAdConfig().getAdUnitId(slotId, sdk, videoType);
        } else {
            LiquidAdTracker.error(slotId, 60004, sdk + "广告配置数据为空");
            return "";
        }
    }

    /**
     * Same fallback and error report as getAdUnitId, but it reads the placement id.
     */
    @Override
    public final String getPlacementId(long slotId, String sdk, String videoType) {
        if (getAdConfig() != null) {
            return getAdConfig().getPlacementId(slotId, sdk, videoType);
        } else {
            LiquidAdTracker.error(slotId, 60004, sdk + "广告配置数据为空");
            return "";
        }
    }

    @Override
    public final boolean isLogoEnable() {
        if (getAdConfig() != null) {
            return getAdConfig().isLogoEnable();
        } else {
            return false;
        }
    }

    @Override
    public final boolean isWaterfullEnable() {
        if (getAdConfig() != null) {
            return getAdConfig().isWaterfullEnable();
        } else {
            return false;
        }
    }

    @Override
    public final boolean wfIsBd(long slotId) {
        if (getAdConfig() != null) {
            // wfIsBd and wfIsBf call config getters with a "get" prefix (getWfIsBd, getWfIsBf);
            // both are false without a config.
            return getAdConfig().getWfIsBd(slotId);
        } else {
            return false;
        }
    }

    @Override
    public final boolean getIsBdingRetry(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().getIsBdingRetry(slotId);
        } else {
            return false;
        }
    }

    @Override
    public final boolean wfIsBf(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().getWfIsBf(slotId);
        } else {
            return false;
        }
    }

    @Override
    public final boolean isRetryConfig() {
        if (getAdConfig() != null) {
            return getAdConfig().isRetryConfig();
        } else {
            return false;
        }
    }

    @Override
    public final String getIs_tf() {
        if (getAdConfig() != null) {
            // Returns the string "0", not null, when there is no config.
            return getAdConfig().getIs_tf();
        } else {
            return "0";
        }
    }

    @Override
    public final int getConfigDelayTime() {
        if (getAdConfig() != null) {
            return getAdConfig().getConfigDelayTime();
        } else {
            return 0;
        }
    }

    @Override
    public final RfxEntity getRfxEntity() {
        if (getAdConfig() != null) {
            return getAdConfig().getRfxEntity();
        } else {
            return null;
        }
    }

    @Override
    public final RfxEntity getRfx2Entity() {
        if (getAdConfig() != null) {
            return getAdConfig().getRfx2Entity();
        } else {
            return null;
        }
    }

    @Override
    public final long getHmpc() {
        // -1 is the fallback for the long-valued queries here and below, which cannot return null.
        if (getAdConfig() != null) {
            return getAdConfig().getHmpc();
        } else {
            return -1;
        }
    }

    @Override
    public final long getHighestSlotId() {
        if (getAdConfig() != null) {
            return getAdConfig().getHighestSlotId();
        } else {
            return -1;
        }
    }

    @Override
    public final List<String> getBlackWifiList() {
        if (getAdConfig() != null) {
            return getAdConfig().getBlackWifiList();
        } else {
            return null;
        }
    }

    /**
     * Returns null without a config, unlike the string queries that fall back to "" or "0".
     */
    @Override
    public final String getBp() {
        if (getAdConfig() != null) {
            return getAdConfig().getBp();
        } else {
            return null;
        }
    }


    @Override
    public final boolean isUROIEnable() {
        if (getAdConfig() != null) {
            return getAdConfig().isUROIEnable();
        } else {
            return false;
        }
    }

    @Override
    public final String getUROIAppId() {
        if (getAdConfig() != null) {
            return getAdConfig().getUROIAppId();
        } else {
            return "";
        }
    }

    @Override
    public final int getRetryDelayTime(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().getRetryDelayTime(slotId);
        } else {
            return 0;
        }
    }

    @Override
    public final boolean isVivoEnable() {
        if (getAdConfig() != null) {
            return getAdConfig().isVivoEnable();
        } else {
            return false;
        }
    }

    @Override
    public final boolean isClose() {
        if (getAdConfig() != null) {
            return getAdConfig().isClose();
        } else {
            return false;
        }
    }

    @Override
    public final boolean isApkInstallListReportSwitch() {
        // The flag is read from preferences on each call. The config value is used only when a
        // config exists and the "ad_config_callback" preference is exactly "true"; otherwise the
        // method answers true. Example: if the config says false but the preference still holds
        // its default "false", the method returns true.
        String needReport = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getString("ad_config_callback", "false");
        if (getAdConfig() != null && "true".equals(needReport)) {
            return getAdConfig().isApkInstallListReportSwitch();
        } else {
            return true;
        }
    }

    @Override
    public final boolean isRequestSlotConfig() {
        if (getAdConfig() != null) {
            return getAdConfig().isRequestSlotConfig();
        } else {
            return false;
        }
    }

    @Override
    public final long requestSlotConfigTime() {
        if (getAdConfig() != null) {
            // Falls back to 120000 when there is no config.
            return getAdConfig().requestSlotConfigTime();
        } else {
            return 120000;
        }
    }

    @Override
    public final int getBiddingCacheSize() {
        // All the bidding cache sizes below fall back to 0.
        if (getAdConfig() != null) {
            return getAdConfig().getBiddingCacheSize();
        } else {
            return 0;
        }
    }

    @Override
    public final int getInterBiddingCacheSize() {
        if (getAdConfig() != null) {
            return getAdConfig().getInterBiddingCacheSize();
        } else {
            return 0;
        }
    }

    @Override
    public final int getBannerBiddingCacheSize() {
        if (getAdConfig() != null) {
            return getAdConfig().getBannerBiddingCacheSize();
        } else {
            return 0;
        }
    }

    @Override
    public final int getFeedBiddingCacheSize() {
        if (getAdConfig() != null) {
            return getAdConfig().getFeedBiddingCacheSize();
        } else {
            return 0;
        }
    }

    @Override
    public final int getClickLimit() {
        if (getAdConfig() != null) {
            return getAdConfig().getClickLimit();
        } else {
            return 0;
        }
    }

    @Override
    public final boolean isShowNoFeedDialog() {
        // Falls back to true, unlike most boolean switches here.
        if (getAdConfig() != null) {
            return getAdConfig().isShowNoFeedDialog();
        } else {
            return true;
        }
    }

    @Override
    public final int getFeedShowTime() {
        if (getAdConfig() != null) {
            // Falls back to 3 when there is no config.
            return getAdConfig().getFeedShowTime();
        } else {
            return 3;
        }
    }

    @Override
    public final int getNewBiddingCacheSize() {
        if (getAdConfig() != null) {
            return getAdConfig().getNewBiddingCacheSize();
        } else {
            return 0;
        }
    }

    @Override
    public final double getDollarRate() {
        if (getAdConfig() != null) {
            return getAdConfig().getDollarRate();
        } else {
            return 0;
        }
    }

    @Override
    public final boolean isForbidPerm() {
        // Same gate as isApkInstallListReportSwitch: the config is used only when the
        // "ad_config_callback" preference is "true", and every other case returns true.
        String needReport = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getString("ad_config_callback", "false");
        if (getAdConfig() != null && "true".equals(needReport)) {
            return getAdConfig().isForbidPerm();
        } else {
            return true;
        }

    }

    @Override
    public final int getRetryCount(long slotId) {
        if (getAdConfig() != null) {
            // This retry count and get06RetryCount both fall back to 1.
            return getAdConfig().getRetryCount(slotId);
        } else {
            return 1;
        }
    }

    @Override
    public final int get06RetryCount(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().get06RetryCount(slotId);
        } else {
            return 1;
        }
    }

    @Override
    public final int getLcnCount() {
        if (getAdConfig() != null) {
            return getAdConfig().getLcnCount();
        } else {
            return 0;
        }
    }

    @Override
    public final double getLcpc() {
        if (getAdConfig() != null) {
            return getAdConfig().getLcpc();
        } else {
            return 0;
        }
    }

    @Override
    public final double getLrqc() {
        if (getAdConfig() != null) {
            return getAdConfig().getLrqc();
        } else {
            return 0;
        }
    }

    @Override
    public final boolean isNeed_close() {
        if (getAdConfig() != null) {
            return getAdConfig().isNeed_close();
        } else {
            return false;
        }
    }

    @Override
    public final List<String> getBackupSdkList(String sdkName) {
        // Always returns a new ArrayList, so callers can change it without touching the config.
        // Without a config it holds the two default names in the order shown.
        List<String> backups = new ArrayList<>();
        if (getAdConfig() != null) {
            backups.addAll(getAdConfig().getBackupSdkList(sdkName));
        } else {
            backups.add("__sdk__tt");
            backups.add("__sdk__gdt");
        }
        return backups;
    }

    @Override
    public final List<String> getFullScreenBackupSdkList(String sdkName) {
        // Calls the same getBackupSdkList as the method above, so both methods return equal lists
        // for the same argument.
        List<String> backups = new ArrayList<>();
        if (getAdConfig() != null) {
            backups.addAll(getAdConfig().getBackupSdkList(sdkName));
        } else {
            backups.add("__sdk__tt");
            backups.add("__sdk__gdt");
        }
        return backups;
    }

    @Override
    public final List<String> getNotSupportSdkList() {
        if (getAdConfig() != null) {
            return getAdConfig().getNotSupportSdkList();
        } else {
            return null;
        }
    }

    @Override
    public final void complaint() {
        // Without a config it only logs under the tag "AdxManager" and opens nothing.
        if (getAdConfig() == null) {
            Log.e("AdxManager", "服务端下发配置错误");
            return;
        }

        // Uses the context held by AdTool, which need not be an activity. Android requires
        // FLAG_ACTIVITY_NEW_TASK, set below, when an activity is started from a non-activity
        // context.
        Intent aIntent = new Intent(AdTool.getAdTool().getContext(), X5WebViewActivity.class);
        // "url" and "complainUrl" carry the same complaint address from the config.
        aIntent.putExtra("url", getAdConfig().getComplainUrl());
        aIntent.putExtra("from", "complaint");
        if (getAdConfig() != null) {
            aIntent.putExtra("complainUrl", getAdConfig().getComplainUrl());
        }
        aIntent.putExtra("schemeSupport", true);
        aIntent.putExtra("downloadTag", -1);
        aIntent.putExtra("packageName", GlobalConfig.getPackName(AdTool.getAdTool().getContext()));
        aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AdTool.getAdTool().getContext().startActivity(aIntent);
    }

    @Override
    public final String getVersionName() {
        // A fixed string compiled into this class; it is never read from the config.
        return "4.5.4";
    }

    @Override
    public final int getFetchCount(long slotId) {
        // Calls the config's getAdFetchCount and falls back to fetching 1 ad.
        if (getAdConfig() != null) {
            return getAdConfig().getAdFetchCount(slotId);
        } else {
            return 1;
        }
    }

    @Override
    public final int getSlotPosition(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().getSlotPosition(slotId);
        } else {
            return 0;
        }
    }

    @Override
    public final long getSlotTimeout(long slotId) {
        // The splash override applies only while splashTimeout is non-zero and the slot matches
        // the last splash load. Example: after loadSplashAd for slot 7 with timeout 4000,
        // getSlotTimeout(7) returns 4000, while getSlotTimeout(8) returns the config value or
        // 3500. Passing a timeout of 0 turns the override off.
        if (splashTimeout != 0 && slotId == splashSlotId) {
            return splashTimeout;
        }

        if (getAdConfig() != null) {
            return getAdConfig().getSlotTimeout(slotId);
        } else {
            return 3500;
        }
    }


    @Override
    public final long getSlotTimeoutByWf(long slotId) {
        // Uses the same splash override as getSlotTimeout, checked before the waterfall-specific
        // config value.
        if (splashTimeout != 0 && slotId == splashSlotId) {
            return splashTimeout;
        }

        if (getAdConfig() != null) {
            return getAdConfig().getSlotTimeoutByWf(slotId);
        } else {
            return 3500;
        }
    }

    @Override
    public final void setLocalConfig(String config) {
        // Has no effect unless AdTool reports debug mode.
        if (!AdTool.getAdTool().isDebug()) {
            return;
        }
        if (!TextUtils.isEmpty(config)) {
            // "reset", in any letter case, calls the dispatcher's uploadConfig with no listener
            // and drops the cache. The next query then rebuilds the config from whatever
            // preferences hold at that point.
            if ("reset".equalsIgnoreCase(config)) {
                AdDispatcher.uploadConfig(null);
                adConfig = null;
            } else {
                // Any other text is treated as a file path; if no such file exists, nothing
                // happens.
                File configFile = new File(config);
                if (configFile.exists()) {
                    //调用BufferedReader,使用readLine()方法读取
                    StringBuilder sb = new StringBuilder();
                    BufferedReader bufferedReader;
                    try {
                        // The file is read as UTF-8, and its lines are joined without separators,
                        // as in readAssetText.
                        InputStream instream = new FileInputStream(configFile);
                        bufferedReader = new BufferedReader(
                                new InputStreamReader(instream, "UTF-8"));

                        String str = null;
                        while ((str = bufferedReader.readLine()) != null) {
                            sb.append(str);
                        }
                        bufferedReader.close();
                        new StringBuilder("本地广告配置json: ").append(sb.toString());
                        // Saving under "liquid_ad_config" and clearing the cache makes getAdConfig
                        // parse this content on the next query. Because saved JSON takes
                        // precedence over the asset, the override also survives restarts.
                        SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext())
                                .putString("liquid_ad_config", sb.toString());
                        adConfig = null;

                    } catch (IOException e) {
                        // A read error is caught before the save, so the stored config and the
                        // cache stay as they were.
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    public final void setDevMode(boolean devMode) {
        // Sets a static field on AdDispatcher, so the mode applies to every dispatch, not just to
        // calls made through this instance.
        AdDispatcher.devMode = devMode;
    }

    @Override
    public final int getPreAdIndex(long slotId) {
        if (getAdConfig() != null) {
            // The pre-ad index and count both fall back to -1 when there is no config.
            return getAdConfig().getPreAdIndex(slotId);
        } else {
            return -1;
        }
    }

    @Override
    public final int getPreAdCount(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().getPreAdCount(slotId);
        } else {
            return -1;
        }
    }

    @Override
    public final long getBiddingSlotId() {
        if (getAdConfig() != null) {
            return getAdConfig().getBiddingSlotId();
        } else {
            return -1;
        }
    }

    @Override
    public final long getFullBiddingSlotId() {
        if (getAdConfig() != null) {
            return getAdConfig().getFullBiddingSlotId();
        } else {
            return -1;
        }
    }

    @Override
    public final long getSplashBiddingSlotId() {
        if (getAdConfig() != null) {
            return getAdConfig().getSplashBiddingSlotId();
        } else {
            return -1;
        }
    }

    @Override
    public final long getFeedBiddingSlotId() {
        if (getAdConfig() != null) {
            return getAdConfig().getFeedBiddingSlotId();
        } else {
            return -1;
        }
    }

    @Override
    public final long getFeedDialogSlotId() {
        if (getAdConfig() != null) {
            return getAdConfig().getFeedDialogSlotId();
        } else {
            return -1;
        }
    }

    @Override
    public final boolean isFeedDialogSwitch() {
        if (getAdConfig() != null) {
            return getAdConfig().isFeedDialogSwitch();
        } else {
            return false;
        }
    }

    @Override
    public final boolean isFeedLandingPageSwitch() {
        if (getAdConfig() != null) {
            return getAdConfig().isFeedLandingPageSwitch();
        } else {
            return false;
        }
    }


    @Override
    public final boolean isHideAgainDialog() {
        if (getAdConfig() != null) {
            return getAdConfig().isHideAgainDialog();
        } else {
            return false;
        }
    }


    @Override
    public final boolean isFeedDialogBtnHide() {
        // The feed dialog hide switches here and below fall back to true.
        if (getAdConfig() != null) {
            return getAdConfig().isFeedDialogBtnHide();
        } else {
            return true;
        }
    }

    @Override
    public final boolean isFeedDialogHideDeleteBtn() {
        if (getAdConfig() != null) {
            return getAdConfig().isFeedDialogHideDeleteBtn();
        } else {
            return true;
        }
    }

    @Override
    public final double getFeedDialogRewardMultiple() {
        // The reward multiple and the close probability below both fall back to 1.
        if (getAdConfig() != null) {
            return getAdConfig().getFeedDialogRewardMultiple();
        } else {
            return 1;
        }
    }

    @Override
    public final double getCloseProbability() {
        if (getAdConfig() != null) {
            return getAdConfig().getCloseProbability();
        } else {
            return 1;
        }
    }

    @Override
    public final int getFeedDialogMinCpm() {
        if (getAdConfig() != null) {
            // Falls back to a minimum CPM of 10.
            return getAdConfig().getFeedDialogMinCpm();
        } else {
            return 10;
        }
    }

    @Override
    public final boolean isFullScene(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().isFullScene(slotId);
        } else {
            return false;
        }
    }

    @Override
    public final long getDrawBiddingSlotId() {
        if (getAdConfig() != null) {
            return getAdConfig().getDrawBiddingSlotId();
        } else {
            return -1;
        }
    }

    @Override
    public final void uploadConfig(ConfigBackListener listener) {
        AdDispatcher.uploadConfig(listener);
    }

    @Override
    public final void loadAppControl(String appId, AppControlListener listener) {
        AdDispatcher.loadAppControl(appId, listener);
    }

    @Override
    public final Map<String, String> getAppIds() {
        if (getAdConfig() != null) {
            return getAdConfig().getAppIds();
        } else {
            return null;
        }
    }

    /**
     * name is passed through; the result is null when there is no config.
     */
    @Override
    public final AdSetting.Data.As.Bdr getBiddingDataReportSwitch(String name) {
        if (getAdConfig() != null) {
            return getAdConfig().getBiddingDataReportSwitch(name);
        } else {
            return null;
        }
    }

    @Override
    public final long getOtherAdSlotId() {
        if (getAdConfig() != null) {
            return getAdConfig().getOtherAdSlotId();
        } else {
            return -1;
        }
    }

    @Override
    public final int getTestNumber() {
        if (getAdConfig() != null) {
            return getAdConfig().getTestNumber();
        } else {
            return 0;
        }
    }


    @Override
    public final AdSetting.Data.As.Brc getBiddingRequestControl() {
        if (getAdConfig() != null) {
            return getAdConfig().getBiddingRequestControl();
        } else {
            return null;
        }
    }

    @Override
    public final AdSetting.Data.As.Brc.Sw chooseRandSource(String adType) {
        // Returns null without a config, so callers get no source to use.
        if (getAdConfig() != null) {
            return getAdConfig().chooseRandSource(adType);
        } else {
            return null;
        }
    }

    @Override
    public final AdSetting.Data.As.Ermr getReportErrorMsg(String ermrName) {
        if (getAdConfig() != null) {
            return getAdConfig().getReportErrorMsg(ermrName);
        } else {
            return null;
        }
    }

    @Override
    public final AdSetting.Data.As.DropReplaceID getDropReplaceID(String adType) {
        if (getAdConfig() != null) {
            return getAdConfig().getDropReplaceID(adType);
        } else {
            return null;
        }
    }

    @Override
    public final int getDropIDCount(String adType) {
        // Looks up the drop entry twice. A missing config and a missing entry for adType both give
        // 0.
        if (getAdConfig() != null && getAdConfig().getDropReplaceID(adType) != null) {
            return getAdConfig().getDropReplaceID(adType).getDpCnt();
        } else {
            return 0;
        }
    }

    @Override
    public final boolean isDropSwitch() {
        if (getAdConfig() != null) {
            return getAdConfig().isDropSwitch();
        } else {
            return false;
        }
    }

    @Override
    public final List<String> getOwnPkgList() {
        if (getAdConfig() != null) {
            return getAdConfig().getOwnPkgList();
        } else {
            return null;
        }
    }

    @Override
    public final List<String> getShowTipSource() {
        if (getAdConfig() != null) {
            return getAdConfig().getShowTipSource();
        } else {
            return null;
        }
    }

    @Override
    public final long getShowTipTime() {
        if (getAdConfig() != null) {
            return getAdConfig().getShowTipTime();
        } else {
            return 0;
        }
    }

    @Override
    public final String getTipsContent() {
        if (getAdConfig() != null) {
            return getAdConfig().getTipsContent();
        } else {
            return "";
        }
    }

    @Override
    public final boolean isNotRemoveDuplicates() {
        if (getAdConfig() != null) {
            return getAdConfig().isNotRemoveDuplicates();
        } else {
            return false;
        }
    }

    @Override
    public final long getFullAdRewardTime() {
        // The reward-time and splash-timeout queries here and below all fall back to 5000.
        if (getAdConfig() != null) {
            return getAdConfig().getFullAdRewardTime();
        } else {
            return 5000;
        }
    }

    @Override
    public final long getSplashTimeout() {
        // Unlike getSlotTimeout, this ignores the timeout recorded by loadSplashAd and reads only
        // the config.
        if (getAdConfig() != null) {
            return getAdConfig().getSplashTimeout();
        } else {
            return 5000;
        }
    }

    @Override
    public final long getFeedAdRewardTime() {
        if (getAdConfig() != null) {
            return getAdConfig().getFeedAdRewardTime();
        } else {
            return 5000;
        }
    }

    @Override
    public final long getDefaultFeedAdRewardTime() {
        if (getAdConfig() != null) {
            return getAdConfig().getDefaultFeedAdRewardTime();
        } else {
            return 5000;
        }
    }

    @Override
    public final boolean isFtipsShow(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().isFtipsShow(slotId);
        } else {
            return false;
        }
    }

    @Override
    public final boolean isGetHighCpmReward() {
        if (getAdConfig() != null) {
            return getAdConfig().isGetHighCpmReward();
        } else {
            return false;
        }
    }

    @Override
    public final boolean isGetHighCpmInsert() {
        if (getAdConfig() != null) {
            return getAdConfig().isGetHighCpmInsert();
        } else {
            return false;
        }
    }

    @Override
    public final boolean isBiddingJD() {
        if (getAdConfig() != null) {
            return getAdConfig().isBiddingJD();
        } else {
            return false;
        }
    }

    @Override
    public final double getFeedRewardMultiple(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().getFeedRewardMultiple(slotId);
        } else {
            return 0;
        }
    }

    @Override
    public final double getNoRwdCacheCpm(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().getNoRwdCacheCpm(slotId);
        } else {
            return 0;
        }
    }

    @Override
    public final AdSetting.Data.As.Wf.FdWf.Fder getFeedError(String renderType, long slotId) {
        // renderType and slotId are both passed through; the result is null when there is no
        // config.
        if (getAdConfig() != null) {
            return getAdConfig().getFeedError(renderType, slotId);
        } else {
            return null;
        }
    }

    @Override
    public final double removeErrorFeedProbability(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().removeErrorFeedProbability(slotId);
        } else {
            return 0;
        }
    }

    @Override
    public final List<AdSetting.Data.As.Wf.So> getFeedWfJdInfo(long slotId) {
        if (getAdConfig() != null) {
            return getAdConfig().getFeedWfJdInfo(slotId);
        } else {
            return null;
        }
    }

    @Override
    public final List<String> getUnitIds() {
        // From here on the queries read the unit-level config, so they depend on
        // "liquid_ad_unit_config" being saved, not on AdConfig.
        if (getAdUnitConfig() != null) {
            return getAdUnitConfig().getUnitIds();
        } else {
            return null;
        }
    }

    @Override
    public final AdSlotSetting.Data.ErrControl getErrControl(String unitId) {
        if (getAdUnitConfig() != null) {
            return getAdUnitConfig().getErrControl(unitId);
        } else {
            return null;
        }
    }

    @Override
    public final long getPauseTime() {
        if (getAdUnitConfig() != null) {
            return getAdUnitConfig().getPauseTime();
        } else {
            // Falls back to 1800 when no unit config is saved.
            return 1800L;
        }
    }

    @Override
    public final int getReqLimit() {
        if (getAdUnitConfig() != null) {
            return getAdUnitConfig().getReqLimit();
        } else {
            // Falls back to a request limit of 100 when no unit config is saved.
            return 100;
        }
    }

    @Override
    public final List<AdSlotSetting.Data.PauseTj.ErrPause> getErrPause() {
        if (getAdUnitConfig() != null) {
            return getAdUnitConfig().getErrPause();
        } else {
            return null;
        }
    }

    @Override
    public final List<AdSlotSetting.Data.Cpr> getCpr() {
        if (getAdUnitConfig() != null) {
            return getAdUnitConfig().getCpr();
        } else {
            return null;
        }
    }
}
