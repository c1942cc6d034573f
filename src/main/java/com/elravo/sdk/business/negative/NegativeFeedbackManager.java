/*
 * Gates ad fetching per slot on a server config flag, and logs each ad handed back after a load.
 * The single enum constant holds no state, so both methods read only their arguments and the
 * shared server config.
 */
package com.elravo.sdk.business.negative;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

/**
 * 负反馈：广告位被云控整体屏蔽时不再取广告，并记录下发给用户的广告
 */
public enum NegativeFeedbackManager {

    INSTANCE;

    private static final String TAG = "Noah-Negative";

    public boolean isBlocked(AdRequest request) {
        // Only an exact value of 1 blocks the slot; a missing key reads as the default 0, so
        // unconfigured slots are never blocked.
        boolean blocked = request.getAdContext().getServerConfig()
                .getIntOrDefault(request.getSlotKey(), "negative_block_slot", 0) == 1;
        if (blocked) {
            RunLog.i(TAG, "slot blocked by negative feedback: " + request.getSlotKey());
        }
        return blocked;
    }

    public void onAdLoaded(AdRequest request, List<BaseAdnAdapter> adapters) {
        // A null list means nothing was delivered, so nothing is logged.
        if (adapters == null) {
            return;
        }
        for (BaseAdnAdapter adapter : adapters) {
            RunLog.d(TAG, "ad delivered, slot: " + request.getSlotKey() + " adn: " + adapter.getAdnInfo().getAdnId()
                    + " ad_id: " + adapter.getAdObject().getAssetId());
        }
    }
}
