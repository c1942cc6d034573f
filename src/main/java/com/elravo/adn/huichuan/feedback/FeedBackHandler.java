/*
 * Sends one feedback URL with a retry budget and records tracking events around the request. send
 * reports the start events synchronously, then hands the request to a background thread. The HTTP
 * callback either re-issues the same request while retries remain or reports a success or failure
 * result. The retry counter is the state shared between attempts, and reportResult reads the url
 * field so that statistics name the URL this handler owns.
 */
package com.elravo.adn.huichuan.feedback;

import com.elravo.adn.huichuan.api.HuichuanConfig;
import com.elravo.adn.huichuan.utils.log.HcLog;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.stats.wa.WaStatsHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class FeedBackHandler {

    private static final String TAG = "HCFeedBackHandler";

    /**
     * Remaining retries, decremented once per failed attempt. A starting value of 2 allows three
     * attempts in all before the failure result is reported.
     */
    private AtomicInteger retryCount;

    private String url;

    private static final boolean DEBUG = HuichuanConfig.DEBUG;

    public FeedBackHandler(int retryCount, String url) {
        this.retryCount = new AtomicInteger(retryCount);
        this.url = url;
    }

    /**
     * Start events are reported before dispatching so they come before any result event, which
     * only fires from the asynchronous callback.
     */
    public void send(final FeedBackInfo info) {
        reportInitial(info);
        dispatch(url, info);
    }

    private void dispatch(final String url, final FeedBackInfo info) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                request(url, false, info);
            }
        });
    }

    /**
     * Retries call this again from inside the previous attempt's callback, passing isRetry as true
     * only for logging.
     */
    private void request(final String url, final boolean isRetry, final FeedBackInfo info) {
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【FeedBack】invoke url=" + url);
            HcLog.d(TAG, "【HC】【FeedBack】invoke isRetry=" + isRetry);
        }
        FeedBackRequest.request(url, new RequestCallback() {
            @Override
            public void onResult(boolean success, int code) {
                if (!success) {
                    // A failure with budget left retries; the result is reported only on success
                    // or once the budget is used up.
                    if (retryCount.get() > 0) {
                        retryCount.decrementAndGet();
                        request(url, true, info);
                    } else {
                        if (DEBUG) {
                            HcLog.e(TAG, "【HC】【FeedBack】retry complete fail url=" + url);
                        }
                        reportResult(info, false, code);
                    }
                } else {
                    if (DEBUG) {
                        HcLog.d(TAG, "【HC】【FeedBack】success url=" + url);
                    }
                    reportResult(info, true, code);
                }
            }
        });
    }

    /**
     * Returns silently when the info, its ad data, engine or ADN info is missing. Otherwise it
     * tracks the type's start code, then 209, then sends the use-ad type to statistics, with the
     * click app code when click info exists.
     */
    private void reportInitial(FeedBackInfo info) {
        if (info == null || info.getAdData() == null || info.getEngine() == null || info.getAdnInfo() == null) {
            return;
        }
        reportEvent(info, getStartCode(info), info.getAdnInfo());
        reportEvent(info, 209, info.getAdnInfo());
        SchemeInfo schemeInfo = info.getClickInfo();
        WaStatsHelper.reportUseadType(info.getEngine(), info.getAdnInfo(), info.getType(), schemeInfo == null ? null : String.valueOf(schemeInfo.getAppCode()));
    }

    /**
     * Mirrors reportInitial for the outcome. Success tracks the type's success code and 210,
     * failure tracks the type's fail code and 211, and then the outcome, HTTP code and this
     * handler's URL go to statistics.
     */
    private void reportResult(FeedBackInfo info, boolean isSuccess, int httpCode) {
        if (info == null || info.getAdData() == null || info.getEngine() == null || info.getAdnInfo() == null) {
            return;
        }
        if (isSuccess) {
            reportEvent(info, getSuccessCode(info), info.getAdnInfo());
            reportEvent(info, 210, info.getAdnInfo());
        } else {
            reportEvent(info, getFailCode(info), info.getAdnInfo());
            reportEvent(info, 211, info.getAdnInfo());
        }
        WaStatsHelper.reportUseadResult(info.getEngine(), info.getAdnInfo(), info.getType(), isSuccess, httpCode, url);
    }

    /**
     * Maps the feedback type to its start code; for example, type 2 gives 206. Types other than 1,
     * 2 and 9 give -1, which reportEvent drops, so those types get only the fixed 209, 210 or 211
     * events.
     */
    private int getStartCode(FeedBackInfo info) {
        switch (info.getType()) {
            case 1:
                return 200;
            case 2:
                return 206;
            case 9:
                return 203;
        }
        return -1;
    }

    private int getSuccessCode(FeedBackInfo info) {
        switch (info.getType()) {
            case 1:
                return 201;
            case 2:
                return 207;
            case 9:
                return 204;
        }
        return -1;
    }

    private int getFailCode(FeedBackInfo info) {
        switch (info.getType()) {
            case 1:
                return 202;
            case 2:
                return 208;
            case 9:
                return 205;
        }
        return -1;
    }

    /**
     * Tracks the event with the ADN id string and placement id as its arguments. A negative code
     * or a missing engine means nothing is tracked.
     */
    private void reportEvent(FeedBackInfo info, int eventCode, AdnInfo adInfo) {
        if (info.getEngine() == null || eventCode < 0) {
            return;
        }
        info.getEngine().trackEvent(eventCode, new String[]{adInfo.getAdnIdString(), adInfo.getPlacementId()});
    }
}
