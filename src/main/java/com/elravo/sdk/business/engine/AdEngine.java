/*
 * Drives each ad request through three stages: slot-key lookup, config fetch and ad loading, with
 * each stage reporting back through a callback interface implemented here. submit starts the
 * chain. onSlotKeyFetched sends type-1 requests to the reward query, and sends the others either
 * to the serial scheduler or straight to submitToRequest, which uses the shared request queue to
 * decide whether to run now, wait or fail as a repeat. Every success or failure of a started
 * request ends in releaseRequest, which removes it and starts the next waiter. requestQueue is
 * guarded by queueLock, and the three stage objects are created lazily and shared across requests.
 */
package com.elravo.sdk.business.engine;

import com.elravo.api.AdError;
import com.elravo.api.IAppStateHelper;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.SdkTestPlug;
import com.elravo.apm.model.CtType;
import com.elravo.baseutil.LogUtil;
import com.elravo.logger.util.AdProcessRecord;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.cache.AdCacheManager;
import com.elravo.sdk.business.downgrade.DowngradeManager;
import com.elravo.sdk.business.fetchad.FetchAdCallback;
import com.elravo.sdk.business.fetchad.FetchAdDispatcher;
import com.elravo.sdk.business.negative.NegativeFeedbackManager;
import com.elravo.sdk.business.rewards.RewardVideoQueryCenter;
import com.elravo.sdk.business.ruleengine.RuleEngineService;
import com.elravo.sdk.business.struct.AdStructStore;
import com.elravo.sdk.service.ServiceBootstrap;
import com.elravo.sdk.stats.wa.WaStatsHelper;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 为广告组件的初始化提供 SlotKey 及广告拉取流程的引擎。
 *
 */
