/*
 * Records a fetch_result_process event on the request, with the current time in millis minus the
 * request's start time and whether the fetch ran async.
 */
package com.elravo.sdk.service;

import com.elravo.sdk.business.engine.AdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理取到的广告之前，记录取广告阶段的耗时
 */
public class FetchResultPreprocessor {

    public static void process(AdRequest adRequest) {
        Map<String, Object> params = new HashMap<>();
        params.put("fetch_cost", System.currentTimeMillis() - adRequest.getStartTime());
        params.put("async_fetch", adRequest.isAsyncFetch());
        adRequest.recordEvent("fetch_result_process", params);
    }
}
