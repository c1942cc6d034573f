/*
 * Guards one request's fetch with a timeout and reports its outcome to the listener exactly once.
 * A subclass's execute starts the levels and calls onNodesStarted, which schedules timeoutTask
 * after the slot's fetch_timeout. The first of onAdsReady, notifyFetchError or the timeout claims
 * the synchronized finished flag and cancels the pending timeout; later calls return without
 * reporting. Reports go out with a null node, which stands for the whole fetch. checkConfig lets a
 * subclass reject an unusable level list before starting.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.engine.AdRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Runs a request's fetch over its waterfall levels within the slot's timeout (fetch_timeout, ms) and reports
 * once: the ads, or why there are none.
 */
public abstract class BaseFetchExecutor implements FetchResultCallback {

    /** checkConfig's answer for a usable waterfall. */
    public static final int CONFIG_OK = 200;
    /**
     * Error answers of checkConfig, kept apart from CONFIG_OK (200).
     */
    public static final int CONFIG_MISSING = 10001;
    public static final int CONFIG_NO_LEVEL = 10002;
    public static final int CONFIG_NO_ADN = 10003;
    /**
     * Used when the slot's server config has no fetch_timeout.
     */
    private static final long DEFAULT_TIMEOUT = 5000L;

    protected final AdRequest adRequest;
    /**
     * Set by subclasses once the levels exist; abortNodeImmediately allows it to still be null.
     */
    protected List<FetchAdNode> fetchAdNodes;
    private final FetchResultCallback listener;
    /**
     * Written only inside the synchronized notify methods, but read without the lock by
     * timeoutTask and isFetchFinished, so it is volatile.
     */
    private volatile boolean finished;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Skips the abort when a result was already reported; a race with a report is settled
            // by the notify methods, which check the flag again under the lock.
            if (!finished) {
                onTimeout();
            }
        }
    };

    public BaseFetchExecutor(AdRequest adRequest, FetchResultCallback listener) {
        this.adRequest = adRequest;
        this.listener = listener;
    }

    public abstract void execute();

    /**
     * The levels started: the fetch now runs against the slot's timeout.
     */
    protected void onNodesStarted() {
        // With no fetch_timeout in the slot config, this is 5000, so the timeout task runs 5 s
        // after the levels start.
        long timeout = adRequest.getAdContext().getServerConfig()
                .getLongValue(adRequest.getSlotKey(), "fetch_timeout", DEFAULT_TIMEOUT);
        ThreadUtil.postDelayed(0, timeoutTask, timeout);
    }

    protected void onTimeout() {
        // Stops every level before the failure goes out.
        abortNodeImmediately();
        notifyFetchError(AdError.TIMEOUT);
    }

    public void abortNodeImmediately() {
        if (fetchAdNodes != null) {
            for (FetchAdNode node : fetchAdNodes) {
                node.abortNodeImmediately();
            }
        }
    }

    public boolean isFetchFinished() {
        return finished;
    }

    /**
     * Records the error on the request before telling the listener; the removed runnable keeps the
     * timeout from firing after the fetch ended some other way.
     */
    protected synchronized void notifyFetchError(AdError error) {
        if (finished) {
            return;
        }
        finished = true;
        ThreadUtil.removeRunnable(timeoutTask);
        adRequest.addError(error);
        listener.onFetchFailed(adRequest, null, error);
    }

    /**
     * Same once-only guard as notifyFetchError; the adapters are passed on unfiltered.
     */
    protected synchronized void onAdsReady(List<BaseAdnAdapter> adapters) {
        if (finished) {
            return;
        }
        finished = true;
        ThreadUtil.removeRunnable(timeoutTask);
        listener.onFetchSuccess(adRequest, null, adapters);
    }

    /**
     * @return CONFIG_OK for levels that each name ADNs, else what is wrong
     */
    protected int checkConfig(JSONArray configs, ConfigStore store) {
        // Example: null gives 10001, an empty array gives 10002, and [{"adns":[x]}, {}] gives
        // 10003 because the second level has no adns. The first failing level decides the answer.
        if (configs == null) {
            return CONFIG_MISSING;
        }
        if (configs.length() == 0) {
            return CONFIG_NO_LEVEL;
        }
        for (int i = 0; i < configs.length(); i++) {
            JSONObject level = configs.optJSONObject(i);
            JSONArray adns = level == null ? null : level.optJSONArray("adns");
            if (adns == null || adns.length() == 0) {
                return CONFIG_NO_ADN;
            }
        }
        return CONFIG_OK;
    }
}
