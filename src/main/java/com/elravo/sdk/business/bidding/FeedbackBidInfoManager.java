package com.elravo.sdk.business.bidding;

import com.alibaba.fastjson.JSONObject;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps how the last bidding round of each slot came out, for the ADN to send back with its next request of the
 * slot: the ads that took part (adn id, placement, price, won) and counts. Taking it removes it.
 */
public class FeedbackBidInfoManager {

    private static final FeedbackBidInfoManager INSTANCE = new FeedbackBidInfoManager();

    /**
     * Guarded by locking the map itself; keyed by slot key, so a newer round of a slot replaces
     * the older one.
     */
    private final Map<String, JSONObject> bidInfos = new HashMap<>();

    public static FeedbackBidInfoManager getInstance() {
        return INSTANCE;
    }

    public void addBidInfoAfterBiding(AdRequest request, List<BaseAdnAdapter> allAds, List<BaseAdnAdapter> selectedAds) {
        StringBuilder adList = new StringBuilder();
        for (BaseAdnAdapter adapter : allAds) {
            if (adList.length() > 0) {
                adList.append(',');
            }
            // Each ad gives "adnId:placementId:price:won", with the price cut to int and won as 1
            // or 0; e.g. "3:p1:120:1,5:p2:80:0". Winners are found with equals.
            adList.append(adapter.getAdnInfo().getAdnId()).append(':')
                    .append(adapter.getAdnInfo().getPlacementId()).append(':')
                    .append((int) adapter.getPrice()).append(':')
                    .append(selectedAds.contains(adapter) ? 1 : 0);
        }
        Map<String, String> statInfo = new HashMap<>();
        statInfo.put("all_count", String.valueOf(allAds.size()));
        statInfo.put("win_count", String.valueOf(selectedAds.size()));
        JSONObject info = new JSONObject();
        info.put("adn_ad_list", adList.toString());
        info.put("stat_info", statInfo);
        synchronized (bidInfos) {
            bidInfos.put(request.getSlotKey(), info);
        }
    }

    /**
     * Remove, not get, so each round's info is handed out at most once.
     */
    public JSONObject takeBidInfoObj(AdRequest request) {
        synchronized (bidInfos) {
            return bidInfos.remove(request.getSlotKey());
        }
    }

    public String takeBidInfos(AdRequest request) {
        JSONObject info = takeBidInfoObj(request);
        // An empty string, not null, when no round is kept for the slot.
        return info == null ? "" : info.toJSONString();
    }
}
