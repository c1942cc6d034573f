/*
 * Static helpers that turn ad lifecycle callbacks such as fill, show, impression, click, reward,
 * close, errors and cache expiry into named events sent through ReportHandler.onEvent with a
 * string-to-string map. Most events start from buildAdParams, which flattens a UnifiedAdInfo plus
 * device-security, keyboard and loader state into that map; the rest build small maps directly.
 * Several methods also change shared state held elsewhere: static flags and slotBuffCache in
 * UnionAdLoader, drop counters in AdDropManager, per-unit stats through
 * adSlotManager.updateAdSlot, and overlay tips in ViewUtils, much of it only when the ad's
 * slotType is 3. Slot reports can be buffered by cacheSlot and flushed later by
 * reportRealSlotUnion. Many methods catch and discard every exception, so a failure there ends
 * that method quietly instead of reaching the caller.
 */
package com.lannevel.union.sdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.adx.sdk.utils.DeviceSecurityUtils;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.receiver.InstalledReceiver;
import com.lannevel.union.sdk.bidding.WfListProvider;
import com.lannevel.union.sdk.bidding.UnionAdLoader;
import com.lannevel.union.sdk.bidding.AdDropManager;
import com.lannevel.union.sdk.bidding.BiddingCacheManager;
import com.lannevel.union.sdk.bidding.ErrorReportFilter;
import com.lannevel.union.sdk.utils.DailyCounter;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告事件上报管理类
 */
public final class AdEventReporter {

    /**
     * 上报激励回调事件
     * 
     * @param adInfo 广告信息
     */
    public static void reportReward(UnifiedAdInfo adInfo) {
        // Sets the shared UnionAdLoader.isPreloadingFeed flag before the event is sent;
        // reportImpress clears it again.
        UnionAdLoader.isPreloadingFeed = true;
        ReportHandler.onEvent("ad_reward", buildAdParams(adInfo));
        // The tips added by reportImpress for slot type 3 are removed here; reportAdComplete and
        // reportClose remove the same two tips, so each of these three callbacks takes them down.
        if (adInfo != null && adInfo.slotType == 3) {
            ViewUtils.removeClickViewTips();
            ViewUtils.removeFullCountdownViewTips();
        }
    }

    /**
     * 上报关闭事件
     * 
     * @param adInfo 广告信息
     */
    public static void reportClose(UnifiedAdInfo adInfo) {
        ReportHandler.onEvent("ad_close", buildAdParams(adInfo));
        // For slot type 3, WfListProvider.getFinalScore() runs before the tips are removed; a null
        // adInfo skips the whole block, and the close event still goes out with an empty map.
        if (adInfo != null && adInfo.slotType == 3) {
            WfListProvider.getFinalScore();
            ViewUtils.removeClickViewTips();
            ViewUtils.removeFullCountdownViewTips();
        }
    }

    /**
     * 上报广告点击事件
     * 
     * @param adInfo 广告信息
     */
    public static void reportClick(UnifiedAdInfo adInfo) {
        // The event is sent only after the click has been counted and the install watch
        // registered; with adInfo null neither runs and the event carries an empty map.
        Map<String, String> map = buildAdParams(adInfo);
        // The 1 in the fourth counter position of updateAdSlot records a click; reportShow passes
        // 1 in the fifth position with the cpm in the third, and reportAdDrop passes the error
        // code and message instead. watchInstall then registers adInfo with InstalledReceiver
        // under its packageName.
        if (adInfo != null) {
            //广告点击上报次数
            AdUnionTool.getAdTool().adSlotManager.updateAdSlot(adInfo.unitId, 0, 0, 1, 0, 0, "", adInfo.source);
            //广告下载监听
            InstalledReceiver.watchInstall(adInfo.packageName, adInfo);
        }
        ReportHandler.onEvent("ad_click", map);
    }
    
    /**
     * 上报触摸事件
     * 
     * @param slot 广告位信息
     * @param isAdRequestPending 是否正在请求广告
     */
    public static void reportTouch(UnionAdSlot slot, boolean isAdRequestPending) {
        // buildAdParams(null) returns an empty map, so a touch event carries only slot_id (when
        // slot is non-null) and isAdRequestPending as the string "true" or "false".
        Map<String, String> map = buildAdParams(null);
        if (slot != null) {
            map.put("slot_id", String.valueOf(slot.getSlotId()));
        }
        map.put("isAdRequestPending", String.valueOf(isAdRequestPending));
        ReportHandler.onEvent("ad_touch", map);
    }
    
    /**
     * 上报重播事件
     * 
     * @param feedDialogType feed对话框类型
     */
    public static void reportWatchAgain(String feedDialogType) {
        // No shared ad parameters here; the dialog type is put as given, null included.
        Map<String, String> map = new HashMap<>();
        map.put("feed_dialog_type", feedDialogType);
        ReportHandler.onEvent("ad_watch_again", map);
    }
    
    /**
     * 上报跳过事件
     * 
     * @param adInfo 广告信息
     */
    public static void reportSkip(UnifiedAdInfo adInfo) {
        ReportHandler.onEvent("ad_skip", buildAdParams(adInfo));
    }
    
    /**
     * 上报超时事件
     * 
     * @param adInfo 广告信息
     */
    public static void reportTimeover(UnifiedAdInfo adInfo) {
        ReportHandler.onEvent("ad_timeover", buildAdParams(adInfo));
    }
    
    /**
     * 上报下载开始事件
     * 
     * @param adInfo 广告信息
     */
    public static void reportDownloadStart(UnifiedAdInfo adInfo) {
        ReportHandler.onEvent("ad_download_start", buildAdParams(adInfo));
    }
    
