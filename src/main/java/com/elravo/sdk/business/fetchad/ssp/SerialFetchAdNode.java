/*
 * Loads one level of adns one at a time, in configured order, and reports the gathered ads to the
 * fetch callback. fetchAd first creates every adn asynchronously; once all creation callbacks are
 * in, accepted adns are queued and execute loads them one by one. Each load is guarded by a
 * timeout drawn from a shared remaining budget. Each success, failure or timeout removes the adn
 * from readyAdns and calls execute for the next, unless the node was aborted or the stop checker
 * says the pooled ads suffice. When nothing more starts and isComplete holds, finish delivers the
 * loaded adapters or NO_FILL once; load results update counters under this node's monitor.
 */
package com.elravo.sdk.business.fetchad.ssp;

import android.os.SystemClock;

import com.elravo.api.AdError;
import com.elravo.apm.model.CtType;
import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.LogUtil;
import com.elravo.baseutil.StopWatch;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.NHLogger;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.adn.AdnCreator;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.cache.RecycleService;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.AdFetchCallback;
import com.elravo.sdk.business.fetchad.AdFloorPriceFilter;
import com.elravo.sdk.business.fetchad.FetchAdNode;
import com.elravo.sdk.business.fetchad.FetchResultCallback;
import com.elravo.sdk.business.frequently.FrequentManager;
import com.elravo.sdk.stats.wa.WaStatsHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class SerialFetchAdNode extends FetchAdNode {
    private static final String TAG = "SerialFetchAdNode";

    /**
     * Set from the last successful adn's floor check and cleared on failure or timeout; passed to
     * the stop checker to choose its rule.
     */
    private boolean lastAdMeetsFloor;
    /**
     * Successes needed before isComplete holds; raised by one whenever a success starts another
     * load, so the node stays incomplete while that load runs.
     */
    private int pendingLimit = 1;
    /**
     * Filled by orderAdns and drained by execute, one adn per load.
     */
    private final Queue<AdnBridge> pendingQueue = new ArrayDeque<>();
    /**
     * Every adn that passed the frequency and floor checks during creation, in creation callback
     * order.
     */
    private final CopyOnWriteArrayList<AdnBridge> createdAdns = new CopyOnWriteArrayList<>();
    /**
     * Adns accepted but not yet finished; an adn leaves on success, failure or timeout, so absence
     * here means its load is over.
     */
    private final CopyOnWriteArrayList<AdnBridge> readyAdns = new CopyOnWriteArrayList<>();
    /**
     * Adns whose timeout fired first; their later success or failure handling returns early.
     */
    private final List<AdnBridge> timedOutAdns = new ArrayList<>();
    /**
     * Time budget shared by the queued adns; each finished load subtracts its elapsed time while
     * more adns wait.
     */
    private long remainingTimeout;
    /**
     * Counts creation callbacks against adnInfos.size() to detect when all adns are created and to
     * reject extra calls.
     */
    private int callbackCount;
    private final ReentrantLock callbackLock = new ReentrantLock();
    private int successCount;
    private int finishedCount;
    private final AtomicBoolean completed = new AtomicBoolean(false);
    private final Object completeLock = new Object();
    private StopChecker stopChecker;
    /**
     * Number of accepted adns, set once creation completes; isComplete compares finishedCount
     * against it.
     */
    private int totalCount;

    /**
     * Lets the owning service decide, before each further load, whether enough ads are already
     * pooled.
     */
    public interface StopChecker {
        boolean shouldStop(FetchAdNode running, boolean lastMeetsFloor, AdnBridge next);
    }

    public SerialFetchAdNode(int priority, long timeoutMs, AdRequest ctx,
                             FetchResultCallback callback, List<AdnInfo> concurrent,
                             int levelId) {
        super(priority, ctx, callback, concurrent);
        remainingTimeout = timeoutMs;
        this.levelId = levelId;
    }

    /**
     * Returns loaded adapters plus a wrapper for at most one unfinished adn, the first in creation
     * order, standing for the ad still to come.
     */
    @Override
    public List<SspAdWrapper> getAdapterWrappers() {
        List<SspAdWrapper> result = new ArrayList<>();
        for (BaseAdnAdapter a : getLoadedAdapters()) {
            result.add(new SspAdWrapper(a));
        }
        for (AdnBridge b : createdAdns) {
            if (readyAdns.contains(b)) {
                result.add(new SspAdWrapper(b));
                break;
            }
        }
        return result;
    }

    @Override
    public void fetchAd() {
        context.logDebug("SdkSerialFetchAdNode fetchAd: adn size: %s", adnInfos.size());
        context.recordEvent(56);
        Map<String, String> traceParams = new HashMap<>();
        traceParams.put("level_id", levelId + "");
        context.getTraceTracker().start(CtType.levelBid, levelId + "", traceParams);
        AdnCreator.AdnCallback callback = new AdnCreator.AdnCallback() {
            @Override
            public void onAdnCreated(AdnBridge adnBridge) {
                context.logInfo("SdkSerialFetchAdNode createAdn: %s", adnBridge == null ? null : adnBridge.getAdnInfo().getAdnName());
                callbackLock.lock();
                // Counting and list updates run under callbackLock because creation callbacks may
                // arrive concurrently.
                callbackCount++;
                // Any callback beyond the expected count is reported and dropped, releasing the
                // lock before returning.
                if (callbackCount > adnInfos.size()) {
                    context.recordEvent(59);
                    callbackLock.unlock();
                    NHLogger.sendException("onCreateAdn callback times exceed");
                    return;
                }

                AdError filterError = FrequentManager.getInstance().checkAllowed(adnBridge, context);
                // An adn rejected by frequency control, or a null bridge, is not queued but still
                // counts toward callbackCount.
                if (filterError != AdError.SUCCESS) {
                    context.logDebug("SdkSerialFetchAdNode estimateStopSendAndRecord: %s", filterError);
                    context.recordEvent(60);
                    WaStatsHelper.reportAdnError(context, adnBridge, filterError);
                } else if (adnBridge != null) {
                    // A bid-any adn whose configured floor exceeds its price is dropped before
                    // loading.
                    if (adnBridge.getAdnInfo().isBidResponseAny() && adnBridge.getAdnInfo().getFloorPrice() > adnBridge.getPrice()) {
                        context.recordEvent(61);
                        context.logDebug("SdkSerialFetchAdNode config price below floor price: %s", adnBridge.getAdnInfo().getFloorPrice());
                    } else {
                        createdAdns.add(adnBridge);
                        readyAdns.add(adnBridge);
                    }
                }

                // The last expected callback orders the queue and releases the lock before
                // starting loads, so execute runs outside callbackLock.
                if (callbackCount >= adnInfos.size()) {
                    orderAdns();
                    callbackLock.unlock();
                    totalCount = createdAdns.size();
                    LogUtil.record("Noah-Core", context.getSessionId(), context.getSlotKey(),
                            TAG, "fetch ad", "adn size:" + adnInfos.size());
                    context.setLoadStage("loadAd", null);
                    // No adn started, for example when all were filtered out, so the node fails
                    // with NO_FILL at once.
                    if (!execute()) {
                        context.recordEvent(58);
                        notifyFailed(context, null, AdError.NO_FILL);
                    }
                } else {
                    callbackLock.unlock();
                }
            }
        };
        AdnCreator.createAdns(context, adnInfos, callback);
    }

    @Override
    public boolean isComplete() {
        // Complete once the required successes are reached, every accepted adn has finished, or
        // the node was aborted.
        return successCount >= pendingLimit
                || finishedCount >= totalCount
                || aborted;
    }

    @Override
    public List<BaseAdnAdapter> getAdapters(boolean filterFloor) {
        List<BaseAdnAdapter> result = new ArrayList<>();
        int adapterCount = 0;
        int filteredCount = 0;
        for (AdnBridge b : createdAdns) {
            // Skips adns still loading or queued, so only finished adns contribute adapters.
            if (readyAdns.contains(b)) {
                continue;
            }
            List<BaseAdnAdapter> adapters = b.getAdAdapters();
            if (adapters == null) {
                continue;
            }
            adapterCount += adapters.size();
            for (BaseAdnAdapter a : adapters) {
                if (filterFloor) {
                    // With filterFloor, adapters that AdFloorPriceFilter flags are counted and
                    // dropped.
                    boolean below = AdFloorPriceFilter.filterByPrice(a, -1.0, false);
                    if (below) {
                        filteredCount++;
                        context.logWarn("SdkSerialFetchAdNode %s %s below floor price: %s floor price from: %s",
                                b.getAdnInfo().getAdnName(),
                                b.getAdnInfo().getPlacementId(),
                                a.getAdObject().getFloorPrice(),
                                a.getAdObject().getFloorPriceSource());
                        continue;
                    }
                    result.add(a);
                } else {
                    result.add(a);
                }
            }
        }
        // Example: three adapters all below floor sets errorCode to FILTER_FLOOR_PRICE; zero
        // adapters or any survivor leaves it unchanged.
        if (CollectionUtil.isEmpty(result) && filterFloor && adapterCount == filteredCount && filteredCount != 0) {
            errorCode = AdError.FILTER_FLOOR_PRICE.getErrorCode();
        }
        return result;
    }

    @Override
    public void retryLoadAds() {
        for (AdnBridge bridge : createdAdns) {
            // Only finished adns that produced no adapters and have the cache switch on are
            // retried.
            if (readyAdns.contains(bridge)) {
                continue;
            }
            List<BaseAdnAdapter> adapters = bridge.getAdAdapters();
            if (adapters == null || adapters.isEmpty()) {
                if (bridge.getAdnInfo().isCacheSwitchTwo()) {
                    RunLog.i("Noah-Cache", context.getSlotKey() + " " + bridge.getAdnInfo().getPlacementId() + " retry load");
                    bridge.retryLoadAd();
                }
            }
        }
    }

    @Override
    public void attachRecycleServices() {
        // One RecycleService instance is shared by every qualifying adn, chosen by the same
        // condition as retryLoadAds.
        RecycleService recycleService = new RecycleService();
        for (AdnBridge bridge : createdAdns) {
            if (readyAdns.contains(bridge)) {
                continue;
            }
            List<BaseAdnAdapter> adapters = bridge.getAdAdapters();
            if (adapters == null || adapters.isEmpty()) {
                if (bridge.getAdnInfo().isCacheSwitchTwo()) {
                    RunLog.i("Noah-Cache", context.getSlotKey() + " " + bridge.getAdnInfo().getPlacementId() + " attach recyle service");
                    bridge.attachRecyleService(recycleService);
                }
            }
        }
    }

    // Queues the created adns in the configured adn order.
    private void orderAdns() {
        for (AdnInfo info : adnInfos) {
            for (AdnBridge b : createdAdns) {
                // AdnInfo is matched by identity and only the first bridge per info is queued;
                // rejected adns never reach the queue.
                if (b != null && b.getAdnInfo() == info) {
                    pendingQueue.offer(b);
                    break;
                }
            }
        }
    }

    @Override
    public void abortNodes(int error) {
        // The flag stops execute from starting anything further; created adns are told to abort
        // through onAbort.
        aborted = true;
        for (AdnBridge b : createdAdns) {
            if (b != null) {
                b.onAbort(error);
            }
        }
    }

    @Override
    public void abortNodeImmediately() {
        aborted = true;
        // Delivers on the calling thread instead of waiting for outstanding loads.
        finish(true);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public int getConcurrency() {
        return 1;
    }

    public void setStopChecker(StopChecker checker) {
        stopChecker = checker;
    }

    // Loads the next queued adn; returns false when nothing was started.
    private boolean execute() {
        if (aborted) {
            context.logDebug("SdkSerialFetchAdNode execute aborted");
            context.recordEvent(62);
            return false;
        }
        if (!pendingQueue.isEmpty()) {
            // Consulted with the adn that would load next; a stop marks the node aborted so later
            // execute calls start nothing.
            if (stopChecker != null && stopChecker.shouldStop(this, lastAdMeetsFloor, pendingQueue.peek())) {
                aborted = true;
                context.recordEvent(62);
                context.logDebug("SdkSerialFetchAdNode execute aborted");
                return false;
            }
            final AdnBridge current = pendingQueue.poll();
            if (current != null) {
                final long start = SystemClock.uptimeMillis();
                final Runnable timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        String tag = "[" + "优先级：" + getPriorityText() + "]  " + "[" + "adn: "
                                + current.getAdnInfo().getPlacementId() + " " + current.getAdnInfo().getSn() + "]";
                        LogUtil.debug("Noah-Ad", context.getSlotKey(), "adn timeout: " + tag);
                        synchronized (SerialFetchAdNode.this) {
                            if (!readyAdns.contains(current)) {
                                return;
                            }
                            // Reached only if neither result handler has removed the adn yet;
                            // marking it timed out turns any later result into a no-op.
                            timedOutAdns.add(current);
                            decreaseTimeout(current, SystemClock.uptimeMillis() - start);
                            onAdnFinished(current);
                        }
                    }
                };
                // getTimeoutFor may return -1 or a spent budget, and then no timeout is posted, so
                // only the load's own callbacks end it.
                postTimeout(current, timeoutTask, getTimeoutFor(current));
                final AtomicBoolean loaded = new AtomicBoolean(false);
                final String childTraceId = current.getAdnInfo().getAdnId() + "-" + current.getAdnInfo().getPlacementId();
                Map<String, String> traceParams = new HashMap<>();
                traceParams.put("adn_id", current.getAdnInfo().getAdnId() + "");
                traceParams.put("placement_id", current.getAdnInfo().getPlacementId());
                context.getTraceTracker().start(CtType.adRequest, childTraceId, traceParams);
                context.logInfo("SdkSerialFetchAdNode loadAd serialize start, total size = %s, finished size = %s, adn = %s, pid = %s",
                        adnInfos.size(), finishedCount, current.getAdnInfo().getAdnName(), current.getAdnInfo().getPlacementId());
                current.loadAd(new AdFetchCallback() {
                    @Override
                    public void onAdLoaded(AdRequest request, final List<BaseAdnAdapter> adapters) {
                        request.getTraceTracker().endAsChild(levelId + "", childTraceId, null);
                        // The loaded flag lets only the first success or failure callback of this
                        // adn count.
                        if (!loaded.compareAndSet(false, true)) {
                            return;
                        }
                        context.logInfo("SdkSerialFetchAdNode loadAd serialize suc! %s, cost: %d",
                                current.getAdnInfo().getAdnName(), StopWatch.getInstance().elapsedMillis());
                        Runnable onSuccess = new Runnable() {
                            @Override
                            public void run() {
                                cancelTimeout(timeoutTask);
                                synchronized (SerialFetchAdNode.this) {
                                    // A timeout already counted this adn as finished, so the late
                                    // success is dropped.
                                    if (isTimedOut(current)) {
                                        return;
                                    }
                                    if (!context.getRequestInfo().disableSyncAdStore) {
                                        AdCache.saveSlotAds(adapters);
                                    }
                                    successCount++;
                                    finishedCount++;
                                    // Records whether this adn met its floor, which picks the stop
                                    // checker's rule for the next adn.
                                    lastAdMeetsFloor = hasFloorAdapter(current);
                                    readyAdns.remove(current);
                                    decreaseTimeout(current, SystemClock.uptimeMillis() - start);
                                    // Starts the next adn; if one started, pendingLimit rises so
                                    // isComplete waits for another success, otherwise finish runs
                                    // when complete.
                                    if (!execute()) {
                                        if (isComplete()) {
                                            finish(false);
                                        }
                                    } else {
                                        pendingLimit++;
                                    }
                                }
                            }
                        };
                        // A server setting of 1 for this slot runs the result handling on a worker
                        // thread; any other value posts it to the main thread.
                        boolean useThread = request.getAdContext().getServerConfig().getConfigInt(
                                request.getSlotKey(),
                                "concurrent_adn_init_and_get_ad",
                                request.getRequestInfo().enableConcurrentLoadDefault) == 1;
                        if (useThread) {
                            ThreadUtil.execute(onSuccess);
                        } else {
                            ThreadUtil.postToMain(2, onSuccess);
                        }
                    }

                    @Override
                    public void onAdLoadFailed(AdRequest request, AdnBridge adnBridge, final AdError error) {
                        if (!loaded.compareAndSet(false, true)) {
                            return;
                        }
                        context.logDebug("SdkSerialFetchAdNode loadAd serialize fai!! adn: %s, %s, cost: %d",
                                current.getAdnInfo().getAdnName(), error, StopWatch.getInstance().elapsedMillis());
                        Runnable onFail = new Runnable() {
                            @Override
                            public void run() {
                                cancelTimeout(timeoutTask);
                                synchronized (SerialFetchAdNode.this) {
                                    if (isTimedOut(current)) {
                                        return;
                                    }
                                    decreaseTimeout(current, SystemClock.uptimeMillis() - start);
                                    // Failure counts as finished but not as success, and starts
                                    // the next adn.
                                    SerialFetchAdNode.this.onAdnFinished(current);
                                }
                            }
                        };
                        boolean useThread = request.getAdContext().getServerConfig().getConfigInt(
                                request.getSlotKey(),
                                "concurrent_adn_init_and_get_ad",
                                request.getRequestInfo().enableConcurrentLoadDefault) == 1;
                        if (useThread) {
                            ThreadUtil.execute(onFail);
                        } else {
                            ThreadUtil.postToMain(2, onFail);
                        }
                    }
                });
                // True means one load is now in flight; its callbacks or timeout will call execute
                // again.
                return true;
            }
        }
        context.recordEvent(63);
        context.logDebug("SdkSerialFetchAdNode execute adn queue is empty");
        return false;
    }

    private synchronized void onAdnFinished(AdnBridge bridge) {
        finishedCount++;
        // Clearing the flag makes the stop checker compare the next adn's rank against the pooled
        // ads.
        lastAdMeetsFloor = false;
        readyAdns.remove(bridge);
        // finish runs only when no further adn started and isComplete holds, for example after the
        // last queued adn fails.
        if (!execute() && isComplete()) {
            finish(false);
        }
    }

    private void decreaseTimeout(AdnBridge bridge, long elapsed) {
        // Time is deducted only while more adns wait, and distributed timeout with an HC adn
        // deducts nothing; a 3000 ms budget and a 1200 ms load leave 1800 ms.
        if (!pendingQueue.isEmpty()) {
            if (context.getRequestInfo().isUseDistributedTimeout && bridge.getAdnInfo().isHcAdn()) {
                elapsed = 0;
            }
            LogUtil.debug("SerialFetchAdNode", "update left time adn name = "
                    + bridge.getAdnInfo().getAdnName() + " pid: " + bridge.getAdnInfo().getPlacementId()
                    + " decrement = " + elapsed);
            remainingTimeout -= elapsed;
        }
    }

    private long getTimeoutFor(AdnBridge bridge) {
        // Under distributed timeout an HC adn gets -1, which postTimeout treats as no timeout.
        return context.getRequestInfo().isUseDistributedTimeout
                && bridge != null
                && bridge.getAdnInfo().isHcAdn()
                ? -1L : remainingTimeout;
    }

    private boolean hasFloorAdapter(AdnBridge bridge) {
        List<BaseAdnAdapter> adapters = bridge.getAdAdapters();
        if (adapters != null && !adapters.isEmpty()) {
            for (BaseAdnAdapter a : adapters) {
                // True if any adapter's price reaches the adn's floor; a null or empty adapter
                // list gives false.
                if (a.getPrice() >= bridge.getAdnInfo().getFloorPrice()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isTimedOut(AdnBridge bridge) {
        return bridge != null && timedOutAdns.contains(bridge);
    }

    private void finish(final boolean immediate) {
        Runnable finishTask = new Runnable() {
            @Override
            public void run() {
                synchronized (completeLock) {
                    // completed makes delivery happen once; a later immediate call cancels the
                    // request instead.
                    if (completed.getAndSet(true)) {
                        context.logDebug("SdkSerialFetchAdNode onComplete ignored");
                        if (immediate) {
                            context.cancelRequest();
                        }
                        return;
                    }
                    if (immediate) {
                        // An immediate finish first marks the ad request finished, then delivers.
                        context.finishAdRequest(true);
                    }
                    context.logDebug("SdkSerialFetchAdNode fetchAd complete: total size: %s, finished size: %s, success size: %s, is abort: %s",
                            totalCount, finishedCount, successCount, aborted);
                    List<BaseAdnAdapter> loadedAdapters = getLoadedAdapters();
                    if (!loadedAdapters.isEmpty()) {
                        context.recordEvent(57);
                        context.getTraceTracker().endAsChild(parallelTraceId, levelId + "", null);
                        notifySuccess(context, loadedAdapters);
                    } else {
                        context.recordEvent(58);
                        notifyFailed(context, null, AdError.NO_FILL);
                    }
                }
            }
        };
        // Immediate finishes and async responses run on the calling thread; otherwise the task
        // goes through ThreadUtil.post.
        if (immediate) {
            finishTask.run();
        } else {
            if (context.getRequestInfo().enableRespAsync) {
                finishTask.run();
            } else {
                ThreadUtil.post(2, finishTask);
            }
        }
    }

    private void postTimeout(AdnBridge bridge, Runnable timeoutTask, long timeout) {
        // Zero or negative values post nothing, which covers the -1 from getTimeoutFor and a
        // used-up budget.
        if (timeout > 0) {
            ThreadUtil.postDelayed(2, timeoutTask, timeout);
            context.logInfo("SdkSerialFetchAdNode post adn time out adn: %s, pid: %s, timeout: %s",
                    bridge.getAdnInfo().getAdnName(), bridge.getAdnInfo().getPlacementId(), timeout);
        }
    }

    private void cancelTimeout(Runnable timeoutTask) {
        ThreadUtil.removeRunnable(timeoutTask);
    }
}
