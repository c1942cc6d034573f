/*
 * Defines the shared shape of one level of ADNs loaded for a request in the older node family:
 * subclasses implement preparing, loading, releasing, aborting and the adapters they collect. The
 * notify helpers report through the callback with this node as the sender. FetchAdTask calls
 * onPrepare before fetchAd.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.ssp.SspAdWrapper;

import java.util.List;

/**
 * One level of ADNs loaded for a request (the older node family); reports to its callback.
 */
public abstract class BaseFetchAdNode {

    protected final int mFetchType;
    protected final AdRequest mAdRequest;
    protected final FetchAdNodeCallback mCallback;
    protected final List<AdnInfo> mAdnInfos;
    /**
     * Volatile so a flag written on one thread is seen by loader callbacks on other threads;
     * nothing in this class writes it.
     */
    protected volatile boolean mIsAborted;

    public BaseFetchAdNode(int fetchType, AdRequest adRequest, FetchAdNodeCallback callback, List<AdnInfo> adnInfos) {
        mFetchType = fetchType;
        mAdRequest = adRequest;
        mCallback = callback;
        mAdnInfos = adnInfos;
    }

    public abstract void onPrepare();

    public abstract void onRelease();

    public abstract void fetchAd();

    public abstract List<BaseAdnAdapter> getAdapters(boolean returnAllBiddingSuccess);

    public abstract List<SspAdWrapper> getSspAds();

    public abstract void abort(int scene);

    public abstract void abortNodeImmediately();

    public abstract boolean isComplete();

    public abstract int getFetchType();

    public abstract int getWaitTime();

    /**
     * Passes this node along so the callback can tell which level answered; does nothing when no
     * callback was given.
     */
    protected void notifyAdLoaded(AdRequest adRequest, List<BaseAdnAdapter> adapters) {
        if (mCallback != null) {
            mCallback.onNodeAdLoaded(adRequest, this, adapters);
        }
    }

    /**
     * Same as notifyAdLoaded for the failure path; the failing ADN is forwarded as given and may
     * be null.
     */
    protected void notifyAdFailed(AdRequest adRequest, AdnBridge adn, AdError error) {
        if (mCallback != null) {
            mCallback.onNodeAdFailed(adRequest, this, adn, error);
        }
    }
}
