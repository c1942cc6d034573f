/*
 * Runs every ADN of one waterfall level at once. fetchAd starts the level timer and asks
 * AdnCreator for the bridges. Each bridge that passes the frequency check, while the level is not
 * aborted, starts loading right away. The level finishes once creation has answered for every
 * configured ADN and every started bridge has answered, or when the timer fires, or on
 * abortNodeImmediately. The compareAndSet on completed lets only the first of these report. The
 * report holds the floor-filtered adapters of the bridges that loaded, or NO_FILL when there are
 * none.
 */
package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.api.AdError;
import com.elravo.baseutil.ThreadUtil;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A waterfall level whose ADNs all load at once; it ends when every one has answered or its timeout passed.
 */
public class ParallelFetchNode extends FetchAdNode {

    /**
     * Zero or less starts no timer, so the level then ends only through answers or
     * abortNodeImmediately.
     */
    private final long timeoutMs;
    /**
     * Bridges that started loading; copy-on-write because it is iterated while creation callbacks
     * may still add to it.
     */
    private final List<AdnBridge> createdAdns = new CopyOnWriteArrayList<>();
    /**
     * Bridges whose load succeeded; getAdapters reads adapters only from these.
     */
    private final Set<AdnBridge> loadedAdns = ConcurrentHashMap.newKeySet();
    /**
     * Counts every creation callback, including null or rejected bridges, and is compared with the
     * number of configured ADNs.
     */
    private final AtomicInteger createdCount = new AtomicInteger();
    /**
     * Counts load answers, success or failure, and is compared with the number of started bridges.
     */
    private final AtomicInteger answeredCount = new AtomicInteger();
    /**
     * Switched once by finish so the level reports a single time.
     */
    private final AtomicBoolean completed = new AtomicBoolean(false);

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            context.logInfo("ParallelFetchNode level %d timeout", levelId);
            // Reports whatever had loaded by then; bridges still loading are left out.
            finish();
        }
    };

    public ParallelFetchNode(int priority, long timeoutMs, AdRequest context, FetchResultCallback callback,
                             List<AdnInfo> adnInfos, int levelId) {
        super(priority, context, callback, adnInfos);
        this.timeoutMs = timeoutMs;
        this.levelId = levelId;
    }

    @Override
    public void fetchAd() {
        // An empty level fails at once, before any timer is posted.
        if (adnInfos.isEmpty()) {
            notifyFailed(context, null, AdError.NO_FILL);
            return;
        }
        if (timeoutMs > 0) {
            ThreadUtil.postDelayed(2, timeoutTask, timeoutMs);
        }
        AdnCreator.createAdns(context, adnInfos, new AdnCreator.AdnCallback() {
            @Override
            public void onAdnCreated(AdnBridge adnBridge) {
                AdError filterError = FrequentManager.getInstance().checkAllowed(adnBridge, context);
                // A rejected bridge still counts as created but is not started, so the answer
                // target shrinks by one.
                if (adnBridge != null && filterError == AdError.SUCCESS && !aborted) {
                    createdAdns.add(adnBridge);
                    load(adnBridge);
                }
                // Example: 3 ADNs with one rejected gives createdAdns of size 2. If both started
                // bridges answered before the rejected one's creation callback arrived, this check
                // is the one that finishes the level; otherwise onAnswered does.
                if (createdCount.incrementAndGet() >= adnInfos.size() && answeredCount.get() >= createdAdns.size()) {
                    finish();
                }
            }
        });
    }

    private void load(final AdnBridge bridge) {
        bridge.loadAd(new AdFetchCallback() {
            @Override
            public void onAdLoaded(AdRequest request, List<BaseAdnAdapter> adapters) {
                // Added before onAnswered so that, if this answer finishes the level, getAdapters
                // already sees the bridge.
                loadedAdns.add(bridge);
                onAnswered();
            }

            @Override
            public void onAdLoadFailed(AdRequest request, AdnBridge adnBridge, AdError error) {
                onAnswered();
            }
        });
    }

    private void onAnswered() {
        // The mirror of the check in onAdnCreated: whichever side completes last triggers finish.
        if (answeredCount.incrementAndGet() >= createdAdns.size() && createdCount.get() >= adnInfos.size()) {
            finish();
        }
    }

    private void finish() {
        if (!completed.compareAndSet(false, true)) {
            return;
        }
        // Cancels a pending timer; if the timer fires anyway, finish returns at the compareAndSet.
        ThreadUtil.removeRunnable(timeoutTask);
        // Example: two bridges loaded, one with one adapter under the floor, so only the others
        // are reported; if none are left the level fails with NO_FILL.
        List<BaseAdnAdapter> loaded = getLoadedAdapters();
        if (!loaded.isEmpty()) {
            notifySuccess(context, loaded);
        } else {
            notifyFailed(context, null, AdError.NO_FILL);
        }
    }

    @Override
    public List<BaseAdnAdapter> getAdapters(boolean filterFloor) {
        List<BaseAdnAdapter> result = new ArrayList<>();
        for (AdnBridge bridge : createdAdns) {
            if (!loadedAdns.contains(bridge)) {
                continue;
            }
            for (BaseAdnAdapter adapter : bridge.getAdAdapters()) {
                if (!filterFloor || !AdFloorPriceFilter.filterByPrice(adapter, -1.0, false)) {
                    result.add(adapter);
                }
            }
        }
        return result;
    }

    @Override
    public List<SspAdWrapper> getAdapterWrappers() {
        List<SspAdWrapper> result = new ArrayList<>();
        for (BaseAdnAdapter adapter : getLoadedAdapters()) {
            result.add(new SspAdWrapper(adapter));
        }
        return result;
    }

    @Override
    public boolean isComplete() {
        // An aborted level counts as complete even before finish has reported.
        return completed.get() || aborted;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public int getConcurrency() {
        // Equal to the number of configured ADNs, since all of them load together.
        return adnInfos.size();
    }

    @Override
    public int getServiceType() {
        return SERVICE_PARALLEL;
    }

    @Override
    public void abortNodes(int error) {
        aborted = true;
        for (AdnBridge bridge : createdAdns) {
            bridge.onAbort(error);
        }
    }

    @Override
    public void abortNodeImmediately() {
        aborted = true;
        finish();
    }

    @Override
    public void attachRecycleServices() {
        // One recycle service is shared by every bridge this call attaches.
        RecycleService recycleService = new RecycleService();
        for (AdnBridge bridge : createdAdns) {
            // Only bridges that did not load and have the second cache switch on get the service.
            if (!loadedAdns.contains(bridge) && bridge.getAdnInfo().isCacheSwitchTwo()) {
                RunLog.i("Noah-Cache", context.getSlotKey() + " " + bridge.getAdnInfo().getPlacementId() + " attach recyle service");
                bridge.attachRecyleService(recycleService);
            }
        }
    }

    @Override
    public void retryLoadAds() {
        // Retries the same set of bridges that attachRecycleServices selects.
        for (AdnBridge bridge : createdAdns) {
            if (!loadedAdns.contains(bridge) && bridge.getAdnInfo().isCacheSwitchTwo()) {
                bridge.retryLoadAd();
            }
        }
    }
}
