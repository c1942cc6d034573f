package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.ssp.SspFetchAdExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Loads the slot's ADNs of the given placement ids one after another (a waterfall node), e.g. to refill the cache
 * after a rerank.
 */
public class FetchAdTask {

    private final AdRequest adRequest;
    private final FetchAdNodeCallback callback;
    private final int fetchType;

    public FetchAdTask(AdRequest adRequest, FetchAdNodeCallback callback, int fetchType) {
        this.adRequest = adRequest;
        this.callback = callback;
        this.fetchType = fetchType;
    }

    /**
     * @param placementIds the ADN placements to load; nothing is loaded when empty
     */
    public void fetch(List<String> placementIds) {
        // Null or empty ids return at once, with no callback.
        if (placementIds == null || placementIds.isEmpty()) {
            return;
        }
        List<AdnInfo> adnInfos = new ArrayList<>();
        JSONArray levels = adRequest.getAdContext().getServerConfig().getLevelConfigs(adRequest.getSlotKey());
        // Placements are matched across every level of the slot, in level order, and loaded in
        // that order.
        for (int i = 0; levels != null && i < levels.length(); i++) {
            for (AdnInfo adnInfo : SspFetchAdExecutor.parseAdnConfigs(levels.optJSONObject(i), adRequest, 0, "")) {
                if (placementIds.contains(adnInfo.getPlacementId())) {
                    adnInfos.add(adnInfo);
                }
            }
        }
        // No placement matched, so no node is made and the callback is never called.
        if (adnInfos.isEmpty()) {
            return;
        }
        WaterfallFetchAdNode node = new WaterfallFetchAdNode(fetchType, adRequest, callback, adnInfos);
        // Prepared, then started. The node reports to callback.
        node.onPrepare();
        node.fetchAd();
    }
}