    /**
     * 上报下载失败事件
     * 
     * @param context 上下文
     * @param adInfo 广告信息
     */
    public static void reportDownloadError(Context context, UnifiedAdInfo adInfo) {
        ReportHandler.onEvent("ad_download_error", buildAdParams(adInfo));
    }
    
    /**
     * 上报安装开始事件
     * 
     * @param adInfo 广告信息
     */
    public static void reportInstallStart(UnifiedAdInfo adInfo) {
        ReportHandler.onEvent("ad_install_start", buildAdParams(adInfo));
    }
    
    /**
     * 上报安装成功事件
     * 
     * @param adInfo 广告信息
     */
    public static void reportInstalled(UnifiedAdInfo adInfo) {
        Map<String, String> map = buildAdParams(adInfo);
        // install_sr is fixed at "1" on top of the standard parameters.
        map.put("install_sr", "1");
        ReportHandler.onEvent("ad_installed", map);
    }

    /**
     * 上报全屏广告完成事件
     * 
     * @param adInfo 广告信息
     */
    public static void reportAdComplete(UnifiedAdInfo adInfo) {
        ReportHandler.onEvent("ad_complete", buildAdParams(adInfo));
        // Same slot-type-3 tip removal as in reportReward.
        if (adInfo != null && adInfo.slotType == 3) {
            ViewUtils.removeClickViewTips();
            ViewUtils.removeFullCountdownViewTips();
        }
    }
    
    /**
     * 上报广告填充事件
     * 
     * @param adInfo 广告信息
     */
    public static void reportAdFill(UnifiedAdInfo adInfo) {
        // The fill event goes out first, and only then is the unit's drop counter reset.
        ReportHandler.onEvent("ad_fill", buildAdParams(adInfo));
        // 广告填充成功，重置丢弃计数器
        if (adInfo != null) {
            String unitId = adInfo.unitId;
            // The unit id is mapped through AdDropManager.getRealUnitId before the reset, so the
            // counter cleared is the one keyed by the mapped id, which need not equal
            // adInfo.unitId.
            unitId = AdDropManager.getRealUnitId(unitId);
            AdDropManager.resetDropCount(unitId);
        }
    }
    
    /**
     * 上报广告填充相同事件
     * 
     * @param adInfo 广告信息
     */
    public static void reportAdFillSame(UnifiedAdInfo adInfo) {
        ReportHandler.onEvent("ad_fill_same", buildAdParams(adInfo));
    }
    
    /**
     * 上报广告曝光事件
     * 
     * @param adInfo 广告信息
     * @param exposureTime 曝光时长
     */
    public static void reportExposure(UnifiedAdInfo adInfo, long exposureTime) {
        Map<String, String> map = buildAdParams(adInfo);
        // exposureTime is sent as its decimal string, e.g. 1500 becomes "1500"; its unit is
        // whatever the caller measured.
        map.put("exposure_time", String.valueOf(exposureTime));
        ReportHandler.onEvent("ad_exposure", map);
    }
    
    /**
     * 上报广告展现事件
     * 
     * @param adInfo 广告信息
     */
    public static void reportImpress(UnifiedAdInfo adInfo) {
        // Clears the isPreloadingFeed flag that reportReward sets.
        UnionAdLoader.isPreloadingFeed = false;
        Map<String, String> map = buildAdParams(adInfo);
        // fcpm is the highest cached cpm for the slot id from getFeedDialogSlotId; it is looked up
        // on every call but added only for slot type 3, e.g. a max of 80.0 is sent as "80.0".
        double fcpm = BiddingCacheManager.getMaxCpm(AdTool.getAdTool().getAdxManager().getFeedDialogSlotId());
        if (adInfo != null && adInfo.slotType == 3) {
            map.put("fcpm", String.valueOf(fcpm));
        }
        // The event is sent before the slot-type-3 bookkeeping below, so the impression is already
        // reported even if a later step throws.
        ReportHandler.onEvent("ad_impress", map);

        // For slot type 3 only: update the low-cpm streak, hand the ad to SspAdManager, and add
        // the reward, click and countdown tips that the reward, complete and close callbacks later
        // remove.
        if (adInfo != null && adInfo.slotType == 3) {
            //更新低cpm的累计次数
            updateCpmRetryCount(adInfo);

            //广告展示监听
            SspAdManager.reportBaiduUpload(adInfo);

            ViewUtils.addRewardViewTips();

            ViewUtils.addClickViewTips(adInfo);

            ViewUtils.addFullCountdownViewTips(adInfo);
        }
    }

    /**
     * 更新cpm不高于阈值的累计次数
     * 
     * @param adInfo 广告信息
     */
    private static void updateCpmRetryCount(UnifiedAdInfo adInfo) {
        // Keeps UnionAdLoader.cacheLimit as a count of consecutive slot-type-3 impressions whose
        // cpm is at or below the threshold from getLcpc(); one impression above it resets the
        // count to zero. With a threshold of 50 and cpms "30", "50", "60", the count goes 1, 2, 0.
        try {
            BLogger.d("UAD_RETRY_CPM_LOG", adInfo.slotId + "  cpm " + adInfo.cpm + " 上一次cpm<=50累计次数为 " + UnionAdLoader.cacheLimit);
            // A threshold of 0 turns the tracking off and leaves the count untouched.
            if (AdTool.getAdTool().getAdxManager().getLcpc() == 0) {
                return;
            }
            // adInfo.cpm is parsed as a double; a null or non-numeric value throws, the empty
            // catch swallows it, and the count stays as it was.
            if (Double.parseDouble(adInfo.cpm) <= AdTool.getAdTool().getAdxManager().getLcpc()) {
                UnionAdLoader.cacheLimit++;
            } else {
                UnionAdLoader.cacheLimit = 0;

            }
            BLogger.d("UAD_RETRY_CPM_LOG", " 当前cpm<=50累计次数  " + UnionAdLoader.cacheLimit);
        } catch (Exception e) {
        }
    }

