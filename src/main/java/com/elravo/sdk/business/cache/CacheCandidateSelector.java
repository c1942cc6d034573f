package com.elravo.sdk.business.cache;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.ssp.SspFetchAdExecutor;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks, after the bidding of a request, the ads that lost but may go into the exload cache for later requests:
 * not shown, in the slot's schedules, over their floor price and allowed to be sent on; best first.
 */
public class CacheCandidateSelector {

    private CacheCandidateSelector() {
    }

    public static List<BaseAdnAdapter> select(AdRequest request, List<BaseAdnAdapter> selectedAds, List<BaseAdnAdapter> allAds) {
        List<BaseAdnAdapter> candidates = new ArrayList<>();
        // Empty or null input returns at once, before any config is read.
        if (allAds == null || allAds.isEmpty()) {
            return candidates;
        }
        JSONArray schedules = request.getAdContext().getSdkConfig().getSchedules(request.getSlotKey());
        for (BaseAdnAdapter adapter : allAds) {
            // Skips the round's winners and any ad already shown.
            if (adapter == null || (selectedAds != null && selectedAds.contains(adapter)) || adapter.isShown()) {
                continue;
            }
            // A placement that is off in the slot's schedules, a price below floor, or an ad that
            // may not be sent on is left out.
            if (!InsuranceSender.isPlacementEnabled(adapter.getAdnInfo().getPlacementId(), schedules)
                    || adapter.getAdObject().getPrice() < adapter.getAdObject().getFloorPrice()
                    || InsuranceSender.isUnsupportedExlSend(adapter)
                    || !InsuranceSender.isSendable(adapter)) {
                continue;
            }
            candidates.add(adapter);
        }
        // Best first, in the same order the SSP fetch sorts by.
        SspFetchAdExecutor.sortAdapters(candidates);
        RunLog.i("Noah-Insurance", request.getSlotKey() + " cache candidates: " + candidates.size());
        return candidates;
    }
}
