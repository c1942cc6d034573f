/*
 * Runs several fetch nodes at once for one ad request and decides when their combined results can
 * go to a single FetchResultCallback. bindNodes must be called before startFetch, which starts
 * every node under one shared trace id. Each node then reports back through onNodeLoaded or
 * onNodeFailed. On each report, tryFinish pools the loaded adapters of all nodes, ranks them with
 * SspFetchAdExecutor and delivers once enough ads are in hand or every node is complete. It then
 * clears the callback so later reports deliver nothing, and serial nodes consult shouldStop before
 * loading their next adn.
 */
package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.api.AdError;
import com.elravo.apm.model.CtType;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchAdNode;
import com.elravo.sdk.business.fetchad.FetchResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParallelFetchService implements FetchAdService, SerialFetchAdNode.StopChecker {
    private static final String TAG = "SdkParallelService";
    private AdRequest context;
    private List<FetchAdNode> fetchAdNodes;
    private FetchResultCallback resultCallback;
    /**
     * Shared by the area trace and every bound node; built as the slot key plus "-2", so slot "s1"
     * gives "s1-2".
     */
    private final String parallelTraceId;
    private final Map<String, String> requestParams = new HashMap<>();

    public ParallelFetchService(AdRequest ctx, FetchResultCallback callback) {
        parallelTraceId = ctx.getSlotKey() + "-2";
        requestParams.put("slot_id", ctx.getSlotKey());
        requestParams.put("level_node_type", "2");
        context = ctx;
        resultCallback = callback;
    }

    @Override
    public FetchAdService bindNodes(List<FetchAdNode> nodes) {
        // The list is kept as given and is read by shouldStop, tryFinish and the completion checks
        // for the rest of the request.
        fetchAdNodes = nodes;
        for (FetchAdNode n : nodes) {
            // Only serial nodes get the stop checker, so only they can be cut short before loading
            // their next adn.
            if (n instanceof SerialFetchAdNode) {
                ((SerialFetchAdNode) n).setStopChecker(this);
            }
        }
        return this;
    }

    @Override
    public void startFetch() {
        context.recordEvent(43);
        context.getTraceTracker().start(CtType.areaBid, parallelTraceId, requestParams);
        for (FetchAdNode node : fetchAdNodes) {
            // Setting the trace id before fetchAd lets each node end its traces as children of the
            // area trace.
            node.setTraceId(parallelTraceId);
            node.fetchAd();
        }
    }

    @Override
    public void onNodeLoaded(AdRequest ctx, FetchAdNode node, List<BaseAdnAdapter> ads) {
        context.recordEvent(44);
        // Nodes may report from different threads; locking on this service keeps the pooled read
        // and the clearing of resultCallback from interleaving.
        synchronized (ParallelFetchService.this) {
            tryFinish(ctx, node);
        }
    }

    @Override
    public void onNodeFailed(AdRequest ctx, FetchAdNode node, AdError error) {
        context.recordEvent(45);
        synchronized (ParallelFetchService.this) {
            tryFinish(ctx, node);
        }
    }

    // Stops a serial node once enough ads are loaded and the next adn could not rank within the requested count.
    @Override
    public boolean shouldStop(FetchAdNode running, boolean lastMeetsFloor, AdnBridge next) {
        int reqCount = context.getRequestInfo().getRequestCount();
        List<BaseAdnAdapter> allAds = new ArrayList<>();
        for (FetchAdNode n : fetchAdNodes) {
            allAds.addAll(n.getLoadedAdapters());
        }
        // When the last loaded adn missed its floor, stopping depends on whether the next adn
        // could still rank within the requested count.
        if (!lastMeetsFloor) {
            if (allAds.size() < reqCount) {
                return false;
            }
            List<SspAdWrapper> sorted = new ArrayList<>();
            for (BaseAdnAdapter a : allAds) {
                sorted.add(new SspAdWrapper(a));
            }
            SspAdWrapper nextWrapper = new SspAdWrapper(next);
            sorted.add(nextWrapper);
            SspFetchAdExecutor.sort(sorted);
            int idx = sorted.indexOf(nextWrapper);
            // Example: requestCount 2 and three loaded ads; if sorting puts next at index 2, it
            // cannot reach the top two, so the serial node stops.
            return idx > reqCount - 1;
        } else {
            // When the last adn met its floor, stopping only needs the pool to already hold
            // requestCount ads.
            return allAds.size() >= reqCount;
        }
    }

    private void tryFinish(AdRequest ctx, FetchAdNode node) {
        // True means a node ranked ahead may still change the outcome, so this report is dropped
        // and a later one retries.
        if (canFinishNode(node)) {
            return;
        }
        // With no custom adn request count the request fails at once; nulling the callback stops
        // later reports from delivering again.
        if (context.getRequestInfo().isCustomAdnRequestCountEmpty() && resultCallback != null) {
            resultCallback.onFetchFailed(context, node, null);
            resultCallback = null;
            return;
        }
        int reqCount = context.getRequestInfo().getRequestCount();
        List<BaseAdnAdapter> allAds = new ArrayList<>();
        for (FetchAdNode n : fetchAdNodes) {
            allAds.addAll(n.getLoadedAdapters());
        }
        // Sorting the whole pool first makes takeFirst keep the best-ranked adapters.
        SspFetchAdExecutor.sortAdapters(allAds);
        if (allAds.size() >= reqCount) {
            // Once the result is fixed, every node is aborted with code 1.
            abortNodes();
            List<BaseAdnAdapter> selected = takeFirst(allAds, reqCount);
            if (resultCallback != null) {
                ctx.getTraceTracker().endAsChild(CtType.fetchAd.type, parallelTraceId, null);
                resultCallback.onFetchSuccess(ctx, node, selected);
            }
            resultCallback = null;
        } else if (allComplete()) {
            abortNodes();
            if (resultCallback != null) {
                if (!allAds.isEmpty()) {
                    ctx.getTraceTracker().endAsChild(CtType.fetchAd.type, parallelTraceId, null);
                    resultCallback.onFetchSuccess(ctx, node, allAds);
                } else {
                    // The error comes from the node whose report triggered this call.
                    resultCallback.onFetchFailed(context, node, node.getError());
                }
            }
            resultCallback = null;
        }
    }

    /**
     * An empty node list counts as complete.
     */
    private boolean allComplete() {
        for (FetchAdNode n : fetchAdNodes) {
            if (!n.isComplete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects every other node whose priority value is lower than or equal to the given node's;
     * lower values rank ahead.
     */
    private List<FetchAdNode> nodesWithPriorityAtMost(FetchAdNode node) {
        List<FetchAdNode> result = new ArrayList<>();
        for (FetchAdNode n : fetchAdNodes) {
            if (n != node && node.getPriority() >= n.getPriority()) {
                result.add(n);
            }
        }
        return result;
    }

    // Returns true while the result must not be delivered yet: a node of lower priority value is still running,
    // or an adn that has not finished loading ranks within the requested count.
    private boolean canFinishNode(FetchAdNode node) {
        List<FetchAdNode> nodes = nodesWithPriorityAtMost(node);
        List<FetchAdNode> samePriority = new ArrayList<>();
        boolean hasLowerIncomplete = false;
        boolean allSamePriorityComplete = true;
        for (FetchAdNode n : nodes) {
            if (n.getPriority() == node.getPriority()) {
                samePriority.add(n);
            }
            if (!n.isComplete()) {
                if (n.getPriority() < node.getPriority()) {
                    hasLowerIncomplete = true;
                    allSamePriorityComplete = false;
                } else {
                    allSamePriorityComplete = false;
                }
            }
        }
        // The reporting node is added after the loop so its own entries join the ranking below.
        samePriority.add(node);
        if (hasLowerIncomplete) {
            return true;
        }
        // All peers complete means nothing pending can outrank the pooled ads, so delivery may
        // proceed.
        if (allSamePriorityComplete) {
            return false;
        }
        List<SspAdWrapper> adapters = new ArrayList<>();
        for (FetchAdNode n : samePriority) {
            if (n.isComplete()) {
                for (BaseAdnAdapter a : n.getLoadedAdapters()) {
                    adapters.add(new SspAdWrapper(a));
                }
            } else {
                // Incomplete nodes contribute wrappers that may stand for an adn still loading,
                // whose getAdapter() is null.
                adapters.addAll(n.getAdapterWrappers());
            }
        }
        SspFetchAdExecutor.sort(adapters);
        int reqCount = context.getRequestInfo().getRequestCount();
        boolean canFinish = true;
        // Example: requestCount 1 and the top wrapper is a still-loading adn, so delivery waits;
        // with fewer entries than requestCount only those present are checked.
        for (int i = 0; i < Math.min(adapters.size(), reqCount); i++) {
            if (adapters.get(i).getAdapter() == null) {
                canFinish = false;
                break;
            }
        }
        return !canFinish;
    }

    private List<BaseAdnAdapter> takeFirst(List<BaseAdnAdapter> list, int count) {
        if (list.size() <= count) {
            // Returns the given list itself when it holds no more than count items.
            return list;
        }
        List<BaseAdnAdapter> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            result.add(list.get(i));
        }
        return result;
    }

    private void abortNodes() {
        for (FetchAdNode n : fetchAdNodes) {
            n.abortNodes(1);
        }
    }
}