    /**
     * 上报CPM比较
     *
     * @param thirdBiddingSource
     * @param slotId
     * @param adInfo
     * @param obj
     * @param eventName
     */
    public static void reportCompareCpm(String thirdBiddingSource, long slotId, UnifiedAdInfo adInfo, Object obj, String eventName) {
        // Starts from adInfo's standard parameters, then overwrites slot_id with the slotId
        // argument and adds the bidding source.
        Map<String, String> map = buildAdParams(adInfo);
        map.put("slot_id", String.valueOf(slotId));
        map.put("third_bidding_source", thirdBiddingSource);
        try {

            // With no object to compare against, compare_cpm is the value
            // getAdxManager().getAvgCpm returns for slotId.
            if (obj == null) {
                map.put("compare_cpm", String.valueOf(AdTool.getAdTool().getAdxManager().getAvgCpm(slotId)));

            } else if (obj != null && obj instanceof UnionRewardVideoAd) {
                // For reward video and interaction ads, compare_cpm falls back to the slot's
                // lowest cpm when "1".endsWith(cpm) holds and that lowest cpm is positive; e.g.
                // cpm "1" with a lowest cpm of 20 sends "20", while cpm "35" is sent unchanged.
                int lowerCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) obj).getAdInfo().slotId);
                String compareCpm = "1".endsWith(((UnionRewardVideoAd) obj).getAdInfo().cpm)&&lowerCpm >0 ? String.valueOf(lowerCpm) : ((UnionRewardVideoAd) obj).getAdInfo().cpm;
                map.put("compare_cpm", compareCpm);

                map.put("compare_unitId", ((UnionRewardVideoAd) obj).getAdInfo().unitId);
                map.put("compare_source", ((UnionRewardVideoAd) obj).getAdInfo().source);

