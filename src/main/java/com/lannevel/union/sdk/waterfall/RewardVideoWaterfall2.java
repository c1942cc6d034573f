/*
 * Runs one reward-video waterfall in step with sibling requests through a shared CyclicBarrier and
 * the fill and error counters held in AdLoadRequest. When a barrier exists, a call to loadNextAd
 * first counts an error and waits at the barrier, and it stops if any participant filled.
 * Otherwise it pops the head entry under a lock, writes that entry's settings onto the slot,
 * resets the error counter and hands the slot to the loader for the entry's network. onLoaded
 * stores the ad, counts a fill and, once the barrier trips, calls onLoad if fills plus errors
 * reach the slot's request count; isCallError does the same for onError using errors alone.
 * onWaitBarrier and awaitCompletion let this waterfall reach the barrier without loading.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.bidding.UnionAdLoader;
import com.lannevel.union.sdk.adxloader.AdxAdLoader;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.NoahAdManager;
import com.lannevel.union.sdk.adxloader.OppoAdManager;
import com.lannevel.union.sdk.adxloader.SigmobAdBridge;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RewardVideoWaterfall2 implements WaterfallCallback {

    List<AdSetting.Data.As.Wf.So> waterfallList;
    UnionAdSlot adSlot;
    AdLoadRequest unionAdParams;
    /**
     * Incremented once for each layer dispatched by loadNextAd.
     */
    int levelCount = 0;
    Handler mainHandler;
    private ExecutorService executor;
    /**
     * Shared with the other participants; each await here blocks one executor task until the
     * barrier trips, and the creator of the barrier decides the number of parties.
     */
    CyclicBarrier barrier;
    /**
     * Read only by the log lines in this class.
     */
    int waitCount;

    public RewardVideoWaterfall2(UnionAdSlot adSlot, AdLoadRequest unionAdParams, List<AdSetting.Data.As.Wf.So> waterfallList, CyclicBarrier barrier, ExecutorService executor) {
        try {
            this.adSlot = adSlot;
            this.unionAdParams = unionAdParams;
            mainHandler = new Handler(Looper.getMainLooper());
            this.barrier = barrier;
            this.executor = executor;
            // If no executor is given, a fixed pool of two named threads is created here and used
            // for every barrier wait and layer dispatch.
            if (executor == null) {
                this.executor = Executors.newFixedThreadPool(2, new NamedThreadFactory("union_ad"));
            }
            this.waterfallList = waterfallList;
            BLogger.d("UAD_LOG", "WaterfullRewardVideoAdBackup" +
                " obj:" + hashCode() + "size=" + adSlot.getReq_count());
        } catch (Exception e) {

        }
    }

    @Override
    public void onWaitBarrier() {
        try {
            // Counts a fill on the caller's thread before submitting, then joins the barrier
            // without storing an ad or notifying the listener.
            unionAdParams.fillAtomicInteger.incrementAndGet();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        waitCount += 1;
                        // 等待任务都完成
                        BLogger.e("UAD_LOG", adSlot.getUnitId() + " await瀑布流缓存成功等待ing slotId=" + adSlot.getSlotId()
                            + " waitCount=" + waitCount + " mAtomicInteger=" + unionAdParams.fillAtomicInteger.get());
                        barrier.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            AdEventReporter.reportWfError(e.getMessage());
        }
    }

    @Override
    public void onError(String errCode) {
        // A failed layer goes straight to the next one; the error code becomes loadNextAd's
        // placement argument, which only the gdt branch uses, as extraInfo.
        loadNextAd(errCode);
    }

    @Override
    public void onLoaded(Object adObj) {
        try {
            // The ad is saved under the slot id before the wait is submitted, so it stays stored
            // whatever happens at the barrier.
            UnionAdLoader.saveRewardVideoAd(adSlot.getSlotId(), (UnionRewardVideoAd) adObj);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {

                        waitCount += 1;
                        // 等待任务都完成
                        BLogger.e("UAD_LOG", adSlot.getUnitId() + " await瀑布流缓存成功等待ing slotId=" + adSlot.getSlotId()
                            + " waitCount=" + waitCount + " mAtomicInteger="  + unionAdParams.fillAtomicInteger.get());

                        // Here the fill is counted inside the task, just before the wait, so the
                        // tripped barrier sees it.
                        unionAdParams.fillAtomicInteger.incrementAndGet();
                        barrier.await();
                        BLogger.e("UAD_LOG", "unionAdParams.fillAtomicInteger.get()=" +
                            unionAdParams.fillAtomicInteger.get() + " unionAdParams.errorAtomicInteger.get()="
                            + unionAdParams.errorAtomicInteger.get());
                        if (unionAdParams.rewardListener != null) {
                            // The listener fires only when every requested outcome is in: with
                            // req_count 3, one fill plus two errors gives 3 >= 3, so onLoad
                            // receives this ad.
                            if (unionAdParams.fillAtomicInteger.get() + unionAdParams.errorAtomicInteger.get() >= adSlot.getReq_count()) {
                                unionAdParams.rewardListener.onLoad((UnionRewardVideoAd) adObj);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            AdEventReporter.reportWfError(e.getMessage());
        }
    }

    @Override
    public void loadNextAd(String errCode) {
        if (adSlot == null || unionAdParams.rewardListener == null) {
            return;
        }
        if (waterfallList == null || waterfallList.size() == 0) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {

                // Failure path: count an error, wait for everyone else, then continue only if
                // nobody filled. With two participants, if one fills then both return after the
                // barrier; if both fail, the fill count stays 0 and both go on to their next
                // layer.
                if (barrier != null) {
                    try {
                        waitCount += 1;
                        BLogger.e("UAD_LOG", adSlot.getUnitId() + " await瀑布流缓存失败等待ing " + Thread.currentThread().getName()
                            + "：" + adSlot.getSlotId() + " awaitCount=" + waitCount);
                        unionAdParams.errorAtomicInteger.incrementAndGet();
                        // 等待任务都完成
                        barrier.await();
                        BLogger.e("UAD_LOG", "onBackupList unionAdParams.fillAtomicInteger.get()="
                            + unionAdParams.fillAtomicInteger.get() + " unionAdParams.errorAtomicInteger.get()="
                            + unionAdParams.errorAtomicInteger.get());
                        // 任何一个填充都直接返回
                        if (unionAdParams.fillAtomicInteger.get() > 0) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String sdkKey;
                String unitId;
                // Reading and removing the head is serialised with any other task locking the same
                // barrier; without a barrier the lock is this instance.
                synchronized (barrier != null ? barrier : RewardVideoWaterfall2.this) {
                    // The list can be emptied between the check before submission and this point;
                    // in that case this waterfall joins the barrier as an error instead of
                    // loading.
                    if (waterfallList.size() <= 0) {
                        awaitCompletion();
                        return;
                    }
                    sdkKey = waterfallList.get(0).getId();
                    unitId = waterfallList.get(0).getSi();
                    String placementId = waterfallList.get(0).getPi();
                    String tag = "UAD_WF_LOG";
                    // The tag chosen here only selects the log channel for the list-length
                    // message; a retry count with isOtherAD false wins over the bidding, high and
                    // other-AD cases.
                    if (adSlot.getRty_cn() > 0 && !adSlot.isOtherAD()) {
                        tag = "UAD_WF_RETRY_LOG";
                        BLogger.d(tag, "瀑布流重试请求长度： " + waterfallList.size());
                    } else if (adSlot.isBidding()) {
                        tag = "UAD_FOUR";
                        BLogger.d(tag, "瀑布流04场景请求列表长度： " + waterfallList.size());
                    } else if (adSlot.isHigh()) {
                        tag = "UAD_FIVE_RETRY";
                        BLogger.d(tag, "瀑布流05场景请求列表长度： " + waterfallList.size());
                    } else if (adSlot.isOtherAD()) {
                        tag = "UAD_THIRD";
                        BLogger.d(tag, (adSlot.getRty_cn() > 0 ? "重试 " : "") + "06场景瀑布流请求列表长度： " + waterfallList.size());
                    } else {
                        BLogger.d(tag, "瀑布流串行请求列表长度： " + waterfallList.size() + " mAtomicInteger.get()=" + unionAdParams.fillAtomicInteger.get());
                    }
                    levelCount += 1;
                    tag = "UAD_WF_RETRY_LOG";
                    BLogger.d(tag, Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId() +
                        " 下一层：" + sdkKey + " unitId:" + unitId + " sort:" + waterfallList.get(0).getPos() +
                        " obj:" + RewardVideoWaterfall2.this.hashCode());

                    adSlot.setAdCount(1);

                    adSlot.setWf_sort(waterfallList.get(0).getPos() + "");
                    adSlot.setWf_switch("1");
                    adSlot.setValid_time(waterfallList.get(0).getVt());
                    adSlot.setCpm(waterfallList.get(0).getCpm());
                    adSlot.setPlacementId(placementId);

                    // The rpm is copied only for adx or ctest entries whose rpm is non-empty and
                    // not "0", otherwise the slot keeps its earlier rpm. This check ignores case,
                    // but the dispatch below does not, so an id such as "ADX" gets the rpm and is
                    // then loaded by the default tt branch.
                    if ("adx".equalsIgnoreCase(sdkKey) || "ctest".equalsIgnoreCase(sdkKey)) {
                        if (!"0".equals(waterfallList.get(0).getRpm()) && !TextUtils.isEmpty(waterfallList.get(0).getRpm())) {
                            adSlot.setRpm(waterfallList.get(0).getRpm());
                        }
                    }
                    waterfallList.remove(0);
                }
                // Clears errors counted in the previous barrier round before the new request, so
                // the sums checked in onLoaded and isCallError count only later outcomes.
                unionAdParams.errorAtomicInteger.set(0);
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                adSlot.setUnitId(unitId);
                String placementId = errCode;
                if ("tt".equals(sdkKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    TtAdLoader.requestReward(adSlot, unionAdParams);
                } else if ("gdt".equals(sdkKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    unionAdParams.extraInfo = placementId;
                    GdtAdHelper.loadRewardVideoAd(adSlot, unionAdParams);
                } else if ("ssp".equals(sdkKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                    SspAdManager.loadRewardVideo(adSlot, unionAdParams);
                } else if ("ks".equals(sdkKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    KsAdAdapter.loadRewardVideoAd2(adSlot, unionAdParams);
                } else if ("op".equals(sdkKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("op"));
                    OppoAdManager.loadRewardVideo(adSlot, unionAdParams);
                } else if ("adx".equals(sdkKey) || "ctest".equals(sdkKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("adx"));
                    AdxAdLoader.loadRewardVideoAd(adSlot, sdkKey, unionAdParams.rewardListener, RewardVideoWaterfall2.this,
                        unionAdParams.isBuff);
                } else if ("noah".equals(sdkKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("noah"));
                    NoahAdManager.loadRewardVideoAd(adSlot, unionAdParams);
                } else if ("smb".equals(sdkKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
                    SigmobAdBridge.loadRewardVideoAd(adSlot, unionAdParams);
                } else {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    TtAdLoader.requestReward(adSlot, unionAdParams);
                }
            }
        });
    }

    @Override
    public void loadSdkAd(String sdkTag, String placeId) {
        // sdkTag is ignored; this is exactly loadNextAd with placeId as its argument.
        loadNextAd(placeId);
    }

    @Override public void onBackupList(List<String> backups, UnionRewardVideoAd videoAd) {}

    @Override
    public boolean isFinished() {
        // With an empty list this does more than report: awaitCompletion counts an error and joins
        // the barrier, so each such call adds one more wait.
        if (adSlot == null || unionAdParams.rewardListener == null) {
            return true;
        }
        if (waterfallList == null || waterfallList.size() == 0) {
            awaitCompletion();
            return true;
        }
        return false;
    }

    @Override
    public boolean isCallError(int errorCode, String errorMsg) {
        if (adSlot == null || unionAdParams.rewardListener == null) {
            return true;
        }
        // Once the list is exhausted, the error is counted at the barrier and true is returned
        // whether or not a barrier exists; with layers left, the method returns false and changes
        // nothing.
        if (waterfallList == null || waterfallList.size() == 0) {
            if (barrier != null) {
                try {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                waitCount += 1;
                                unionAdParams.errorAtomicInteger.incrementAndGet();
                                // 等待任务都完成
                                barrier.await();
                                BLogger.d("UAD_LOG", "isCallError 瀑布流截断等待ing或者最后一层瀑布流请求 slotId=" + adSlot.getSlotId()
                                    + " unitId=" + adSlot.getUnitId() + " waitCount=" + waitCount + " callbackCount=" + unionAdParams.errorAtomicInteger.get());
                                if (unionAdParams.rewardListener != null) {
                                    // Checking and resetting under the barrier lock lets only one
                                    // waiting task see the count reach req_count. With req_count 2
                                    // and two errors, the first task resets the count to 0 and
                                    // calls onError, and the second sees 0 and skips.
                                    synchronized (barrier) {
                                        if (unionAdParams.errorAtomicInteger.get() >= adSlot.getReq_count()) {
                                            unionAdParams.errorAtomicInteger.set(0);
                                            BLogger.e("UAD_LOG", adSlot.getSlotId() +
                                                " 瀑布流请求无填充，执行onError回调 errorCode="+errorCode+" errorMsg="+errorMsg);
                                            unionAdParams.rewardListener.onError(errorCode, errorMsg);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    AdEventReporter.reportWfError(e.getMessage());
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Joins the barrier as a failed participant without starting any further request; with no
     * barrier it does nothing.
     */
    void awaitCompletion() {
        if (barrier != null) {
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            waitCount += 1;
                            BLogger.d("UAD_LOG", "await1瀑布流截断等待ing或者最后一层瀑布流请求 slotId=" + adSlot.getSlotId()
                                + " unitId=" + adSlot.getUnitId() + " waitCount=" + waitCount);
                            if (unionAdParams.errorAtomicInteger != null) {
                                unionAdParams.errorAtomicInteger.incrementAndGet();
                            }
                            // 等待任务都完成
                            barrier.await();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                AdEventReporter.reportWfError(e.getMessage());
            }
        }
    }
}
