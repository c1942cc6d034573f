/*
 * Fetches ad sources one at a time, in queue order, until enough adapters are collected for the
 * request. attachSources queues the nodes and registers this object as stop checker on serial
 * nodes, and start2 starts the next queued node. Each node's outcome returns through
 * onFetchSuccess or onFetchFailed into dispatchResult. That method totals the adapters across all
 * attached nodes and then delivers the top results, reports what exists once the queue is empty,
 * or starts the next node.
 */
package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.api.AdError;
import com.elravo.apm.model.CtType;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchResultCallback;
import com.elravo.sdk.business.fetchad.FetchAdNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class SerialService implements SspFetchService, SerialFetchAdNode.StopChecker {
    private static final String TAG = "SdkSerialService";

    private final AdRequest engineContext;
    private FetchResultCallback loadListener;
    /**
     * Used as parent node id for each started node and as the APM key; built from the slot key
     * plus a fixed suffix.
     */
    private final String serialId;

    private List<FetchAdNode> fetchAdList;
    private final Queue<FetchAdNode> pendingQueue = new ArrayDeque<>();
    private final Map<String, String> slotParams = new HashMap<>();

    public SerialService(AdRequest engineContext, FetchResultCallback loadListener) {
        this.engineContext = engineContext;
        this.loadListener = loadListener;
        this.serialId = engineContext.getSlotKey() + "-1";
        this.slotParams.put("slot_id", engineContext.getSlotKey());
        this.slotParams.put("level_node_type", "1");
    }

    @Override
    public SspFetchService attachSources(List<FetchAdNode> fetchAdList) {
        this.fetchAdList = fetchAdList;
        for (FetchAdNode node : fetchAdList) {
            if (node instanceof SerialFetchAdNode) {
                ((SerialFetchAdNode) node).setStopChecker(this);
            }
            pendingQueue.offer(node);
        }
        return this;
    }

    @Override
    public void start2() {
        engineContext.trackEvent(46, new String[0]);
        engineContext.getApmTracker().start(CtType.areaBid, serialId, slotParams);
        // Each call consumes one queued node; an empty queue starts nothing.
        FetchAdNode next = pendingQueue.poll();
        if (next != null) {
            next.setParentNodeId(serialId);
            next.startFetch();
        }
    }

    @Override
    public boolean shouldStop(FetchAdNode fetchAdNode, boolean success, AdnBridge adnBridge) {
        // Compares the adapter total over every attached node, not only the given one, with the
        // requested count; the arguments are not consulted.
        int cnt = engineContext.getRequestInfo().getRequestCount();
        List<BaseAdnAdapter> all = new ArrayList<>();
        for (FetchAdNode node : fetchAdList) {
            all.addAll(node.getAdapters());
        }
        return all.size() >= cnt;
    }

    @Override
    public void onFetchSuccess(AdRequest adRequest, FetchAdNode fetchAdNode, List<BaseAdnAdapter> adaptersPerNode) {
        engineContext.trackEvent(47, new String[0]);
        dispatchResult(adRequest, fetchAdNode);
    }

    @Override
    public void onFetchFailed(AdRequest adRequest, FetchAdNode fetchAdNode, AdError error) {
        engineContext.trackEvent(48, new String[0]);
        dispatchResult(adRequest, fetchAdNode);
    }

    public void dispatchResult(AdRequest adRequest, FetchAdNode fetchAdNode) {
        // When the request info reports the custom adn request count empty and a listener remains,
        // the caller gets a failure with a null error before any adapters are counted.
        if (engineContext.getRequestInfo().isCustomAdnRequestCountEmpty() && loadListener != null) {
            loadListener.onFetchFailed(engineContext, fetchAdNode, (AdError) null);
            loadListener = null;
            return;
        }

        int cnt = engineContext.getRequestInfo().getRequestCount();
        List<BaseAdnAdapter> allAdapters = new ArrayList<>();
        for (FetchAdNode node : fetchAdList) {
            allAdapters.addAll(node.getAdapters());
        }
        // Sorting comes before truncation so the kept adapters are the first ones in the sorter's
        // order.
        SspFetchAdExecutor.sortAdapters(allAdapters);

        // have collected enough ads
        if (allAdapters.size() >= cnt) {
            finishAll();
            // Example: a count of 3, with 2 adapters from the first node and 2 from the second,
            // gives 4, so the sorted list is cut to its first 3.
            List<BaseAdnAdapter> resultAdapters = truncate(allAdapters, cnt);
            if (loadListener != null) {
                adRequest.getApmTracker().endAsChild(CtType.fetchAd.type, serialId, null);
                loadListener.onFetchSuccess(adRequest, fetchAdNode, resultAdapters);
            }
            // Cleared after delivery so any later callback for this request reports nothing
            // further to the caller.
            loadListener = null;
        } else if (pendingQueue.isEmpty()) {
            // nothing left to fetch — deliver what we have regardless of count
            finishAll();
            if (loadListener != null) {
                if (!allAdapters.isEmpty()) {
                    adRequest.getApmTracker().endAsChild(CtType.fetchAd.type, serialId, null);
                    loadListener.onFetchSuccess(adRequest, fetchAdNode, allAdapters);
                } else {
                    // With no adapters at all, the failure carries the error of the node that just
                    // reported.
                    loadListener.onFetchFailed(engineContext, fetchAdNode, fetchAdNode.getError());
                }
            }
            loadListener = null;
        } else {
            // continue with the next pending node
            start2();
        }
    }

    /**
     * Returns the same list when it already fits, otherwise a new list of its first max elements.
     */
    private List<BaseAdnAdapter> truncate(List<BaseAdnAdapter> adapters, int max) {
        if (adapters.size() <= max) {
            return adapters;
        }
        List<BaseAdnAdapter> result = new ArrayList<>();
        for (int i = 0; i < max; i++) {
            result.add(adapters.get(i));
        }
        return result;
    }

    /**
     * Marks every attached node, fetched or not, with status 1 once a result is settled.
     */
    private void finishAll() {
        for (FetchAdNode node : fetchAdList) {
            node.setStatus(1);
        }
    }
}