                // Only the reward video branch adds compare_cpm_create and compare_source_create,
                // filled from lossPrice and bidPrice of the compared ad.
                map.put("compare_cpm_create", ((UnionRewardVideoAd) obj).getAdInfo().lossPrice);
                map.put("compare_source_create", ((UnionRewardVideoAd) obj).getAdInfo().bidPrice);


            } else if (obj != null && obj instanceof UnionInteractionAd) {
                int lowerCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionInteractionAd) obj).getAdInfo().slotId);
                String compareCpm = "1".endsWith(((UnionInteractionAd) obj).getAdInfo().cpm)&&lowerCpm >0 ? String.valueOf(lowerCpm) : ((UnionInteractionAd) obj).getAdInfo().cpm;
                map.put("compare_cpm", compareCpm);

                map.put("compare_unitId", ((UnionInteractionAd) obj).getAdInfo().unitId);
                map.put("compare_source", ((UnionInteractionAd) obj).getAdInfo().source);

            } else if (obj != null && obj instanceof UnionSplashAd) {
                // Splash, banner, feed and full-screen video ads send their cpm unchanged, with no
                // lowest-cpm fallback.
                map.put("compare_cpm", ((UnionSplashAd) obj).getAdInfo().cpm);

                map.put("compare_unitId", ((UnionSplashAd) obj).getAdInfo().unitId);
                map.put("compare_source", ((UnionSplashAd) obj).getAdInfo().source);

            } else if (obj != null && obj instanceof UnionBannerAd) {
                map.put("compare_cpm", ((UnionBannerAd) obj).getAdInfo().cpm);

                map.put("compare_unitId", ((UnionBannerAd) obj).getAdInfo().unitId);
                map.put("compare_source", ((UnionBannerAd) obj).getAdInfo().source);

            } else if (obj != null && obj instanceof UnionFeedAd) {
                map.put("compare_cpm", ((UnionFeedAd) obj).getAdInfo().cpm);

                map.put("compare_unitId", ((UnionFeedAd) obj).getAdInfo().unitId);
                map.put("compare_source", ((UnionFeedAd) obj).getAdInfo().source);

            } else if (obj != null && obj instanceof UnionFullScreenVideoAd) {
                map.put("compare_cpm", ((UnionFullScreenVideoAd) obj).getAdInfo().cpm);

                map.put("compare_unitId", ((UnionFullScreenVideoAd) obj).getAdInfo().unitId);
                map.put("compare_source", ((UnionFullScreenVideoAd) obj).getAdInfo().source);

            }
        } catch (Exception e) {
        }
        // The event is sent even if the block above threw, so a failure mid-branch leaves only the
        // compare keys put before it; an object of any other type adds no compare keys.
        ReportHandler.onEvent(eventName, map);
    }
    
    /**
     * 上报广告显示事件
     * 
     * @param adInfo 广告信息
     */
    public static void reportShow(UnifiedAdInfo adInfo) {
        // bx_info and ad_online_status are added only when their source strings are non-empty, so
        // the keys are absent rather than blank.
        Map<String, String> map = buildAdParams(adInfo);
        if (adInfo != null && !TextUtils.isEmpty(adInfo.bxInfo)) {
            map.put("bx_info", adInfo.bxInfo);
        }
        if (adInfo != null && !TextUtils.isEmpty(adInfo.sessionKey)) {
            map.put("ad_online_status", adInfo.sessionKey);
        }
        // As in reportImpress, the max cpm is read every time but sent only for slot type 3.
        double fcpm = BiddingCacheManager.getMaxCpm(AdTool.getAdTool().getAdxManager().getFeedDialogSlotId());
        if (adInfo != null && adInfo.slotType == 3) {
            try {
                // The slot configuration is reloaded when it has never been loaded (time 0) or
                // when the time since the last load reaches the configured interval; e.g. last
                // load 1000, interval 600000 and now 601000 gives 600000 >= 600000, so it reloads.
                long currentTimeMillis = System.currentTimeMillis();
                long lastLoadAdSlotConfigTime = AdTool.getLastLoadAdSlotConfigTime();
                long requestSlotConfigTime = AdTool.getAdTool().getAdxManager().requestSlotConfigTime();
                // 超过配置间隔时重新拉取广告位配置
                if (lastLoadAdSlotConfigTime == 0L
                        || currentTimeMillis - lastLoadAdSlotConfigTime >= requestSlotConfigTime) {
                    AdTool.getAdTool().loadAdSlotConfig();
                }
                // If cpm parsing fails, the catch skips the slot update, but the reload above has
                // already run and fcpm and recordShowCpm below still execute.
                double cpm = Double.parseDouble(adInfo.cpm);
                AdUnionTool.getAdTool().adSlotManager.updateAdSlot(adInfo.unitId, 0, cpm, 0, 1, 0, "", adInfo.source);
            } catch (Exception e) {
            }
            map.put("fcpm", String.valueOf(fcpm));
            // recordShowCpm receives the raw cpm string, not the parsed value.
            BiddingCacheManager.recordShowCpm(adInfo.cpm);
        }
        // Unlike reportImpress, the event here is sent after the slot-type-3 bookkeeping.
        ReportHandler.onEvent("ad_show", map);
    }
    
    /**
     * 上报展示超时事件
     * 
     * @param obj 广告对象
     */
    public static void reportShowTimeout(Object obj) {
        // Each type is tested with a separate if, and only reward video, splash, full-screen video
        // and UnifiedAdInfo are handled; any other object, or null, sends the event with an empty
        // map.
        UnifiedAdInfo adInfo = null;
        try {
            if (obj != null && obj instanceof UnionRewardVideoAd) {
                adInfo = ((UnionRewardVideoAd) obj).getAdInfo();
                String cacheTime = ((UnionRewardVideoAd) obj).getCacheTime();
                // The ad's cache time is written into priceRank, which buildAdParams sends as
                // cache_time, replacing whatever priceRank held.
                adInfo.priceRank = cacheTime;
                BLogger.d("UAD_LOG","缓存广告过期，slot_id:" +adInfo.slotId+" source:"+adInfo.source+" cpm:"+adInfo.cpm+ " unitId:"+adInfo.unitId+" cacheTime:"+adInfo.priceRank);

            }
            if (obj != null && obj instanceof UnionSplashAd) {
                adInfo = ((UnionSplashAd) obj).getAdInfo();
                if (adInfo != null) {
                    BLogger.d("UAD_LOG","缓存广告过期，slot_id:" + adInfo.slotId);
                }
                String cacheTime = ((UnionSplashAd) obj).getCacheTime();
                adInfo.priceRank = cacheTime;
            }
            if (obj != null && obj instanceof UnionFullScreenVideoAd) {
                adInfo = ((UnionFullScreenVideoAd) obj).getAdInfo();
                if (adInfo != null) {
                    BLogger.d("UAD_LOG","缓存广告过期，slot_id:" + adInfo.slotId);
                }
                String cacheTime = ((UnionFullScreenVideoAd) obj).getCacheTime();
                adInfo.priceRank = cacheTime;
            }
            if (obj != null && obj instanceof UnifiedAdInfo) {
                adInfo = (UnifiedAdInfo) obj;
                if (adInfo != null) {
                    BLogger.d("UAD_LOG","缓存广告过期，slot_id:" + adInfo.slotId);
                }
            }
            // The event is inside the try, so an exception in any branch means no timeout event is
            // sent.
            ReportHandler.onEvent("ad_show_timeout", buildAdParams(adInfo));
        } catch (Exception e) {
        }
    }
    
    /**
     * 上报未显示事件
     * 
     * @param adInfo 广告信息
     * @param source 来源
     */
    public static void reportNoShow(UnifiedAdInfo adInfo, String source) {
        // Only source and slot_id are sent; none of the standard ad parameters.
        Map<String, String> map = new HashMap<>();
        map.put("source", source);
        if (adInfo != null) {
            map.put("slot_id", String.valueOf(adInfo.slotId));
        }
        ReportHandler.onEvent("ad_no_show", map);
    }
    
    /**
     * 上报pb启动事件
     * 
     * @param page 页面
     */
    public static void reportPbStart(String page) {
        Map<String, String> map = new HashMap<>();
        map.put("pb_pg", page);
        ReportHandler.onEvent("pb_start", map);
    }
    
    /**
     * 上报广告错误事件
     * 
     * @param slotId 广告位ID
     * @param source 广告来源
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    public static void reportAdError(long slotId, String source, int errorCode, String errorMessage) {
        // buildAdParams(null) is empty, so the map holds only slot_id, source, error_code and
        // error_message.
        Map<String, String> map = buildAdParams(null);
        map.put("slot_id", String.valueOf(slotId));
        map.put("source", source);
        map.put("error_code", String.valueOf(errorCode));
        map.put("error_message", errorMessage);
        ReportHandler.onEvent("ad_error", map);
    }
    
    /**
     * 上报实际请求的广告位
     * 
     * @param slot 广告位信息
     * @param source 广告来源
     */
    public static void reportRealSlot(UnionAdSlot slot, String source) {
        // A null slot sends nothing.
        if (slot == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("is_fs", slot.getIs_fs());
        map.put("slot_id", String.valueOf(slot.getSlotId()));
        map.put("unitId", slot.getUnitId());
        map.put("ad_count", String.valueOf(slot.getAdCount()));
        map.put("source", source);
        // is_tf comes from the ADX manager, not from the slot.
        map.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
        // cpm defaults to getCpm(); only for source "adx" or "ctest" (any case) is it replaced by
        // getRpm(), and then only when the rpm is not the string "0". E.g. source "ADX", cpm "30",
        // rpm "45" sends "45"; with rpm "0" it sends "30".
        String rpm = slot.getCpm();
        if ("adx".equalsIgnoreCase(source) || "ctest".equalsIgnoreCase(source)) {
            if (!"0".equals(slot.getRpm())) {
                rpm = slot.getRpm();
            }
        }
        map.put("cpm", rpm);
        map.put("wf_switch", slot.getWf_switch());
        map.put("wf_sort", slot.getWf_sort());
        // rty_cn is concatenated into a string, so an int 2 becomes "2".
        map.put("rty_cn", "" + slot.getRty_cn());
        ReportHandler.onEvent("ad_real_slot", map);
    }
    
    /**
     * 上报广告位请求事件
     * 
     * @param slot 广告位信息
     * @param source 广告来源
     */
    public static void reportAdSlot(UnionAdSlot slot, String source) {
        if (slot == null) {
            return;
        }
        // The slot event is skipped when getRty_cn() is positive or when isBiddingSlot, isHigh or
        // isOtherAD is true; only slots passing all four checks are reported.
        if (slot.getRty_cn() > 0 || slot.isBiddingSlot() || slot.isHigh() || slot.isOtherAD()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("is_fs", slot.getIs_fs());
        map.put("slot_id", String.valueOf(slot.getSlotId()));
        map.put("ad_count", String.valueOf(slot.getAdCount()));
        map.put("source", source);
        map.put("wf_switch", slot.getWf_switch());
        map.put("wf_sort", slot.getWf_sort());
        map.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
        // Same cpm-or-rpm choice as in reportRealSlot.
        String rpm = slot.getCpm();
        if ("adx".equalsIgnoreCase(source) || "ctest".equalsIgnoreCase(source)) {
            if (!"0".equals(slot.getRpm())) {
                rpm = slot.getRpm();
            }
        }
        map.put("cpm", rpm);
        // This event carries req_count where reportRealSlot carries rty_cn and unitId.
        map.put("req_count", "" + slot.getReq_count());
        ReportHandler.onEvent("ad_slot", map);
    }
    
    /**
     * 上报WF错误事件
     * 
     * @param msg 错误信息
     */
    public static void reportWfError(String msg) {
        Map<String, String> map = new HashMap<>();
        map.put("error_message", msg);
        ReportHandler.onEvent("ad_wf_error", map);
    }
    
    /**
     * 上报真实广告位联盟事件（带缓存逻辑）
     * 
     * @param slot 广告位信息，如果为null则上报所有缓存的广告位
     */
    public static void reportRealSlotUnion(UnionAdSlot slot) {
        // With a slot, flushes only that slot's buffered entries from UnionAdLoader.slotBuffCache;
        // with null, flushes every slot's buffer. A buffer is cleared only after its event is
        // sent, so a second flush with no new caching sends nothing.
        try {
            if (slot != null) {
                
                // The flush needs a present, non-null, non-empty list for the slot id.
                if (UnionAdLoader.slotBuffCache.containsKey(slot.getSlotId())
                        && UnionAdLoader.slotBuffCache.get(slot.getSlotId()) != null
                        && UnionAdLoader.slotBuffCache.get(slot.getSlotId()).size() > 0) {
                    // 上报并清空缓存
                    Map<String, String> jsonObject = new HashMap<>();
                    jsonObject.put("is_fs", slot.getIs_fs());
                    jsonObject.put("slot_id", String.valueOf(slot.getSlotId()));
                    jsonObject.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
                    jsonObject.put("wf_switch", slot.getWf_switch());
                    jsonObject.put("wf_sort", slot.getWf_sort());
                    jsonObject.put("rty_cn", "" + slot.getRty_cn());
                    // Unit ids are joined in buffer order with a comma after each, including the
                    // last; e.g. units "a" and "b" give "a,b,".
                    StringBuilder unitIdList = new StringBuilder();
                    if (UnionAdLoader.slotBuffCache.containsKey(slot.getSlotId())
                            && UnionAdLoader.slotBuffCache.get(slot.getSlotId()) != null) {
                        for (int i = 0; i < UnionAdLoader.slotBuffCache.get(slot.getSlotId()).size(); i++) {
                            String unitId = UnionAdLoader.slotBuffCache.get(Long.valueOf(slot.getSlotId())).get(i).getUnitId();
                            unitIdList.append(unitId).append(",");
                        }
                    }
                    // Since the list is non-empty, the string always contains at least one comma,
                    // so this passes and the list is cleared right after the event.
                    if (!TextUtils.isEmpty(unitIdList.toString())) {
                        jsonObject.put("unitId_list", unitIdList.toString());
                        ReportHandler.onEvent("ad_real_slot_union", jsonObject);
                        UnionAdLoader.slotBuffCache.get(slot.getSlotId()).clear();
                    }
                }
                
            } else {
                // 上报所有缓存
                String is_fs = "0";
                // In the flush-all path each event carries only unitId_list, slot_id and is_fs,
                // without is_tf, wf_switch, wf_sort or rty_cn.
                for (Map.Entry<Long, List<UnionAdSlot>> entry : UnionAdLoader.slotBuffCache.entrySet()) {
                    Map<String, String> jsonObject = new HashMap<>();
                    StringBuilder unitIdList = new StringBuilder();
                    List<UnionAdSlot> list = entry.getValue();
                    if (list != null && list.size() > 0) {
                        long slotId = entry.getKey();
                        for (int i = 0; i < list.size(); i++) {
                            String unitId = list.get(i).getUnitId();
                            unitIdList.append(unitId).append(",");
                            // is_fs is overwritten on each entry, so the value sent is that of the
                            // last buffered slot in the list.
                            is_fs = list.get(i).getIs_fs();
                        }
                        if (!TextUtils.isEmpty(unitIdList.toString())) {
                            jsonObject.put("unitId_list", unitIdList.toString());
                            jsonObject.put("slot_id", String.valueOf(slotId));
                            jsonObject.put("is_fs", is_fs);
                            ReportHandler.onEvent("ad_real_slot_union", jsonObject);
                            list.clear();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception becomes an ad_real_slot_union_error event with the exception message;
            // buffers not yet reached stay uncleared.
            Map<String, String> jsonObject = new HashMap<>();
            jsonObject.put("errorMsg", e.getMessage());
            ReportHandler.onEvent("ad_real_slot_union_error", jsonObject);
        }
        // Drop counts are saved after every call, whether the flush succeeded, failed or had
        // nothing to send.
        AdDropManager.saveDropCounts();
    }
    
    /**
     * 缓存广告位信息
     * 
     * @param slot 广告位信息
     * @param source 广告来源
     * @param flag 是否启用缓存
     */
    public static void cacheSlot(UnionAdSlot slot, String source, boolean flag) {
        // A null slot is neither cached nor reported.
        if (slot == null) {
            return;
        }
        try {
            // Buffering happens only when flag is true and getWf_switch() is neither "2" nor "3";
            // otherwise the slot is reported at once through reportRealSlot. Buffered entries are
            // sent later by reportRealSlotUnion, and the source argument is not stored with them,
            // so those events carry no source.
            if (flag && !"2".equals(slot.getWf_switch()) && !"3".equals(slot.getWf_switch())) {
                if (UnionAdLoader.slotBuffCache.containsKey(slot.getSlotId())
                        && UnionAdLoader.slotBuffCache.get(slot.getSlotId()) != null) {
                    // A clone of the slot is appended under its slot id; the first slot for an id
                    // gets a new list.
                    UnionAdLoader.slotBuffCache.get(slot.getSlotId()).add(slot.clone());
                } else {
                    List<UnionAdSlot> list = new ArrayList<>();
                    list.add(slot.clone());
                    UnionAdLoader.slotBuffCache.put(slot.getSlotId(), list);
                }
            } else {
                reportRealSlot(slot, source);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * 上报Feed广告尺寸
     * 
     * @param feedWidth Feed宽度
     * @param feedHeight Feed高度
     * @param isFeedDialog 是否为Feed对话框
     */
    public static void reportFeedSize(int feedWidth, int feedHeight, boolean isFeedDialog) {
        // Width, height and the dialog flag are all sent as strings.
        Map<String, String> map = new HashMap<>();
        map.put("feed_width", String.valueOf(feedWidth));
        map.put("feed_height", String.valueOf(feedHeight));
        map.put("is_feed_dialog", String.valueOf(isFeedDialog));
        ReportHandler.onEvent("dialog_feed_size", map);
    }
    
    /**
     * 上报广告位错误
     * 
     * @param slot 广告位信息
     * @param source 广告来源
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    public static void reportSlotError(UnionAdSlot slot, String source, int errorCode, String errorMessage) {
        // slot_id, unitId and cpm are added only when slot is non-null; this shares the ad_error
        // event name with reportAdError and differs by those extra keys.
        Map<String, String> map = buildAdParams(null);
        if (slot != null) {
            map.put("slot_id", String.valueOf(slot.getSlotId()));
            map.put("unitId", slot.getUnitId());
        }
        map.put("source", source);
        map.put("error_code", String.valueOf(errorCode));
        map.put("error_message", errorMessage);
        if (slot != null) {
            map.put("cpm", slot.getCpm());
        }
        ReportHandler.onEvent("ad_error", map);
    }
    
    /**
     * 上报广告初始化结果
     * 
     * @param source 广告来源
     * @param initSuccess 初始化结果
     * @param errorMessage 错误信息
     */
    public static void reportAdInit(String source, int initSuccess, String errorMessage) {
        Map<String, String> map = buildAdParams(null);
        map.put("source", source);
        map.put("init_success", String.valueOf(initSuccess));
        map.put("error_message", errorMessage);
        ReportHandler.onEvent("ad_init", map);
    }
    
    /**
     * 上报丢弃事件
     *
     * @param slot 广告位信息
     * @param source 广告来源
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    public static void reportAdDrop(UnionAdSlot slot, String source, int errorCode, String errorMessage) {
        //广告丢弃上报次数

        try {
            // updateAdSlot records the drop with errorCode and errorMessage against the unit and
            // source before the filter runs, whether or not the event is sent; any exception in
            // this body stops it silently.
            AdUnionTool.getAdTool().adSlotManager.updateAdSlot(slot.getUnitId(), 0, 0, 0, 0, errorCode, errorMessage, source);
            // ErrorReportFilter decides from source, code and message whether this drop is
            // reported; when it is, the event is sent and AdDropManager.handleDropCount updates
            // the unit's counter, otherwise the counter is reset.
            boolean shouldReport = ErrorReportFilter.shouldReportError(source, errorCode, errorMessage);
            if (shouldReport) {
                Map<String, String> map = buildAdParams(null);
                if (slot != null) {
                    map.put("slot_id", String.valueOf(slot.getSlotId()));
                    map.put("unitId", slot.getUnitId());
                }
                map.put("source", source);
                map.put("error_code", String.valueOf(errorCode));
                map.put("error_message", errorMessage);
                map.put("cpm", slot.getCpm());
                ReportHandler.onEvent("ad_drop_thrid", map);
                // 需要上报，处理丢弃计数
                AdDropManager.handleDropCount(slot.getUnitId());
            } else {
                // 不需要上报，重置计数器
                AdDropManager.resetDropCount(slot.getUnitId());
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * 上报显示再次弹窗错误
     * 
     * @param msg 错误信息
     */
    public static void reportShowAgainDialogError(String msg) {
        Map<String, String> map = new HashMap<>();
        map.put("msg", msg);
        ReportHandler.onEvent("show_again_dialog_error", map);
    }
    
    /**
     * 上报直接领取奖励事件
     * 
     * @param feedDialogType feed对话框类型
     */
    public static void reportRewardGetDirect(String feedDialogType) {
        Map<String, String> map = new HashMap<>();
        map.put("feed_dialog_type", feedDialogType);
        ReportHandler.onEvent("reward_get_direct", map);
    }
    
    /**
     * 上报第三方竞价错误
     * 
     * @param thirdBiddingSource 第三方竞价来源
     * @param slotId 广告位ID
     * @param errName 错误名称
     * @param errMessage 错误信息
     */
    public static void reportThirdBiddingError(String thirdBiddingSource, long slotId, String errName, String errMessage) {
        Map<String, String> map = new HashMap<>();
        map.put("msg", errMessage);
        map.put("slot_id", String.valueOf(slotId));
        map.put("errName", errName);
        map.put("third_bidding_source", thirdBiddingSource);
        ReportHandler.onEvent("third_bidding_error", map);
    }
    
    /**
     * 上报显示再次弹窗
     * 
     * @param rcpm Rcpm
     * @param ruuid Ruuid
     * @param fuuid Fuuid
     * @param isFeedDialog 是否为Feed对话框
     */
    public static void reportShowAgainFeedDialog(String rcpm, String ruuid, String fuuid, boolean isFeedDialog) {
        Map<String, String> map = new HashMap<>();
        map.put("feed_dialog_type", "1");
        map.put("rcpm", rcpm);
        map.put("ruuid", ruuid);
        map.put("fuuid", fuuid);
        map.put("is_feed_dialog", String.valueOf(isFeedDialog));
        ReportHandler.onEvent("show_again_feed_dialog", map);
    }
    
    /**
     * 上报禁止再次弹窗
     * 
     * @param isFeedDialog 是否为Feed对话框
     */
    public static void reportDisAgainNoFeedDialog(boolean isFeedDialog) {
        Map<String, String> map = new HashMap<>();
        map.put("is_feed_dialog", String.valueOf(isFeedDialog));
        ReportHandler.onEvent("disAgainNoFeedDialog", map);
    }
    
    /**
     * 上报渲染失败
     * 
     * @param msg 错误信息
     */
    public static void reportRenderFailed(String msg) {
        Map<String, String> map = new HashMap<>();
        map.put("error_message", msg);
        ReportHandler.onEvent("ad_render_failed", map);
    }
    
    /**
     * 构建广告参数Map
     * 
     * @param adInfo 广告信息
     * @return 广告参数Map
     */
    public static Map<String, String> buildAdParams(UnifiedAdInfo adInfo) {
        // Returns a new mutable map on each call so callers can add keys; with adInfo null it
        // stays empty.
        Map<String, String> map = new HashMap<>();
        if (adInfo != null) {
            // Several keys are filled from fields with different names, e.g. is_fs from
            // secondaryPrice, wf_switch from floorPrice, origin_slotId from expireTime and
            // loss_cpm from progress; renaming either side changes what is reported under that
            // key.
            map.put("is_fs", adInfo.secondaryPrice);
            map.put("slot_id", String.valueOf(adInfo.slotId));
            map.put("source", adInfo.source);
            map.put("uuid", adInfo.uuid);
            map.put("trans_uuid", adInfo.extra);
            // Non-string fields become strings by concatenation or String.valueOf; a null String
            // field is put as a null value.
            map.put("is_force", "" + adInfo.hasVideo);
            map.put("ad_watch_again_type", "" + adInfo.status);
            map.put("unitId", adInfo.unitId);
            map.put("scene", String.valueOf(adInfo.slotType));
            map.put("origin", adInfo.origin);
            map.put("app_info", adInfo.appInfo);

            map.put("web_info", adInfo.webInfo);
            map.put("download_pkg_name", adInfo.packageName);
            map.put("download_app_name", adInfo.appName);
            map.put("link", adInfo.link);
            map.put("title", adInfo.title);
            map.put("is_app", String.valueOf(adInfo.isApp));
            map.put("video_duration", String.valueOf(adInfo.videoDuration));
            map.put("img", adInfo.imgUrl);
            map.put("video", adInfo.videoUrl);
            map.put("type", String.valueOf(adInfo.interactionType));

            map.put("ecpm", String.valueOf(adInfo.ecpm));
            map.put("ecpm_level", adInfo.ecpmLevel);
            map.put("wf_sort", adInfo.wfSort);
            map.put("wf_switch", adInfo.floorPrice);
            map.put("cpm", adInfo.cpm);
            map.put("req_count", "" + adInfo.repeatCount);
            map.put("cache_time", adInfo.priceRank);
            map.put("app_category_name", adInfo.appCategory);
            map.put("demoUrl", adInfo.demoUrl);
            map.put("ad_company", adInfo.corporationName);
            // checkWifiProxy is called with the AdTool context on every build, while the
            // isWifiProxy flag below is read as already stored.
            map.put("wifi_proxy", "" + (DeviceSecurityUtils.checkWifiProxy(AdTool.getAdTool().getContext())));
            // resp_time is present only for a positive timestamp.
            if (adInfo.timestamp > 0) {
                map.put("resp_time", "" + (adInfo.timestamp));
            }
            map.put("parse_type", "" + adInfo.loadState);
            // ymb_source is added only when source equals "ymb", ignoring case.
            if ("ymb".equalsIgnoreCase(adInfo.source)) {
                map.put("ymb_source", adInfo.extraData);
            }

            map.put("rty_cn", "" + adInfo.showCount);
            map.put("request_id", adInfo.requestId);
            map.put("tag_id", adInfo.tagId);
            map.put("is_high_ad", "" + adInfo.autoPlay);

            map.put("origin_slotId", "" + adInfo.expireTime);
            map.put("ad_cache_num", "" + adInfo.retryCount);

            // These are static fields of DeviceSecurityUtils read as they stand at call time; this
            // method does not refresh them.
            map.put("isUserUsbDebug", "" + DeviceSecurityUtils.isUserUsbDebug);
            map.put("serviceCounts", "" + DeviceSecurityUtils.serviceCounts);
            map.put("isHook", "" + DeviceSecurityUtils.isHook);
            map.put("isEmulator", "" + DeviceSecurityUtils.isEmulator);
            map.put("isRunningInVirtualApk", "" + DeviceSecurityUtils.isRunningInVirtualApk);
            map.put("isWifiProxy", "" + DeviceSecurityUtils.isWifiProxy);
            map.put("isVPN", "" + DeviceSecurityUtils.isVPN);
            map.put("isXposedExistAndDisableIt", "" + DeviceSecurityUtils.isXposedExistAndDisableIt);
            map.put("isRoot", "" + DeviceSecurityUtils.isRoot);


            map.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
            map.put("gdt_ad_type", "" + adInfo.gdtAdType);
            map.put("pro_type", "" + adInfo.proType);

            // Shared loader, keyboard and daily-counter state is read here too, so the same ad can
            // yield different values when reported at different moments.
            map.put("is_hu", "" + UnionAdLoader.isWaterfallReady);
            map.put("show_keyboard_num", "" + SoftKeyboardUtil.getInstance().getShowKeyboardNum());
            map.put("show_keyboard_num_2", "" + SoftKeyboardUtil.getInstance().getShowKeyboardNum2());
            map.put("show_keyboard_height", "" + SoftKeyboardUtil.getInstance().getShowKeyboardNum2());
            map.put("mixed", String.valueOf(adInfo.looping));
            map.put("loss_cpm", "" + adInfo.progress);
            // reward_step is "2" while UnionAdLoader.feedDialogLocked is true, else "1".
            map.put("reward_step", UnionAdLoader.feedDialogLocked ? "2" : "1");
            map.put("can_show_dialog", "" + DailyCounter.getInstance().getCanShowAd());
        }
        return map;
    }
    
    /**
     * 缓存超时回调
     */
    public static void reportCacheTimeout(Object obj) {
        // Types are checked in a fixed else-if order and the first match wins; interaction, banner
        // and feed ads are covered here but not in reportShowTimeout.
        UnifiedAdInfo info = null;
        try {
            if(obj != null && obj instanceof UnionRewardVideoAd){
                info = ((UnionRewardVideoAd) obj).getAdInfo();
                if (info != null) {
                    BLogger.d("UAD_LOG","缓存广告过期，slot_id:" + info.slotId);
                }
                String cacheTime = ((UnionRewardVideoAd) obj).getCacheTime();
                // The cache time goes into priceRank, which buildAdParams sends as cache_time.
                info.priceRank = cacheTime ;
            }
            else if(obj != null && obj instanceof UnionSplashAd){
                info = ((UnionSplashAd) obj).getAdInfo();
                if (info != null) {
                    BLogger.d("UAD_LOG","缓存广告过期，slot_id:" + info.slotId);
                }
                String cacheTime = ((UnionSplashAd) obj).getCacheTime();
                info.priceRank = cacheTime ;
            }
            else if(obj != null && obj instanceof UnionFullScreenVideoAd){
                info = ((UnionFullScreenVideoAd) obj).getAdInfo();
                if (info != null) {
                    BLogger.d("UAD_LOG","缓存广告过期，slot_id:" + info.slotId);
                }
                String cacheTime = ((UnionFullScreenVideoAd) obj).getCacheTime();
                info.priceRank = cacheTime ;
            }
            else if(obj != null && obj instanceof UnifiedAdInfo){
                // A UnifiedAdInfo passed directly has no cache time, so its priceRank keeps its
                // current value.
                info = (UnifiedAdInfo)obj ;
                if (info != null) {
                    BLogger.d("UAD_LOG","缓存广告过期，slot_id:" + info.slotId);
                }
            }
            else if(obj != null && obj instanceof UnionInteractionAd){
                info = ((UnionInteractionAd) obj).getAdInfo();
                if (info != null) {
                    BLogger.d("UAD_LOG","缓存广告过期，slot_id:" + info.slotId);
                }
                String cacheTime = ((UnionInteractionAd) obj).getCacheTime();
                info.priceRank = cacheTime ;
            }
            else if(obj != null && obj instanceof UnionBannerAd){
                info = ((UnionBannerAd) obj).getAdInfo();
                if (info != null) {
                    BLogger.d("UAD_LOG","缓存广告过期，slot_id:" + info.slotId);
                }
                String cacheTime = ((UnionBannerAd) obj).getCacheTime();
                info.priceRank = cacheTime ;
            }
            else if(obj != null && obj instanceof UnionFeedAd){
                info = ((UnionFeedAd) obj).getAdInfo();
                if (info != null) {
                    // Feed ads log under their own tag.
                    BLogger.d("UAD_FEED_LOG","缓存广告过期，slot_id:" + info.slotId);
                }
                String cacheTime = ((UnionFeedAd) obj).getCacheTime();
                info.priceRank = cacheTime ;
            }
            // An object matching no branch, or null, leaves info null and the event goes out with
            // an empty map; an exception anywhere above means no event is sent.
            UnifiedAdInfo finalInfo = info;
            ReportHandler.onEvent("ad_cache_timeout", buildAdParams(finalInfo));
        } catch (Exception e) {
        }
    }
}
