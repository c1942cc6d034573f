/*
 * Builds plain maps of an ADN's request fields. buildAdMap takes ids and names from AdnInfo, plus
 * the adapter's price when an adapter is given. buildAdStats adds the error code and message to
 * that map.
 */
package com.elravo.sdk.stats;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of an ADN's request events.
 */
public class StatsBuilder {

    public static Map<String, Object> buildAdMap(AdnInfo adnInfo, BaseAdnAdapter adapter) {
        Map<String, Object> map = new HashMap<>();
        map.put("adn_id", adnInfo.getAdnId());
        map.put("adn_name", adnInfo.getAdnName());
        map.put("placement_id", adnInfo.getPlacementId());
        map.put("slot_key", adnInfo.getSlotKey());
        if (adapter != null) {
            map.put("price", adapter.getPrice());
        }
        return map;
    }

    public static Map<String, Object> buildAdStats(AdnInfo adnInfo, BaseAdnAdapter adapter, int errorCode, String errorMessage) {
        Map<String, Object> map = buildAdMap(adnInfo, adapter);
        map.put("error_code", errorCode);
        map.put("error_msg", errorMessage);
        return map;
    }

    public static String getEventName(int event) {
        // The name is the number with a prefix, e.g. 7 gives event_7.
        return "event_" + event;
    }
}
