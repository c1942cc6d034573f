/*
 * Loads ads through the Liquid ADX manager for three formats (feed, draw video and reward video)
 * and turns the results into union ad objects, or hands the request back to a waterfall callback.
 * Feed and draw loads send one request per ad count and merge all results into a single delivery.
 * A shared pending counter and a finished flag decide which completion reports, and a
 * non-"ownflow" payload short-circuits the whole batch. Reward video sends one request and picks,
 * in order, a backup list, a payload hand-off or a real ad. When no callback is given, failures
 * and hand-offs go to the listener as errors.
 */
package com.lannevel.union.sdk.adxloader;

import android.text.TextUtils;
import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.RewardVideoAdWrapper;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.ad.UnionDrawVideoAdImpl;
import com.lannevel.union.sdk.ad.UnionFeedAdImpl;
import com.lannevel.union.sdk.utils.UnionRewardAdCountUtils;
import com.lannevel.union.sdk.waterfall.WaterfallCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds no instance state: each load call keeps its counters and merged list in locals that its
 * anonymous listeners capture, so separate calls never share state.
 */
public final class AdxAdLoader {

    /**
     * load liquid ad info
     */
    public static void loadFeedAds(final UnionAdSlot unionAdSlot, final UnionFeedAd.UnionFeedAdListener listener, final WaterfallCallback callback) {
        // A null slot is reported only to the listener, with code -1; the waterfall callback is
        // not told.
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(-1, "请求Liquid信息流广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求Liquid信息流广告 unionAdSlot = null");
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("请求Liquid信息流广告 adCount = " + unionAdSlot.getAdCount());
        // Built once and reused by every request in the loop below; it carries no orientation,
        // unlike the reward slot.
        LiquidAdSlot slot = new LiquidAdSlot.Builder().setSlotId(unionAdSlot.getSlotId())
            .setAppInfo(unionAdSlot.getAppInfo()).setWebInfo(unionAdSlot.getWebInfo()).setPlugin(unionAdSlot.isPlugin()).build();

        // pendingCount starts at the ad count and drops once per finished request, e.g. adCount 3
        // means the third completion brings it to 0. loadFinished lets only one path report. With
        // adCount 0 or less the loop never runs and neither listener nor callback is called.
        final AtomicInteger pendingCount = new AtomicInteger(unionAdSlot.getAdCount());
        final AtomicBoolean loadFinished = new AtomicBoolean(false);
        final List<UnionFeedAd> mergedAds = new ArrayList<>();
        // Each iteration is a separate request with its own listener, but all of them feed the
        // same counter, flag and merged list.
        for (int i = 0; i < unionAdSlot.getAdCount(); i++) {
            AdTool.getAdTool().getAdxManager().loadFeedAd(slot, new LiquidFeedAd.FeedAdListener() {
                @Override
                public void onLoad(List<LiquidFeedAd> list) {
                    // An empty or null result still counts as a finished request, with code -1, so
                    // the batch can complete.
                    if (list == null || list.size() == 0) {
                        finishOne(null, -1, "请求Liquid信息流广告无返回数据");
                        Log.e("UAD_LOG", "请求Liquid信息流广告无返回数据");
                        return;
                    }

                    List<UnionFeedAd> adList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        LiquidFeedAd mTTadObj = list.get(i);
                        if (mTTadObj != null) {
                            String payload = mTTadObj.getPayload();
                            mTTadObj.getUuid();
                            // A payload that is non-empty and not "ownflow" means a hand-off
                            // rather than an ad. Only the first such hit wins the flag and calls
                            // the callback. This request never calls finishOne, and ads it
                            // collected earlier in adList are dropped. Any later finishOne fails
                            // its flag check and delivers nothing.
                            if (!TextUtils.isEmpty(payload) && !"ownflow".equals(payload)) {
                                if (!loadFinished.compareAndSet(false, true)) return;
                                if (callback != null) {
                                    callback.loadSdkAd(payload, mTTadObj.getExtraInfo());
                                } else {
                                    if (listener != null) {
                                        listener.onError(-1, "请求Liquid信息流广告返回占位符");
                                    }
                                }
                                return;
                            }
                            // Slot width goes into ratio, height into scale, template into
                            // priority and rty_cn into showCount, copied as they are.
                            UnifiedAdInfo adInfo = new UnifiedAdInfo(unionAdSlot.getSlotId(), "");

                            adInfo.ratio = unionAdSlot.getExpressViewWidth();
                            adInfo.scale = unionAdSlot.getExpressViewHeight();

                            adInfo.priority = unionAdSlot.getTemplate();
                            adInfo.showCount = unionAdSlot.getRty_cn();
                            UnionFeedAdImpl union = new UnionFeedAdImpl(list.get(i), adInfo);
                            // Ads are kept only when a listener exists. Without one, every request
                            // adds nothing, and the batch ends in the callback fallback.
                            if (listener != null) {
                                adList.add(union);
                            }

                            StringBuilder builder = new StringBuilder();
                            builder.append("请求Liquid信息流广告成功 ").append(union.toString());
                        }
                    }

                    // Runs even when every entry was null, so such a request counts as finished
                    // with code 0 and no ads.
                    finishOne(adList, 0, "");
                }

                @Override
                public void onError(int code, String message) {
                    // The failure is counted like any other completion. Code and message reach the
                    // listener only if this is the last request to finish and nothing was merged.
                    finishOne(null, code, message);
                    StringBuilder builder = new StringBuilder();
                    builder.append("请求Liquid广告失败 ").append(code).append(" : ").append(message);
                    Log.e("UAD_LOG", builder.toString());
                }

                // 一次请求结束: 所有请求结束后只回调一次, 都没拿到广告才补余/报错
                private void finishOne(List<UnionFeedAd> ads, int code, String message) {
                    // Callbacks from different requests may arrive on different threads, so
                    // additions to the shared list are serialized here.
                    synchronized (mergedAds) {
                        if (ads != null) {
                            mergedAds.addAll(ads);
                        }
                    }
                    // Reports only when this completion brings the count to zero and no hand-off
                    // has already set the flag. Every request still decrements, so a batch that
                    // was already handed off just counts down with no effect.
                    if (pendingCount.decrementAndGet() != 0 || !loadFinished.compareAndSet(false, true)) {
                        return;
                    }
                    // Each request adds its ads before it decrements, so by the time the count
                    // reaches zero every addition has been made.
                    if (!mergedAds.isEmpty()) {
                        if (listener != null) {
                            listener.onLoad(mergedAds);
                        }
                    } else if (callback != null) {
                        // When no request yielded an ad, the waterfall is handed these fixed
                        // arguments instead of an error.
                        callback.loadSdkAd("__sdk__tt", "adx");
                    } else if (listener != null) {
                        // Uses the code of the request that finished last, e.g. one request fails
                        // with 500 and a later one returns empty with -1, so the listener gets -1.
                        listener.onError(code, message);
                    }
                }
            });
        }
    }

    /**
     * load draw video ads
     */
    public static void loadDrawVideoAds(final UnionAdSlot unionAdSlot, final UnionDrawVideoAd.UnionDrawVideoAdListener listener, final WaterfallCallback callback) {

        // The null-slot handling matches the feed loader: the listener gets -1 and the callback is
        // skipped.
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(-1, "请求Liquid视频流广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求Liquid视频流广告 unionAdSlot = null");
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("请求Liquid视频流广告 adCount = " + unionAdSlot.getAdCount());

        LiquidAdSlot slot = new LiquidAdSlot.Builder().setSlotId(unionAdSlot.getSlotId())
                .setAppInfo(unionAdSlot.getAppInfo()).setWebInfo(unionAdSlot.getWebInfo()).setPlugin(unionAdSlot.isPlugin()).build();

        // Uses the same counting and single-delivery scheme as the feed loader, with its own
        // counter, flag and list per call.
        final AtomicInteger pendingCount = new AtomicInteger(unionAdSlot.getAdCount());
        final AtomicBoolean loadFinished = new AtomicBoolean(false);
        final List<UnionDrawVideoAd> mergedAds = new ArrayList<>();
        for (int i = 0; i < unionAdSlot.getAdCount(); i++) {
            AdTool.getAdTool().getAdxManager().loadDrawVideoAd(slot, new LiquidDrawVideoAd.DrawVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    finishOne(null, code, message);
                    Log.e("UAD_LOG", "请求Liquid视频流广告失败 " + code + " : " + message);
                }

                // 一次请求结束: 所有请求结束后只回调一次, 都没拿到广告才补余/报错
                private void finishOne(List<UnionDrawVideoAd> ads, int code, String message) {
                    // Same merge-then-report logic as the feed finishOne; the list lock covers
                    // only the addition.
                    synchronized (mergedAds) {
                        if (ads != null) {
                            mergedAds.addAll(ads);
                        }
                    }
                    if (pendingCount.decrementAndGet() != 0 || !loadFinished.compareAndSet(false, true)) {
                        return;
                    }
                    if (!mergedAds.isEmpty()) {
                        if (listener != null) {
                            listener.onLoad(mergedAds);
                        }
                    } else if (callback != null) {
                        callback.loadSdkAd("__sdk__tt", "adx");
                    } else if (listener != null) {
                        listener.onError(code, message);
                    }
                }

                @Override
                public void onLoad(List<LiquidDrawVideoAd> list) {
                    if (list == null || list.size() == 0) {
                        finishOne(null, -1, "请求Liquid视频流广告无返回数据");
                        Log.e("UAD_LOG", "请求Liquid视频流广告无返回数据");
                        return;
                    }
                    List<UnionDrawVideoAd> adlist = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        LiquidDrawVideoAd mTTadObj = list.get(i);
                        if (mTTadObj != null) {
                            String payload = mTTadObj.getPayload();
                            mTTadObj.getUuid();
                            // The first hand-off payload claims the flag and redirects the batch.
                            // This request never counts down, and any later completion fails its
                            // flag check.
                            if (!TextUtils.isEmpty(payload) && !"ownflow".equals(payload)) {
                                if (!loadFinished.compareAndSet(false, true)) return;
                                if (callback != null) {
                                    callback.loadSdkAd(payload, mTTadObj.getExtraInfo());
                                } else {
                                    if (listener != null) {
                                        listener.onError(-1, "请求Liquid视频流广告返回占位符");
                                    }
                                }
                                return;
                            }
                            // Only width and height are copied here; the impl also gets the whole
                            // slot.
                            UnifiedAdInfo adInfo = new UnifiedAdInfo(unionAdSlot.getSlotId(), "");
                            adInfo.ratio = unionAdSlot.getExpressViewWidth();
                            adInfo.scale = unionAdSlot.getExpressViewHeight();
                            UnionDrawVideoAdImpl union = new UnionDrawVideoAdImpl(list.get(i), adInfo, unionAdSlot);
                            if (listener != null) {
                                adlist.add(union);
                            }
                            StringBuilder builder = new StringBuilder();
                            builder.append("请求Liquid视频流流广告成功 ").append(union.toString());
                        }
                    }
                    // Called even when adlist is empty, which counts as finishing with code 0 and
                    // adds nothing.
                    finishOne(adlist, 0, "");
                }
            });
        }
    }

    /**
     * load liquid rewardVideo ad info
     */
    public static void loadRewardVideoAd(final UnionAdSlot unionAdSlot, final String source,
                                         final UnionRewardVideoAd.UnionRewardVideoAdListener listener, final WaterfallCallback callback, boolean testMode) {
        // A null slot is reported to the listener only, as in the other loaders.
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(-1, "请求Liquid激励视频广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求Liquid激励视频广告 unionAdSlot = null");
            return;
        }

        BLogger.d("UAD_LOG", "请求Liquid激励视频广告 adCount = " + unionAdSlot.getAdCount());

        // Unlike feed and draw, this slot also carries the orientation.
        LiquidAdSlot slot = new LiquidAdSlot.Builder().setSlotId(unionAdSlot.getSlotId())
                .setOrientation(unionAdSlot.getOrientation())
                .setAppInfo(unionAdSlot.getAppInfo()).setWebInfo(unionAdSlot.getWebInfo()).setPlugin(unionAdSlot.isPlugin()).build();

        // Pricing, waterfall and retry fields are copied onto the SDK slot for the request;
        // wf_sort is turned into text by string concatenation.
        slot.setCache_time(unionAdSlot.getCache_time());
        slot.setCpm(unionAdSlot.getCpm());
        slot.setRpm(unionAdSlot.getRpm());
        slot.setWf_sort(unionAdSlot.getWf_sort() + "");
        slot.setValid_time(unionAdSlot.getValid_time());
        slot.setWf_switch(unionAdSlot.getWf_switch());
        slot.setSource(source);
        slot.setIs_fs(unionAdSlot.getIs_fs());

        slot.setIs_force(unionAdSlot.isIs_force());
        slot.setUnitId(unionAdSlot.getUnitId());
        slot.setRty_cn(unionAdSlot.getRty_cn());
        slot.setStartFetchTime(unionAdSlot.getStartFetchTime());
        slot.setReq_count(unionAdSlot.getReq_count());

        // A single request with no merging; testMode is also passed through to the ADX manager.
        AdTool.getAdTool().getAdxManager().loadRewardVideoAd(slot, new LiquidRewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // While the callback reports it is not finished, a failure moves the waterfall on
                // to the next source; otherwise the listener gets the error.
                if (callback != null && !callback.isFinished()) {
                    callback.loadNextAd(source);
                } else {
                    if (listener != null) {
                        listener.onError(code, message);
                    }
                }
                Log.e("UAD_LOG", "请求Liquid激励视频广告失败 " + code + " : " + message);
            }

            @Override
            public void onLoad(LiquidRewardVideoAd liquidRewardVideoAd) {
                // A null ad is handled like a failure, but with code -1 and a fixed message.
                if (liquidRewardVideoAd == null) {
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNextAd(source);
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "请求Liquid激励视频广告无返回数据");
                        }
                    }
                    Log.e("UAD_LOG", "请求Liquid激励视频广告无返回数据");
                    return;
                }

                // Order of precedence: a non-empty backup list wins, then a hand-off payload, and
                // only then is a real ad delivered.
                List<String> adxBackupList = liquidRewardVideoAd.getAdxBackupList();
                String payload = liquidRewardVideoAd.getPayload();
                liquidRewardVideoAd.getUuid();

                BLogger.d("UAD_LOG", "choose payload=" + (adxBackupList == null ? 0 : adxBackupList.size()));
                if (adxBackupList != null && adxBackupList.size() != 0) {
                    // The backup wrapper carries only ratio and scale. The callback gets the list
                    // with the wrapper first, then the extra info through onError, in that order.
                    if (callback != null && !callback.isFinished()) {
                        UnifiedAdInfo adInfo = new UnifiedAdInfo(unionAdSlot.getSlotId(), "");

                        adInfo.ratio = unionAdSlot.getExpressViewWidth();
                        adInfo.scale = unionAdSlot.getExpressViewHeight();

                        RewardVideoAdWrapper ad = new RewardVideoAdWrapper(liquidRewardVideoAd, adInfo);
                        callback.onBackupList(adxBackupList, ad);

                        callback.onError(liquidRewardVideoAd.getExtraInfo());

                        StringBuilder builder = new StringBuilder();
                        builder.append("backupListener1:").append(callback.getClass().getName());
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "请求Liquid激励视频广告返回占位符3");
                        }
                    }
                    return;
                }

                // A non-empty payload other than "ownflow" is handed to the callback. If the
                // callback is missing or finished, the listener gets an error.
                if (!TextUtils.isEmpty(payload) && !"ownflow".equals(payload)) {
                    if (callback != null && !callback.isFinished()) {
                        callback.loadSdkAd(payload, liquidRewardVideoAd.getExtraInfo());
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "请求Liquid激励视频广告返回占位符1");
                        }
                    }
                    BLogger.d("UAD_LOG", "请求Liquid激励视频广告返回占位符2");
                    return;
                }

                // The full info for a deliverable ad, copied field by field from the slot plus the
                // source and the ad's isApp flag.
                UnifiedAdInfo adInfo = new UnifiedAdInfo(unionAdSlot.getSlotId(), "");

                adInfo.ratio = unionAdSlot.getExpressViewWidth();
                adInfo.scale = unionAdSlot.getExpressViewHeight();

                adInfo.cpm = unionAdSlot.getCpm();
                adInfo.winPrice = unionAdSlot.getRpm();
                adInfo.floorPrice = unionAdSlot.getWf_switch();
                adInfo.wfSort = unionAdSlot.getWf_sort();
                adInfo.validTime = unionAdSlot.getValid_time();
                adInfo.source = source;
                // Holds the elapsed time since the slot's start fetch time, e.g. now 10500 and
                // start 10000 give 500.
                adInfo.timestamp = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();

                adInfo.repeatCount = unionAdSlot.getReq_count();
                adInfo.showCount = unionAdSlot.getRty_cn();
                adInfo.hasVideo = unionAdSlot.isIs_force();
                adInfo.isApp = liquidRewardVideoAd.isApp();

                RewardVideoAdWrapper ad = new RewardVideoAdWrapper(liquidRewardVideoAd, adInfo);
                // The reward count goes up only when an ad actually reaches a listener and
                // testMode is off.
                if (listener != null) {
                    listener.onLoad(ad);

                    if (!testMode) {
                        UnionRewardAdCountUtils.addRewardAdCount();
                    }
                }

                BLogger.d("UAD_LOG", "请求Liquid激励视频广告成功 " + ad.toString());

                // Called after every delivered ad whenever a callback exists, whether or not it
                // reports finished.
                if (callback != null) {
                    callback.onWaitBarrier();
                }
            }
        }, testMode);
    }
}
