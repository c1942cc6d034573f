/*
 * Turns ad-mediation activity into analytics events: bidding, fetching, loading, show and click,
 * video, caching, downloads and installs, model runs and assorted monitors. Most public report
 * methods capture their arguments and queue a task on ThreadUtil pool 4. The task builds a
 * StatsEvent and hands it to a WaStatsManager through trackEvent or track. Events come from one of
 * three sources: a bare constructor, buildConfigEvent for one network's configuration on a
 * request, or buildAdEvent for a loaded adapter. Shared fields are layered on by addAppInfo,
 * addAdnInfo, addAdInfo, addChannelPosition and addMediaOpt. App download and install events
 * instead go as plain maps through sendAppDlStat and sendStat, and two statics, tCount and
 * installParams, carry state between calls.
 */
package com.elravo.sdk.stats.wa;

import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.elravo.adn.base.utils.AdnLogger;
import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.api.AdError;
import com.elravo.api.AdScene;
import com.elravo.api.IAdStatCommonParamProvider;
import com.elravo.api.IAdTurnPage;
import com.elravo.api.OuterProcessRecord;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.LogUtil;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.baseutil.UrlUtil;
import com.elravo.common.ISdkWatcher;
import com.alibaba.fastjson.JSON;
import com.elravo.logger.util.RunLog;
import com.elravo.rta.bean.NoahRTABean;
import com.elravo.rta.bean.NoahRTATagResult;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.download.DownloadResult;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.fetchad.FetchAdDispatcher;
import com.elravo.sdk.business.fetchad.FetchAdChecker;
import com.elravo.sdk.business.fetchad.FetchAdFloorPriceFilter;
import com.elravo.sdk.business.fetchad.FloorPriceInfo;
import com.elravo.sdk.business.negative.NegativeManager;
import com.elravo.sdk.business.negative.model.setting.storage.bean.NegativeRuleBean;
import com.elravo.sdk.business.struct.AdvertiserInfo;
import com.elravo.sdk.common.glide.ImageLoader;
import com.elravo.sdk.common.model.StatsEvent;
import com.elravo.sdk.download.manager.AdnDlTask;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.service.StatsSendGate;
import com.elravo.sdk.stats.StatsFilter;
import com.elravo.sdk.stats.StatsRecorder;
import com.elravo.sdk.stats.StatsUploader;
import com.elravo.sdk.util.AdnUtils;
import com.elravo.sdk.util.AppInstallHelper;
import com.elravo.sdk.util.ChannelPositionUtil;
import com.elravo.sdk.util.CounterStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. Its mutable shared state is tCount, read by buildAdSendEvent, and
 * installParams, which links reportAppInstallInvoke to reportAppInstallInvokeResult. Neither field
 * is guarded by synchronization, so calls that touch them from several threads see whatever write
 * happened last.
 */
public class WaStatsHelper {
    private static final String TAG = "WaStatsHelper";
    /**
     * Starts as "-1" and changes only through setTCount. buildAdSendEvent copies the value current
     * at build time into t_count. Because the build runs on the pool, a setTCount call made just
     * after reportAdSendStat can still be the value that gets sent.
     */
    private static String tCount = "-1";
    /**
     * addChannelPosition writes ch_req_pos unchanged for actions in this list. Any action that is
     * neither here nor in demandActions gets no ch_req_pos at all.
     */
    private static final List<String> adActions = Arrays.asList(new String[]{"ad_send", "ad_receive", "ad_loaded",
            "ad_show", "", "ad_bid_performance", "ad_click"});
    /**
     * addChannelPosition may raise the reported position by one for these actions, when
     * ChannelPositionUtil.hasExtraPos says the request has an extra position. For example,
     * position 2 with an extra position is reported as 3.
     */
    private static final List<String> demandActions = Arrays.asList(new String[]{"demand_send", "demand_receive",
            "ad_insurance_send", "ad_insurance_receive"});
    /**
     * Filled by cacheInstallParams during reportAppInstallInvoke, and copied then cleared by
     * reportAppInstallInvokeResult. Only one pending install context is kept: a second invoke
     * before the result replaces the first, and a result without a prior invoke reports only its
     * own "more" value.
     */
    private static final Map<String, String> installParams = new HashMap<>();

