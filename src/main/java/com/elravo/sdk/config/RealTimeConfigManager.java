package com.elravo.sdk.config;

import com.elravo.api.IRealTimeDataCallback;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdSdkBase;

import java.util.ArrayList;
import java.util.Set;

/**
 * The ADNs the host app blocks in real time (IRealTimeDataCallback.getBlockAdnList); ADN creation on the block
 * lists checks them before it goes on.
 */
public class RealTimeConfigManager {

    private static final String TAG = "RealTimeConfigManager";
    private static final RealTimeConfigManager INSTANCE = new RealTimeConfigManager();

    private int blockedCount;

    public interface BlockCheckCallback {
        void onCheckResult(ArrayList<Integer> blockAdnIds);

        void onCheckFail();
    }

    public static RealTimeConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Never null. A missing SDK, callback or set gives an empty list, and the result is a new
     * list, separate from the host's set.
     */
    public ArrayList<Integer> getBlockAdnList() {
        AdSdkBase sdk = AdSdkBase.getInstance();
        IRealTimeDataCallback callback = sdk == null ? null : sdk.getRealTimeDataCallback();
        Set<Integer> blocked = callback == null ? null : callback.getBlockAdnList();
        return blocked == null ? new ArrayList<Integer>() : new ArrayList<>(blocked);
    }

    /** Whether ADN creation for the slot waits for a block check: only while the host app supplies block data. */
    public boolean checkShouldWait(String slotKey) {
        AdSdkBase sdk = AdSdkBase.getInstance();
        return sdk != null && sdk.getRealTimeDataCallback() != null;
    }

    /**
     * Answers synchronously on the calling thread. A RuntimeException from the host callback, or
     * from onCheckResult itself, leads to onCheckFail, so one callback can receive both.
     */
    public void checkRequest(String slotKey, BlockCheckCallback callback) {
        try {
            callback.onCheckResult(getBlockAdnList());
        } catch (RuntimeException e) {
            RunLog.e(TAG, "block check of %s failed", e, slotKey);
            callback.onCheckFail();
        }
    }

    /**
     * Synchronized so that concurrent calls don't lose increments.
     */
    public synchronized void onBlocked() {
        blockedCount++;
        RunLog.d(TAG, "adn creation blocked, %d times", blockedCount);
    }
}
