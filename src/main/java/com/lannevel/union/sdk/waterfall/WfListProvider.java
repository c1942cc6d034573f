/*
 * Drives one slot's serial ad waterfall for full-screen, splash and feed video placements. It
 * takes layers one at a time from an upstream list and hands each to a network loader chosen by
 * the layer's network id. The callbacks onLoaded, onWaitBarrier, isCallError and notifyNoFill each
 * queue a task on the executor. That task raises the shared fill or error counter on the
 * AdLoadRequest and then blocks on the shared CyclicBarrier, so parallel layers meet before any
 * result is decided. Once the barrier trips, the fill plus error totals are compared with the
 * slot's request count to fire fullScreenListener.onLoad or onError. loadNextAd also cuts the
 * waterfall short when an already cached bidding ad beats the next layer's cpm.
 */
package com.lannevel.union.sdk.waterfall;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.SigmobAdBridge;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;
import com.lannevel.union.sdk.bidding.BiddingCacheManager;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description 动态瀑布流列表数据处理
 * <p>
 */
public final class WfListProvider implements WaterfallCallback {
    /**
     * Slot that each taken layer rewrites in place (unit id, cpm, sort, placement id, valid time)
     * before it is passed to a network loader.
     */
    UnionAdSlot slot;
    /**
     * Running count of barrier waits entered by this provider; it is only read by log lines.
     */
    int waitCount;
    /**
     * Raised once for every layer taken in loadNextAd.
     */
    int retryCount = 0;
    /**
     * 上游瀑布流层级数据
     */
    List<AdSetting.Data.As.Wf.So> backupList;

    /**
     * Shared barrier; each callback task awaits it, so its party count decides how many outcomes
     * must arrive before any released thread decides between onLoad and onError. When it is null,
     * isCallError and notifyNoFill queue nothing and loadNextAd skips waiting.
     */
    CyclicBarrier barrier;

    /**
     * 上游参数传递
     */
    AdLoadRequest unionAdParams;