    /**
     * Records the start of a bidding price fetch. The work is queued on pool 4 so the caller
     * returns at once. adRequest must be non-null, because the task dereferences its context to
     * find the stats manager. The price select type is stored as a string here, while
     * sendBidFetchPriceResponse stores it as an int.
     */
    public static void sendBidFetchPriceRequest(final AdRequest adRequest, final String requestId, final int priceSelectType) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("bidding", "fetch_price_req", adRequest);
                statEvent.putString("request_id", requestId);
                statEvent.putString("price_se_tp", String.valueOf(priceSelectType));
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Records the outcome of a bidding price fetch. State 1 is treated as success and writes the
     * round-trip cost; every other state writes the error code instead, so each event has exactly
     * one of the two. search_id is written only when non-empty.
     */
    public static void sendBidFetchPriceResponse(final AdRequest adRequest, final String requestId, final int state,
            final String searchId, final int priceSelectType, final long cost, final int errorCode) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("bidding", "fetch_price_res", adRequest);
                statEvent.putString("request_id", requestId);
                statEvent.putInt("price_se_tp", priceSelectType);
                // Only state 1 gets price_re_cost. For example, state 1 with cost 120 writes
                // price_re_cost=120 and no error_code, while state 0 with errorCode 5 writes
                // error_code=5 and no cost.
                if (state == 1) {
                    statEvent.putLong("price_re_cost", cost);
                } else {
                    statEvent.putInt("error_code", errorCode);
                }
                if (StringUtil.isNotEmpty(searchId)) {
                    statEvent.putString("search_id", searchId);
                }
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Reports that a price request went to one network. It is built with buildConfigEvent, so it
     * carries the app and network configuration fields. Building it also appends the network id
     * and placement to the request's process trail.
     */
    public static void sendAdPriceSend(final AdRequest adRequest, final String requestId, final AdnInfo adnInfo) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("bidding", "ad_price_send", adnInfo, adRequest);
                buildConfigEvent.putString("request_id", requestId);
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * The action is chosen on the caller's thread before anything is queued: -1 gives
     * ad_price_timeout, 0 gives ad_price_error and 1 gives ad_price_receive. Any other state
     * returns immediately, so no task is scheduled and no process-trail entry is appended. For
     * example, state 2 reports nothing.
     */
    public static void sendAdPriceResult(final AdRequest adRequest, final String requestId, final int state,
            final String searchId, final AdnInfo adnInfo, final double price, final long cost) {
        final String action;
        if (state != -1) {
            if (state != 0) {
                if (state != 1) {
                    return;
                }
                action = "ad_price_receive";
            } else {
                action = "ad_price_error";
            }
        } else {
            action = "ad_price_timeout";
        }
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("bidding", action, adnInfo, adRequest);
                buildConfigEvent.putString("request_id", requestId);
                buildConfigEvent.putInt("bidding_type", adnInfo.getAdnBidType());
                // price_se_tp is added only for bid type 2, and it reads the request's current
                // price select type when the pool task runs, not when the caller made the call.
                if (adnInfo.getAdnBidType() == 2) {
                    buildConfigEvent.putInt("price_se_tp", adRequest.getPriceSelectType());
                }
                // Price and cost are meaningful only for a received price. The double price goes
                // through String.valueOf, so 3.5 becomes "3.5" and 3.0 becomes "3.0".
                if (state == 1) {
                    buildConfigEvent.putString("price", String.valueOf(price));
                    buildConfigEvent.putLong("price_re_cost", cost);
                }
                if (StringUtil.isNotEmpty(searchId)) {
                    buildConfigEvent.putString("search_id", searchId);
                }
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * Reports one network's win or loss in a bid. win maps to result "1" or "0". The price index
     * and bid value are written as given, and the double price through String.valueOf, so for
     * example price 0.75 is sent as "0.75".
     */
    public static void sendBidResult(final AdRequest adRequest, final String requestId, final boolean win,
            final AdnInfo adnInfo, final int priceIndex, final int bidValue, final double price) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("bidding", "", adnInfo, adRequest);
                buildConfigEvent.putString("request_id", requestId);
                buildConfigEvent.putInt("price_index", priceIndex);
                buildConfigEvent.putString("result", win ? "1" : "0");
                buildConfigEvent.putString("", String.valueOf(bidValue));
                buildConfigEvent.putString("price", String.valueOf(price));
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * Convenience form for callers with no fetch-step or timing data: it passes fetch step 0 and
     * cost -1, so the event shows cost -1 rather than a measured time.
     */
    public static void reportMediaAd(AdSdkBase adSdkBase, boolean backUrl, boolean forceUpdate, boolean fetchAll) {
        reportMediaAdDetail(adSdkBase, backUrl, forceUpdate, fetchAll, 0, -1L);
    }

    /**
     * Sends the flags as "1"/"0" strings through track rather than trackEvent, so no request,
     * network or app fields are added. A LinkedHashMap keeps the keys in the order they are put.
     * cost is written as given, including the -1 that reportMediaAd passes.
     */
    public static void reportMediaAdDetail(final AdSdkBase adSdkBase, final boolean backUrl, final boolean forceUpdate,
            final boolean fetchAll, final int fetchStep, final long cost) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> linkedHashMap = new LinkedHashMap<>();
                linkedHashMap.put("force_u", forceUpdate ? "1" : "0");
                linkedHashMap.put("back_url", backUrl ? "1" : "0");
                linkedHashMap.put("fetch_all", !fetchAll ? "0" : "1");
                linkedHashMap.put("fetch_step", String.valueOf(fetchStep));
                linkedHashMap.put("cost", String.valueOf(cost));
                adSdkBase.getWaStatsManager().track("mediation", "ad_media", linkedHashMap);
            }
        });
    }

    /**
     * Sends only the fetch step and its cost under mediation/adn_remote. Like reportMediaAdDetail
     * it uses a plain map with no request-level fields.
     */
    public static void reportAdnRemote(final AdSdkBase adSdkBase, final int fetchStep, final long cost) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> linkedHashMap = new LinkedHashMap<>();
                linkedHashMap.put("fetch_step", String.valueOf(fetchStep));
                linkedHashMap.put("cost", String.valueOf(cost));
                adSdkBase.getWaStatsManager().track("mediation", "adn_remote", linkedHashMap);
            }
        });
    }

    /**
     * Emits one identical ad_fetch event per requested ad, not one per request. A request count of
     * 3 produces three events with the same process name, and a count of 0 produces none.
     */
    public static void reportAdFetch(final AdRequest adRequest) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < adRequest.getRequestInfo().getRequestCount(); i++) {
                    StatsEvent statEvent = new StatsEvent("fetchad", "ad_fetch", adRequest);
                    statEvent.putString("ad_process", adRequest.getProcessName());
                    adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
                }
            }
        });
    }

    /**
     * When adapters is non-null, emits one adapter-level event per adapter through buildAdEvent,
     * so an empty list emits nothing. When adapters is null, emits a single request-level event.
     * Each event then gets the same state, the same error codes (when adError is present) and the
     * same process name.
     */
    public static void reportFetchAdResult(final AdRequest adRequest, final int state, final List<BaseAdnAdapter> adapters,
            final AdError adError) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                List<StatsEvent> events = new ArrayList<>();
                if (adapters != null) {
                    for (BaseAdnAdapter baseAdnAdapter : adapters) {
                        events.add(WaStatsHelper.buildAdEvent(baseAdnAdapter, "fetchad", "ad_fetch_res"));
                    }
                } else {
                    events.add(new StatsEvent("fetchad", "ad_fetch_res", adRequest));
                }
                for (StatsEvent statEvent : events) {
                    statEvent.putString("state", String.valueOf(state));
                    if (adError != null) {
                        statEvent.putInt("e_code", adError.getErrorCode());
                        statEvent.putInt("e_sub_code", adError.getErrorSubCode());
                    }
                    statEvent.putString("ad_process", adRequest.getProcessName());
                    adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
                }
            }
        });
    }

    /**
     * The "getAd" step is appended to the process trail on the caller's thread, before the task is
     * queued. The event is then built on the pool.
     */
    public static void reportLoadAd(final AdRequest adRequest) {
        adRequest.appendProcess("getAd", null);
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                int loadType = adRequest.getLoadType();
                // Load type 1 maps to ad_get and 2 to ad_preload. Any other load type leaves the
                // action string empty, but the event is still built and tracked.
                String action = loadType != 1 ? loadType != 2 ? "" : "ad_preload" : "ad_get";
                StatsEvent statEvent = new StatsEvent("loadad", action, adRequest);
                statEvent.putInt("load_type", adRequest.getLoadType());
                statEvent.putInt("ad_cnt", adRequest.getRequestInfo().getRequestCount());
                statEvent.putInt("ad_type", AdnUtils.toAdTypeCode(adRequest.getAdCallerType()));
                statEvent.putString("ad_process", adRequest.getProcessName());
                statEvent.putString("", adRequest.getEstValueTag() != null ? String.valueOf(adRequest.getEstValueTag()) : "");
                statEvent.putString("ad_est_value_level", String.valueOf(adRequest.getEstValueLevel()));
                // The scene name is copied only when non-empty, matching how addAppInfo treats the
                // same field.
                String sceneName = adRequest.getRequestInfo().sceneName;
                if (StringUtil.isNotEmpty(sceneName)) {
                    statEvent.putString("app_scene_name", sceneName);
                }
                // addSdkCommonInfo adds media_opt without adapter data. addAutoTestInfo then adds
                // test fields only when StatsFilter accepts the event.
                WaStatsHelper.addSdkCommonInfo(adRequest, statEvent);
                WaStatsHelper.addAutoTestInfo(adRequest, statEvent);
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * The cost is measured here on the caller's thread, as uptime minus the request's start time,
     * so time spent waiting in the pool is not counted. Without a request it is -1. The whole
     * report is skipped when action is empty, and also when there are no adapters and no request,
     * since no event can be built.
     */
    public static void reportLoadResult(final AdRequest adRequest, final AdSdkBase adSdkBase, final String action,
            final List<BaseAdnAdapter> adapters, final AdError adError, final int loadType) {
        final long cost = adRequest != null ? SystemClock.uptimeMillis() - adRequest.getStartTime() : -1L;
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isNotEmpty(action)) {
                    BaseAdnAdapter baseAdnAdapter = null;
                    StatsEvent statEvent = null;
                    String timeoutValue = "";
                    // Only the first adapter supplies the event's ad fields, image timing and
                    // adapter status. ad_info describes every adapter in the list, and size
                    // records how many there are.
                    if (adapters != null && !adapters.isEmpty()) {
                        baseAdnAdapter = adapters.get(0);
                        statEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "loadad", action);
                        ImageLoader imageLoader = baseAdnAdapter.getAdObject().getImageLoader();
                        if (imageLoader != null) {
                            statEvent.putString("img_cost", String.valueOf(imageLoader.getCostMillis()));
                            statEvent.putString("", imageLoader.isFromCache() ? "1" : "0");
                        }
                        statEvent.putString("ad_info", WaStatsHelper.buildReceiveInfo(adapters, action));
                        // Without a request the requested count falls back to 1, so an
                        // adapter-only report shows ad_cnt=1.
                        statEvent.putInt("ad_cnt", adRequest != null ? adRequest.getRequestInfo().getRequestCount() : 1);
                        statEvent.putInt("size", adapters.size());
                        statEvent.putString("adapter_status", baseAdnAdapter.isShown() ? "1" : "0");
                    } else if (adRequest != null) {
                        statEvent = new StatsEvent("loadad", action, adRequest);
                    }
                    if (statEvent == null) {
                        return;
                    }
                    // These fields are written for both paths. Error codes appear only when an
                    // AdError was passed, which is usually the failure case.
                    statEvent.putInt("load_type", loadType);
                    statEvent.putLong("cost", cost);
                    if (adError != null) {
                        statEvent.putInt("e_code", adError.getErrorCode());
                        statEvent.putInt("e_sub_code", adError.getErrorSubCode());
                    }
                    if (adRequest != null) {
                        // Network id -1 is passed when no adapter exists, so the tracker is asked
                        // for request-level timings instead of one network's. Entries with empty
                        // values are skipped.
                        Map<String, String> respCostTimeInfo = adRequest.getRespCostTracker()
                                .getRespCostTimeInfo(baseAdnAdapter == null ? -1 : baseAdnAdapter.getAdnInfo().getAdnId());
                        if (respCostTimeInfo != null) {
                            for (Map.Entry<String, String> entry : respCostTimeInfo.entrySet()) {
                                if (StringUtil.isNotEmpty(entry.getValue())) {
                                    statEvent.putString(entry.getKey(), entry.getValue());
                                }
                            }
                        }
                        // The tracker is reset right after its timings are copied, so a later load
                        // result on the same request reads from a reset tracker rather than the
                        // entries copied here.
                        adRequest.getRespCostTracker().reset();
                    }
                    // Request-bound reports get media options, both process records, test info and
                    // the splash timing fields, and go through the request's own stats manager.
                    // Adapter-only reports with a null request go through adSdkBase's manager and
                    // skip all of these fields.
                    if (adRequest != null) {
                        WaStatsHelper.addMediaOpt(adRequest, baseAdnAdapter, statEvent);
                        statEvent.putString("ad_process", adRequest.getProcessName());
                        statEvent.putString("ad_process_outer", OuterProcessRecord.getFormattedEvents());
                        WaStatsHelper.addAutoTestInfo(adRequest, statEvent);
                        statEvent.putString("app_timeout", !adRequest.getRequestInfo().splashAlreadyTimeout ? "0" : timeoutValue);
                        // splashMaxLimit is written as given, whether or not the splash already
                        // timed out.
                        statEvent.putLong("app_loading_time", adRequest.getRequestInfo().splashMaxLimit);
                        adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
                    } else if (adSdkBase != null) {
                        adSdkBase.getWaStatsManager().trackEvent(statEvent);
                    }
                }
            }
        });
    }

    /**
     * Records a fetch error code as a string under e_code, with only the fields the request-bound
     * StatsEvent constructor adds.
     */
    public static void reportFetchError(final AdRequest adRequest, final String errorCode) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("fetchad", "", adRequest);
                statEvent.putString("e_code", errorCode);
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * The send event is built on the pool by buildAdSendEvent. That build reads the recorder's
     * timestamps, tCount and the clock at run time, not at call time.
     */
    public static void reportAdSendStat(final AdRequest adRequest, final AdnInfo adnInfo, final StatsRecorder statsRecorder,
            final Map<String, String> extras) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdSendEvent = WaStatsHelper.buildAdSendEvent(adRequest, adnInfo, statsRecorder, extras);
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdSendEvent);
            }
        });
    }

    /**
     * Produces a JSON array string with one buildAdStatJson object per adapter, in list order. A
     * null list gives "[]". The action is passed to each object so price fields follow the action.
     */
    public static String buildReceiveInfo(List<BaseAdnAdapter> list, String action) {
        JSONArray jSONArray = new JSONArray();
        if (list != null) {
            for (BaseAdnAdapter baseAdnAdapter : list) {
                jSONArray.put(buildAdStatJson(baseAdnAdapter, action));
            }
        }
        return jSONArray.toString();
    }

    /**
     * Combines network configuration and ad detail into one flat object. buildAdDetailJson itself
     * starts from buildAdnInfoJson, so the second copy rewrites the same configuration keys with
     * identical values and adds the detail keys. Later copies win on duplicate keys. The
     * price-stat extras use the price parsed back out of the detail JSON.
     */
    public static JSONObject buildAdStatJson(BaseAdnAdapter baseAdnAdapter, String action) {
        JSONObject jSONObject = new JSONObject();
        JSONObject buildAdnInfoJson = buildAdnInfoJson(baseAdnAdapter.getAdObject());
        JSONObject buildAdDetailJson = buildAdDetailJson(baseAdnAdapter, baseAdnAdapter.getAdObject(), action);
        copyJsonFields(jSONObject, buildAdnInfoJson);
        copyJsonFields(jSONObject, buildAdDetailJson);
        try {
            // ad_forbidden takes its value from the adapter's isEngineReady flag. A JSONException
            // here only skips this key, because the price extras below run outside the try.
            jSONObject.put("ad_forbidden", baseAdnAdapter.isEngineReady() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fillStatExtraInfo(baseAdnAdapter, action, AdnUtils.extractPrice(buildAdDetailJson), jSONObject);
        return jSONObject;
    }

    /**
     * Describes a demand-side product with no adapter. It passes a null adapter and null action to
     * buildAdDetailJson, so buildSdkPriceStat returns null and no sdk_price fields appear. It also
     * skips the price-stat extras that buildAdStatJson adds.
     */
    public static JSONObject buildDemandAdJson(AdnProduct adnProduct) {
        JSONObject jSONObject = new JSONObject();
        JSONObject buildAdnInfoJson = buildAdnInfoJson(adnProduct);
        JSONObject buildAdDetailJson = buildAdDetailJson(null, adnProduct, null);
        copyJsonFields(jSONObject, buildAdnInfoJson);
        copyJsonFields(jSONObject, buildAdDetailJson);
        try {
            jSONObject.put("", adnProduct.getAssetId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * Starts from the network configuration object and adds the product's price, identifiers,
     * timing, ranking and bid fields. All the puts share one try, so a JSONException stops the
     * remaining puts, but the object is still returned with whatever keys were already set.
     */
    public static JSONObject buildAdDetailJson(BaseAdnAdapter baseAdnAdapter, AdnProduct adnProduct, String action) {
        JSONObject buildAdnInfoJson = buildAdnInfoJson(adnProduct);
        try {
            buildAdnInfoJson.put("price", adnProduct.getPrice());
            buildAdnInfoJson.put("", adnProduct.getAssetId());
            buildAdnInfoJson.put("org_ad_id", adnProduct.getExtraTitle());
            buildAdnInfoJson.put("cache_session_id", adnProduct.getSessionId());
            buildAdnInfoJson.put("resp_from", adnProduct.getResponseTime());
            // Title and description are passed through StringUtil.transferredWaString before
            // storage. buildBidPerformanceJson later removes these two keys from its per-candidate
            // entries.
            buildAdnInfoJson.put("title", StringUtil.transferredWaString(adnProduct.getTitle()));
            buildAdnInfoJson.put("desc", StringUtil.transferredWaString(adnProduct.getDescription()));
            buildAdnInfoJson.put("ad_search_id", adnProduct.getAdSearchId());
            buildAdnInfoJson.put("bid_priority", adnProduct.getSecondaryPrice());
            buildAdnInfoJson.put("dynamic_priority", adnProduct.getDiscountRate());
            buildAdnInfoJson.put("tsl_score", adnProduct.getTslParams().score);
            buildAdnInfoJson.put("rerank_cache", adnProduct.isCacheReady() ? 1 : 0);
            buildAdnInfoJson.put("rerank_from", adnProduct.getCachedWidth());
            buildAdnInfoJson.put("rerank_sub_from", adnProduct.getCachedHeight());
            buildAdnInfoJson.put("ad_account_id", adnProduct.getAdnSlotCode());
            buildAdnInfoJson.put("", adnProduct.getAdnBidType());
            buildAdnInfoJson.put("", adnProduct.getAdnBidMode());
            buildAdnInfoJson.put("", adnProduct.getAdnBidLevel());
            buildAdnInfoJson.put("a_p_disct", adnProduct.getAdnBidPrice());
            buildAdnInfoJson.put("", adnProduct.getAdnShowType());
            buildAdnInfoJson.put("cache_from", adnProduct.getAdnSourceKind());
            // buildSdkPriceStat returns null for a null adapter, an empty action, a disabled
            // server switch or missing price flags. In each case no sdk_price keys are merged.
            Map<String, String> buildSdkPriceStat = buildSdkPriceStat(baseAdnAdapter, action);
            if (buildSdkPriceStat != null && !buildSdkPriceStat.isEmpty()) {
                for (Map.Entry<String, String> entry : buildSdkPriceStat.entrySet()) {
                    buildAdnInfoJson.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildAdnInfoJson;
    }

    /**
     * Collects one network's configuration fields, plus the product's floor price and priority,
     * into a new object. It is called both directly and as the base of buildAdDetailJson. A
     * JSONException stops the later puts but still returns the partial object.
     */
    private static JSONObject buildAdnInfoJson(AdnProduct adnProduct) {
        JSONObject jSONObject = new JSONObject();
        try {
            AdnInfo adnInfo = adnProduct.getAdnInfo();
            jSONObject.put("", adnInfo.getAdnId());
            jSONObject.put("placement_id", adnInfo.getPlacementId());
            jSONObject.put("rerank_priority", adnInfo.getRerankPriority());
            jSONObject.put("s_p_disct", adnInfo.getDiscount(null));
            jSONObject.put("floor_price", adnProduct.getFloorPrice());
            jSONObject.put("floor_price_from", adnProduct.getAdnPriority());
            jSONObject.put("level_id", adnInfo.getBidToken());
            jSONObject.put("level_type", adnInfo.getSortWeight());
            jSONObject.put("use_dynamic_priority", adnInfo.isUseHuichuanPrime() ? 1 : 0);
            jSONObject.put("max_cache_num", adnInfo.getCacheCount());
            jSONObject.put("pid_cnt", adnInfo.getAdCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * The recorder wraps the config event, and the action depends on bid status: ad_insurance_send
     * when adnInfo.hasBidStatus(), otherwise ad_send. Each duration is send time minus a start
     * time and is written only when that start is positive and the difference is positive. For
     * example, request start 1000 and send time 1250 give slcost "250". A start of 0 gives 0, and
     * the field is omitted.
     */
    public static StatsEvent buildAdSendEvent(AdRequest adRequest, AdnInfo adnInfo, StatsRecorder statsRecorder, Map<String, String> map) {
        StatsEvent statEvent = statsRecorder.attach(buildConfigEvent("fetchad", adnInfo.hasBidStatus() ? "ad_insurance_send" : "ad_send", adnInfo, adRequest));
        long startTime = adRequest.getStartTime();
        long slotCost;
        if (startTime > 0L) {
            slotCost = statsRecorder.getSendTime() - startTime;
        } else {
            slotCost = 0L;
        }
        long frsCost;
        if (statsRecorder.getFrsStartTime() > 0L) {
            frsCost = statsRecorder.getSendTime() - statsRecorder.getFrsStartTime();
        } else {
            frsCost = 0L;
        }
        long frrCost;
        if (statsRecorder.getFrrStartTime() > 0L) {
            frrCost = statsRecorder.getSendTime() - statsRecorder.getFrrStartTime();
        } else {
            frrCost = 0L;
        }
        int requestIndex = statsRecorder.getRequestIndex();
        String rerankFrom = statsRecorder.getRerankFrom();
        // cost is the time from request start to the moment of building, not to the send time.
        // There is no guard on the start time, so a start of 0 makes cost equal to the full
        // uptime.
        long cost = SystemClock.uptimeMillis() - startTime;
        int afScae = statsRecorder.isAfScae() ? 1 : 0;
        if (slotCost > 0L) {
            statEvent.putString("slcost", String.valueOf(slotCost));
        }
        if (frsCost > 0L) {
            statEvent.putString("frscost", String.valueOf(frsCost));
        }
        if (frrCost > 0L) {
            statEvent.putString("frrcost", String.valueOf(frrCost));
        }
        // Fields are written in a fixed order. The optional duration keys go first, then the
        // request index, rerank source, requested count, scae flag, sub key, plugin tag, cost and
        // the current tCount.
        statEvent.putString("", String.valueOf(requestIndex));
        statEvent.putString("rerank_from", rerankFrom);
        statEvent.putInt("ad_cnt", adRequest.getRequestInfo().getRequestCount());
        statEvent.putString("af_scae", String.valueOf(afScae));
        statEvent.putString("", adnInfo.getAdnSubKey());
        statEvent.putString("adn_sdk_plugin_ver", adnInfo.getAdnTag());
        statEvent.putLong("cost", cost);
        statEvent.putString("t_count", tCount);
        // The external model score is attached only for networks with bid status, the same
        // condition that selects the ad_insurance_send action above.
        if (adnInfo.hasBidStatus()) {
            statEvent.putString("ex_model_score", adnInfo.getBidSource());
        }
        // Caller extras are merged after the standard fields, so an extra with the same key, such
        // as cost, replaces the computed value. Media options, test info and user tags are added
        // after that and win over the extras.
        if (!CollectionUtil.isEmpty(map)) {
            statEvent.putAll(map);
        }
        addSdkCommonInfo(adRequest, statEvent);
        addAutoTestInfo(adRequest, statEvent);
        addUserTagInfo(adRequest, statEvent);
        return statEvent;
    }

    /**
     * Replaces the shared tCount. Every ad send event built afterwards carries the new value,
     * including sends that were queued earlier but not yet built.
     */
    public static void setTCount(String value) {
        tCount = value;
    }

    /**
     * A null adapter is checked inside the pool task, so the task is still queued and then does
     * nothing. The built event goes to StatsSendGate.runWhenReady together with the runnable that
     * tracks it, so the gate decides when, or whether, the event reaches the stats manager.
     */
    public static void reportAdReceive(final AdRequest adRequest, final StatsRecorder statsRecorder,
            final BaseAdnAdapter baseAdnAdapter, final String adInfo) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                if (baseAdnAdapter == null) {
                    return;
                }
                final StatsEvent receiveEvent = WaStatsHelper.buildAdReceiveEvent(adRequest, statsRecorder, baseAdnAdapter, adInfo);
                StatsSendGate.runWhenReady(adRequest, receiveEvent, new Runnable() {
                    @Override
                    public void run() {
                        adRequest.getAdContext().getWaStatsManager().trackEvent(receiveEvent);
                    }
                });
            }
        });
    }

    /**
     * Durations are measured against the recorder's receive time. cost is receive minus send;
     * rlcost is receive minus request start; frscost, frrcost, the wait time and take are receive
     * minus their own start times. A field is written only when its start is positive (where
     * checked) and the result is positive. For example, send 1000 and receive 1180 give cost
     * "180", while a receive before the send gives a negative value and the field is dropped.
     */
    public static StatsEvent buildAdReceiveEvent(AdRequest adRequest, StatsRecorder statsRecorder, BaseAdnAdapter baseAdnAdapter, String adInfo) {
        StatsEvent statEvent = statsRecorder.attach(buildAdEvent(baseAdnAdapter, "fetchad",
                baseAdnAdapter.getAdnInfo().hasBidStatus() ? "ad_insurance_receive" : "ad_receive"));
        long startTime = adRequest.getStartTime();
        long requestCost;
        if (startTime > 0L) {
            requestCost = statsRecorder.getReceiveTime() - startTime;
        } else {
            requestCost = 0L;
        }
        long frsCost;
        if (statsRecorder.getFrsStartTime() > 0L) {
            frsCost = statsRecorder.getReceiveTime() - statsRecorder.getFrsStartTime();
        } else {
            frsCost = 0L;
        }
        long frrCost;
        if (statsRecorder.getFrrStartTime() > 0L) {
            frrCost = statsRecorder.getReceiveTime() - statsRecorder.getFrrStartTime();
        } else {
            frrCost = 0L;
        }
        // This difference has no start-time guard, so a send time of 0 gives the raw receive time.
        // The positive check below still drops the field when the result is negative.
        long cost = statsRecorder.getReceiveTime() - statsRecorder.getSendTime();
        long waitCost;
        if (statsRecorder.getWaitStartTime() > 0L) {
            waitCost = statsRecorder.getReceiveTime() - statsRecorder.getWaitStartTime();
        } else {
            waitCost = 0L;
        }
        long takeCost;
        if (statsRecorder.getTakeStartTime() > 0L) {
            takeCost = statsRecorder.getReceiveTime() - statsRecorder.getTakeStartTime();
        } else {
            takeCost = 0L;
        }
        if (cost > 0L) {
            statEvent.putString("cost", String.valueOf(cost));
        }
        if (requestCost > 0L) {
            statEvent.putString("rlcost", String.valueOf(requestCost));
        }
        if (frsCost > 0L) {
            statEvent.putString("frscost", String.valueOf(frsCost));
        }
        if (frrCost > 0L) {
            statEvent.putString("frrcost", String.valueOf(frrCost));
        }
        // The wait count is written only when there is a positive wait duration, so a receive with
        // no recorded wait has neither field.
        if (waitCost > 0L) {
            statEvent.putString("", String.valueOf(waitCost));
            statEvent.putString("", String.valueOf(statsRecorder.getWaitCount()));
        }
        if (takeCost > 0L) {
            statEvent.putString("take", String.valueOf(takeCost));
        }
        // The product's ad type is written under the size key, and the adapter's cache duration
        // follows as a string.
        int adType = baseAdnAdapter.getAdObject().getAdType();
        long cacheDuration = baseAdnAdapter.getCacheDuration();
        statEvent.putString("", String.valueOf(statsRecorder.getRequestIndex()));
        statEvent.putInt("ad_cnt", adRequest.getRequestInfo().getRequestCount());
        statEvent.putString("size", String.valueOf(adType));
        statEvent.putString("", String.valueOf(cacheDuration));
        statEvent.putString("ad_info", adInfo);
        statEvent.putInt("req_receive", 1);
        // src is 1 when the product reports cache-ready, else 0. The rerank fields copy the
        // product's cached width and height as ints.
        statEvent.putInt("src", baseAdnAdapter.getAdObject().isCacheReady() ? 1 : 0);
        statEvent.putInt("rerank_from", baseAdnAdapter.getAdObject().getCachedWidth());
        statEvent.putInt("rerank_sub_from", baseAdnAdapter.getAdObject().getCachedHeight());
        statEvent.putString("ad_download_type", baseAdnAdapter.isBiddingAd() ? "1" : "0");
        addMediaOpt(adRequest, baseAdnAdapter, statEvent);
        // Building this event appends the adapter's network id and placement to the request's
        // process trail, and stores the returned trail text. Each call adds another entry, even if
        // the gate later holds the event back.
        statEvent.putString("ad_process", adRequest.appendProcess(baseAdnAdapter.getAdnInfo().getAdnIdString(), baseAdnAdapter.getAdnInfo().getPlacementId()));
        if (baseAdnAdapter.getAdnInfo().hasBidStatus()) {
            statEvent.putString("ex_model_score", baseAdnAdapter.getAdnInfo().getBidSource());
        }
        // The network's version is written only when non-empty, so an empty version never replaces
        // a value set earlier by addAdInfo.
        String adnVersionCode = baseAdnAdapter.getAdObject().getAdnVersion();
        if (StringUtil.isNotEmpty(adnVersionCode)) {
            statEvent.putString("", adnVersionCode);
        }
        addAutoTestInfo(adRequest, statEvent);
        addUserTagInfo(adRequest, statEvent);
        addVideoHost(baseAdnAdapter.getAdObject(), statEvent, false);
        // Dynamic stats are copied last, so they replace any earlier field with the same key,
        // including cost and size.
        Map<String, String> dynamicStats = baseAdnAdapter.getAdObject().getDynamicStats();
        if (dynamicStats != null && !dynamicStats.isEmpty()) {
            for (Map.Entry<String, String> entry : dynamicStats.entrySet()) {
                statEvent.putString(entry.getKey(), entry.getValue());
            }
        }
        return statEvent;
    }

    /**
     * Builds a trackad event with no request or adapter fields. search_id, idea id, the two
     * optional values and the click URL are written only when non-empty. The track count and the
     * code are always written, whatever their values.
     */
    public static void reportTrackAd(final AdSdkBase adSdkBase, final String action, final String logType, final String searchId,
            final String ideaId, final String firstValue, final String secondValue, final String clickUrl, final String code,
            final int trackCount) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("trackad", action);
                statEvent.putString("logtype", logType);
                if (StringUtil.isNotEmpty(searchId)) {
                    statEvent.putString("search_id", searchId);
                }
                if (StringUtil.isNotEmpty(ideaId)) {
                    statEvent.putString("idea_id", ideaId);
                }
                if (StringUtil.isNotEmpty(firstValue)) {
                    statEvent.putString("", firstValue);
                }
                if (StringUtil.isNotEmpty(secondValue)) {
                    statEvent.putString("", secondValue);
                }
                if (StringUtil.isNotEmpty(clickUrl)) {
                    statEvent.putString("clickurl", clickUrl);
                }
                statEvent.putInt("t_count", trackCount);
                statEvent.putString("code", code);
                adSdkBase.getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Differs from reportTrackAd in three ways: the action is fixed to web_track_pro, trackValue
     * is always written, and code is written only when non-empty. The stats manager is fetched
     * inside the task from adSdkBase.
     */
    public static void reportWebTrackPro(final AdSdkBase adSdkBase, final String trackValue, final String logType,
            final String searchId, final String ideaId, final String extraValue, final String clickUrl, final String code,
            final int trackCount) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                WaStatsManager statsManager = adSdkBase.getWaStatsManager();
                StatsEvent statEvent = new StatsEvent("trackad", "web_track_pro");
                statEvent.putString("logtype", logType);
                if (StringUtil.isNotEmpty(searchId)) {
                    statEvent.putString("search_id", searchId);
                }
                if (StringUtil.isNotEmpty(ideaId)) {
                    statEvent.putString("idea_id", ideaId);
                }
                if (StringUtil.isNotEmpty(extraValue)) {
                    statEvent.putString("", extraValue);
                }
                statEvent.putString("", trackValue);
                if (StringUtil.isNotEmpty(clickUrl)) {
                    statEvent.putString("clickurl", clickUrl);
                }
                statEvent.putInt("t_count", trackCount);
                if (StringUtil.isNotEmpty(code)) {
                    statEvent.putString("code", code);
                }
                statsManager.trackEvent(statEvent);
            }
        });
    }

    /**
     * Records the state of a task bid request as an int under the request-level bidding module.
     */
    public static void reportTaskBidRequest(final AdRequest adRequest, final int state) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("bidding", "task_bid_request", adRequest);
                statEvent.putInt("state", state);
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * The result array is stored as its JSON text only when non-null. A null result leaves just
     * the state.
     */
    public static void reportTaskBidResult(final AdRequest adRequest, final int state, final JSONArray result) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("bidding", "task_bid_result", adRequest);
                statEvent.putInt("state", state);
                if (result != null) {
                    statEvent.putString("", result.toString());
                }
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * The action is ad_insurance_error for networks with bid status, else ad_error. The message
     * goes through transferredWaString, src is fixed at 0, and state comes from the recorder. Like
     * receive events, the finished event goes through StatsSendGate.runWhenReady instead of
     * straight to the manager.
     */
    public static void reportAdError(final AdRequest adRequest, final AdnInfo adnInfo, final AdError adError, final StatsRecorder statsRecorder) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                String action = adnInfo.hasBidStatus() ? "ad_insurance_error" : "ad_error";
                final StatsEvent errorEvent = statsRecorder.attach(WaStatsHelper.buildConfigEvent("fetchad", action, adnInfo, adRequest));
                errorEvent.putInt("e_code", adError.getErrorCode());
                errorEvent.putInt("e_sub_code", adError.getErrorSubCode());
                errorEvent.putString("", StringUtil.transferredWaString(adError.getErrorMessage()));
                errorEvent.putInt("src", 0);
                errorEvent.putInt("state", statsRecorder.getState());
                WaStatsHelper.addSdkCommonInfo(adRequest, errorEvent);
                WaStatsHelper.addAutoTestInfo(adRequest, errorEvent);
                StatsSendGate.runWhenReady(adRequest, errorEvent, new Runnable() {
                    @Override
                    public void run() {
                        adRequest.getAdContext().getWaStatsManager().trackEvent(errorEvent);
                    }
                });
            }
        });
    }

    /**
     * A null loader reports nothing. Otherwise the loader's own AdnInfo is used as the network for
     * reportFrequentlyError.
     */
    public static void reportAdnError(AdRequest adRequest, AdnBridge adnLoader, AdError adError) {
        if (adnLoader != null) {
            reportFrequentlyError(adRequest, adnLoader.getAdnInfo(), adError);
        }
    }

    /**
     * buildConfigEvent runs before the null check, so the process trail gains an entry even when
     * adError is null. The event is tracked only when adError is non-null.
     */
    public static void reportFrequentlyError(final AdRequest adRequest, final AdnInfo adnInfo, final AdError adError) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("frequently", "", adnInfo, adRequest);
                if (adError != null) {
                    buildConfigEvent.putInt("e_code", adError.getErrorCode());
                    buildConfigEvent.putInt("e_sub_code", adError.getErrorSubCode());
                    adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
                }
            }
        });
    }

    /**
     * reason and success are written as "1"/"0" strings, with state holding the success flag.
     */
    public static void reportAdnCreate(final AdRequest adRequest, final AdnInfo adnInfo, final boolean reason, final boolean success) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("fetchad", "adn_create", adnInfo, adRequest);
                buildConfigEvent.putString("reason", reason ? "1" : "0");
                buildConfigEvent.putString("state", !success ? "0" : "1");
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * Records the use type as an int. The app code is written only when non-empty.
     */
    public static void reportUseadType(final AdRequest adRequest, final AdnInfo adnInfo, final int type, final String appCode) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = WaStatsHelper.buildConfigEvent("usead", "usead_type", adnInfo, adRequest);
                statEvent.putInt("type", type);
                if (StringUtil.isNotEmpty(appCode)) {
                    statEvent.putString("app_code", appCode);
                }
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Records a use result: type, success as "1"/"0", the HTTP code as an int and the URL as
     * given.
     */
    public static void reportUseadResult(final AdRequest adRequest, final AdnInfo adnInfo, final int type, final boolean success,
            final int httpCode, final String url) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = WaStatsHelper.buildConfigEvent("usead", "usead_result", adnInfo, adRequest);
                statEvent.putInt("type", type);
                statEvent.putString("state", success ? "1" : "0");
                statEvent.putInt("code", httpCode);
                statEvent.putString("url", url);
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Both durations are taken on the caller's thread, so pool delay does not count. slotCost
     * reduces to now minus the slot start time. For example, start 1000, slot start 1300 and now
     * 2000 give total 1000 and slot 700. The detailed statMap is built only for ad_show, ad_click,
     * ad_bid_result_outer and one other action value; for any other action statMap stays null, and
     * buildUseadEvent then adds nothing from it.
     */
    public static void reportAdShow(final AdRequest adRequest, final String action, final BaseAdnAdapter baseAdnAdapter,
            final Map<String, String> extras) {
        final long totalCost = SystemClock.uptimeMillis() - adRequest.getStartTime();
        final long slotCost = totalCost - (adRequest.getSlotStartTime() - adRequest.getStartTime());
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                AdnProduct adProduct = baseAdnAdapter.getAdObject();
                AdnInfo adnInfo = baseAdnAdapter.getAdnInfo();
                String message = action + ": [" + adRequest.getSessionId() + "] [" + adnInfo.getAdnName() + "] ["
                        + adnInfo.getPlacementId() + "] [cost1: " + totalCost + "] [cost2: " + slotCost + "]";
                String slotKey = adRequest.getSlotKey();
                String[] messages = new String[1];
                Integer zero = 0;
                messages[0] = message;
                // The summary line with session, network, placement and both costs goes to the log
                // under the slot key, separately from the stats event.
                LogUtil.printArray("", slotKey, messages);
                boolean isShow = "ad_show".equals(action);
                String notShown = "0";
                Map<String, String> statMap;
                if (!isShow && !"".equals(action) && !"ad_click".equals(action)
                        && !"ad_bid_result_outer".equals(action)) {
                    statMap = null;
                } else {
                    statMap = new HashMap<>();
                    // ad_forbidden here comes from the request's isEngineReady, while
                    // buildAdStatJson takes the same key from the adapter's flag.
                    statMap.put("ad_forbidden", adRequest.isEngineReady() ? "1" : "0");
                    statMap.put("a_title", StringUtil.transferredWaString(adProduct.getTitle()));
                    statMap.put("cost", String.valueOf(slotCost));
                    statMap.put("a_desc", StringUtil.transferredWaString(adProduct.getDescription()));
                    statMap.put("", String.valueOf(adProduct.getFullScreenWidth()));
                    statMap.put("a_cover_asty", String.valueOf(adProduct.getFullScreenHeight()));
                    statMap.put("a_apk_form", String.valueOf(adProduct.getBidLevel()));
                    int templateId = adProduct.getTemplateId();
                    // The template id is added only when positive, so 0 or negative ids leave the
                    // key absent.
                    if (templateId > 0) {
                        statMap.put("a_template_id", String.valueOf(templateId));
                    }
                    // "0" means not rendered by the SDK. For SDK-rendered ads, "1" means no ad
                    // view is attached and "2" means one is.
                    statMap.put("a_render_type", adProduct.isRenderBySdk() ? adProduct.getAdView() == null ? "1" : "2" : "0");
                    statMap.put("src", adProduct.isCacheReady() ? "1" : "0");
                    statMap.put("ad_show_time", String.valueOf(adProduct.getSuggestShowDuration()));
                    statMap.put("rerank_from", String.valueOf(adProduct.getCachedWidth()));
                    statMap.put("rerank_sub_from", String.valueOf(adProduct.getCachedHeight()));
                    statMap.put("cache_from", String.valueOf(adProduct.getAdnSourceKind()));
                    statMap.put("adapter_status", baseAdnAdapter.isShown() ? "1" : "0");
                    ImageLoader imageLoader = adProduct.getImageLoader();
                    if (imageLoader != null) {
                        statMap.put("img_cost", String.valueOf(imageLoader.getCostMillis()));
                        statMap.put("", imageLoader.isFromCache() ? "1" : "0");
                    }
                    FloorPriceInfo fetchConfig = adProduct.getFetchConfig();
                    // All four opportunity fields appear together, and only when the product
                    // carries a fetch config.
                    if (fetchConfig != null) {
                        statMap.put("opportunity_cost", "1");
                        statMap.put("opportunity_value", String.valueOf(fetchConfig.getPrice()));
                        statMap.put("opportunity_adn_id", String.valueOf(fetchConfig.getPriceType()));
                        statMap.put("opportunity_pid", String.valueOf(fetchConfig.getSource()));
                    }
                    if (adProduct.getBusinessWidget() != null) {
                        statMap.put("", "1");
                    }
                    int winStatus = adProduct.getWinStatus();
                    // A win status of -1 is left out; any other value is written as a string.
                    if (winStatus != -1) {
                        statMap.put("", String.valueOf(winStatus));
                    }
                    // Two keyed lookups on the product, each with a default, supply these flags:
                    // custom_v is "1" only when the int value equals 1, and player_type mirrors
                    // the boolean value.
                    boolean customVideo = baseAdnAdapter.getAdObject().get(1130, zero).intValue() == 1;
                    boolean playerType = baseAdnAdapter.getAdObject().get(1140, Boolean.FALSE).booleanValue();
                    statMap.put("custom_v", customVideo ? "1" : "0");
                    statMap.put("player_type", playerType ? "1" : "0");
                    if (adProduct.getSlideConfig() != null) {
                        statMap.put("overlay_show", "1");
                    }
                    // addClickArea prefers the mapped area value and falls back to the raw click
                    // action. When both are -1 nothing is written.
                    WaStatsHelper.addClickArea(statMap, baseAdnAdapter.getClickAction());
                    int clickChannel = baseAdnAdapter.getClickChannel();
                    // A click channel of -1 leaves click_type absent.
                    if (clickChannel != -1) {
                        statMap.put("click_type", String.valueOf(clickChannel));
                    }
                    AdvertiserInfo advertiserInfo = adProduct.getAdnExtra();
                    if (advertiserInfo != null && advertiserInfo.modelContent != null) {
                        statMap.put("ad_content_from_model", advertiserInfo.modelContent.toString());
                    }
                    // The content source defaults to 0 when absent. Whether the shield flag is "1"
                    // or "0" depends on needHideCardAdvertiser.
                    statMap.put("ad_content_source", String.valueOf(adProduct.get(1112, zero).intValue()));
                    statMap.put("shield_adn_info", adProduct.needHideCardAdvertiser() ? "1" : "0");
                    // outer_price is written only when the keyed value is positive. The next keyed
                    // value is written when it is 0 or more, since its default is -1.
                    int outerPrice = adProduct.get(1078, -1).intValue();
                    if (outerPrice > 0) {
                        statMap.put("outer_price", String.valueOf(outerPrice));
                    }
                    int extraValue = adProduct.get(1121, -1).intValue();
                    if (extraValue > -1) {
                        statMap.put("", String.valueOf(extraValue));
                    }
                    // Coupon fields are added only for network ids 7 and 2, and only with a
                    // non-empty coupon source. price and org_ad_price are added only when the key
                    // is not already in the map.
                    if (StringUtil.isNotEmpty(adProduct.getAdnCouponFrom()) && (adProduct.getAdnId() == 7 || adProduct.getAdnId() == 2)) {
                        statMap.put("adncoupon", adProduct.getAdnCouponFrom());
                        if (!statMap.containsKey("price")) {
                            statMap.put("price", "" + adProduct.getPrice());
                        }
                        if (!statMap.containsKey("org_ad_price")) {
                            statMap.put("org_ad_price", "" + adProduct.getBidFloor());
                        }
                    }
                    // Caller extras are merged here, after the built fields, so they replace built
                    // values with the same key. The SDK price stat and dynamic stats merged below
                    // can in turn replace the extras.
                    if (extras != null && !extras.isEmpty()) {
                        statMap.putAll(extras);
                    }
                    String promoText = adProduct.getPromoText();
                    if (StringUtil.isNotEmpty(promoText)) {
                        statMap.put("if_ecbudget", promoText);
                    }
                    // buildSdkPriceStat is given this same action, so sdk_price follows the show,
                    // click or other price rules for this action.
                    Map<String, String> sdkPriceStat = WaStatsHelper.buildSdkPriceStat(baseAdnAdapter, action);
                    if (sdkPriceStat != null && !sdkPriceStat.isEmpty()) {
                        statMap.putAll(sdkPriceStat);
                    }
                    statMap.put("ad_download_type", baseAdnAdapter.isBiddingAd() ? "1" : "0");
                    // is_repeat_style and repeat_style appear together whenever the adapter has a
                    // dynamic style.
                    if (baseAdnAdapter.getDynamicStyle() != null) {
                        statMap.put("is_repeat_style", "1");
                        statMap.put("repeat_style", baseAdnAdapter.getDynamicStyle());
                    }
                    // Reward information is added only for adapter ad type 4.
                    if (baseAdnAdapter.getAdType() == 4) {
                        WaStatsHelper.addRewardTypeInfo(adProduct, statMap, adRequest);
                    }
                    statMap.put("req_num", "" + FetchAdDispatcher.getInstance().getRequestNum(adRequest));
                    statMap.put("ad_source_type", "" + adProduct.getAdSourceType());
                    Map<String, String> dynamicStats = baseAdnAdapter.getAdObject().getDynamicStats();
                    if (dynamicStats != null && !dynamicStats.isEmpty()) {
                        statMap.putAll(dynamicStats);
                    }
                }
                // buildUseadEvent drops entries with empty values, so an empty title or an unset
                // field never reaches the event.
                StatsEvent statEvent = WaStatsHelper.buildUseadEvent(action, baseAdnAdapter, statMap, adRequest);
                // Only ad_click and one other action value get the extended click info, media
                // options, slider, shake and interaction-style fields, and the run-log line.
                if ("".equals(action) || "ad_click".equals(action)) {
                    WaStatsHelper.addExtendClickInfo(adProduct, statEvent, adRequest, action);
                    WaStatsHelper.addMediaOpt(adRequest, baseAdnAdapter, statEvent);
                    Boolean iflowSliderControlEnable = adProduct.getIflowSliderControlEnable();
                    statEvent.putString("iflow_slider_shown",
                            iflowSliderControlEnable != null && iflowSliderControlEnable.booleanValue() ? "1" : "0");
                    Boolean shakeEnable = adProduct.getIflowShakeEnable();
                    // Each interaction flag is "1" only when the product's Boolean is non-null and
                    // true; null counts as "0".
                    statEvent.putString("iflow_shake_shown", shakeEnable != null && shakeEnable.booleanValue() ? "1" : notShown);
                    statEvent.putInt("interaction_style", WaStatsHelper.getInteractionStyle(adProduct));
                    RunLog.d("",
                            "stat show/click, iflow_slider_shown: " + statEvent.getString("iflow_slider_shown") + " , click_type: "
                            + statEvent.getString("click_type") + " ,match_hor_scroll_id: " + statEvent.getString("match_hor_scroll_id") + " shake:"
                            + statEvent.getString("iflow_shake_shown"));
                    WaStatsHelper.addUserTagInfo(adRequest, statEvent);
                    // Call-app and interstitial fields are added only for network id 1. The
                    // call-app step comes first, and both steps catch and log their own failures.
                    if (baseAdnAdapter.getAdnInfo().getAdnId() == 1) {
                        WaStatsHelper.addCallAppInfo(adRequest, statEvent);
                        WaStatsHelper.addHcInterstitialInfo(action, adProduct, adRequest, statEvent);
                    }
                }
                // The price is parsed from statMap, which is null for actions without details,
                // before the extra price fields are added. Test info is added last, just before
                // tracking.
                WaStatsHelper.fillStatExtraInfo(baseAdnAdapter, action, AdnUtils.extractPriceFromMap(statMap), statEvent);
                WaStatsHelper.addAutoTestInfo(adRequest, statEvent);
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Adds rotation, sens and can_shake fields from server config and keyed product values. Any
     * exception is logged and swallowed, so fields written before the failure stay and the show or
     * click report still goes out.
     */
    private static void addHcInterstitialInfo(String action, AdnProduct adnProduct, AdRequest adRequest, StatsEvent statEvent) {
        try {
            statEvent.putString("screen_area_rotation",
                    String.valueOf(adRequest.getAdContext().getServerConfig().getIntOrDefaultLegacy(adRequest.getSlotKey(), "screen_area_rotation", 0)));
            statEvent.putString("sens", String.valueOf(adnProduct.get(1158, "")));
            statEvent.putString("can_shake", String.valueOf(adnProduct.get(1159, Integer.valueOf(-1))));
        } catch (Exception e) {
            RunLog.e(TAG, "addHCInterstitialInfo error", e, new Object[0]);
        }
    }

    /**
     * Adds the open-app type and switch value for the slot. Failures are logged, leaving any field
     * already written.
     */
    private static void addCallAppInfo(AdRequest adRequest, StatsEvent statEvent) {
        try {
            statEvent.putString("hc_open_app_type", String.valueOf(AdnUtils.getOpenAppType(adRequest.getSlotKey())));
            statEvent.putString("hc_open_app_switch", CounterStore.getInstance().getSwitchValue(adRequest.getSlotKey()));
        } catch (Exception e) {
            RunLog.e(TAG, "addCallAppInfo error", e, new Object[0]);
        }
    }

    /**
     * Adds extended-click settings from three sources: server config ints that default to 0, app
     * request flags written as "1"/"0", and product touch state. slide_service_click_type is added
     * only for ad_click. The turn-page field is added only when a provider is registered. Every
     * step shares one try, so an exception skips the remaining fields, including the industry
     * info.
     */
    private static void addExtendClickInfo(AdnProduct adnProduct, StatsEvent statEvent, AdRequest adRequest, String action) {
        try {
            statEvent.putString("sdk_slid_click",
                    String.valueOf(adRequest.getAdContext().getServerConfig().getIntOrDefault(adRequest.getSlotKey(), "sdk_open_slide_touch", 0)));
            statEvent.putString("sdk_extend_click",
                    String.valueOf(adRequest.getAdContext().getServerConfig().getIntOrDefault(adRequest.getSlotKey(), "noah_extareaclick_switch", 0)));
            statEvent.putString("app_slid_click", adRequest.getRequestInfo().appEnableSlidClick ? "1" : "0");
            statEvent.putString("app_extend_click", adRequest.getRequestInfo().appEnableExtendClick ? "1" : "0");
            statEvent.putString("app_personalized", adRequest.getRequestInfo().appEnablePersonalized ? "1" : "0");
            statEvent.putString("open_slide_service", adnProduct.openSdkSlideTouch() ? "1" : "0");
            statEvent.putString("current_slide_service", adnProduct.isTouchReady() ? "1" : "0");
            if ("ad_click".equals(action)) {
                statEvent.putInt("slide_service_click_type", adnProduct.getClickType());
            }
            IAdTurnPage adTurnPage = AdSdkBase.getInstance().getAdTurnPage();
            if (adTurnPage != null) {
                statEvent.putString("app_support_turn_page",
                        adTurnPage.getSupportTurnPage(adnProduct.getAdnInfo().getAdnId(), adnProduct.getCreateType(), true));
            }
            Pair extendHeightInfo = adnProduct.getExtendHeightInfo();
            // Without extend-height info, fixed values are written: area "0", height "0" and
            // source type "1".
            if (extendHeightInfo == null) {
                statEvent.putString("extend_area", "0");
                statEvent.putString("exta_height", "0");
                statEvent.putString("extend_area_from_type", "1");
            } else {
                statEvent.putString("extend_area", String.valueOf(extendHeightInfo.first));
                statEvent.putString("exta_height", String.valueOf(extendHeightInfo.first));
                statEvent.putString("extend_area_from_type", String.valueOf(extendHeightInfo.second));
            }
            addContentIndustryInfo(statEvent, adnProduct);
        } catch (Exception e) {
            RunLog.e(TAG, "addExtendClickAreaInfo error", e, new Object[0]);
        }
    }

    /**
     * Copies user_tag and user_level from the request's app params when the params map exists. A
     * missing key passes through whatever the map's get returns.
     */
    private static void addUserTagInfo(AdRequest adRequest, StatsEvent statEvent) {
        if (adRequest.getRequestInfo().appParams != null) {
            statEvent.putString("user_tag", adRequest.getRequestInfo().appParams.get("user_tag"));
            statEvent.putString("user_level", adRequest.getRequestInfo().appParams.get("user_level"));
        }
    }

    /**
     * Builds one underscore-joined value: the configured reward action list (default "2,5,7"), the
     * show-type count, click and show values, and the configured click reward type. For example,
     * with defaults and values 3, 1 and 2 it reads "2,5,7_3_1_2_" followed by the default click
     * type. Exceptions are logged and no entry is written.
     */
    private static void addRewardTypeInfo(AdnProduct adnProduct, Map<String, String> map, AdRequest adRequest) {
        try {
            map.put("",
                    adRequest.getAdContext().getServerConfig().getStringWithDefault(adRequest.getSlotKey(), "noah_hc_rewardaction", "2,5,7") + "_"
                    + adnProduct.getAdnShowTypeCount() + "_" + adnProduct.getAdnShowTypeClick() + "_" + adnProduct.getAdnShowTypeShow() + "_"
                    + adRequest.getAdContext().getServerConfig()
                    .getIntOrDefault(adRequest.getSlotKey(), "noah_hc_clickrwtype", ConfigStore.Defaults.CLICK_REWARD_TYPE));
        } catch (Exception e) {
            RunLog.e(TAG, "addRewardTypeInfo error", e, new Object[0]);
        }
    }

    /**
     * Runs only when the product has advertiser info. A null industry or industry code is written
     * as an empty string rather than left out.
     */
    private static void addContentIndustryInfo(StatsEvent statEvent, AdnProduct adnProduct) {
        AdvertiserInfo advertiserInfo = adnProduct.getAdnExtra();
        if (advertiserInfo != null) {
            statEvent.putString("ad_content_industry", advertiserInfo.industry == null ? "" : advertiserInfo.industry);
            statEvent.putString("", advertiserInfo.industryCode != null ? String.valueOf(advertiserInfo.industryCode) : "");
        }
    }

    /**
     * Uses the adapter's own engine as the request. Caller extras are merged before the common
     * info, so media_opt and ad_process set afterwards replace any extras with those keys.
     */
    public static void reportAdDestroy(final BaseAdnAdapter baseAdnAdapter, final Map<String, String> extras) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "usead", "ad_destroy");
                if (extras != null && !extras.isEmpty()) {
                    buildAdEvent.putAll(extras);
                }
                WaStatsHelper.addSdkCommonInfo(baseAdnAdapter.getEngine(), buildAdEvent);
                buildAdEvent.putString("ad_process", baseAdnAdapter.getEngine().getProcessName());
                baseAdnAdapter.getEngine().getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * Returns null, meaning no price fields, when the adapter is null, the action is empty, the
     * per-slot switch hc_stat_url_sdk_price (default 1) is not 1, the product's flags map is null
     * or empty, or the action is not in the switch below. Otherwise it returns sdk_price and
     * sdk_price_from.
     */
    private static Map<String, String> buildSdkPriceStat(BaseAdnAdapter baseAdnAdapter, String action) {
        Map<String, String> result = null;
        if (baseAdnAdapter != null && !StringUtil.isEmpty(action)) {
            AdRequest adRequest = baseAdnAdapter.getEngine();
            AdnProduct adProduct = baseAdnAdapter.getAdObject();
            ConfigStore serverConfig = adRequest.getAdContext().getServerConfig();
            String slotKey = adRequest.getSlotKey();
            int actionType = 1;
            int enabled = serverConfig.getIntOrDefault(slotKey, "hc_stat_url_sdk_price", 1);
            int noClick = 0;
            if (enabled != 1) {
                return null;
            }
            Map priceFlags = adProduct.getPriceShowClickFlags();
            if (priceFlags != null && !priceFlags.isEmpty()) {
                int showFlag;
                // A flag counts only when its map value is a Boolean; a missing entry or any other
                // type counts as false.
                if (priceFlags.get("show") instanceof Boolean) {
                    showFlag = ((Boolean) priceFlags.get("show")).booleanValue() ? 1 : 0;
                } else {
                    showFlag = 0;
                }
                boolean clickFlag;
                if (priceFlags.get("click") instanceof Boolean) {
                    clickFlag = (Boolean) priceFlags.get("click");
                } else {
                    clickFlag = false;
                }
                String encryptSecondHighestPrice = adProduct.getEncryptSecondHighestPrice();
                // Each known action maps to a type. ad_click keeps the initial type 1, and unknown
                // actions map to -1, which later yields a null price and a null result.
                switch (action) {
                    case "ad_insurance_receive":
                        actionType = 0;
                        break;
                    case "ad_click":
                        break;
                    case "ad_show":
                        actionType = 2;
                        break;
                    case "ad_show_adn":
                        actionType = 3;
                        break;
                    case "ad_loaded":
                        actionType = 4;
                        break;
                    case "ad_receive":
                        actionType = 5;
                        break;
                    case "ad_bid_performance":
                        actionType = 6;
                        break;
                    default:
                        actionType = -1;
                        break;
                }
                String sdkPrice = "-1";
                // Types 0, 5 and 6 send "1" when either flag is set, else "0". Click (1) needs the
                // click flag, show types (2, 3) need the show flag, and loaded (4) needs either;
                // each of these also needs a non-empty encrypted second-highest price before the
                // second price is used. If a requirement fails, sdk_price stays "-1", which is
                // non-empty, so the result is still returned.
                switch (actionType) {
                    case 0:
                    case 5:
                    case 6:
                        sdkPrice = showFlag == 0 && !clickFlag ? "0" : "1";
                        break;
                    case 1:
                        if (StringUtil.isNotEmpty(encryptSecondHighestPrice) && clickFlag) {
                            sdkPrice = String.valueOf(adProduct.getSecondPrice());
                        }
                        break;
                    case 2:
                    case 3:
                        if (StringUtil.isNotEmpty(encryptSecondHighestPrice) && showFlag != 0) {
                            sdkPrice = String.valueOf(adProduct.getSecondPrice());
                        }
                        break;
                    case 4:
                        if (StringUtil.isNotEmpty(encryptSecondHighestPrice) && (showFlag != 0 || clickFlag)) {
                            sdkPrice = String.valueOf(adProduct.getSecondPrice());
                        }
                        break;
                    default:
                        sdkPrice = null;
                        break;
                }
                if (StringUtil.isNotEmpty(sdkPrice)) {
                    result = new HashMap<>();
                    result.put("sdk_price", sdkPrice);
                    // The source code is showFlag + 2 when clicked, so it lies between 0 and 3.
                    // For example, ad_show with show=true, click=false, an encrypted price present
                    // and second price 12.5 gives sdk_price "12.5" and sdk_price_from "1".
                    int priceFrom = showFlag + (clickFlag ? 2 : noClick);
                    result.put("sdk_price_from", String.valueOf(priceFrom));
                    String titleOrDesc = StringUtil.isNotEmpty(baseAdnAdapter.getAdObject().getTitle())
                            ? baseAdnAdapter.getAdObject().getTitle() : baseAdnAdapter.getAdObject().getDescription();
                    // Both log lines run only when a result is built. The first logs the action,
                    // the raw flags map, the second price, and the title (or the description when
                    // the title is empty).
                    Log.i("replaceSdkPriceStat",
                            action + "" + priceFlags + " secondPrice:" + baseAdnAdapter.getAdObject().getSecondPrice()
                            + " title:" + titleOrDesc);
                    Log.i("replaceSdkPriceStat", "sdk_price:" + sdkPrice + " sdk_price_from:" + priceFrom);
                }
            }
        }
        return result;
    }

    /**
     * Writes the price-stat map from AdnUtils.buildPriceStatMap into a JSONObject or a StatsEvent;
     * other target types are ignored. A null or empty map writes nothing. An exception stops the
     * loop, so entries already written stay.
     */
    private static void fillStatExtraInfo(BaseAdnAdapter baseAdnAdapter, String action, double price, Object target) {
        Map<String, String> buildPriceStatMap = AdnUtils.buildPriceStatMap(baseAdnAdapter, action, price);
        if (buildPriceStatMap == null || buildPriceStatMap.isEmpty()) {
            return;
        }
        try {
            for (Map.Entry<String, String> entry : buildPriceStatMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (target instanceof JSONObject) {
                    ((JSONObject) target).put(key, value);
                } else if (target instanceof StatsEvent) {
                    ((StatsEvent) target).putString(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The mapped area value wins when it is not -1. Otherwise the raw click action is written when
     * it is not -1. For example, a raw action 5 whose mapping gives -1 is reported as click_area
     * "5".
     */
    private static void addClickArea(Map<String, String> map, int clickAction) {
        int clickAreaValue = AdnUtils.getClickAreaValue(clickAction);
        if (clickAreaValue != -1) {
            map.put("click_area", String.valueOf(clickAreaValue));
        } else if (clickAction != -1) {
            map.put("click_area", String.valueOf(clickAction));
        }
    }

    /**
     * Starts from buildAdEvent under module usead and copies only non-empty values from the map.
     * t_count is then set from the turn-page provider when one is registered, replacing any
     * t_count from the map. A non-null request also causes an append to its process trail.
     */
    public static StatsEvent buildUseadEvent(String action, BaseAdnAdapter baseAdnAdapter, Map<String, String> map, AdRequest adRequest) {
        StatsEvent buildAdEvent = buildAdEvent(baseAdnAdapter, "usead", action);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (StringUtil.isNotEmpty(entry.getValue())) {
                    buildAdEvent.putString(entry.getKey(), entry.getValue());
                }
            }
        }
        IAdTurnPage adTurnPage = AdSdkBase.getInstance().getAdTurnPage();
        if (adTurnPage != null) {
            buildAdEvent.putString("t_count",
                    adTurnPage.getSupportTurnPage(baseAdnAdapter.getAdnInfo().getAdnId(), baseAdnAdapter.getAdObject().getCreateType(),
                    baseAdnAdapter.getAdObject().openSdkSlideTouch()));
        }
        if (adRequest != null) {
            buildAdEvent.putString("ad_process", adRequest.appendProcess(baseAdnAdapter.getAdnInfo().getAdnIdString(), baseAdnAdapter.getAdnInfo().getPlacementId()));
            buildAdEvent.putString("ad_process_outer", OuterProcessRecord.getFormattedEvents());
        }
        return buildAdEvent;
    }

    /**
     * When extInfo is an AdError, its code is written under scene and its message is written too.
     * Other extInfo types add nothing. The media host is kept in full for these events, not
     * trimmed.
     */
    public static void reportVideoEvent(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter, final int eventId, final Object extInfo) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildEventWithId = WaStatsHelper.buildEventWithId("video", "ad_event", baseAdnAdapter, eventId, adRequest);
                if (extInfo instanceof AdError) {
                    AdError adError = (AdError) extInfo;
                    int errorCode = adError.getErrorCode();
                    String errorMessage = adError.getErrorMessage();
                    buildEventWithId.putInt("scene", errorCode);
                    buildEventWithId.putString("", errorMessage);
                }
                WaStatsHelper.addVideoHost(baseAdnAdapter.getAdObject(), buildEventWithId, true);
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildEventWithId);
            }
        });
    }

    /**
     * Picks the video URL for video products, else the cover URL, else nothing; an empty choice
     * writes no m_host. When the server switch upload_video_url_enable (default 1) is 1 and the
     * product condition holds, the URL itself is kept; otherwise only its host is sent. An
     * exception is logged and leaves m_host unwritten.
     */
    private static void addVideoHost(AdnProduct adnProduct, StatsEvent statEvent, boolean keepFullUrl) {
        String videoUrl = adnProduct.getVideoUrl();
        String url;
        if (adnProduct.isVideo()) {
            url = videoUrl;
        } else if (adnProduct.getCover() != null) {
            url = adnProduct.getCover().getUrl();
        } else {
            url = "";
        }
        if (StringUtil.isNotEmpty(url)) {
            try {
                String urlHost = CommonUtils.getUrlHost(url);
                if (AdContextProvider.getAdContext().getServerConfig().getIntWithDefault("upload_video_url_enable", 1) == 1
                        && (adnProduct.isVideo() || StringUtil.isNotEmpty(videoUrl) || url.endsWith(""))) {
                    // Long URLs are cut to at most 50 characters starting at the host
                    if (url.length() > 50 && !keepFullUrl) {
                        // If the host text is not found, indexOf returns -1, substring throws and
                        // the catch below logs without writing m_host. For example, an
                        // 80-character URL whose host starts at index 8 becomes characters 8 to
                        // 57.
                        int indexOf = url.indexOf(urlHost);
                        int end = Math.min(url.length(), indexOf + 50);
                        if (end <= url.length()) {
                            url = url.substring(indexOf, end);
                        } else {
                            url = urlHost;
                        }
                    }
                } else {
                    url = urlHost;
                }
                statEvent.putString("m_host", url);
            } catch (Exception e) {
                AdnLogger.i(TAG, "m_host", e);
            }
        }
    }

    /**
     * Adds event_id and, with a request, a process-trail entry. reward_type is added only for
     * event 3 on network id 18.
     */
    public static StatsEvent buildEventWithId(String module, String action, BaseAdnAdapter baseAdnAdapter, int eventId, AdRequest adRequest) {
        StatsEvent buildAdEvent = buildAdEvent(baseAdnAdapter, module, action);
        buildAdEvent.putInt("event_id", eventId);
        if (adRequest != null) {
            buildAdEvent.putString("ad_process", adRequest.appendProcess(baseAdnAdapter.getAdnInfo().getAdnIdString(), baseAdnAdapter.getAdnInfo().getPlacementId()));
        }
        if (eventId == 3 && baseAdnAdapter.getAdnInfo().getAdnId() == 18) {
            buildAdEvent.putInt("reward_type", baseAdnAdapter.getAdObject().getRewardType());
        }
        return buildAdEvent;
    }

    /**
     * Reports the raw creative fields of a loaded ad. The icon and cover URLs are written only
     * when present and non-empty. The price is written with String.valueOf.
     */
    public static void reportRawAsset(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                AdnProduct adProduct = baseAdnAdapter.getAdObject();
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "rawdata", "ad_asset");
                buildAdEvent.putString("src", adProduct.getAdnName());
                buildAdEvent.putString("", adProduct.getAssetId());
                buildAdEvent.putString("a_title", StringUtil.transferredWaString(adProduct.getTitle()));
                buildAdEvent.putString("a_desc", StringUtil.transferredWaString(adProduct.getDescription()));
                buildAdEvent.putString("", adProduct.getAdnVersion());
                if (adProduct.getIcon() != null) {
                    String url = adProduct.getIcon().getUrl();
                    if (StringUtil.isNotEmpty(url)) {
                        buildAdEvent.putString("a_icon", url);
                    }
                }
                if (adProduct.getCovers() != null) {
                    String coverUrls = adProduct.getCoverUrls();
                    if (StringUtil.isNotEmpty(coverUrls)) {
                        buildAdEvent.putString("a_cover", coverUrls);
                    }
                }
                buildAdEvent.putString("", adProduct.getCallToAction());
                buildAdEvent.putString("a_price", String.valueOf(adProduct.getPrice()));
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * Records a video result through the network config event: success as "1"/"0", the error code
     * as a string, and the remaining values as given.
     */
    public static void reportVideoResult(final AdRequest adRequest, final AdnInfo adnInfo, final String firstValue,
            final String secondValue, final boolean success, final int errorCode, final int statusValue, final int thirdValue,
            final int fourthValue) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("video", "", adnInfo, adRequest);
                buildConfigEvent.putString("result", success ? "1" : "0");
                buildConfigEvent.putString("e_code", String.valueOf(errorCode));
                buildConfigEvent.putString("", String.valueOf(statusValue));
                buildConfigEvent.putString("", firstValue);
                buildConfigEvent.putString("", String.valueOf(fourthValue));
                buildConfigEvent.putString("", secondValue);
                buildConfigEvent.putString("", String.valueOf(thirdValue));
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * A null adapter is checked on the caller's thread, so nothing is queued. The code is written
     * as a string, unchanged.
     */
    public static void reportVideoPlayResult(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter, final String firstValue,
            final String secondValue, final boolean success, final String code, final String extraValue, final int thirdValue) {
        if (baseAdnAdapter == null) {
            return;
        }
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "video", "v_p_res");
                buildAdEvent.putString("result", success ? "1" : "0");
                buildAdEvent.putString("e_code", code);
                buildAdEvent.putString("", extraValue);
                buildAdEvent.putString("", firstValue);
                buildAdEvent.putString("", String.valueOf(thirdValue));
                buildAdEvent.putString("", secondValue);
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * A successful load writes its cost and a failed one writes its reason, so each event has only
     * one of the two.
     */
    public static void reportBannerLoad(final AdRequest adRequest, final AdnInfo adnInfo, final boolean success, final int reason, final long cost) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("banner", "banner_load", adnInfo, adRequest);
                buildConfigEvent.putString("result", success ? "1" : "0");
                if (success) {
                    buildConfigEvent.putString("cost", String.valueOf(cost));
                } else {
                    buildConfigEvent.putString("reason", String.valueOf(reason));
                }
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * state goes through String.valueOf, so a null state is written as the text "null".
     */
    public static void reportMoatTag(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter, final int tagValue,
            final String state, final boolean isVideo) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "fetchad", "moat_tag");
                buildAdEvent.putString("", String.valueOf(tagValue));
                buildAdEvent.putString("state", String.valueOf(state));
                buildAdEvent.putString("is_video", isVideo ? "1" : "0");
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * A null adapter returns before any task is queued. The result is written as an int and the
     * duration as a string.
     */
    public static void reportVideoResultDuration(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter, final String firstValue,
            final String secondValue, final int thirdValue, final long duration, final int result) {
        if (baseAdnAdapter == null) {
            return;
        }
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "video", "");
                buildAdEvent.putInt("result", result);
                buildAdEvent.putString("", firstValue);
                buildAdEvent.putString("", String.valueOf(thirdValue));
                buildAdEvent.putString("dura", String.valueOf(duration));
                buildAdEvent.putString("", secondValue);
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * Records a video log line with its log type and values under the adapter's event. Unlike the
     * methods nearby, it has no null-adapter guard.
     */
    public static void reportVideoLog(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter, final String firstValue,
            final String secondValue, final String logType, final int statusValue) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "video", "");
                buildAdEvent.putString("logtype", logType);
                buildAdEvent.putString("", String.valueOf(statusValue));
                buildAdEvent.putString("", firstValue);
                buildAdEvent.putString("", secondValue);
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * Records a video load state, the two values and the flag as "1"/"0".
     */
    public static void reportVideoLoad(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter, final String firstValue,
            final String secondValue, final int state, final boolean flag) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "video", "v_load");
                buildAdEvent.putString("state", String.valueOf(state));
                buildAdEvent.putString("", firstValue);
                buildAdEvent.putString("", secondValue);
                buildAdEvent.putString("", flag ? "1" : "0");
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * Built from network configuration, not from an adapter, so it works before any ad object
     * exists. The try count is written under t_count.
     */
    public static void reportVideoLoadFail(final AdRequest adRequest, final AdnInfo adnInfo, final int tryCount, final long cost,
            final String url, final long size, final String netType, final String code) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("video", "vi_lo_fail", adnInfo, adRequest);
                buildConfigEvent.putString("url", url);
                buildConfigEvent.putString("net_t", netType);
                buildConfigEvent.putString("t_count", String.valueOf(tryCount));
                buildConfigEvent.putString("cost", String.valueOf(cost));
                buildConfigEvent.putString("e_code", code);
                buildConfigEvent.putString("size", String.valueOf(size));
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * The success path for vi_load. It is adapter-based and always writes state "1"; its failure
     * counterpart, reportVideoLoadFailed, is config-based and writes state "0" with an error code.
     */
    public static void reportVideoLoadSuccess(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter, final String firstValue,
            final String secondValue, final int tryCount, final long cost, final String url, final long size, final String netType) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "video", "vi_load");
                buildAdEvent.putString("state", "1");
                buildAdEvent.putString("", firstValue);
                buildAdEvent.putString("", secondValue);
                buildAdEvent.putString("url", url);
                buildAdEvent.putString("net_t", netType);
                buildAdEvent.putString("t_count", String.valueOf(tryCount));
                buildAdEvent.putString("cost", String.valueOf(cost));
                buildAdEvent.putString("size", String.valueOf(size));
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * Shares the vi_load action with reportVideoLoadSuccess but uses network configuration and
     * state "0". The size argument is not written.
     */
    public static void reportVideoLoadFailed(final AdRequest adRequest, final AdnInfo adnInfo, final String firstValue,
            final String secondValue, final int tryCount, final long cost, final String url, long size, final String netType,
            final String code) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("video", "vi_load", adnInfo, adRequest);
                buildConfigEvent.putString("state", "0");
                buildConfigEvent.putString("", firstValue);
                buildConfigEvent.putString("", secondValue);
                buildConfigEvent.putString("url", url);
                buildConfigEvent.putString("net_t", netType);
                buildConfigEvent.putString("t_count", String.valueOf(tryCount));
                buildConfigEvent.putString("cost", String.valueOf(cost));
                buildConfigEvent.putString("e_code", code);
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * Records a load-fail reason and error code as strings under vi_lo_fail.
     */
    public static void reportVideoLoadFailReason(final AdRequest adRequest, final AdnInfo adnInfo, final int reason, final int errorCode) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("video", "vi_lo_fail", adnInfo, adRequest);
                buildConfigEvent.putString("reason", String.valueOf(reason));
                buildConfigEvent.putString("e_code", String.valueOf(errorCode));
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * The state goes through String.valueOf, so null becomes "null".
     */
    public static void reportVideoCache(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter, final String firstValue,
            final String secondValue, final String state) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "video", "cache_video");
                buildAdEvent.putString("", firstValue);
                buildAdEvent.putString("", secondValue);
                buildAdEvent.putString("state", String.valueOf(state));
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * ad_from is "1" for preloaded products, and ad_type is "1" when the adapter's isVideo2 is
     * true.
     */
    public static void reportCachePut(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "cache", "cache_put");
                buildAdEvent.putString("ad_from", baseAdnAdapter.getAdObject().isPreload() ? "1" : "0");
                buildAdEvent.putString("ad_type", !baseAdnAdapter.isVideo2() ? "0" : "1");
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * Same fields as reportCachePut plus the int reason. It goes through the SDK base's manager
     * because a cleared entry may have no live request.
     */
    public static void reportCacheClear(final AdSdkBase adSdkBase, final BaseAdnAdapter baseAdnAdapter, final int reason) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "cache", "cache_clear");
                buildAdEvent.putString("ad_from", baseAdnAdapter.getAdObject().isPreload() ? "1" : "0");
                buildAdEvent.putString("ad_type", !baseAdnAdapter.isVideo2() ? "0" : "1");
                buildAdEvent.putInt("reason", reason);
                adSdkBase.getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * Records whether a cache fetch succeeded, as "1"/"0".
     */
    public static void reportCacheFetch(final AdRequest adRequest, final boolean success) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("cache", "cache_fetch", adRequest);
                statEvent.putString("result", success ? "1" : "0");
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Records only the process name under a request-level fetchad event.
     */
    public static void reportFetchAdOther(final AdRequest adRequest) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("fetchad", "", adRequest);
                statEvent.putString("ad_process", adRequest.getProcessName());
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Uses the global ad context from AdContextProvider, since plugin errors are not tied to a
     * request.
     */
    public static void reportPluginError(final String pluginName, final int errorCode, final String more, final String scene) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("plugin", "");
                statEvent.putString("model", pluginName);
                statEvent.putInt("e_code", errorCode);
                statEvent.putString("more", more);
                statEvent.putString("scene", scene);
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Skips the report when the request was served by a successful synchronous splash and the
     * per-slot switch disable_sync_cache_splash_bid_stat (default 1) is 1. In that case only a
     * run-log line is written.
     */
    public static void reportFetchBidPerformance(AdRequest adRequest, List<BaseAdnAdapter> winners, List<BaseAdnAdapter> candidates,
            FetchAdChecker.CheckResult fetchAdChecker) {
        if (adRequest.getRequestInfo().splashSyncSuceess
                && adRequest.getAdContext().getServerConfig().getIntOrDefault(adRequest.getSlotKey(), "disable_sync_cache_splash_bid_stat", 1) == 1) {
            RunLog.i("", "splashSync intercept statFetchBidPerformance");
            return;
        }
        sendBidPerformance(adRequest, winners, candidates, fetchAdChecker);
    }

    public static void sendBidPerformance(final AdRequest adRequest, List<BaseAdnAdapter> winners, List<BaseAdnAdapter> candidates,
            FetchAdChecker.CheckResult fetchAdChecker) {
        // The performance JSON is built on the caller's thread before queueing, so it captures the
        // winner, candidate and check-result lists as they are now. Later changes to those lists
        // do not change the report.
        final String bidPerformanceJson = buildBidPerformanceJson(winners, candidates, fetchAdChecker);
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("fetchad", "ad_bid_performance", adRequest);
                statEvent.putString("", bidPerformanceJson);
                // The extra-info lookup runs only when the request's extra map is non-empty.
                Map<String, String> extraInfo = adRequest.getExtraInfo();
                if (!CollectionUtil.isEmpty(extraInfo)) {
                    statEvent.putString("", extraInfo.get(""));
                }
                // Media options are added without an adapter. Channel position is written only if
                // the action is in one of the action lists.
                WaStatsHelper.addMediaOpt(adRequest, null, statEvent);
                WaStatsHelper.addChannelPosition(statEvent, adRequest);
                WaStatsHelper.addAutoTestInfo(adRequest, statEvent);
                WaStatsHelper.addUserTagInfo(adRequest, statEvent);
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Builds one JSON object per candidate giving its win flag, loss reason and stats. The last
     * winner's bid priority, price and score are the thresholds. With no winners they become
     * 2.147483647E09, -100 and -100.
     */
    private static String buildBidPerformanceJson(List<BaseAdnAdapter> winners, List<BaseAdnAdapter> candidates,
            FetchAdChecker.CheckResult fetchAdChecker) {
        List<BaseAdnAdapter> repeatAds = fetchAdChecker.repeatAds;
        List<BaseAdnAdapter> filteredAds = fetchAdChecker.filteredAds;
        List<BaseAdnAdapter> priceLimitedAds = fetchAdChecker.priceLimitedAds;
        Map<BaseAdnAdapter, Integer> cachedAdMap = fetchAdChecker.cachedAdMap;
        List<BaseAdnAdapter> duplicateAds = fetchAdChecker.duplicateAds;
        double lastBidPriority = winners.isEmpty() ? 2.147483647E09 : winners.get(winners.size() - 1).getAdObject().getSecondaryPrice();
        double lastPrice = winners.isEmpty() ? -100.0 : winners.get(winners.size() - 1).getPrice();
        double lastScore;
        if (winners.isEmpty()) {
            lastScore = -100.0;
        } else {
            lastScore = winners.get(winners.size() - 1).getAdObject().getTslParams().score;
        }
        JSONArray statArray = new JSONArray();
        JSONArray debugArray = new JSONArray();
        Map<String, String> lossExtras = new HashMap<>();
        // Loss reasons are checked in a fixed order, and the first match wins: duplicate 6,
        // filtered 5, repeat 4, cached 8, price-limited 9, below floor 1, bid priority above the
        // last winner's 2, score below the last winner's 7. After those, a price above the last
        // winner's uses the adapter's own error, and a price at or below it gives 3. Winners
        // always get "unknown".
        for (BaseAdnAdapter adapter : candidates) {
            double bidPriority = adapter.getAdObject().getSecondaryPrice();
            double floorPrice = adapter.getAdObject().getFloorPrice();
            double price = adapter.getPrice();
            double score = adapter.getAdObject().getTslParams().score;
            // Membership uses each list's contains, so it depends on the adapters' equals.
            boolean lost = !winners.contains(adapter);
            boolean isRepeat = !CollectionUtil.isEmptyList(repeatAds) && repeatAds.contains(adapter);
            boolean isPriceLimited = priceLimitedAds != null && priceLimitedAds.contains(adapter);
            boolean isDuplicate = !CollectionUtil.isEmptyList(duplicateAds) && duplicateAds.contains(adapter);
            boolean isCached = cachedAdMap != null && cachedAdMap.containsKey(adapter);
            boolean isFiltered = !CollectionUtil.isEmptyList(filteredAds) && filteredAds.contains(adapter);
            // The map is reused across candidates and cleared each time, so a policy split from
            // one candidate never carries over to the next.
            lossExtras.clear();
            JSONObject debugJson = null;
            String subReason = null;
            String reason;
            if (lost) {
                if (isDuplicate) {
                    reason = "6";
                } else if (isFiltered) {
                    reason = "5";
                } else if (isRepeat) {
                    subReason = String.valueOf(adapter.getErrorMessage());
                    reason = "4";
                } else if (isCached) {
                    reason = "8";
                } else if (isPriceLimited) {
                    reason = "9";
                } else if (price < floorPrice) {
                    reason = "1";
                } else if (bidPriority > lastBidPriority) {
                    reason = "2";
                } else if (lastScore > score) {
                    reason = "7";
                } else if (!(price <= lastPrice)) {
                    if (adapter.getErrorCode() > 0) {
                        reason = String.valueOf(adapter.getErrorMessage());
                        // For error code 11, the message is split on "-", and when there are more
                        // than two parts, parts 1 and 2 become policy and rule_id. For example,
                        // "x-p-r" gives policy "p" and rule_id "r".
                        if (adapter.getErrorCode() == 11 && StringUtil.isNotEmpty(reason)) {
                            String[] parts = reason.split("-");
                            if (parts.length > 2) {
                                lossExtras.put("policy", parts[1]);
                                lossExtras.put("rule_id", parts[2]);
                            }
                        }
                        RunLog.d("RepeatAdGapManager", "getBidLossReason:" + reason + "," + adapter.getAdObject().getTitle());
                    } else {
                        reason = "unknown";
                    }
                } else {
                    reason = "3";
                }
            } else {
                reason = "unknown";
            }
            // A debug object is created only while SDK logging is enabled. Otherwise the loop
            // skips the debug block below.
            if (SdkDebugEnvoy.getInstance().isLogEnable()) {
                debugJson = new JSONObject();
            }
            JSONObject statJson = buildAdStatJson(adapter, "ad_bid_performance");
            // Per-network response timings from the adapter's engine are merged into the
            // candidate's entry.
            copyJsonFields(statJson, adapter.getEngine().getRespCostTracker().getAdnCostTimeInfo(adapter.getAdnInfo().getAdnId(), adapter.getAdnInfo().getPlacementId()));
            // Floor-price stats are computed against the whole candidate list and merged only when
            // non-empty.
            Map<String, String> floorPriceStats = FetchAdFloorPriceFilter.getFloorPriceStats(candidates, adapter);
            if (!CollectionUtil.isEmpty(floorPriceStats)) {
                copyJsonFields(statJson, new JSONObject(floorPriceStats));
            }
            try {
                if (adapter.isDynamicFlag()) {
                    statJson.put("repeat_remove", "1");
                }
                statJson.put("final_sort", String.valueOf(adapter.getNotifyFlag()));
                statJson.put("is_win", !lost ? 1 : 0);
                statJson.put("loss_reason", reason);
                if (!TextUtils.isEmpty(subReason)) {
                    statJson.put("loss_sub_reason", subReason);
                }
                statJson.put("ad_type", adapter.getAdObject().getAdnShowType());
                statJson.put("is_repeat", isRepeat ? 1 : 0);
                statJson.put("game_win_rate", adapter.getAdObject().getCropOffsetX());
                statJson.put("game_score_var", adapter.getAdObject().getCropOffsetY());
                statJson.put("block_rule_id", fetchAdChecker.getBlockRuleId(adapter));
                int contentSource = adapter.getAdObject().get(1112, 0).intValue();
                if (contentSource != 0) {
                    statJson.put("ad_content_source", contentSource);
                }
                // buildAdStatJson added title and desc; they are removed from each candidate's
                // entry here.
                statJson.remove("title");
                statJson.remove("desc");
                for (Map.Entry<String, String> entry : lossExtras.entrySet()) {
                    statJson.put(entry.getKey(), entry.getValue());
                }
                Map<String, String> dynamicStats = adapter.getAdObject().getDynamicStats();
                if (dynamicStats != null && !dynamicStats.isEmpty()) {
                    for (Map.Entry<String, String> entry : dynamicStats.entrySet()) {
                        statJson.put(entry.getKey(), entry.getValue());
                    }
                }
                statArray.put(statJson);
                // When logging is off, the candidate's work ends here, after its stat entry is
                // appended.
                if (debugJson == null) {
                    continue;
                }
                debugJson.put("is_win", !lost ? 1 : 0);
                debugJson.put("loss_reason", reason);
                debugJson.put("", adapter.getAdnInfo().getAdnId());
                debugJson.put("pid", adapter.getAdnInfo().getPlacementId());
                debugJson.put("price", adapter.getAdObject().getPrice());
                debugJson.put("cache_from", adapter.getAdObject().getAdnSourceKind());
                debugJson.put("tsl_score", adapter.getAdObject().getTslParams().score);
                debugJson.put("ad_type", adapter.getAdObject().getAdnShowType());
                debugJson.put("resp_from", adapter.getAdObject().getResponseTime());
                debugJson.put("game_win_rate", adapter.getAdObject().getCropOffsetX());
                debugJson.put("game_score_var", adapter.getAdObject().getCropOffsetY());
                debugJson.put("is_repeat", isRepeat ? 1 : 0);
                debugJson.put("is_duplicate", isDuplicate ? 1 : 0);
                debugJson.put("ad_download_type", adapter.isBiddingAd() ? "1" : "0");
                debugJson.put("final_sort", String.valueOf(adapter.getNotifyFlag()));
                debugArray.put(debugJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The debug array is logged in one line only when at least one debug entry was collected.
        if (debugArray.length() > 0) {
            RunLog.i("", debugArray.toString());
        }
        return statArray.toString();
    }

    /**
     * The recorder's extra params are merged before demand_cnt, so the demand count written
     * afterwards is what is sent.
     */
    public static void reportDemandSend(final AdRequest adRequest, final AdnInfo adnInfo, final int demandCount, final StatsRecorder statsRecorder) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = statsRecorder.attach(WaStatsHelper.buildConfigEvent("fetchad", "demand_send", adnInfo, adRequest));
                if (statsRecorder.getExtraParams() != null) {
                    statEvent.putAll(statsRecorder.getExtraParams());
                }
                statEvent.putString("demand_cnt", String.valueOf(demandCount));
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * The per-product JSON is built on the caller's thread, so it reflects the products as they
     * are when the call is made. ad_info is written only when the array is non-empty.
     */
    public static void reportDemandReceive(final AdRequest adRequest, final AdnInfo adnInfo, final int demandCount, final int size,
            List<AdnProduct> list, final StatsRecorder statsRecorder) {
        final JSONArray adInfoArray = new JSONArray();
        if (list != null && !list.isEmpty()) {
            for (AdnProduct adnProduct : list) {
                adInfoArray.put(buildDemandAdJson(adnProduct));
            }
        }
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = statsRecorder.attach(WaStatsHelper.buildConfigEvent("fetchad", "demand_receive", adnInfo, adRequest));
                if (statsRecorder.getExtraParams() != null) {
                    statEvent.putAll(statsRecorder.getExtraParams());
                }
                statEvent.putInt("req_receive", 1);
                statEvent.putString("demand_cnt", String.valueOf(demandCount));
                statEvent.putString("size", String.valueOf(size));
                if (adInfoArray.length() > 0) {
                    statEvent.putString("ad_info", adInfoArray.toString());
                }
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Error fields are written first and the recorder's extras afterwards, so an extra with the
     * same key replaces the error value.
     */
    public static void reportDemandError(final AdRequest adRequest, final AdnInfo adnInfo, final AdError adError, final StatsRecorder statsRecorder) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = statsRecorder.attach(WaStatsHelper.buildConfigEvent("fetchad", "demand_error", adnInfo, adRequest));
                if (adError != null) {
                    statEvent.putInt("e_code", adError.getErrorCode());
                    statEvent.putInt("e_sub_code", adError.getErrorSubCode());
                    statEvent.putString("", adError.getErrorMessage());
                }
                if (statsRecorder.getExtraParams() != null) {
                    statEvent.putAll(statsRecorder.getExtraParams());
                }
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Records a removal count and size under the global context. No request data is attached.
     */
    public static void reportAdRemove(final int removeValue, final int size) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("fetchad", "demand_remove");
                statEvent.putInt("size", size);
                statEvent.putString("", String.valueOf(removeValue));
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Records a retry send for one network, with the usual config fields and a process-trail
     * entry.
     */
    public static void reportRetryAdSend(final AdRequest adRequest, final AdnInfo adnInfo) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("fetchad", "retry_ad_send", adnInfo, adRequest);
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * Records a retry receive for one network, built the same way as reportRetryAdSend.
     */
    public static void reportRetryAdReceive(final AdRequest adRequest, final AdnInfo adnInfo) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("fetchad", "retry_ad_receive", adnInfo, adRequest);
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * Records size, take and cost as ints for a demand-reuse event.
     */
    public static void reportDemandReuse(final AdRequest adRequest, final AdnInfo adnInfo, final int size, final int take, final int cost) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("fetchad", "demand_reuse", adnInfo, adRequest);
                buildConfigEvent.putInt("size", size);
                buildConfigEvent.putInt("take", take);
                buildConfigEvent.putInt("cost", cost);
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * A null adapter returns before queueing. Otherwise the error code is written as an int.
     */
    public static void reportExtAreaError(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter, final int errorCode) {
        if (baseAdnAdapter == null) {
            return;
        }
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "fetchad", "ext_areat");
                buildAdEvent.putInt("e_code", errorCode);
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * A null adapter returns before queueing. The event has only the adapter-level fields.
     */
    public static void reportRtaComplete(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter) {
        if (baseAdnAdapter == null) {
            return;
        }
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "", "rta_complete");
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * Same guard and fields as reportRtaComplete, with a different action.
     */
    public static void reportRtaReward(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter) {
        if (baseAdnAdapter == null) {
            return;
        }
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "", "rta_reward");
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * A null adapter returns before queueing. The show error also appends the adapter's network
     * and placement to the process trail.
     */
    public static void reportShowError(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter) {
        if (baseAdnAdapter == null) {
            return;
        }
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "fetchad", "show_er");
                buildAdEvent.putString("ad_process", adRequest.appendProcess(baseAdnAdapter.getAdnInfo().getAdnIdString(), baseAdnAdapter.getAdnInfo().getPlacementId()));
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * Records whether a slot was ready when asked, as "1"/"0", with the slot key.
     */
    public static void reportAskReady(final AdSdkBase adSdkBase, final String slotKey, final boolean ready) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("cache", "ask_ready");
                statEvent.putString("", slotKey);
                statEvent.putString("result", ready ? "1" : "0");
                adSdkBase.getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * A null adapter returns before queueing. The success count and icon count are written as
     * ints.
     */
    public static void reportSplashReward(final AdRequest adRequest, final BaseAdnAdapter baseAdnAdapter, final int successCount, final int iconCount) {
        if (baseAdnAdapter == null) {
            return;
        }
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEvent = WaStatsHelper.buildAdEvent(baseAdnAdapter, "splash", "splash_reward");
                buildAdEvent.putInt("splash_reward_suc_num", successCount);
                buildAdEvent.putInt("splash_reward_icons_num", iconCount);
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildAdEvent);
            }
        });
    }

    /**
     * Uses the request-free constructor and takes the slot key from the product and the session
     * from the adapter. addAdInfo then adds app, network and product fields. The adapter's product
     * and engine must both be non-null.
     */
    public static StatsEvent buildAdEvent(BaseAdnAdapter baseAdnAdapter, String module, String action) {
        StatsEvent statEvent = new StatsEvent(module, action);
        statEvent.putString("slot_id", baseAdnAdapter.getAdObject().getSlotKey());
        statEvent.putString("session_id", baseAdnAdapter.getSessionId());
        return addAdInfo(statEvent, baseAdnAdapter);
    }

    /**
     * Every call appends the network id and placement to the request's process trail and stores
     * the resulting text. Building the same event twice therefore adds two trail entries.
     */
    public static StatsEvent buildConfigEvent(String module, String action, AdnInfo adnInfo, AdRequest adRequest) {
        StatsEvent statEvent = new StatsEvent(module, action, adRequest);
        addAppInfo(statEvent, adRequest);
        addAdnInfo(statEvent, adnInfo);
        statEvent.putString("ad_process", adRequest.appendProcess(adnInfo.getAdnIdString(), adnInfo.getPlacementId()));
        return statEvent;
    }

    /**
     * Adds app key, API version and request token, then the scene key and scene name when present,
     * and then the channel position. The rule array is wrapped as an object with one key,
     * alarm_ids. Both JSON steps share one try, so a failure in the first skips realtime_kv_pairs
     * as well.
     */
    public static void addAppInfo(StatsEvent statEvent, AdRequest adRequest) {
        statEvent.putString("app_key", adRequest.getAppKey());
        statEvent.putString("sdk_api_ver", adRequest.getSdkApiVer());
        statEvent.putString("sdk_dmp_label", adRequest.getAdContext().getServerConfig().getRequestToken());
        AdScene adScene = adRequest.getRequestInfo().scene;
        if (adScene != null) {
            statEvent.putString("app_scene", adScene.getKey());
        }
        addChannelPosition(statEvent, adRequest);
        String sceneName = adRequest.getRequestInfo().sceneName;
        if (StringUtil.isNotEmpty(sceneName)) {
            statEvent.putString("app_scene_name", sceneName);
        }
        try {
            JSONArray ruleArray = adRequest.getAdContext().getServerConfig().getRuleArray();
            if (ruleArray != null) {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("alarm_ids", ruleArray);
                statEvent.putString("kv_pairs", jSONObject.toString());
            }
            JSONObject serverJson = adRequest.getAdContext().getServerConfig().getServerJson();
            if (serverJson != null) {
                statEvent.putString("realtime_kv_pairs", serverJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one network's configuration into the event. insurance_load is 1 whenever bid status
     * is non-zero, while insurance_load_type keeps the raw status. For example, status 2 gives
     * insurance_load 1 and type 2.
     */
    private static void addAdnInfo(StatsEvent statEvent, AdnInfo adnInfo) {
        statEvent.putInt("", adnInfo.getAdnId());
        statEvent.putInt("adn_node_type", adnInfo.getSortWeight());
        statEvent.putInt("priority", adnInfo.getFillCount());
        statEvent.putInt("ad_type", adnInfo.getApiType());
        statEvent.putInt("", adnInfo.getAdnBidType());
        statEvent.putString("placement_id", adnInfo.getPlacementId());
        statEvent.putString("adn_app_key", adnInfo.getAdnAppKey());
        statEvent.putInt("pid_cnt", adnInfo.getAdCount());
        statEvent.putInt("max_cache_num", adnInfo.getCacheCount());
        statEvent.putString("exp_ids", adnInfo.getAdnStrategy());
        statEvent.putString("mediation_server_ip", adnInfo.getAdnPosId());
        statEvent.putInt("insurance_load", adnInfo.getBidStatus() != 0 ? 1 : 0);
        statEvent.putInt("insurance_load_type", adnInfo.getBidStatus());
        statEvent.putString("traffic_ids", adnInfo.getAdnUnitId());
        statEvent.putString("level_id", adnInfo.getBidToken());
        statEvent.putInt("price_and_ad", adnInfo.isNeedsBidResponse() ? 1 : 0);
        statEvent.putInt("support_rerank_cache", adnInfo.isCacheSwitchTwo() ? 1 : 0);
        statEvent.putInt("use_dynamic_priority", adnInfo.isUseHuichuanPrime() ? 1 : 0);
        statEvent.putString("floor_price", String.valueOf(adnInfo.getFloorPrice()));
        statEvent.putString("s_p_disct", String.valueOf(adnInfo.getDiscount(null)));
        statEvent.putString("insurance_load_rate", String.valueOf(adnInfo.getBidPrice()));
        statEvent.putString("insurance_load_index", String.valueOf(adnInfo.getWinnerLevel()));
        statEvent.putString("rerank_priority", String.valueOf(adnInfo.getRerankPriority()));
    }

    /**
     * Combines request, network and product data for one adapter. The optional fields are written
     * only when set: version non-empty, scale type positive, downgrade types non-null, style id
     * non-empty, raise-up type non-null, request id non-empty. addChannelPosition runs again at
     * the end and writes the same key that addAppInfo already wrote.
     */
    private static StatsEvent addAdInfo(StatsEvent statEvent, BaseAdnAdapter baseAdnAdapter) {
        AdRequest engine = baseAdnAdapter.getEngine();
        AdnInfo adnInfo = baseAdnAdapter.getAdnInfo();
        AdnProduct adProduct = baseAdnAdapter.getAdObject();
        addAppInfo(statEvent, engine);
        addAdnInfo(statEvent, adnInfo);
        statEvent.putString("", adProduct.getAssetId());
        statEvent.putString("org_ad_id", adProduct.getExtraTitle());
        statEvent.putString("pangolin_cid", adProduct.getExtraDesc());
        statEvent.putString("cache_session_id", adProduct.getSessionId());
        statEvent.putInt("ad_from", baseAdnAdapter.getShowSource());
        statEvent.putInt("is_video", baseAdnAdapter.isVideo2() ? 1 : 0);
        statEvent.putString("price", String.valueOf(adProduct.getPrice()));
        statEvent.putString("org_ad_price", String.valueOf(adProduct.getBidFloor()));
        statEvent.putInt("", adProduct.getAdnShowType());
        statEvent.putInt("cache_from", adProduct.getAdnSourceKind());
        statEvent.putInt("resp_from", adProduct.getResponseTime());
        // The product's cache key is written under receive_time, unchanged.
        statEvent.putString("receive_time", adProduct.getCacheKey());
        statEvent.putString("search_id", adProduct.getSearchId());
        statEvent.putInt("creative_type", adProduct.getCreateType());
        statEvent.putString("ad_search_id", adProduct.getAdSearchId());
        statEvent.putString("bid_priority", String.valueOf(adProduct.getSecondaryPrice()));
        statEvent.putString("dynamic_priority", String.valueOf(adProduct.getDiscountRate()));
        statEvent.putString("tsl_score", String.valueOf(adProduct.getTslParams().score));
        statEvent.putString("tsl_lambda", String.valueOf(adProduct.getTslParams().lambdaValue));
        statEvent.putString("", String.valueOf(adProduct.getTslParams().extraValue));
        statEvent.putString("ad_account_id", adProduct.getAdnSlotCode());
        statEvent.putInt("", adProduct.getAdnBidType());
        String adnVersionCode = adProduct.getAdnVersion();
        if (StringUtil.isNotEmpty(adnVersionCode)) {
            statEvent.putString("", adnVersionCode);
        }
        statEvent.putInt("", adProduct.getAdnBidMode());
        statEvent.putInt("", adProduct.getAdnBidLevel());
        if (adProduct.getScaleType() > 0) {
            statEvent.putInt("scale_type", adProduct.getScaleType());
        }
        statEvent.putString("a_p_disct", String.valueOf(adProduct.getAdnBidPrice()));
        String downgradeTypes = engine.getDowngradeTypes();
        if (downgradeTypes != null) {
            statEvent.putString("downgrade_types", downgradeTypes);
        }
        if (StringUtil.isNotEmpty(adProduct.getHcStyleId())) {
            statEvent.putString("hc_style_id", adProduct.getHcStyleId());
        }
        Integer hcRaiseUpType = baseAdnAdapter.getAdObject().getHcRaiseUpType();
        if (hcRaiseUpType != null) {
            statEvent.putInt("hc_raise_up_type", hcRaiseUpType);
        }
        String adnRequestId = adProduct.getAdnRequestId();
        if (StringUtil.isNotEmpty(adnRequestId)) {
            statEvent.putString("adn_request_id", adnRequestId);
        }
        addChannelPosition(statEvent, baseAdnAdapter.getEngine());
        return statEvent;
    }

    /**
     * Adds media options without adapter data, so product custom meta never appears through this
     * path.
     */
    public static void addSdkCommonInfo(AdRequest adRequest, StatsEvent statEvent) {
        addMediaOpt(adRequest, null, statEvent);
    }

    /**
     * A negative position writes nothing. Actions in adActions get the position as is; actions in
     * demandActions get it plus one when the request has an extra position. Other actions get no
     * field.
     */
    private static void addChannelPosition(StatsEvent statEvent, AdRequest adRequest) {
        int channelPos = ChannelPositionUtil.getChannelPos(adRequest);
        if (channelPos < 0) {
            return;
        }
        if (adActions.contains(statEvent.getAction())) {
            statEvent.putInt("ch_req_pos", channelPos);
        } else if (demandActions.contains(statEvent.getAction())) {
            statEvent.putInt("ch_req_pos", ChannelPositionUtil.hasExtraPos(adRequest) ? channelPos + 1 : channelPos);
        }
    }

    /**
     * Merges several sources into one media_opt JSON, in this order: the adapter's custom meta,
     * traffic info for traffic type 2, the request's common params, the global provider's params,
     * and extra request info. Later sources overwrite matching keys. The field is written only
     * when something was collected.
     */
    private static void addMediaOpt(AdRequest adRequest, BaseAdnAdapter baseAdnAdapter, StatsEvent statEvent) {
        JSONObject mediaOpt = new JSONObject();
        if (baseAdnAdapter != null) {
            Map<String, String> customMeta = baseAdnAdapter.getAdObject().getCustomMeta();
            if (customMeta != null && !customMeta.isEmpty()) {
                copyJsonFields(mediaOpt, new JSONObject(customMeta));
            }
        }
        // With traffic type 2 and empty traffic info the method returns early. That skips the
        // remaining sources and does not write media_opt, even if custom meta was already
        // collected.
        if (adRequest.getRequestInfo().trafficType == 2) {
            String trafficInfo = adRequest.getRequestInfo().trafficInfo;
            if (StringUtil.isEmpty(trafficInfo)) {
                return;
            }
            try {
                JSONObject trafficJson = new JSONObject(trafficInfo);
                // The traffic JSON loses ad_type, gets source "minigame", and has app_id renamed
                // to appid. optString gives an empty string when app_id is missing. Malformed JSON
                // is caught and the later sources are still merged.
                trafficJson.remove("ad_type");
                trafficJson.put("source", "minigame");
                String appId = trafficJson.optString("app_id");
                trafficJson.remove("app_id");
                trafficJson.put("appid", appId);
                copyJsonFields(mediaOpt, trafficJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Map<String, String> commonParams = adRequest.getCommonParams();
        if (commonParams != null && !commonParams.isEmpty()) {
            copyJsonFields(mediaOpt, new JSONObject(commonParams));
        }
        IAdStatCommonParamProvider adStatCommonParamProvider = AdSdkBase.getInstance().getAdStatCommonParamProvider();
        if (adStatCommonParamProvider != null) {
            Map<String, String> statCommonParams = adStatCommonParamProvider.getStatCommonParams();
            if (!CollectionUtil.isEmpty(statCommonParams)) {
                copyJsonFields(mediaOpt, new JSONObject(statCommonParams));
            }
        }
        Map<String, String> extraRequestInfoForStats = adRequest.getRequestInfo().extraRequestInfoForStats;
        if (extraRequestInfoForStats != null && !extraRequestInfoForStats.isEmpty()) {
            copyJsonFields(mediaOpt, new JSONObject(extraRequestInfoForStats));
        }
        if (mediaOpt.length() > 0) {
            statEvent.putString("media_opt", mediaOpt.toString());
        }
    }

    /**
     * Shallow-copies every key of source into target, replacing existing keys. A put that throws
     * is logged, and the loop moves on to the next key.
     */
    public static void copyJsonFields(JSONObject target, JSONObject source) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            try {
                target.put(next, source.opt(next));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The watcher's entry, render and exit times are written under size, more and cost, each only
     * when positive. They are written after the caller's extras, so they replace extras with the
     * same keys.
     */
    public static void reportSdkWatch(final ISdkWatcher iSdkWatcher, final String watchAction, final Map<String, String> extras) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                long entryTime = iSdkWatcher.getEntryTime();
                long renderTime = iSdkWatcher.getRenderTime();
                long exitTime = iSdkWatcher.getExitTime();
                StatsEvent statEvent = new StatsEvent("fetchad", "sdk_watch");
                statEvent.putString("session_id", iSdkWatcher.getWatchId());
                statEvent.putString("", iSdkWatcher.getSlotKey());
                statEvent.putString("scene", watchAction);
                if (extras != null) {
                    statEvent.putAll(extras);
                }
                if (entryTime > 0L) {
                    statEvent.putLong("size", entryTime);
                }
                if (renderTime > 0L) {
                    statEvent.putLong("more", renderTime);
                }
                if (exitTime > 0L) {
                    statEvent.putLong("cost", exitTime);
                }
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Records the network id when download APK info was missing.
     */
    public static void reportGetDlApkInfoNull(final AdRequest adRequest, final int adnId) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("usead", "get_dl_apk_info_null", adRequest);
                statEvent.putInt("", adnId);
                adRequest.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Copies the response's feedback_log object as text into kv_pairs. A null response or a
     * missing log still sends the event, with no kv_pairs.
     */
    public static void reportProbReceive(final AdSdkBase adSdkBase, final JSONObject response) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("mediation", "prob_receive");
                if (response != null) {
                    JSONObject feedbackLog = response.optJSONObject("feedback_log");
                    if (feedbackLog != null) {
                        statEvent.putString("kv_pairs", feedbackLog.toString());
                    }
                }
                adSdkBase.getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Same handling as reportProbReceive, with the action prob_report.
     */
    public static void reportProbReport(final AdSdkBase adSdkBase, final JSONObject response) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("mediation", "prob_report");
                if (response != null) {
                    JSONObject feedbackLog = response.optJSONObject("feedback_log");
                    if (feedbackLog != null) {
                        statEvent.putString("kv_pairs", feedbackLog.toString());
                    }
                }
                adSdkBase.getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Sends the task's name and placement as a plain map through track, with no request fields.
     */
    public static void reportDlTaskCreate(final AdSdkBase adSdkBase, final AdnDlTask adnDlTask) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("addl_app_name", adnDlTask.name);
                hashMap.put("placement_id", adnDlTask.placementId);
                adSdkBase.getWaStatsManager().track("mediation", "and_dl_task_create", hashMap);
            }
        });
    }

    /**
     * Same map as reportDlTaskCreate, with a different action.
     */
    public static void reportDlTaskEvent(final AdSdkBase adSdkBase, final AdnDlTask adnDlTask) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("addl_app_name", adnDlTask.name);
                hashMap.put("placement_id", adnDlTask.placementId);
                adSdkBase.getWaStatsManager().track("mediation", "", hashMap);
            }
        });
    }

    /**
     * Same map as reportDlTaskEvent, sent as a status event.
     */
    public static void reportDlTaskStatus(final AdSdkBase adSdkBase, final AdnDlTask adnDlTask) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("addl_app_name", adnDlTask.name);
                hashMap.put("placement_id", adnDlTask.placementId);
                adSdkBase.getWaStatsManager().track("mediation", "", hashMap);
            }
        });
    }

    /**
     * Reports an install step for a download task from the given placement and app name.
     */
    public static void reportDlTaskInstall(final AdSdkBase adSdkBase, final String placementId, final String appName) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("addl_app_name", appName);
                hashMap.put("placement_id", placementId);
                adSdkBase.getWaStatsManager().track("mediation", "and_dl_task_install", hashMap);
            }
        });
    }

    /**
     * Reports a successful install with the same two fields.
     */
    public static void reportDlTaskInstallSuccess(final AdSdkBase adSdkBase, final String placementId, final String appName) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("addl_app_name", appName);
                hashMap.put("placement_id", placementId);
                adSdkBase.getWaStatsManager().track("mediation", "and_dl_task_install_suc", hashMap);
            }
        });
    }

    /**
     * Reports a launch with the same two fields.
     */
    public static void reportDlTaskLaunch(final AdSdkBase adSdkBase, final String placementId, final String appName) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("addl_app_name", appName);
                hashMap.put("placement_id", placementId);
                adSdkBase.getWaStatsManager().track("mediation", "and_dl_task_launch", hashMap);
            }
        });
    }

    /**
     * Download events run on the caller's thread, with no pool, and pass the caller's map to
     * sendAppDlStat unchanged.
     */
    public static void reportAppDownloadStart(Map<String, String> map) {
        sendAppDlStat("app_download_start", map);
    }

    public static void reportAppDownloadPause(Map<String, String> map) {
        sendAppDlStat("app_download_pause", map);
    }

    public static void reportAppDownloadResume(Map<String, String> map) {
        sendAppDlStat("app_download_resume", map);
    }

    /**
     * Copies the caller's map, so the caller's map is not modified. Outcome fields are added to
     * the copy. When the package name is empty and a file is given, the package name is read from
     * the archive on a ThreadUtil.execute thread and the send happens there; if parsing fails, the
     * event is sent with no package_name key. Otherwise package_name is written, as an empty
     * string if needed, and the send happens right away.
     */
    public static void reportAppDownloadEnd(String packageName, String errorInfo, final File file, Map<String, String> map, boolean success) {
        final Map<String, String> hashMap = new HashMap<>(map);
        hashMap.put("download_result", success ? "1" : "0");
        hashMap.put("download_error_info", StringUtil.isEmpty(errorInfo) ? "" : errorInfo);
        if (!StringUtil.isNotEmpty(packageName) && file != null) {
            // The package name is read from the downloaded archive off the caller's thread
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PackageInfo packageArchiveInfo = AdSdkBase.getApplicationContext()
                                .getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 64);
                        if (packageArchiveInfo != null) {
                            Log.w("",
                                    "download finish; parse pkg name is ok; pkgInfo.packageName = "
                                    + packageArchiveInfo.packageName);
                            hashMap.put("package_name", packageArchiveInfo.packageName);
                        }
                    } catch (Exception ignored) {
                    }
                    WaStatsHelper.sendAppDlStat("app_download_end", hashMap);
                }
            });
            return;
        }
        hashMap.put("package_name", StringUtil.isEmpty(packageName) ? "" : packageName);
        sendAppDlStat("app_download_end", hashMap);
    }

    public static void reportAppCallSimple(String callType, String schemeUrl, Map<String, String> map, int exCode) {
        reportAppCall(callType, schemeUrl, map, exCode, -1, null);
    }

    /**
     * For call type "100", the type is reclassified from the URL scheme. A URL that
     * AdnUtils.isSkipJump accepts returns with no report. Success means exCode 0 or 10. Failures
     * give error info "1" for codes 1 or 11 and "2" otherwise; for example, exCode 3 gives "2". An
     * install check runs only after a successful call of type "2" with a package name found in the
     * URL.
     */
    public static void reportAppCall(String callType, String schemeUrl, Map<String, String> map, int exCode, int extraCode, String message) {
        if ("100".equals(callType)) {
            String urlScheme = CommonUtils.getUrlScheme(schemeUrl);
            if (!StringUtil.isEmpty(urlScheme)) {
                if (urlScheme.toLowerCase().startsWith("")) {
                    callType = "";
                } else if (urlScheme.toLowerCase().contains("market")) {
                    callType = "";
                } else if (StringUtil.equals(UrlUtil.getUrlParam(schemeUrl, "action"), "wechat_mini_app")) {
                    callType = "";
                } else {
                    if (AdnUtils.isSkipJump(schemeUrl)) {
                        return;
                    }
                    callType = "";
                }
            } else {
                callType = "";
            }
        }
        boolean callSuccess = exCode == 0 || exCode == 10;
        String errorInfo = callSuccess ? "" : (exCode == 1 || exCode == 11) ? "1" : "2";
        String packageName = parsePackageName(schemeUrl);
        boolean checkInstall = callSuccess && "2".equals(callType) && StringUtil.isNotEmpty(packageName);
        // "more" is written into the caller's own map before copying, so the caller sees it, and
        // so does the install check below, which receives that map.
        map.put("more", checkInstall ? "1" : "0");
        Map<String, String> hashMap = new HashMap<>(map);
        hashMap.put("scheme_url", StringUtil.isEmpty(schemeUrl) ? "" : schemeUrl);
        hashMap.put("call_result", callSuccess ? "1" : "0");
        hashMap.put("call_type", StringUtil.isEmpty(callType) ? "" : callType);
        hashMap.put("call_error_info", errorInfo);
        hashMap.put("call_link_type", "1");
        hashMap.put("", String.valueOf(extraCode));
        hashMap.put("ex_code", String.valueOf(exCode));
        hashMap.put("message", StringUtil.isEmpty(message) ? "" : message);
        sendAppDlStat("app_call", hashMap);
        if (checkInstall) {
            // The check receives the original map, not the copy with the call fields. A confirmed
            // install then reports app_install_finish with those params.
            AppInstallHelper.checkInstalled(packageName, map, new AppInstallHelper.InstallCallback() {
                @Override
                public void onResult(String installedPackage, Map<String, String> params, boolean installed) {
                    if (installed) {
                        WaStatsHelper.reportAppInstallFinish(installedPackage, params);
                    }
                }
            });
        }
    }

    /**
     * Sends install-start first, then asks AppInstallHelper whether the package is installed. A
     * positive callback reports app_install_finish with the same params.
     */
    public static void reportAppInstallStart(String packageName, Map<String, String> map) {
        Map<String, String> hashMap = new HashMap<>(map);
        hashMap.put("package_name", StringUtil.isEmpty(packageName) ? "" : packageName);
        sendAppDlStat("app_install_start", hashMap);
        AppInstallHelper.checkInstalled(packageName, hashMap, new AppInstallHelper.InstallCallback() {
            @Override
            public void onResult(String installedPackage, Map<String, String> params, boolean installed) {
                if (installed) {
                    WaStatsHelper.reportAppInstallFinish(installedPackage, params);
                }
            }
        });
    }

    /**
     * Clears any earlier cached context before copying, so only the latest invoke's params and
     * package name remain.
     */
    private static void cacheInstallParams(String packageName, Map<String, String> map) {
        Map<String, String> params = installParams;
        params.clear();
        params.putAll(map);
        params.put("package_name", packageName);
    }

    /**
     * Caches the context for reportAppInstallInvokeResult before sending, so the result event can
     * repeat these params even though it is given only a number.
     */
    public static void reportAppInstallInvoke(int more, String packageName, Map<String, String> map) {
        cacheInstallParams(packageName, map);
        Map<String, String> hashMap = new HashMap<>(map);
        putValueOrEmpty(hashMap, "package_name", packageName);
        putValueOrEmpty(hashMap, "more", String.valueOf(more));
        sendAppDlStat("app_install_invoke", hashMap);
    }

    /**
     * Copies the cached params and then clears them. A second result call without a new invoke
     * therefore sends only "more".
     */
    public static void reportAppInstallInvokeResult(int more) {
        Map<String, String> params = installParams;
        Map<String, String> hashMap = new HashMap<>(params);
        params.clear();
        putValueOrEmpty(hashMap, "more", String.valueOf(more));
        sendAppDlStat("app_install_invoke_res", hashMap);
    }

    /**
     * Null or empty values are stored as an empty string, so the key is always present.
     */
    private static void putValueOrEmpty(Map<String, String> map, String key, String value) {
        map.put(key, StringUtil.isEmpty(value) ? "" : value);
    }

    /**
     * Returns with no report when the map has no package name. On a confirmed install it calls
     * sendStat directly, not sendAppDlStat, so the event gets a fresh time but none of the base
     * fields or utdid.
     */
    public static void reportAppInstallFinishVerified(Map<String, String> map) {
        String packageName = map.get("package_name");
        if (StringUtil.isEmpty(packageName)) {
            return;
        }
        Map<String, String> hashMap = new HashMap<>(map);
        hashMap.put("event", "app_install_finish");
        AppInstallHelper.checkInstalled(packageName, hashMap, new AppInstallHelper.InstallCallback() {
            @Override
            public void onResult(String installedPackage, Map<String, String> params, boolean installed) {
                if (installed) {
                    Map<String, String> statMap = new HashMap<>(params);
                    statMap.put("time", String.valueOf(System.currentTimeMillis()));
                    WaStatsHelper.sendStat("app_install_finish", statMap);
                }
            }
        });
    }

    /**
     * Returns the URL parameter only when its first character with code 46 is neither the first
     * nor the last character. Otherwise, or when the URL or parameter is empty, it returns null.
     * For example, a 5-character value whose first such character is at index 4 is rejected.
     */
    private static String parsePackageName(String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        String urlParam = UrlUtil.getUrlParam(url, "");
        if (StringUtil.isNotEmpty(urlParam)) {
            int indexOf = urlParam.indexOf(46);
            if (indexOf > 0 && indexOf < urlParam.length() - 1) {
                return urlParam;
            }
        }
        return null;
    }

    /**
     * Copies the map and adds package_name, as an empty string when missing, before sending.
     */
    public static void reportAppInstallFinish(String packageName, Map<String, String> map) {
        Map<String, String> hashMap = new HashMap<>(map);
        hashMap.put("package_name", StringUtil.isEmpty(packageName) ? "" : packageName);
        sendAppDlStat("app_install_finish", hashMap);
    }

    /**
     * Base fields shared by every app-download event: event name, event_source "0", scenario_id
     * "2" and the current wall-clock time.
     */
    private static HashMap<String, String> buildBaseStatMap(String event) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("event", event);
        hashMap.put("event_source", "0");
        hashMap.put("scenario_id", "2");
        hashMap.put("", "1");
        hashMap.put("time", String.valueOf(System.currentTimeMillis()));
        return hashMap;
    }

    /**
     * The caller's map is merged over the base fields, so the caller may replace the base values.
     * utdid from local config is written last and always replaces any caller value.
     */
    private static void sendAppDlStat(String event, Map<String, String> map) {
        HashMap<String, String> buildBaseStatMap = buildBaseStatMap(event);
        buildBaseStatMap.putAll(map);
        buildBaseStatMap.put("utdid", AdContextProvider.getAdContext().getLocalConfig().getValue("utdid"));
        sendStat(event, buildBaseStatMap);
    }

    /**
     * Logs the event, tracks it under module app_dl, and passes the same map to
     * StatsUploader.upload, so each event takes both routes.
     */
    private static void sendStat(String event, Map<String, String> map) {
        Log.d("", "noah customStat, arg1 = " + event + ", " + map);
        AdContextProvider.getAdContext().getWaStatsManager().track("app_dl", event, map);
        StatsUploader.upload(map);
    }

    /**
     * Records a URL error with its sub type. The url field is always set to a fixed value instead
     * of a caller URL.
     */
    public static void reportUrlError(final AdSdkBase adSdkBase, final String error, final String firstValue, final String secondValue,
            final String subType) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("error", error);
                hashMap.put("", firstValue);
                hashMap.put("", secondValue);
                hashMap.put("sub_type", subType);
                hashMap.put("url", "hcadclick");
                adSdkBase.getWaStatsManager().track("usead", "", hashMap);
            }
        });
    }

    /**
     * Records a reward-video check type, value and ad id under usead.
     */
    public static void reportRewardVideoV3Check(final AdSdkBase adSdkBase, final String checkType, final String value,
            final String adId) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("check_type", checkType);
                hashMap.put("value", value);
                hashMap.put("ad_id", adId);
                adSdkBase.getWaStatsManager().track("usead", "reward_v3_check", hashMap);
            }
        });
    }

    /**
     * Records the URL and ad id for reward-video support.
     */
    public static void reportRewardVideoV3Support(final AdSdkBase adSdkBase, final String url, final String adId) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("url", url);
                hashMap.put("ad_id", adId);
                adSdkBase.getWaStatsManager().track("usead", "reward_v3_support", hashMap);
            }
        });
    }

    /**
     * Same fields as reportUrlError, but with no fixed url value.
     */
    public static void reportUseadError(final AdSdkBase adSdkBase, final String error, final String firstValue, final String secondValue,
            final String subType) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("error", error);
                hashMap.put("", firstValue);
                hashMap.put("", secondValue);
                hashMap.put("sub_type", subType);
                adSdkBase.getWaStatsManager().track("usead", "", hashMap);
            }
        });
    }

    /**
     * Records a click error with its URL and one extra value.
     */
    public static void reportHcAdClickError(final AdSdkBase adSdkBase, final String error, final String url, final String extraValue) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("error", error);
                hashMap.put("url", url);
                hashMap.put("", extraValue);
                adSdkBase.getWaStatsManager().track("usead", "", hashMap);
            }
        });
    }

    /**
     * Records a URL and one extra value under usead.
     */
    public static void reportUrlEvent(final AdSdkBase adSdkBase, final String url, final String extraValue) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("url", url);
                hashMap.put("", extraValue);
                adSdkBase.getWaStatsManager().track("usead", "", hashMap);
            }
        });
    }

    /**
     * Works in place on the caller's map. It reads the type entry, and when that entry is
     * non-empty and not an ignored type, it looks up the slot's negative rule. Position 4 is used
     * when block_type is "2"; otherwise pos_id is parsed with a default of 1. For example, pos_id
     * "3" with another block type selects rule 3. A match adds rule_id and policy; a missing slot,
     * position or rule leaves the map as it was.
     */
    public static void fillNegativeRule(Map<String, String> map) {
        String typeValue = map.get("");
        if (!StringUtil.isEmpty(typeValue) && !NegativeManager.isIgnoredType(StringUtil.parseInt(typeValue, 0))) {
            String slotId = map.get("slot_id");
            if (StringUtil.isEmpty(slotId)) {
                return;
            }
            String posId = map.get("pos_id");
            if (StringUtil.isEmpty(posId)) {
                return;
            }
            int position = "2".equals(map.get("block_type")) ? 4 : StringUtil.parseInt(posId, 1);
            Map<Integer, NegativeRuleBean> negativeRules = NegativeManager.getNegativeRules(slotId, AdContextProvider.getAdContext());
            if (negativeRules != null && !negativeRules.isEmpty()) {
                NegativeRuleBean negativeRuleBean = negativeRules.get(position);
                if (negativeRuleBean != null) {
                    map.put("rule_id", String.valueOf(negativeRuleBean.ruleId));
                    map.put("policy", String.valueOf(negativeRuleBean.policy));
                }
            }
        }
    }

    /**
     * Builds a map with the app info and media options, without calling buildConfigEvent, so no
     * network fields are added and the process trail is not touched.
     */
    public static Map<String, String> buildStatMap(AdRequest adRequest) {
        StatsEvent statEvent = new StatsEvent("", "", adRequest);
        addAppInfo(statEvent, adRequest);
        addSdkCommonInfo(adRequest, statEvent);
        return statEvent.toMap();
    }

    /**
     * Passes the caller's params unchanged to track under sdk_start_act.
     */
    public static void reportSdkStart(final AdSdkBase adSdkBase, final Map<String, String> params) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                adSdkBase.getWaStatsManager().track("usead", "sdk_start_act", params);
            }
        });
    }

    /**
     * A null bean returns before queueing. The RTA id list is serialized with fastjson, and the
     * first-open flag is written as "1"/"0".
     */
    public static void reportRtaBean(final NoahRTABean noahRTABean) {
        if (noahRTABean == null) {
            return;
        }
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("", "");
                statEvent.putString("", JSON.toJSONString(noahRTABean.getRtaIdList()));
                statEvent.putString("type", noahRTABean.getType());
                statEvent.putString("price", noahRTABean.getPrice());
                statEvent.putLong("update_time", noahRTABean.getUpdateTime());
                statEvent.putString("is_first_open", noahRTABean.isFirstOpen() ? "1" : "0");
                statEvent.putString("offline_type", noahRTABean.getOfflineType());
                statEvent.putString("offline_price", noahRTABean.getOfflinePrice());
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * A null result returns before queueing. Each tag field is copied as given.
     */
    public static void reportRtaTag(final NoahRTATagResult noahRTATagResult) {
        if (noahRTATagResult == null) {
            return;
        }
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("", "");
                statEvent.putString("scene", noahRTATagResult.scene);
                statEvent.putString("category", noahRTATagResult.category);
                statEvent.putString("type", noahRTATagResult.type);
                statEvent.putString("price", noahRTATagResult.price);
                statEvent.putString("source", noahRTATagResult.source);
                statEvent.putString("target", noahRTATagResult.target);
                statEvent.putString("show_order", noahRTATagResult.showOrder);
                statEvent.putString("target_block", noahRTATagResult.targetBlockReason);
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * The click action is sent as its ordinal: PAUSE 0, DOWNLOAD 1, INSTALL 2, JUMP 3. Reordering
     * the enum constants changes the reported values.
     */
    public static void reportDlTaskClick(final AdSdkBase adSdkBase, final AdnDlTask adnDlTask, final ClickAction clickAction) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("addl_app_name", adnDlTask.name);
                hashMap.put("addl_item_clk_action", String.valueOf(clickAction.ordinal()));
                adSdkBase.getWaStatsManager().track("mediation", "and_dl_task_click", hashMap);
            }
        });
    }

    /**
     * Records the init-click type as a string, and the schema app code only when non-empty.
     */
    public static void reportAdnInitClick(final AdRequest adRequest, final AdnInfo adnInfo, final int type, final String schemaAppCode) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("usead", "", adnInfo, adRequest);
                buildConfigEvent.putString("type", String.valueOf(type));
                if (StringUtil.isNotEmpty(schemaAppCode)) {
                    buildConfigEvent.putString("schema_appcode", schemaAppCode);
                }
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * Records the jump type, result as "1"/"0" and code. The URL is written only when non-empty.
     */
    public static void reportAdnJumpResult(final AdRequest adRequest, final AdnInfo adnInfo, final int type, final boolean success,
            final int code, final String url) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("usead", "", adnInfo, adRequest);
                buildConfigEvent.putString("type", String.valueOf(type));
                buildConfigEvent.putString("result", success ? "1" : "0");
                buildConfigEvent.putString("code", String.valueOf(code));
                if (StringUtil.isNotEmpty(url)) {
                    buildConfigEvent.putString("url", url);
                }
                adRequest.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * Records the result string under the global context, with no request data.
     */
    public static void reportFetchAdvResult(final String result) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("fetchad", "fetch_adv_result");
                statEvent.putString("", result);
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Records the total and limit counts as ints.
     */
    public static void reportTakeAdvMonitor(final int totalCount, final int limitCount) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("fetchad", "take_adv_monitor");
                statEvent.putInt("total_count", totalCount);
                statEvent.putInt("limit_count", limitCount);
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * A null or empty ad list reports nothing and queues nothing. session_id appears only when
     * non-empty, and cache_count only when it is 0 or more.
     */
    public static void reportExCacheMonitor(final String event, final int cacheType, final String slotKey, final String appKey,
            final String sessionId, final JSONArray adList, final int cacheCount) {
        if (adList != null && adList.length() != 0) {
            ThreadUtil.runOnPool(4, new Runnable() {
                @Override
                public void run() {
                    StatsEvent statEvent = new StatsEvent("fetchad", "ex_cache_monitor");
                    statEvent.putString("", slotKey);
                    statEvent.putString("app_key", appKey);
                    statEvent.putInt("cache_type", cacheType);
                    statEvent.putString("event", event);
                    if (StringUtil.isNotEmpty(sessionId)) {
                        statEvent.putString("session_id", sessionId);
                    }
                    if (cacheCount >= 0) {
                        statEvent.putInt("cache_count", cacheCount);
                    }
                    try {
                        statEvent.putString("ad_list", adList.toString());
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
                }
            });
        }
    }

    /**
     * Records the recent-win and highest values from init as ints.
     */
    public static void reportBidInfoMonitor(final int recentWin, final int highest) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("fetchad", "bid_info_monitor");
                statEvent.putInt("init_recent_win", recentWin);
                statEvent.putInt("init_highest", highest);
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Records the init type as "1"/"0".
     */
    public static void reportSdkInited(final boolean initType) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("usead", "sdk_inited");
                statEvent.putString("init_type", initType ? "1" : "0");
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * The task runs 6000 ms after the call rather than at once. The values sent are the ones
     * captured at call time.
     */
    public static void reportAdnInitMonitor(final int adnId, final String firstValue, final String secondValue, final String thirdValue,
            final String fourthValue) {
        ThreadUtil.runOnPoolDelayed(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("fetchad", "adn_init_monitor");
                statEvent.putInt("", adnId);
                statEvent.putString("", firstValue);
                statEvent.putString("", secondValue);
                statEvent.putString("", thirdValue);
                statEvent.putString("", fourthValue);
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        }, 6000L);
    }

    /**
     * Null arrays are written as empty strings, so both list keys are always present.
     */
    public static void reportWinReuseMonitor(final AdRequest adRequest, final JSONArray deleteCacheAds, final JSONArray waitingCacheAds,
            final Map<String, String> extraInfo) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("fetchad", "win_reuse_monitor", adRequest);
                statEvent.putString("delete_cache_ad_list", deleteCacheAds == null ? "" : deleteCacheAds.toString());
                statEvent.putString("waiting_cache_ad_list", waitingCacheAds != null ? waitingCacheAds.toString() : "");
                if (!CollectionUtil.isEmpty(extraInfo)) {
                    statEvent.putAll(extraInfo);
                }
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Model events go through the context's event stats manager, not the usual one. input and
     * output are written only when the server switch run_compute_stat_in_output (default 0) is 1,
     * and model_cost only for successful runs.
     */
    public static void reportModelRunCompute(final AdRequest adRequest, final String modelName, final String versionName,
            final boolean success, final String input, final String output, final String predInfo, final String modelCost,
            final long timeCost) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("model", "run_compute", adRequest);
                if (success) {
                    statEvent.putString("type", "success");
                    if (StringUtil.isNotEmpty(modelCost)) {
                        statEvent.putString("model_cost", modelCost);
                    }
                } else {
                    statEvent.putString("type", "error");
                }
                if (AdContextProvider.getAdContext().getServerConfig().getIntWithDefault("run_compute_stat_in_output", 0) == 1) {
                    if (StringUtil.isNotEmpty(input)) {
                        statEvent.putString("input", input);
                    }
                    if (StringUtil.isNotEmpty(output)) {
                        statEvent.putString("output", output);
                    }
                }
                statEvent.putString("model_name", modelName);
                statEvent.putLong("time_cost", timeCost);
                if (StringUtil.isNotEmpty(predInfo)) {
                    statEvent.putString("model_pred_info", predInfo);
                }
                statEvent.putString("version_name", versionName);
                AdContextProvider.getAdContext().getEventWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Marks the start of a run on the same manager and action as reportModelRunCompute, with type
     * "start".
     */
    public static void reportModelRunStart(final AdRequest adRequest, final String modelName, final String versionName) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("model", "run_compute", adRequest);
                statEvent.putString("type", "start");
                statEvent.putString("model_name", modelName);
                statEvent.putString("version_name", versionName);
                AdContextProvider.getAdContext().getEventWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Records the save result under mediation through a plain map.
     */
    public static void reportAppSubscribeSave(final AdSdkBase adSdkBase, final int result) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("result", String.valueOf(result));
                adSdkBase.getWaStatsManager().track("mediation", "save_app_subscribe", hashMap);
            }
        });
    }

    /**
     * Records the fetch result under mediation.
     */
    public static void reportAppSubscribeFetch(final AdSdkBase adSdkBase, final int result) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("result", String.valueOf(result));
                adSdkBase.getWaStatsManager().track("mediation", "fetch_app_subscribe", hashMap);
            }
        });
    }

    /**
     * Records the fetch result and error code as strings.
     */
    public static void reportAppSubscribeFetchRet(final AdSdkBase adSdkBase, final int result, final int errorCode) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("result", String.valueOf(result));
                hashMap.put("e_code", String.valueOf(errorCode));
                adSdkBase.getWaStatsManager().track("mediation", "fetch_app_subscribe_ret", hashMap);
            }
        });
    }

    /**
     * Records the upload result and error code as strings.
     */
    public static void reportAppSubscribeUploadRet(final AdSdkBase adSdkBase, final int result, final int errorCode) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("result", String.valueOf(result));
                hashMap.put("e_code", String.valueOf(errorCode));
                adSdkBase.getWaStatsManager().track("mediation", "upload_app_subscribe_ret", hashMap);
            }
        });
    }

    /**
     * A null or empty URL or error code is written as an empty string, so all three keys are
     * always present.
     */
    public static void reportAppSubscribeDownload(final AdSdkBase adSdkBase, final String url, final long reason, final String errorCode) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("url", StringUtil.isEmpty(url) ? "" : url);
                hashMap.put("reason", String.valueOf(reason));
                hashMap.put("e_code", !StringUtil.isEmpty(errorCode) ? errorCode : "");
                adSdkBase.getWaStatsManager().track("mediation", "download_app_subscribe", hashMap);
            }
        });
    }

    /**
     * Marks a model download start with the model name and URL.
     */
    public static void reportModelDownloadStart(final String modelName, final String url) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("model", "download");
                statEvent.putString("type", "start");
                statEvent.putString("model_name", modelName);
                statEvent.putString("url", url);
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Type 1 is success and 2 is cancel; any other type is an error and adds the code, reason and
     * caller extras. Name, time cost and URL are written last for every type, so they replace
     * extras with the same keys.
     */
    public static void reportModelDownload(final DownloadResult downloadResult, final Map<String, String> extras) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("model", "download");
                if (downloadResult.type == 1) {
                    statEvent.putString("type", "success");
                } else if (downloadResult.type == 2) {
                    statEvent.putString("type", "cancel");
                } else {
                    statEvent.putString("type", "error");
                    statEvent.putInt("e_code", downloadResult.errorCode);
                    statEvent.putString("reason", downloadResult.errorReason);
                    if (!CollectionUtil.isEmpty(extras)) {
                        statEvent.putAll(extras);
                    }
                }
                statEvent.putString("model_name", downloadResult.modelName);
                statEvent.putLong("time_cost", downloadResult.timeCost);
                statEvent.putString("url", downloadResult.url);
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Records the prediction result, cost and version. Prediction info is written only when
     * non-empty.
     */
    public static void reportModelPredict(final AdRequest adRequest, final String modelName, final String versionName,
            final String predResult, final String predInfo, final String modelCost) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("model", "model_predict", adRequest);
                statEvent.putString("model_name", modelName);
                statEvent.putString("pred_result", predResult);
                if (StringUtil.isNotEmpty(predInfo)) {
                    statEvent.putString("model_pred_info", predInfo);
                }
                statEvent.putString("model_cost", modelCost);
                statEvent.putString("version_name", versionName);
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Records the engine result as an int, and the message only when non-empty.
     */
    public static void reportApplyEngine(final String modelName, final int result, final String message) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("model", "apply_engine");
                statEvent.putString("model_name", modelName);
                statEvent.putInt("result", result);
                if (StringUtil.isNotEmpty(message)) {
                    statEvent.putString("message", message);
                }
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Records three destroy and reuse flags as "1"/"0" strings.
     */
    public static void reportAdDestroyMonitor(final AdRequest adRequest, final boolean destroyed, final boolean reuseEnable,
            final boolean inReuseCache) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("fetchad", "ad_destroy_monitor", adRequest);
                statEvent.putString("is_destroyed", destroyed ? "1" : "0");
                statEvent.putString("is_reuse_enable", reuseEnable ? "1" : "0");
                statEvent.putString("is_in_reuse_cache", !inReuseCache ? "0" : "1");
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Adds nothing unless StatsFilter accepts the event. For ad_click events, the click element is
     * copied when it is a String. The auto-test id is copied when present and non-empty.
     */
    private static void addAutoTestInfo(AdRequest adRequest, StatsEvent statEvent) {
        if (!StatsFilter.shouldRecord(statEvent)) {
            return;
        }
        if ("ad_click".equals(statEvent.getAction())) {
            Object clickElement = adRequest.getRequestInfo().externalContextInfo.get("ad_click_element");
            if (clickElement instanceof String) {
                statEvent.putString("ad_click_element", (String) clickElement);
            }
        }
        Object autoTestId = adRequest.getRequestInfo().externalContextInfo.get("ad_auto_test_id");
        if (autoTestId != null) {
            String testId = (String) autoTestId;
            if (StringUtil.isNotEmpty(testId)) {
                statEvent.putString("ad_auto_test_id", testId);
            }
        }
    }

    /**
     * The event is built from the adapter's own network info and engine and tracked through the
     * global context's manager.
     */
    public static void reportVideoPlayerType(final BaseAdnAdapter baseAdnAdapter, final boolean playerType) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = WaStatsHelper.buildConfigEvent("video", "video_player_type", baseAdnAdapter.getAdnInfo(), baseAdnAdapter.getEngine());
                buildConfigEvent.putString("a_title", StringUtil.transferredWaString(baseAdnAdapter.getAdObject().getTitle()));
                buildConfigEvent.putString("player_type", playerType ? "1" : "0");
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(buildConfigEvent);
            }
        });
    }

    /**
     * Records a time cost under the tech module.
     */
    public static void reportAppendCost(final long timeCost) {
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statEvent = new StatsEvent("tech", "append_cost");
                statEvent.putLong("time_cost", timeCost);
                AdContextProvider.getAdContext().getWaStatsManager().trackEvent(statEvent);
            }
        });
    }

    /**
     * Shake wins over slider, and slider wins over other interactions: 2, 1 and 3, checked in that
     * order. A null product or no enabled flag gives 0, and a null Boolean counts as off.
     */
    private static int getInteractionStyle(AdnProduct adnProduct) {
        if (adnProduct == null) {
            return 0;
        }
        Boolean shakeEnable = adnProduct.getIflowShakeEnable();
        if (shakeEnable != null && shakeEnable) {
            return 2;
        }
        Boolean iflowSliderControlEnable = adnProduct.getIflowSliderControlEnable();
        if (iflowSliderControlEnable != null && iflowSliderControlEnable) {
            return 1;
        }
        Boolean otherInteractionEnable = adnProduct.getIflowOtherInteractionEnable();
        if (otherInteractionEnable != null && otherInteractionEnable) {
            return 3;
        }
        return 0;
    }

    /**
     * reportDlTaskClick sends these constants by ordinal, so their declaration order fixes the
     * reported numbers.
     */
    public enum ClickAction {
        CLICK_ACTION_PAUSE,
        CLICK_ACTION_DOWNLOAD,
        CLICK_ACTION_INSTALL,
        CLICK_ACTION_JUMP
    }
}
