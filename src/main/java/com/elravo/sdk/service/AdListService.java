/*
 * Records an ad_list_update event on the request with the number of candidate ads, the number
 * kept, and the ADN ids of candidates not in the selected list; nothing is recorded when either
 * list is null.
 */
package com.elravo.sdk.service;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录一次取广告中候选广告与筛选后广告的差异
 */
public class AdListService {

    public static void update(AdRequest adRequest, List<BaseAdnAdapter> selected, List<BaseAdnAdapter> all) {
        if (all == null || selected == null) {
            return;
        }
        List<Integer> droppedAdnIds = new ArrayList<>();
        for (BaseAdnAdapter adapter : all) {
            // Null candidates are skipped; contains uses equals, and the same ADN id can appear
            // more than once when several of its adapters are dropped.
            if (adapter != null && !selected.contains(adapter)) {
                droppedAdnIds.add(adapter.getAdnInfo().getAdnId());
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("candidate_count", all.size());
        params.put("remain_count", selected.size());
        // The ids are sent as one string such as "[3, 7]", not as a list.
        params.put("dropped_adn_ids", droppedAdnIds.toString());
        adRequest.recordEvent("ad_list_update", params);
    }
}
