package com.lannevel.adx.sdk.tracker;

import com.g.is.ReportEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the SDK's events to the report engine.
 */
public final class ReportHandler {

    public static void onEvent(String eventName, Map<String, String> params) {
        ReportEngine.getInstance().sendEvent(eventName, params);
    }

    /**
     * A core event goes out with the engine's priority.
     */
    public static void onCoreEvent(String eventName, HashMap<String, String> params) {
        ReportEngine.getInstance().sendEventWithPriority(eventName, params);
    }
}
