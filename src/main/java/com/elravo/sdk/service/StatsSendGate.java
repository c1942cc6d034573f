package com.elravo.sdk.service;

import com.elravo.baseutil.ThreadUtil;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.common.model.StatsEvent;

/**
 * Sends an ADN's receive and error events only after the request's own events: they run on the stats thread,
 * behind what the request has queued there.
 */
public class StatsSendGate {

    public static void runWhenReady(AdRequest adRequest, StatsEvent event, Runnable send) {
        // Order comes only from queueing on executor 4; adRequest and event are not consulted.
        ThreadUtil.execute(4, send);
    }
}