public class AdEngine implements ConfigFetcher.ConfigCallback,
        SlotKeyFetcher.SlotKeyCallback,
        FetchAdCallback {

    private static final String TAG = "AdEngine";

    private final AdRequestQueue requestQueue = new AdRequestQueue();
    /**
     * Reentrancy matters: releaseRequest calls submitToRequest while holding this lock, and
     * submitToRequest locks it again on the same thread.
     */
    private final ReentrantLock queueLock = new ReentrantLock();

    /**
     * Null until the first submit or preload runs ensureStages.
     */
    private volatile SlotKeyFetcher slotKeyFetcher;
    private volatile ConfigFetcher configFetcher;
    private volatile AdLoader adLoader;
    private volatile PreloadStage preloadStage;

    private AdEngine() {
    }

    public static AdEngine getInstance() {
        return AdEngine.EngineHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first loads this nested class, and JVM
     * class initialization runs that once.
     */
    static class EngineHolder {

        static AdEngine INSTANCE = new AdEngine();
    }

    /********************************************* 广告拉取流程 *********************************************
     *
     * 所有需要使用广告能力的功能，均应使用该方法将请求提交给 AdEngine。
     * <b>注意，当前提交的请求，可能会因为相同类型的请求正在执行而不立即被执行。</b>
     *
     *********************************************************************************************************/
    public void submit(AdRequest adRequest) {
        adRequest.logInfo("1️⃣submit");
        AdProcessRecord.getProcess(adRequest.getProcessId()).start();
        // Step 0 is marked here; later callbacks mark steps 2 to 7, recording how far the request
        // got.
        adRequest.markStep(0);
        ensureStages(adRequest.getAdContext());
        SdkTestPlug.getInstance().hookSlotKey(adRequest);
        // The result comes back through onSlotKeyFetched or onSlotKeyFailed.
        slotKeyFetcher.fetchSlotKey(adRequest);
    }

    /**
     * 预加载请求，仅在初始化完成后交给 ConfigFetcher 处理。
     */
    public void preload(AdRequest request) {
        // A preload made before the context reports init finished is dropped here without any
        // callback.
        if (!request.getAdContext().isInitFinish()) {
            return;
        }

        ensureStages(request.getAdContext());

        configFetcher.preload(request);
    }

    private void ensureStages(AdSdkBase noahAdContext) {

        // Each stage is given this engine as its callback target, so every stage result returns to
        // the methods below.
        if (slotKeyFetcher == null) {
            slotKeyFetcher = new SlotKeyFetcher(this);
        }

        if (configFetcher == null) {
            configFetcher = new ConfigFetcher(this);
        }

        if (adLoader == null) {
            adLoader = new AdLoader(this);
        }
    }

    /********************************************* SlotKey *********************************************
     * <b>SlotKey 流程回调。</b> <br/>
     *
     **************************************************************************************************/
    @Override
    public void onSlotKeyFetched(AdRequest request, String shellConfigId, String slotKey) {

        request.logInfo("onFetchSlotKeySuccess: %s, slotKey:%s", shellConfigId, slotKey);
        request.markStep(2);
        SdkDebugEnvoy.getInstance().hookSlotKey(request);

        // Type-1 requests go only to the reward query and never reach the queues below.
        if (request.getType() == 1) {
            request.logInfo("query rewards");
            RewardVideoQueryCenter.getInstance().queryRewards(request);
        } else {
            if (DowngradeManager.getInstance().isSerialEnabled(request)) {
                request.logInfo("serial scene enable");
                // schedule may return another waiting request, or null when this one must wait; a
                // waiting request is taken up later when releaseRequest calls dequeue.
                AdRequest toExecuteRequest = DowngradeManager.getInstance().getSerialRequestManager().schedule(request);
                if (toExecuteRequest != null) {
                    // 请求可以立即执行
                    submitToRequest(toExecuteRequest);
                }
            } else {
                submitToRequest(request);
            }
        }
    }

    private void submitToRequest(AdRequest request) {
        request.logInfo("submitTaskToRequest");
        // Stays null when the request must wait. Example: caller type 5 with serial off skips the
        // queue and runs at once, while caller type 2, or type 5 with serial on, goes through
        // requestQueue.
        AdRequest adRequest = null;
        // 调用方类型为 1、5、100 且未开启串行请求时直接执行，其余走请求队列
        if ((request.getAdCallerType() != 1
                && request.getAdCallerType() != 5
                && request.getAdCallerType() != 100)
                || request.getRequestInfo().enableSerialRequest) {
            boolean repeated;
            boolean busy = false;
            queueLock.lock();
            try {
                // The request joins the queue before the checks; the success and failure paths
                // remove it again in releaseRequest.
                requestQueue.add(request);

                // 存在同类型任务
                repeated = requestQueue.hasRepeatTask(request);
                if (!repeated) {
                    busy = requestQueue.isBusy(request);
                    if (!busy) {
                        // A request is taken from the queue only when neither a repeat nor a busy
                        // queue was found.
                        adRequest = requestQueue.pollNext(request);
                    }
                }

            } finally {
                // Unlocking in finally keeps the lock from staying held if a queue call throws.
                queueLock.unlock();
            }

            if (repeated) {
                // Reported after unlocking. This path reaches releaseRequest, which removes the
                // request, and because the error is TASK_REPEAT no further request is taken from
                // requestQueue.
                failFetchWithLock(true, request, AdError.TASK_REPEAT);
                return;
            }
            // A forced request runs despite a busy queue; it is still in requestQueue, so its
            // release removes it.
            if (busy && request.isForceRequest()) {
                adRequest = request;
            }
        } else {
            adRequest = request;
        }

        if (adRequest != null) {
            // 上报 wa 打点
            WaStatsHelper.reportLoadAd(adRequest);
            RuleEngineService ruleEngineService = ServiceBootstrap.getRuleEngineService();
            // The rule-engine hook is optional; a missing or disabled service is skipped.
            if (ruleEngineService != null && ruleEngineService.isEnable()) {
                ruleEngineService.onAdAppRequest(adRequest);
            }

            // 标记该请求正在执行（串行场景信号量）
            if (DowngradeManager.getInstance().isSerialEnabled(adRequest)) {
                // Filling the running slot makes later requests for the same scene wait in
                // SerialRequestManager until releaseRequest calls markFinished.
                DowngradeManager.getInstance().getSerialRequestManager().markRunning(adRequest);
            }

            request.logInfo("fetch config");
            // The result comes back through onConfigFetched or onConfigFailed.
            configFetcher.fetchConfig(adRequest);
        }
    }

    @Override
    public void onSlotKeyFailed(AdRequest request, String errorMsg) {
        request.logError("onFetchSlotKeyError: errorMsg: %s", errorMsg);
        request.markStep(3);
        WaStatsHelper.reportFetchError(request, errorMsg);
        failFetchWithLock(true, request, AdError.SLOT_ERROR);
    }

    /********************************************* Config *********************************************
     * <b>Config 流程回调。</b> <br/>
     *
     **************************************************************************************************/
    @Override
    public void onConfigFetched(AdRequest request, String shellConfigId, String siteConfigStr) {
        request.logInfo("onConfigProcessSuccess:");
        request.markStep(4);
        request.getAdContext().getSessionStatsManager().checkUpload();
        request.getAdContext().getWaStatsManager().checkUpload();
        request.getAdContext().getFreqWaStatsManager().checkUpload();

        // The cache is refreshed before loading, and AdStructStore hears about the config only
        // after loadAd has started the load.
        AdCacheManager.getInstance().refreshCache(request);


        request.logInfo("load ad");
        // 拉取广告
        loadAd(request);

        // 获取config成功
        AdStructStore.getInstance().onConfigReady(request);

    }

    /**
     * 拉取广告
     *
     * @param request
     */
    private void loadAd(AdRequest request) {
        LogUtil.log("Noah-Ad", request.getSlotKey(), "ad get: [" + request.getSessionId() + "] sdk_vn:11.4.4011");
        // 广告请求会话添加对应的打点事件
        com.elravo.sdk.stats.session.SessionStatsHelper.onAdFetch(request);
        // 上报fetchAd打点
        WaStatsHelper.reportAdFetch(request);

        FetchAdDispatcher.getInstance().onFetchAd(request);
        request.recordEvent("fetchAd", null);
        // This timer is stopped in onFetchedAdSuccess or in failFetchWithLock, whichever ends the
        // request.
        request.getCostTracker().start(CtType.loadToLoaded);
        // The result comes back through onAdsFetched or onAdFetchFailed.
        adLoader.load(request);
    }

    @Override
    public void onConfigFailed(AdRequest request, String errMsg) {
        request.logError("onConfigProcessError: errMsg: %s", errMsg);
        request.markStep(5);
        failFetchWithLock(true, request, AdError.CONFIG_ERROR);
    }

    /********************************************* Ads *********************************************
     * <b>广告拉取流程回调。</b> <br/>
     *
     **************************************************************************************************/
    @Override
    public void onAdsFetched(AdRequest request, List<BaseAdnAdapter> adapters) {
        request.markStep(6);
        // Each adapter is bound to this request before success handling; a null list is skipped.
        if (adapters != null) {
            for (BaseAdnAdapter adapter : adapters) {
                adapter.setOverrideEngine(request);
            }
        }

        boolean isPreSucc = request.isPreload();
        // 预加载请求直接按成功处理，其余请求无广告时按失败处理
        if (isPreSucc) {
            // A preload counts as success even with a null or empty list, and it skips the
            // bid-detail notice given to normal successes.
            onFetchedAdSuccess(request, adapters);
        } else if (null == adapters || adapters.isEmpty()) {
            failFetchWithLock(true, request, request.getLastError());
        } else {
            onFetchedAdSuccess(request, adapters);
            IAppStateHelper appStateHelper = AdSdkBase.getGlobalConfig().getAppStateHelper();
            if (appStateHelper != null) {
                appStateHelper.notifyBidDetail(request.getBidDetail());
            }
        }
        // Closes the process record that submit opened.
        AdProcessRecord.getProcess(request.getProcessId()).end();
    }

    @Override
    public void onAdFetchFailed(AdRequest request, AdError error) {
        request.markStep(7);
        failFetchWithLock(true, request, error);
        AdProcessRecord.getProcess(request.getProcessId()).end();
    }

    private void onFetchedAdSuccess(AdRequest request, List<BaseAdnAdapter> adapters) {

        request.logInfo("1️⃣onFetchedAdSuccess:");
        request.getCostTracker().end(CtType.loadToLoaded.type);
        com.elravo.sdk.stats.session.SessionStatsHelper.onFetchResult(request, 1, adapters);
        // 上报拉取广告结果打点
        WaStatsHelper.reportFetchAdResult(request, 1, adapters, null);
        // 上报拉取广告的最终结果打点
        WaStatsHelper.reportLoadResult(request, request.getAdContext(), request.isPreload() ? "pre_sus" : "ad_loaded", adapters, null, request.getLoadType());
        notifyRuleEngineLoaded(request, adapters);
        if (adapters != null) {
            for (BaseAdnAdapter adapter : adapters) {
                // Each adapter takes on the request's load type. The log line repeats the total
                // count for each adapter, so three adapters give three lines, each saying "load 3
                // ad".
                adapter.setLoadType(request.getLoadType());
                String sdkLog = "ad load: [" + request.getSessionId() + "] [load " + adapters.size() + " ad] [" + adapter.getAdnInfo().getAdnName() + "] [" + adapter.getAdnInfo().getPlacementId() + "]";
                LogUtil.log("Noah-Ad", request.getSlotKey(), sdkLog);
            }
        }
        NegativeFeedbackManager.INSTANCE.onAdLoaded(request, adapters);
        request.onAdLoaded(adapters);
        // Passing a null error lets releaseRequest take the next request from the queue on the
        // non-serial path.
        releaseRequest(request, null);
    }

    private void failFetchWithLock(boolean shouldFetch, AdRequest request, AdError error) {
        request.logError("1️⃣onFetchAdFail");

        request.getCostTracker().end(CtType.loadToLoaded.type);
        AdError resultError;
        // Example: a given error gets the request's last error message appended, while a null
        // error becomes INTERNAL_ERROR with nothing appended.
        if (null != error) {
            resultError = error.appendMessage(request.getLastError().getErrorMessage());
        } else {
            resultError = AdError.INTERNAL_ERROR;
        }
        LogUtil.log("Noah-Ad", request.getSessionId() + " " + request.getSlotKey(), " " + "fetch ad result fail error message: " + resultError.getErrorMessage());

        // The requester hears the error before stats are reported and before the queue is
        // released.
        request.onAdError(resultError);
        // Each call in this class passes true, so stats, the rule-engine notice and release run
        // for every failure.
        if (shouldFetch) {
            com.elravo.sdk.stats.session.SessionStatsHelper.onFetchResult(request, 0, null);
            // 上报拉取广告结果打点
            WaStatsHelper.reportFetchAdResult(request, 0, null, resultError);
            // 上报拉取广告的最终结果打点
            WaStatsHelper.reportLoadResult(request, request.getAdContext(), "ad_failed", null, resultError, request.getLoadType());

            notifyRuleEngineLoaded(request, null);
            // 最后，将当前请求从队列中出队并执行队列中的其他任务。
            releaseRequest(request, error);

        }
    }

    private void notifyRuleEngineLoaded(AdRequest request, List<BaseAdnAdapter> adapters) {
        RuleEngineService ruleEngineService = ServiceBootstrap.getRuleEngineService();
        if (ruleEngineService != null && ruleEngineService.isEnable()) {
            ruleEngineService.onAdLoaded(request, adapters);
        }
    }

    /**
     * 请求执行完毕（成功或失败），释放请求并出队查看队列中有无其他任务可执行。
     *
     * @param request 请求
     * @param error   错误信息
     */
    private void releaseRequest(AdRequest request, AdError error) {
        AdRequest adRequest = null;
        queueLock.lock();
        try {
            requestQueue.remove(request);
            // 串行场景：标记当前请求执行完毕，从等待队列 dequeue 下一个请求
            if (DowngradeManager.getInstance().isSerialEnabled(request)) {
                // Order matters: markFinished first frees the scene's running slot, so the
                // following dequeue is not held back by the request that just finished.
                DowngradeManager.getInstance().getSerialRequestManager().markFinished(request);
                AdRequest nextRequest = DowngradeManager.getInstance().getSerialRequestManager().dequeue(request);
                if (nextRequest != null) {
                    // Runs while queueLock is held; reentrancy lets submitToRequest lock again on
                    // this thread.
                    submitToRequest(nextRequest);
                }
            } else if (error == null || error.getErrorCode() != AdError.TASK_REPEAT.getErrorCode()) {
                // 因重复请求失败时，不从队列中取下一个请求
                adRequest = requestQueue.pollNext(request);
            }
        } finally {
            queueLock.unlock();
        }

        if (adRequest != null) {
            // The next non-serial request restarts from submit and repeats the slot-key step; this
            // happens after unlocking.
            AdEngine.this.submit(adRequest);
        }
    }
}