    /**
     * 指示子线程等待slot当前瀑布流请求（最后一级瀑布流除外）
     */
    @Override
    public void onWaitBarrier() {
        // The fill count rises on the caller's thread before the task is queued, unlike onLoaded,
        // which raises it inside the task. A layer still loading asynchronously therefore already
        // counts as filled, so a loadNextAd task released by the same barrier returns instead of
        // loading another layer.
        try {
            /*
             * 进入异步等待的瀑布流，标记为填充
             */
            unionAdParams.fillAtomicInteger.incrementAndGet();
            // The wait is queued on the executor so the calling thread never blocks on the
            // barrier.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        waitCount = waitCount + 1;
                        BLogger.e("UAD_LOG", slot.getUnitId() + " await瀑布流缓存成功等待ing slotId=" + slot.getSlotId()
                                + " waitCount=" + waitCount
                                + " mAtomicInteger=" + unionAdParams.fillAtomicInteger.get());
                        // Blocks this pool thread until the barrier's other parties arrive; an
                        // interrupt or a broken barrier is only printed.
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

    private ExecutorService executor;

    /**
     * Keeps the given list itself, so loadNextAd removes layers from the caller's list. A null
     * executor is replaced with a private two-thread pool, and any exception during setup is
     * swallowed, leaving the later fields unset.
     */
    public WfListProvider(UnionAdSlot slot, AdLoadRequest unionAdParams, List<AdSetting.Data.As.Wf.So> so,
                          CyclicBarrier barrier, ExecutorService executor) {
        try {
            this.unionAdParams = unionAdParams;
            this.slot = slot;
            this.barrier = barrier;
            this.executor = executor;
            if (executor == null) {
                this.executor = Executors.newFixedThreadPool(2, new NamedThreadFactory("union_ad"));
            }
            backupList = so;
            BLogger.d("UAD_LOG", "WaterFullScreenVideoAdBackup obj:" + this.hashCode() + "size="
                    + slot.getReq_count());
        } catch (Exception ignored) {
        }
    }

    /**
     * 当前缓存视频相对瀑布流高cpm场景直接截断请求
     *
     * @param slot 瀑布流槽位数据
     */
    static boolean isSplashCacheBetter(UnionAdSlot slot) {
        try {
            double maxCpm = 0;
            // A negative full bidding slot id means there is no cache to compare against, so the
            // layer is never cut.
            if (AdTool.getAdTool().getAdxManager().getFullBiddingSlotId() < 0) {
                return false;
            }
            // Takes the best reward-video cpm across every buffered slot id, starting from 0, then
            // the larger of that and the best full-screen cpm cached for the splash bidding slot.
            List<Long> slotList = AdTool.getAdTool().getAdxManager().getSlotIdBuff();
            for (int i = 0; i < slotList.size(); i++) {
                double cpm = BiddingCacheManager.getMaxCpmReward(slotList.get(i));
                if (cpm > maxCpm) {
                    maxCpm = cpm;
                }
            }
            maxCpm = Math.max(BiddingCacheManager.getMaxCpmFullScreen(AdTool.getAdTool()
                    .getAdxManager().getSplashBiddingSlotId()), maxCpm);
            // Only a strictly greater cached cpm cuts the layer: a cached maximum of 12.5 against
            // a layer cpm of "10" returns true. A cpm string that fails to parse throws into the
            // catch, which returns false.
            if (maxCpm > Double.parseDouble(slot.getCpm())) {
                BLogger.d("UAD_SPLASH_LOG", slot.getSlotId() + " 场景已缓存广告max cpm="
                        + maxCpm
                        + " 当前瀑布流层级 cpm=" + slot.getCpm());
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 当前缓存视频相对瀑布流高cpm场景直接截断请求
     *
     * @param slot 瀑布流槽位数据
     */
    static boolean isFullSceneCacheBetter(UnionAdSlot slot) {
        try {
            // Compares only the full-screen cache of this same slot id with the layer's cpm; an
            // equal cpm is not treated as better.
            double bestCpmFullScreen = BiddingCacheManager.getMaxCpmFullScreen(slot.getSlotId());
            if (bestCpmFullScreen > Double.parseDouble(slot.getCpm())) {
                BLogger.d("UAD_FULL_LOG", slot.getSlotId() + " 场景已缓存广告: cpm="
                        + bestCpmFullScreen
                        + " 当前瀑布流层级 cpm=" + slot.getCpm());
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Left empty; layers are loaded through loadNextAd.
     */
    @Override
    public void loadSdkAd(String pf, String req) {
    }

    @Override
    public boolean isFinished() {
        // Returns true when there is no slot or no waterfallCallback to report to. It also returns
        // true when the layer list is exhausted, after notifyNoFill has queued this provider's
        // error arrival. A non-empty list returns false.
        if (slot != null && unionAdParams.waterfallCallback != null) {
            if (backupList == null || backupList.size() == 0) {
                notifyNoFill();
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean isCallError(int code, String msg) {
        // Returns false only while layers remain. Otherwise it returns true and, when a barrier
        // exists, queues the final error arrival that may end the waterfall with onError carrying
        // the given code and message.
        if (slot != null && unionAdParams.waterfallCallback != null) {
            if (backupList == null || backupList.size() == 0) {
                //最后一层作为一个子线程运行
                if (barrier != null) {
                    try {
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The error is counted before the wait, so every thread
                                    // released by the barrier sees it in the tally.
                                    waitCount = waitCount + 1;
                                    unionAdParams.errorAtomicInteger.incrementAndGet();
                                    barrier.await();
                                    BLogger.d("UAD_LOG", "isCallError 瀑布流截断等待ing或者最后一层瀑布流请求 slotId="
                                            + slot.getSlotId()
                                            + " unitId=" + slot.getUnitId()
                                            + " waitCount=" + waitCount
                                            + " callbackCount=" + unionAdParams.errorAtomicInteger.get());
                                    if (unionAdParams.fullScreenListener != null) {
                                        // The count is checked and zeroed under the barrier lock,
                                        // so only the first released thread that sees the full
                                        // tally fires onError. With a request count of 2 and two
                                        // errors, the first thread sees 2, resets the count to 0
                                        // and calls onError; the second sees 0 and does nothing.
                                        synchronized (barrier) {
                                            /*
                                             *  无填充，所有瀑布流层级请求完成
                                             */
                                            if (unionAdParams.errorAtomicInteger.get() >= slot.getReq_count()) {
                                                unionAdParams.errorAtomicInteger.set(0);
                                                BLogger.e("UAD_LOG", slot.getSlotId() + " 瀑布流请求无填充，执行onError回调" + " errorCode=" + code + " errorMsg=" + msg);
                                                unionAdParams.fullScreenListener.onError(code, msg);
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
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 通知此次瀑布流没有广告填充
     */
    void notifyNoFill() {
        // Queues only an error arrival at the barrier and never calls the listener itself, leaving
        // that decision to tasks that check the counts after the barrier; without a barrier it
        // does nothing.
        if (barrier != null) {
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            waitCount = waitCount + 1;
                            BLogger.d("UAD_LOG", "await1瀑布流截断等待ing或者最后一层瀑布流请求 slotId="
                                    + slot.getSlotId()
                                    + " unitId=" + slot.getUnitId()
                                    + " waitCount=" + waitCount);
                            if (unionAdParams.errorAtomicInteger != null) {
                                unionAdParams.errorAtomicInteger.incrementAndGet();
                            }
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

    @Override
    public void onLoaded(Object ad) {
        try {
            // The fill is counted inside the task, right before the wait and after logging the
            // previous value.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        waitCount = waitCount + 1;
                        BLogger.e("UAD_LOG", slot.getUnitId() + " await瀑布流缓存成功等待ing slotId=" + slot.getSlotId()
                                + " waitCount=" + waitCount
                                + " mAtomicInteger=" + unionAdParams.fillAtomicInteger.get());
                        unionAdParams.fillAtomicInteger.incrementAndGet();
                        barrier.await();
                        BLogger.e("UAD_LOG", "unionAdParams.fillAtomicInteger.get()=" + unionAdParams.fillAtomicInteger.get()
                                + " unionAdParams.errorAtomicInteger.get()=" + unionAdParams.errorAtomicInteger.get());
                        // After the barrier, onLoad fires once fill plus error reach the request
                        // count. For example, a request count of 3 with one fill and two errors
                        // gives 3 and delivers this ad cast to UnionFullScreenVideoAd; a smaller
                        // total leaves the listener untouched.
                        if (unionAdParams.fullScreenListener != null) {
                            //全部数据请求完毕
                            if (unionAdParams.fillAtomicInteger.get() + unionAdParams.errorAtomicInteger.get() >= slot.getReq_count()) {
                                unionAdParams.fullScreenListener.onLoad((UnionFullScreenVideoAd) ad);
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
    public void onError(String msg) {

    }

    @Override
    public void onBackupList(List<String> pb, UnionRewardVideoAd ad) {
    }

    /**
     * 瀑布流加载下一层广告
     */
    @Override
    public void loadNextAd(String extraInfo) {
        // Nothing is queued without a slot, a fullScreenListener or a remaining layer.
        if (slot != null && unionAdParams.fullScreenListener != null) {
            if (backupList == null || backupList.size() == 0) {
                return;
            }
            executor.submit(new Runnable() {
                // next is never changed, so each run takes and removes the head of backupList. id,
                // si, pli and vt keep the taken layer's network id, unit id, placement id and the
                // value that picks the load format, for use by the load helpers below.
                int next = 0;
                String id;
                String si;
                String pli;
                String vt;

                @Override
                public void run() {
                    String tag = "";
                    String debug = "";
                    // With a barrier, the run first records the failed layer as an error arrival
                    // and waits. If any fill has been counted by then, it stops instead of loading
                    // the next layer.
                    if (barrier != null) {
                        try {
                            waitCount = waitCount + 1;
                            BLogger.e("UAD_LOG", slot.getUnitId() + " await瀑布流缓存失败等待ing " + Thread.currentThread().getName() + "："
                                    + slot.getSlotId() + " awaitCount=" + waitCount);
                            unionAdParams.errorAtomicInteger.incrementAndGet();
                            barrier.await();
                            BLogger.e("UAD_LOG", "onBackupList unionAdParams.fillAtomicInteger.get()="
                                    + unionAdParams.fillAtomicInteger.get()
                                    + " unionAdParams.errorAtomicInteger.get()="
                                    + unionAdParams.errorAtomicInteger.get());
                            if (unionAdParams.fillAtomicInteger.get() > 0) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 同步取出并移除下一层瀑布流
                    synchronized (barrier != null ? barrier : WfListProvider.this) {
                        // Reading and removing the layer under the barrier's lock, or this
                        // provider's when there is no barrier, keeps concurrent runs from taking
                        // the same layer. An empty list at this point reports no fill instead.
                        if (backupList.size() <= 0) {
                            notifyNoFill();
                            return;
                        }
                        id = backupList.get(next).getId();
                        si = backupList.get(next).getSi();
                        pli = backupList.get(next).getPi();
                        vt = backupList.get(next).getVat();
                        // Tag and message only choose the log channel. Because of the branch
                        // order, a retry count above 0 without isOtherAD wins over the bidding,
                        // high and other-ad flags.
                        if (slot.getRty_cn() > 0 && !slot.isOtherAD()) {
                            tag = "UAD_WF_RETRY_LOG";
                            debug = "瀑布流重试请求长度： " + backupList.size();
                        } else if (slot.isBidding()) {
                            tag = "UAD_FOUR";
                            debug = "瀑布流04场景请求列表长度： " + backupList.size();
                        } else if (slot.isHigh()) {
                            tag = "UAD_FIVE_RETRY";
                            debug = "瀑布流05场景请求列表长度： " + backupList.size();
                        } else if (slot.isOtherAD()) {
                            tag = "UAD_THIRD";
                            debug = (slot.getRty_cn() > 0 ? "重试 " : "") + "06场景瀑布流请求列表长度： " + backupList.size();
                        } else if ("frw".equalsIgnoreCase(vt)) {
                            BLogger.d("UAD_FEED_LOG", "瀑布流08场景请求列表长度： " + backupList.size());
                            tag = "UAD_FEED_LOG";
                            debug = Thread.currentThread().getName()
                                    + "瀑布流信息流视频广告位 " + slot.getSlotId() + " 下一层："
                                    + id + " unitId:" + si + " sort:" + backupList.get(next).getPos() + " obj:" + WfListProvider.this.hashCode();
                        } else {
                            tag = "UAD_WF_LOG";
                            debug = "瀑布流串行请求列表长度： " + backupList.size() + " mAtomicInteger.get()=" + unionAdParams.fillAtomicInteger.get();
                        }
                        BLogger.d(tag, debug);
                        retryCount = retryCount + 1;
                        BLogger.d("UAD_WF_RETRY_LOG", Thread.currentThread().getName()
                                + "瀑布流激励视频广告位 " + slot.getSlotId() + " 下一层："
                                + id + " unitId:" + si + " sort:" + backupList.get(next).getPos() + " obj:" + WfListProvider.this.hashCode());
                        // The slot is rewritten with this layer's values; the cpm set here is the
                        // one the cache checks below compare against.
                        slot.setAdCount(1);
                        slot.setWf_sort(backupList.get(next).getPos() + "");
                        slot.setWf_switch("1");
                        slot.setValid_time(backupList.get(next).getVt());
                        slot.setCpm(backupList.get(next).getCpm());
                        slot.setPlacementId(pli);
                        // Only adx and ctest layers copy rpm, and only when it is non-empty and
                        // not "0"; every other layer keeps the slot's previous rpm.
                        if ("adx".equalsIgnoreCase(id) || "ctest".equalsIgnoreCase(id)) {
                            String rp = backupList.get(next).getRpm();
                            if (!"0".equals(rp) && !TextUtils.isEmpty(rp)) {
                                slot.setRpm(rp);
                            }
                        }
                        backupList.remove(next);
                        //视频已缓存且cpm较高，不再请求瀑布流
                        if (AdTool.getAdTool().getAdxManager().isFullScene(slot.getSlotId())) {
                            // The cache check runs after the layer is removed. It uses the
                            // full-screen cache for full-screen slots and the splash and reward
                            // caches otherwise. A better cache empties the list, so isCallError
                            // takes its last-layer path and queues the final error arrival with
                            // code 60007.
                            if (isFullSceneCacheBetter(slot)) {
                                tag = "UAD_FULL_LOG";
                                debug = slot.getSlotId() + " 瀑布流被更高cpm截断请求";
                                BLogger.d(tag, debug);
                                backupList.clear();
                                isCallError(60007, "瀑布流被更高cpm截断请求");
                                return;
                            }
                        } else {
                            if (isSplashCacheBetter(slot)) {
                                tag = "UAD_FULL_LOG";
                                debug = slot.getSlotId() + " 瀑布流被更高cpm截断请求";
                                BLogger.d(tag, debug);
                                backupList.clear();
                                isCallError(60007, "瀑布流被更高cpm截断请求");
                                return;
                            }
                        }
                    }
                    // The error count is zeroed before the new layer loads, so only errors
                    // arriving after this point count toward the next onError decision.
                    unionAdParams.errorAtomicInteger.set(0);
                    // vt picks the format: frw loads feed video, srw loads splash, and anything
                    // else loads full-screen video.
                    if ("frw".equalsIgnoreCase(vt)) {
                        loadFeedStream(extraInfo);
                        return;
                    }

                    if ("srw".equalsIgnoreCase(vt)) {
                        loadSplash(extraInfo);
                        return;
                    }

                    loadFullScreen(extraInfo);
                }

                // The parameter id carries extraInfo and shadows the field, so this.id here is the
                // network id. Each gdt, ssp, ks or smb branch sets that network's app id on the
                // slot before loading; tt and any unmatched id fall through to TtAdLoader.
                private void loadSplash(String id) {
                    BLogger.d("UAD_SPLASH_LOG", slot.getSlotId() + " splashBackup:" + this.id + " unit:" + si + " extraInfo:" + id);
                    slot.setUnitId(si);
                    unionAdParams.extraInfo = id;
                    if (!"tt".equals(this.id)) {
                        if ("gdt".equals(this.id)) {
                            //广点通
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                            GdtAdHelper.loadFullScreenSplashAd(slot, unionAdParams);
                            return;
                        }

                        if ("ssp".equals(this.id)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                            SspAdManager.loadSplashWithCallback(slot, unionAdParams);
                            return;
                        }

                        if ("ks".equals(this.id)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                            KsAdAdapter.loadFullScreenSplashAd(slot, unionAdParams);
                            return;
                        }
                        if ("smb".equals(this.id)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
                            SigmobAdBridge.loadFullScreenSplashAd(slot, unionAdParams);
                            return;
                        }
                    }
                    TtAdLoader.requestSplash(slot, unionAdParams);
                }

                // Feed dispatch has no smb branch, so an smb layer here falls through to
                // TtAdLoader.requestFullScreenFeed.
                private void loadFeedStream(String id) {
                    slot.setUnitId(si);
                    unionAdParams.extraInfo = id;
                    if (!"tt".equals(this.id)) {
                        if ("gdt".equals(this.id)) {
                            //广点通
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                            GdtAdHelper.loadFullScreenFeedAd(slot, unionAdParams);
                            return;
                        }

                        if ("ssp".equals(this.id)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                            SspAdManager.loadExpressFullScreenAd(slot, unionAdParams);
                            return;
                        }

                        if ("ks".equals(this.id)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                            KsAdAdapter.loadFeedAd2(slot, unionAdParams);
                            return;
                        }
                    }
                    TtAdLoader.requestFullScreenFeed(slot, unionAdParams);
                }

                // Uses the same dispatch as loadSplash, but with the full-screen video loaders of
                // each network.
                private void loadFullScreen(String id) {
                    slot.setUnitId(si);
                    unionAdParams.extraInfo = id;
                    if (!"tt".equals(this.id)) {
                        if ("gdt".equals(this.id)) {
                            //广点通
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                            GdtAdHelper.loadFullScreenInterstitialAd(slot, unionAdParams);
                            return;
                        }

                        if ("ssp".equals(this.id)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                            SspAdManager.loadFullScreenVideo(slot, unionAdParams);
                            return;
                        }

                        if ("ks".equals(this.id)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                            KsAdAdapter.loadFullScreenVideoAd2(slot, unionAdParams);
                            return;
                        }
                        if ("smb".equals(this.id)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
                            SigmobAdBridge.loadFullScreenInterstitial(slot, unionAdParams);
                            return;
                        }
                    }
                    TtAdLoader.requestFullScreenVideo(slot, unionAdParams);
                }
            });
        }
    }
}
