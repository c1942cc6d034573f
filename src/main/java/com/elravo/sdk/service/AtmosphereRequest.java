/*
 * Adds typed setters that store overlay query parameters for AtmosphereParams.createView. The
 * string setters skip null values, so an unset value is simply left out. Setting the same key
 * again replaces the earlier value and keeps its first position in the map.
 */
package com.elravo.sdk.service;

/**
 * 氛围层请求：在氛围层地址上附带广告位与 ADN 信息
 */
public class AtmosphereRequest extends AtmosphereParams {

    public AtmosphereRequest(String url) {
        super(url);
    }

    public void setRequestType(int requestType) {
        queryParams.put("request_type", String.valueOf(requestType));
    }

    public void setAdnId(int adnId) {
        queryParams.put("adn_id", String.valueOf(adnId));
    }

    public void setAppKey(String appKey) {
        putParam("app_key", appKey);
    }

    public void setSlotKey(String slotKey) {
        putParam("slot_key", slotKey);
    }

    public void setAdnStrategy(String adnStrategy) {
        putParam("adn_strategy", adnStrategy);
    }

    public void setPlacementId(String placementId) {
        putParam("placement_id", placementId);
    }

    public void setSessionId(String sessionId) {
        putParam("session_id", sessionId);
    }

    public void setAdnUnitId(String adnUnitId) {
        putParam("adn_unit_id", adnUnitId);
    }

    private void putParam(String key, String value) {
        if (value != null) {
            queryParams.put(key, value);
        }
    }
}
