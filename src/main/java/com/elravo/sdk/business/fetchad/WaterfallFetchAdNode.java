/*
 * Loads ads waterfall-style. fetchAd creates every configured adn, queues those that pass the
 * frequency check, and only when all creation callbacks have arrived does execute load the queued
 * adns one at a time. A load that fails or returns no adapters moves on to the next adn. The first
 * non-empty adapter list goes to notifyAdLoaded, and running out of adns reports NO_FILL. Both
 * outcomes clear the queue, and mIsAborted, set by abort, stops execute from starting any further
 * load.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.baseutil.LogUtil;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.adn.AdnCreator;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.ssp.SspAdWrapper;
import com.elravo.sdk.business.frequently.FrequentManager;
import com.elravo.sdk.stats.wa.WaStatsHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Waterfall 方式按顺序依次加载的 fetchAdNode
 */
public class WaterfallFetchAdNode extends BaseFetchAdNode {

    /**
     * 只需要一个 queue 纯粹是为了执行请求，按照顺序放入 queue 中即可
     */
    private Queue<AdnBridge> adQueue = new ArrayDeque<>();

    /**
     * 已经创建完成的 adn 数量
     */
    private int completedCount;

    public WaterfallFetchAdNode(int fetchType, AdRequest adRequest, FetchAdNodeCallback callback, List<AdnInfo> adnInfos) {
        super(fetchType, adRequest, callback, adnInfos);
    }

    @Override
    public void onPrepare() {
        // no-op
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void fetchAd() {
        LogUtil.log("Noah-Core", mAdRequest.getSessionId(), mAdRequest.getSlotKey(), "WaterfallFetchAdNode", "fetch ad", "adn size:" + mAdnInfos.size());
        final int adnCount = mAdnInfos.size();
        for (AdnInfo adnInfo : mAdnInfos) {
            AdnCreator.createAdn(adnInfo, mAdRequest, new AdnCreator.AdnCallback() {
                @Override
                public void onAdnCreated(AdnBridge adn) {
                    // Every callback counts, even when the adn is then rejected by the frequency
                    // check or arrives null, so the total is still reached when nothing gets
                    // queued and that case ends in NO_FILL below.
                    completedCount++;

                    // 频控校验，未通过的 adn 不进入加载队列
                    AdError adError = FrequentManager.getInstance().checkAllowed(adn, mAdRequest);
                    if (adError != AdError.SUCCESS) {
                        WaStatsHelper.reportAdnError(mAdRequest, adn, adError);
                    } else {
                        if (adn != null) {
                            // Adns are queued in the order their callbacks arrive, and execute
                            // loads them in that order.
                            adQueue.offer(adn);
                        }
                    }
                    // Loading waits for the last creation callback, so the queue is complete
                    // before the first adn is polled.
                    if (completedCount >= adnCount) {
                        // 全部创建了
                        boolean hasLoad = execute();
                        if (!hasLoad) {
                            onLoadFailed(mAdRequest, null, AdError.NO_FILL);
                        }
                    }
                }
            });
        }
    }

    @Override
    public List<BaseAdnAdapter> getAdapters(boolean returnAllBiddingSuccess) {
        return new ArrayList<>();
    }

    @Override
    public List<SspAdWrapper> getSspAds() {
        return null;
    }

    @Override
    public void abort(int scene) {
        // Sets the flag that keeps execute from loading anything more, then passes the scene to
        // the adn at the head of the queue, if there is one.
        mIsAborted = true;
        final AdnBridge adn = adQueue.peek();
        if (adn != null) {
            adn.onAbort(scene);
        }
    }

    @Override
    public void abortNodeImmediately() {
        // do nothing
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public int getFetchType() {
        return 1;
    }

    @Override
    public int getWaitTime() {
        return -1;
    }

    private boolean execute() {
        // The loading adn is removed before loadAd. False means the queue is empty or the node was
        // aborted, and callers turn that into NO_FILL. Example with three queued adns: the first
        // fails, the second returns an empty list, and the third's adapters go to onLoadSuccess.
        final AdnBridge adn = adQueue.poll();
        if (adn != null && !mIsAborted) {
            LogUtil.log("Noah-Core", mAdRequest.getSessionId(), mAdRequest.getSlotKey(), "WaterfallFetchAdNode", "load ad",
                    "adn name:" + adn.getAdnInfo().getAdnName(), "ad type:" + adn.getAdnInfo().getAdTypeName());
            adn.loadAd(new AdFetchCallback() {
                @Override
                public void onAdLoaded(AdRequest adRequest, List<BaseAdnAdapter> adapters) {
                    if (adapters == null || adapters.isEmpty()) {
                        // 未返回广告，继续加载队列中的下一个
                        boolean hasLoad = execute();
                        if (!hasLoad) {
                            onLoadFailed(adRequest, null, AdError.NO_FILL);
                        }
                    } else {
                        onLoadSuccess(adRequest, adapters);
                    }
                }

                @Override
                public void onAdLoadFailed(AdRequest adRequest, AdnBridge adn, AdError error) {
                    // The adn's own error is dropped; once no adn remains, the failure goes out as
                    // NO_FILL with this adn attached.
                    boolean hasLoad = execute();
                    if (!hasLoad) {
                        onLoadFailed(adRequest, adn, AdError.NO_FILL);
                    }
                }
            });
            return true;
        }
        return false;
    }


    private void onLoadSuccess(AdRequest adRequest, List<BaseAdnAdapter> adapters) {
        notifyAdLoaded(adRequest, adapters);
        destroy();
    }

    private void onLoadFailed(AdRequest adRequest, AdnBridge adn, AdError adError) {
        notifyAdFailed(adRequest, adn, adError);
        destroy();
    }

    private void destroy() {
        // Clearing after either outcome leaves nothing for a later execute call to poll.
        adQueue.clear();
    }

}
