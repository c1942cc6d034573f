/*
 * Serves as the base for one level of a slot's waterfall. startFetch runs the subclass's fetchAd,
 * and the subclass reports back through notifySuccess or notifyFailed, which pass this node to the
 * fetch callback. notifyFailed also keeps the error so it can be read later with getError.
 * getAdapters(false) returns everything the level loaded, and getLoadedAdapters keeps only what
 * passes the floor price. The level is serial unless a subclass overrides getServiceType, as
 * ParallelFetchNode does.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.ssp.SspAdWrapper;

import java.util.List;

/**
 * One level of a slot's waterfall: the ADNs it loads and what they loaded. It reports once to its callback.
 */
public abstract class FetchAdNode {

    /**
     * Values of getServiceType.
     */
    public static final int SERVICE_SERIAL = 1;
    public static final int SERVICE_PARALLEL = 2;

    protected final AdRequest context;
    protected final FetchResultCallback fetchCallback;
    protected final List<AdnInfo> adnInfos;
    protected final int nodePriority;
    /**
     * Volatile because abort calls and loader callbacks run on different threads.
     */
    protected volatile boolean aborted;
    /**
     * Set by notifyFailed; 0 when the error is null.
     */
    protected int errorCode;
    protected int levelId;
    protected String parallelTraceId;
    protected String parentNodeId;
    /**
     * Set and read only through setStatus and getStatus; this class gives it no meaning.
     */
    private volatile int status;
    private volatile AdError error;

    public FetchAdNode(int priority, AdRequest context, FetchResultCallback callback, List<AdnInfo> adnInfos) {
        this.nodePriority = priority;
        this.context = context;
        this.fetchCallback = callback;
        this.adnInfos = adnInfos;
    }

    public abstract void fetchAd();

    public abstract List<BaseAdnAdapter> getAdapters(boolean filterFloor);

    public abstract List<SspAdWrapper> getAdapterWrappers();

    public abstract boolean isComplete();

    public abstract int getPriority();

    public abstract int getConcurrency();

    public abstract void abortNodes(int error);

    public abstract void abortNodeImmediately();

    public abstract void attachRecycleServices();

    public abstract void retryLoadAds();

    public void startFetch() {
        // Overwrites any trace id set through setTraceId with parentNodeId, which is null unless
        // setParentNodeId was called first.
        parallelTraceId = parentNodeId;
        fetchAd();
    }

    public List<AdnInfo> getAdnInfos() {
        return adnInfos;
    }

    public List<BaseAdnAdapter> getAdapters() {
        return getAdapters(false);
    }

    /** What loaded and is not below the floor price. */
    public List<BaseAdnAdapter> getLoadedAdapters() {
        return getAdapters(true);
    }

    public int getServiceType() {
        return SERVICE_SERIAL;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public AdError getError() {
        return error;
    }

    public void setTraceId(String traceId) {
        this.parallelTraceId = traceId;
    }

    public void setParentNodeId(String parentNodeId) {
        this.parentNodeId = parentNodeId;
    }

    public String getPriorityText() {
        return String.valueOf(getPriority());
    }

    /**
     * The adapters reach the callback as the subclass collected them.
     */
    protected void notifySuccess(AdRequest request, List<BaseAdnAdapter> adapters) {
        fetchCallback.onFetchSuccess(request, this, adapters);
    }

    protected void notifyFailed(AdRequest request, Object source, AdError error) {
        // Stored before the callback runs, so a callback that calls getError already sees it.
        this.error = error;
        this.errorCode = error == null ? 0 : error.getErrorCode();
        fetchCallback.onFetchFailed(request, this, error);
    }
}
