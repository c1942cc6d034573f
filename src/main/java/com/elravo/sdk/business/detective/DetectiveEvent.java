/*
 * Records one detective event with final fields: a numeric type, the ADN and placement it
 * concerns, and optional string fields. toString renders it for the DetectiveManager's log lines
 * and exception reports.
 */
package com.elravo.sdk.business.detective;

import com.elravo.sdk.business.config.server.AdnInfo;

import java.util.Map;

/**
 * Something unusual seen in an ADN's ad (by type), with its fields.
 */
public class DetectiveEvent {

    public final int type;
    public final AdnInfo adnInfo;
    public final Map<String, String> params;

    public DetectiveEvent(int type, AdnInfo adnInfo) {
        this(type, adnInfo, null);
    }

    public DetectiveEvent(int type, AdnInfo adnInfo, Map<String, String> params) {
        this.type = type;
        this.adnInfo = adnInfo;
        this.params = params;
    }

    @Override
    public String toString() {
        // A null adnInfo, which events from DetectiveHelper carry, prints adn=null and pid=null
        // instead of throwing.
        return "DetectiveEvent{type=" + type + ", adn=" + (adnInfo == null ? null : adnInfo.getAdnName())
                + ", pid=" + (adnInfo == null ? null : adnInfo.getPlacementId()) + ", params=" + params + "}";
    }
}
