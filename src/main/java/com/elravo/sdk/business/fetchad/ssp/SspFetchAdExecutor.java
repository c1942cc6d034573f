/*
 * Runs one ad fetch for a request slot: it reads the slot's level configs, builds serial or
 * parallel fetch nodes, starts them through a fetch service, and waits for node callbacks or a
 * timeout. When a node succeeds, or when the timeout fires and ready ads may be used,
 * processFetchedAds runs once and only once. It merges cached and ready ads, filters and ranks
 * them, trims them to the requested count, and hands the result to the request. A task posted
 * afterwards reports win or loss to each bidding bridge, updates the caches and stats, and may
 * save the request context. The fetchAdNodes list and the processStarted flag are shared by the
 * callback, timeout and finish paths.
 */
package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.api.AdError;
import com.elravo.api.ICustomAdnLevelDelegate;
import com.elravo.api.NoahNodeService;
import com.elravo.apm.model.CtType;
import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.LogUtil;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdCheckResult;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.bidding.BiddingResult;
import com.elravo.sdk.business.bidding.FeedbackBidInfoManager;
import com.elravo.sdk.business.cache.AdCacheManager;
import com.elravo.sdk.business.cache.AdReuseCache;
import com.elravo.sdk.business.cache.CacheCandidateSelector;
import com.elravo.sdk.business.cache.TouchAreaUpdater;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.AsyncFetchStopChecker;
import com.elravo.sdk.business.fetchad.BaseFetchExecutor;
import com.elravo.sdk.business.fetchad.FetchAdChecker;
import com.elravo.sdk.business.fetchad.FetchResultCallback;
import com.elravo.sdk.business.fetchad.FetchAdNode;
import com.elravo.sdk.business.fetchad.comps.BusinessCompManager;
import com.elravo.sdk.business.interact.InteractManager;
import com.elravo.sdk.business.negative.NegativeFeedbackManager;
import com.elravo.sdk.business.repeat.RepeatAdManager;
import com.elravo.sdk.business.ruleengine.RuleEngineService;
import com.elravo.sdk.business.struct.AdvertiserInfo;
import com.elravo.sdk.business.tsl.TslHelper;
import com.elravo.sdk.business.tsl.TslManager;
import com.elravo.sdk.dao.DaoManager;
import com.elravo.sdk.db.AdInfo;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.service.AdListService;
import com.elravo.sdk.service.AdServiceChecker;
import com.elravo.sdk.service.FetchResultPreprocessor;
import com.elravo.sdk.service.SelectedAdsService;
import com.elravo.sdk.service.ServiceBootstrap;
import com.elravo.sdk.service.StructCacheService;
import com.elravo.sdk.stats.wa.WaStatsHelper;
import com.elravo.sdk.util.AdnUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class SspFetchAdExecutor extends BaseFetchExecutor {

    private static final String TAG = "SdkFetchAdExecutor";
    public static final String LEVEL_NODE_TYPE = "level_node_type";
    public static final String LEVEL_ID = "level_id";
    private static final String CHECK_CACHE_SWITCH = "check_cache_switch";
    private static final String TIMEOUT = "timeout";

    /**
     * Set by the first call to processFetchedAds, so that a node success arriving after a
     * timeout-driven run (or the reverse) does not process and report the same ads twice.
     */
    private AtomicBoolean processStarted = new AtomicBoolean(false);

    public SspFetchAdExecutor(AdRequest adRequest, FetchResultCallback requestHandler) {
        super(adRequest, requestHandler);
    }

    @Override
    public void execute() {
        // Starts the fetchAd perf span here; onFetchSuccess ends it only on the path that reaches
        // processing.
        adRequest.trace("3️⃣" + TAG + " execute");
        adRequest.getPerfTracker().start(CtType.fetchAd);
        // buildFetchNodes has already started the service when fetchStarted is true, so
        // onNodesStarted runs after the nodes are live; otherwise the error's sub code explains
        // why no fetch began.
        AdCheckResult checkResult = buildFetchNodes();
        if (checkResult.fetchStarted) {
            onNodesStarted();
        } else {
            notifyFetchError(checkResult.error);
        }
    }

    @Override
    public void onFetchSuccess(AdRequest engine, FetchAdNode node, List<BaseAdnAdapter> adapters) {
        adRequest.traceStep(31);
        // Late callbacks after the fetch has already ended, whether by success, error or timeout,
        // are dropped so that a result is never reported twice.
        if (isFetchFinished()) {
            adRequest.traceStep(33);
            return;
        }

        // An engine that is already ready turns this success into an AD_FORBIDDEN error instead of
        // a second result.
        if (engine.isEngineReady()) {
            engine.traceStep(34);
            notifyFetchError(AdError.AD_FORBIDDEN);
            return;
        }

        if (adapters.size() <= 0) {
            engine.traceStep(35);
            notifyFetchError(AdError.NO_FILL);
            return;
        }

        engine.getPerfTracker().end(CtType.fetchAd.type);

        processFetchedAds();
    }

    @Override
    public void onFetchFailed(AdRequest engine, FetchAdNode node, AdError adError) {
        engine.traceStep(32);
        if (isFetchFinished()) {
            engine.traceStep(33);
            return;
        }

        notifyFetchError(adError != null ? adError : AdError.UNKNOWN);
    }

    @Override
    protected void onTimeout() {
        adRequest.trace("3️⃣" + TAG + " timeout");
        if (!tryUseReadyAds()) {
            super.onTimeout();
        }
    }

    /**
     * Is synchronized, and the getAndSet guard makes every call after the first return at once.
     * The order of steps matters: prices and priorities are changed before checks and sorting,
     * sorting comes before the repeat check and filtering, positions are assigned before the list
     * is cut to the requested count, and onFetchResult sees the final list before markFetched and
     * the ready or error callback. allCachedAndReadyAds is a copy taken before any filtering, so
     * later bid reporting still sees every candidate.
     */
    private synchronized void processFetchedAds() {
        if (processStarted.getAndSet(true)) {
            return;
        }
        FetchResultPreprocessor.process(adRequest);
        List<BaseAdnAdapter> savedAds = AdCacheManager.getInstance().getCacheAds(adRequest);
        // The holder starts with the cached ads and is filtered in place by the steps below;
        // savedAds is kept apart so that unused cached ads can be recycled at finish.
        List<BaseAdnAdapter> cachedAndReadyHolder = new ArrayList<>(savedAds);
        // 获取所有节点中的缓存和已就绪广告
        if (fetchAdNodes != null) {
            for (FetchAdNode node : fetchAdNodes) {
                ConfigStore store = adRequest.getAdContext().getServerConfig();
                // When rerank_retry_cache is 1 for the slot, each node is asked to retry loading
                // before its ready adapters are read.
                if (store.getIntOrDefault(adRequest.getSlotKey(), "rerank_retry_cache", 0) == 1) {
                    node.retryLoadAds();
                }
                List<BaseAdnAdapter> readyAds = node.getAdapters(false);
                for (BaseAdnAdapter ready : readyAds) {
                    // Deduplicates by contains, which uses equals, so an adapter that is both
                    // cached and ready in a node appears once.
                    if (!cachedAndReadyHolder.contains(ready)) {
                        cachedAndReadyHolder.add(ready);
                    }
                }
            }
        }
        // 获取到的所有的可用广告
        List<BaseAdnAdapter> allCachedAndReadyAds = new ArrayList<>(cachedAndReadyHolder);

        BusinessCompManager.getInstance().handleBusiness("modify_price_and_priority", adRequest, cachedAndReadyHolder);

        Map<String, String> responseString = StructCacheService.getInstance().recordAdContentSource(adRequest, cachedAndReadyHolder);

        // The check result is filled in further by the repeat and service steps and is later
        // passed to bid-performance stats; its floorPriceFiltered flag chooses the error code when
        // nothing survives.
        FetchAdChecker.CheckResult checkVideoResult = FetchAdChecker.checkAds(adRequest, cachedAndReadyHolder);

        sortAdapters(cachedAndReadyHolder);
        checkVideoResult.repeatAds = RepeatAdManager.getInstance().checkRepeat(adRequest, cachedAndReadyHolder);
        AdnUtils.filterAdapters(adRequest, cachedAndReadyHolder);

        AdListService.update(adRequest, cachedAndReadyHolder, allCachedAndReadyAds);
        checkVideoResult.serviceResult = AdServiceChecker.check(adRequest, cachedAndReadyHolder);

        if (TslManager.getInstance().isEnabled(adRequest.getSlotKey())) {
            TslHelper.applyScores(adRequest, cachedAndReadyHolder);
            //重新排序
            sortByScore(cachedAndReadyHolder);
        }

        if (adRequest.getRequestInfo().enableRecycleAdOnDestroy) {
            // Walks backwards so that removing index i never shifts an entry that has not been
            // checked yet; each destroyed ad removed is reported as use_recycle_ad_e.
            for (int i = cachedAndReadyHolder.size() - 1; i >= 0; i--) {
                if (cachedAndReadyHolder.get(i).isDestroyed()) {
                    BaseAdnAdapter adapter = cachedAndReadyHolder.remove(i);
                    WaStatsHelper.reportAdShow(adRequest, "use_recycle_ad_e", adapter, null);
                }
            }
        }

        updateAdPositions(cachedAndReadyHolder);

        // Drops from the tail, which after sorting holds the lowest ranked ads. For example, 5 ads
        // with a request count of 3 lose indexes 4 and 3. Position flags were assigned before this
        // step, so the kept ads hold 0, 1 and 2.
        while (cachedAndReadyHolder.size() > adRequest.getRequestInfo().getRequestCount()) {
            cachedAndReadyHolder.remove(cachedAndReadyHolder.size() - 1);
        }

        updateHideCardAdvertiser(cachedAndReadyHolder);

        InteractManager.getInstance().applyInteract(adRequest, cachedAndReadyHolder);

        ConfigStore store = adRequest.getAdContext().getServerConfig();
        if (store.getIntOrDefault(adRequest.getSlotKey(), "use_rule_engine_ext_service", 0) == 1) {
            TouchAreaUpdater.updateTouchAreaServices(adRequest, cachedAndReadyHolder);
        }
        SelectedAdsService.handle(adRequest, cachedAndReadyHolder);

        adRequest.onFetchResult(allCachedAndReadyAds, cachedAndReadyHolder, responseString);

        RepeatAdManager.getInstance().markFetched(adRequest, cachedAndReadyHolder);

        // An empty list is reported as FILTER_FLOOR_PRICE only when the floor-price check removed
        // ads, otherwise as NO_FILL; scheduleFinish still runs in both cases.
        if (cachedAndReadyHolder.size() > 0) {
            onAdsReady(cachedAndReadyHolder);
        } else {
            notifyFetchError(checkVideoResult.floorPriceFiltered ? AdError.FILTER_FLOOR_PRICE : AdError.NO_FILL);
        }

        scheduleFinish(allCachedAndReadyAds, cachedAndReadyHolder, savedAds, checkVideoResult);
    }

    /**
     * Only ads with ad type 1 that have a non-empty advertiser name are considered. For each of
     * them, the per-ADN config shield_adn_info_advs, a comma-separated list, is read. Key 1134 is
     * set to true when the name contains any listed entry as a substring, and to false when none
     * match. For example, with config "Foo,Bar" the name "FooCorp" gives true. Ads whose config is
     * empty are left untouched. The config comes from the global AdContextProvider, not from this
     * request's context.
     */
    private void updateHideCardAdvertiser(List<BaseAdnAdapter> adapters) {
        if (CollectionUtil.isEmpty(adapters)) {
            return;
        }

        for (BaseAdnAdapter adnAdapter : adapters) {
            if (adnAdapter == null) {
                continue;
            }
            int adType = adnAdapter.getAdType();
            if (adType != 1) {
                continue;
            }
            AdvertiserInfo advertiserInfo = adnAdapter.getAdObject().getAdnExtra();
            if (advertiserInfo == null) {
                continue;
            }

            String advName = advertiserInfo.advertiserName;

            if (StringUtil.isEmpty(advName)) {
                continue;
            }
            String slotKey = adnAdapter.getAdObject().getSlotKey();
            int adnId = adnAdapter.getAdObject().getAdnId();

            ConfigStore configStore = AdContextProvider.getAdContext().getServerConfig();
            String advStr = configStore.getAdnString(
                    slotKey,
                    adnId,
                    "shield_adn_info_advs",
                    "");

            if (StringUtil.isEmpty(advStr)) {
                continue;
            }
            String[] advs = StringUtil.split(advStr, ",");
            boolean need = false;
            if (!CollectionUtil.isEmptyArray(advs)) {
                for (String adv : advs) {
                    if (advName.contains(adv)) {
                        need = true;
                        break;
                    }
                }
            }

            adnAdapter.getAdObject().put(1134, need);
            RunLog.i(TAG, "updateNeedHideCardAdvertiser:" + need + " title:" + adnAdapter.getAdObject().getTitle() + " des:" + adnAdapter.getAdObject().getDescription());
        }
    }

    private void updateAdPositions(List<BaseAdnAdapter> result) {
        int index = 0;
        for (BaseAdnAdapter adapter : result) {
            // Stamps each ad with its 0-based rank in the current list order, so the notify flag
            // matches the final sorted position.
            adapter.setNotifyFlag(index);
            ++index;
        }
    }

    /**
     * Returns fetchStarted=true only after the service has been started. Error 1002 carries sub
     * code checkConfig's value when the config check fails (anything other than 200), or 10018
     * when config is valid but no node could be built. When started, the error object is still set
     * but execute ignores it.
     */
    private AdCheckResult buildFetchNodes() {
        adRequest.traceStep(30);
        AdCheckResult checkResult = new AdCheckResult();

        boolean fetchStarted = false;
        AdError error = new AdError(1002);

        ConfigStore store = adRequest.getAdContext().getServerConfig();
        JSONArray configs = store.getLevelConfigs(adRequest.getSlotKey());

        int errorSubCode = checkConfig(configs, store);
        if (errorSubCode != 200) {
            error.setErrorSubCode(errorSubCode);
            adRequest.traceStep(36);
            checkResult.fetchStarted = false;
            checkResult.error = error;
            return checkResult;
        }

        boolean needParallelService = false;
        if (configs != null && configs.length() > 0) {
            // Only the first level decides the service type: a level_node_type of 2 picks the
            // parallel service, and any other value, including a missing first entry, picks the
            // serial one.
            int firstLevelType = configs.optJSONObject(0).optInt(LEVEL_NODE_TYPE, -1);
            if (firstLevelType == 2) {
                // 并行策略
                needParallelService = true;
            }
        }

        FetchService service;
        if (needParallelService) {
            adRequest.traceStep(37);
            service = new ParallelFetchService(adRequest, this);
        } else {
            service = new SerialService(adRequest, this);
        }

        fetchAdNodes = createFetchNodes(service, configs);
        adRequest.trace("SdkFetchAdExecutor fetch ad node size: %d", fetchAdNodes.size());
        // The loop below only logs each node's ADN setup. The bracketed text gives the service
        // domain, the node index, the node's own serial or parallel type, then the priority, PD or
        // RTB with bid price, name, placement, app key and ADN id.
        if (fetchAdNodes.size() > 0) {

            boolean hasAsyncFetchAdn = false;

            List<AdnInfo> totalAdnInfos = new ArrayList<>();

            for (FetchAdNode fetchNode : fetchAdNodes) {

                String serviceType = needParallelService ? "[并行域]" : "[串行域]";

                String fetchNodeIndex = String.valueOf(fetchAdNodes.indexOf(fetchNode));

                String fetchNodeServiceTypeDesc = fetchNode.getServiceType() == 1 ? "串行层" : "并行层";

                for (AdnInfo adnInfo : fetchNode.getAdnInfos()) {
                    String levelPriority = "[优先级:" + adnInfo.getPriority() + "]";
                    String adnName = "[" + adnInfo.getAdnName() + "]";
                    String pid = "[" + adnInfo.getPlacementId() + "]";
                    String appKey = "[" + adnInfo.getAdnAppKey() + "]";
                    String info = serviceType + " [" + fetchNodeIndex + " " + fetchNodeServiceTypeDesc + "] " + levelPriority + " " +
                            (adnInfo.isPreferredDeal() ? "[PD - " : "[RTB - ") + adnInfo.getBidPrice() + "] " + adnName + " " + pid + " " + appKey + " " + "[" + adnInfo.getAdnId() + "]";
                    LogUtil.log("Noah-Ad", adnInfo.getSlotKey(), "mediations: " + info);
                }

                totalAdnInfos.addAll(fetchNode.getAdnInfos());
            }

            // The node service is registered with this executor as its observer and stored on the
            // request info before the nodes start, so it is in place for any event during the
            // fetch.
            NoahNodeService nodeService = new NoahNodeService();
            nodeService.registObserver(this);
            adRequest.getRequestInfo().mNodeService = nodeService;

            for (AdnInfo adnInfo : totalAdnInfos) {
                if (adnInfo.isAsyncFetch()) {
                    hasAsyncFetchAdn = true;
                    break;
                }
            }

            // A single async-fetch ADN in any node is enough to add a stop checker covering all
            // ADNs and to mark the whole request as async.
            if (hasAsyncFetchAdn) {
                adRequest.traceStep(39);
                adRequest.addStopChecker(new AsyncFetchStopChecker(totalAdnInfos));
                adRequest.markAsyncFetch(true);
            }

            service.setNodes(fetchAdNodes).start();
            fetchStarted = true;
        } else {
            error.setErrorSubCode(10018);
            adRequest.traceStep(38);
        }

        checkResult.fetchStarted = fetchStarted;
        checkResult.error = error;

        return checkResult;
    }

    /**
     * A negative-feedback block yields no nodes, which makes buildFetchNodes fail with sub code
     * 10018. Levels whose ADN list ends up empty are skipped. adn_node_type 1 builds a serial
     * node, 2 builds a parallel node, and any other value builds none. Timeout defaults to 15000
     * when absent. The level index is passed as the retry count. Market-priority moves are applied
     * before the nodes are sorted by ascending getPriority.
     */
    private List<FetchAdNode> createFetchNodes(FetchService service, JSONArray configs) {
        List<FetchAdNode> fetchNodes = new ArrayList<>();

        if (NegativeFeedbackManager.INSTANCE.isBlocked(adRequest)) {
            return fetchNodes;
        }

        if (configs != null) {
            // Computed once over all levels because applyCustomLevelCreate needs to know whether
            // ADN 12 appears anywhere in the config, not only in the level being built.
            boolean hasAdnId12 = hasAdnId12(configs);
            for (int i = 0; i < configs.length(); ++i) {
                JSONObject levelInfo = configs.optJSONObject(i);
                List<AdnInfo> adnInfos = createNodeAdnList(levelInfo, i, hasAdnId12);
                if (adnInfos.size() <= 0) {
                    continue;
                }

                int nodeType = levelInfo.optInt("adn_node_type");
                int fillCount = levelInfo.optInt("priority");
                long timeout = levelInfo.optLong(TIMEOUT, 15 * 1000);
                int levelId = levelInfo.optInt(LEVEL_ID);

                FetchAdNode node = null;
                if (1 == nodeType) {
                    node = new SerialFetchAdNode(fillCount, timeout, adRequest, service, adnInfos, levelId);
                } else if (2 == nodeType) {
                    node = new ParallelFetchNode(fillCount, timeout, adRequest, service, adnInfos, levelId);
                }
                if (node != null) {
                    fetchNodes.add(node);
                }
            }

            applyMarketHighPriority(fetchNodes);

            Collections.sort(fetchNodes, new Comparator<FetchAdNode>() {
                @Override
                public int compare(FetchAdNode lhs, FetchAdNode rhs) {
                    if (lhs.getPriority() < rhs.getPriority()) {
                        return -1;
                    }
                    return 1;
                }
            });
        }

        return fetchNodes;
    }

    /**
     * Matches adn_id as a string, so a numeric 12 in the JSON matches too, since optString turns
     * numbers into text. Each level is expected to have an adns array.
     */
    private static boolean hasAdnId12(JSONArray configs) {
        for (int i = 0; i < configs.length(); ++i) {
            JSONObject levelInfo = configs.optJSONObject(i);
            JSONArray adns = levelInfo.optJSONArray("adns");
            for (int j = 0; j < adns.length(); ++j) {
                JSONObject adnInfo = adns.optJSONObject(j);
                if (String.valueOf(12).equals(adnInfo.optString("adn_id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses the level, then narrows the list in order: splash switch, custom-level check,
     * splash-shake allow-list. A level left empty by any step is skipped by createFetchNodes.
     */
    public List<AdnInfo> createNodeAdnList(JSONObject fetchNodeConfig, int fetchRetry, boolean hasAdnId12) {
        List<AdnInfo> adnRequests = parseAdnConfigs(fetchNodeConfig, adRequest, fetchRetry, "");
        filterBySplashSwitch(adnRequests);
        applyCustomLevelCreate(adnRequests, fetchNodeConfig.optInt(CHECK_CACHE_SWITCH, -1) == 1, hasAdnId12);

        filterForbiddenSplashAdns(adnRequests);
        notifyAdn20Present(adnRequests);
        return adnRequests;
    }

    /**
     * Is static so it can be used outside this executor. It returns an empty list if the level
     * config is null, if adn_node_type, level_node_type or priority is not positive, or if adns is
     * missing. A non-empty aDslotId keeps only ADNs whose placement id equals it. Each kept
     * AdnInfo receives the slot-wide ad type, strategy, pos and unit ids, the price rate (default
     * 100), and the level's values, and is added only if FetchAdChecker allows it.
     */
    public static List<AdnInfo> parseAdnConfigs(JSONObject fetchNodeConfig, AdRequest adRequest, int fetchRetry, String aDslotId) {

        List<AdnInfo> adnRequests = new ArrayList<>();

        if (fetchNodeConfig == null) {
            return adnRequests;
        }

        int adnNodeType = fetchNodeConfig.optInt("adn_node_type");
        if (adnNodeType <= 0) {
            return adnRequests;
        }

        int preLoadCount = fetchNodeConfig.optInt(LEVEL_NODE_TYPE, -1);
        if (preLoadCount <= 0) {
            return adnRequests;
        }

        int fillCount = fetchNodeConfig.optInt("priority");
        if (fillCount <= 0) {
            return adnRequests;
        }

        JSONArray adns = fetchNodeConfig.optJSONArray("adns");
        if (adns == null) {
            return adnRequests;
        }

        String bidToken = fetchNodeConfig.optString(LEVEL_ID);

        ConfigStore configStore = adRequest.getAdContext().getServerConfig();
        int adnType = configStore.getAdType(adRequest.getSlotKey());
        String adnStrategy = configStore.getAdnStrategy(adRequest.getSlotKey());
        String adnPosId = configStore.getAdnPosId(adRequest.getSlotKey());
        String adnUnitId = configStore.getAdnUnitId(adRequest.getSlotKey());

        for (int i = 0; i < adns.length(); ++i) {
            JSONObject adnRequestConfig = adns.optJSONObject(i);
            if (adnRequestConfig != null) {
                AdnInfo config = new AdnInfo(adnRequestConfig);
                if (StringUtil.isNotEmpty(aDslotId) && !aDslotId.equals(config.getPlacementId())) {
                    continue;
                }
                config.setAdType(adnType);
                config.setAdnStrategy(adnStrategy);
                config.setAdnPosId(adnPosId);
                config.setAdnUnitId(adnUnitId);
                config.setSortWeight(adnNodeType);
                config.setBidToken(bidToken);
                config.setAdnPreloadCount(preLoadCount);
                config.setAdnRetryCount(fetchRetry);
                config.setFillCount(fillCount);
                config.setSlotKey(adRequest.getSlotKey());
                config.setPriceRatio(configStore.getIntOrDefault(adRequest.getSlotKey(), "hc_price_rate", 100));
                if (FetchAdChecker.isAdnAllowed(config, adRequest)) {
                    adnRequests.add(config);
                }
            }
        }
        return adnRequests;
    }

    private void filterBySplashSwitch(List<AdnInfo> adnRequests) {
        // A switch value of 0 empties the list and 1 keeps only ADN 13; any other value leaves the
        // list as it is.
        int admSplashSwitch = adRequest.getRequestInfo().admSplashSwitch;
        if (admSplashSwitch == 0) {
            adnRequests.clear();
        } else if (admSplashSwitch == 1) {
            ListIterator<AdnInfo> ri = adnRequests.listIterator();
            while (ri.hasNext()) {
                AdnInfo adnRequest = ri.next();
                if (adnRequest.getAdnId() != 13) {
                    ri.remove();
                }
            }
        }
    }

    /**
     * Runs only when the slot's adm_market_high_prority config is 1 and some node has ADN 13
     * entries. The first node, in list order, that holds ADN 14 supplies that entry's priority.
     * Every ADN 13 entry is removed from all nodes, given a rerank priority of that value plus
     * 0.5, and inserted right after the last ADN 14 entry in that node. For example, ADN 14 at
     * priority 3 places the market entries at 3.5. If no ADN 14 exists, nothing is moved.
     */
    private void applyMarketHighPriority(List<FetchAdNode> fetchNodes) {
        if (fetchNodes.isEmpty()) {
            return;
        }

        ConfigStore configStore = adRequest.getAdContext().getServerConfig();
        int marketHighPriorityOldVersion = configStore.getIntOrDefault(adRequest.getSlotKey(), "adm_market_high_prority", -1);
        boolean isMarketHighPriority = (marketHighPriorityOldVersion == 1);
        if (!isMarketHighPriority) {
            return;
        }

        List<AdnInfo> marketInfos = new ArrayList<>();
        for (FetchAdNode node : fetchNodes) {
            List<AdnInfo> adnInfos = node.getAdnInfos();
            for (AdnInfo adnInfo : adnInfos) {
                if (adnInfo.getAdnId() == 13) {
                    marketInfos.add(adnInfo);
                }
            }
        }
        if (marketInfos.isEmpty()) {
            return;
        }

        double priority = -1;
        boolean findSDK = false;
        FetchAdNode sdkNode = null;
        for (FetchAdNode node : fetchNodes) {
            List<AdnInfo> adnInfos = node.getAdnInfos();
            // Scans from the end so that, when a node holds several ADN 14 entries, the last one's
            // priority is used; the insert loop below targets that same entry.
            for (int i = adnInfos.size() - 1; i >= 0; i--) {
                AdnInfo adnInfo = adnInfos.get(i);
                if (adnInfo.getAdnId() == 14) {
                    priority = adnInfo.getPriority();
                    findSDK = true;
                    sdkNode = node;
                    break;
                }
            }
            if (findSDK) {
                break;
            }
        }

        if (findSDK) {
            for (AdnInfo marketAdn : marketInfos) {
                for (FetchAdNode node : fetchNodes) {
                    node.getAdnInfos().remove(marketAdn);
                }
                marketAdn.setRerankPriority(priority + 0.5);
            }

            List<AdnInfo> nodeInfos = sdkNode.getAdnInfos();
            for (int i = nodeInfos.size() - 1; i >= 0; i--) {
                AdnInfo adnInfo = nodeInfos.get(i);
                if (adnInfo.getAdnId() == 14) {
                    nodeInfos.addAll(i + 1, marketInfos);
                    break;
                }
            }
        }
    }

    /**
     * needCreate stays true, and the list is kept, unless this level has check_cache_switch set to
     * 1 and a delegate is present that answers false. Even then the level is cleared only when ADN
     * 12 appears somewhere in the config.
     */
    private void applyCustomLevelCreate(List<AdnInfo> list, boolean isForCheckCache, boolean hasAdnId12) {
        if (list.isEmpty()) {
            return;
        }

        boolean needCreate = true;
        if (isForCheckCache) {
            ICustomAdnLevelDelegate delegate = adRequest.getRequestInfo().levelCreateDelegate;
            if (delegate != null) {
                ConfigStore configStore = adRequest.getAdContext().getServerConfig();
                int marketHighPriorityOldVersion = configStore.getIntOrDefault(adRequest.getSlotKey(),
                        "adm_market_high_prority", -1);
                boolean isMarketHighPriority = (marketHighPriorityOldVersion == 1);

                needCreate = delegate.needCreate(isMarketHighPriority);
            }
        }

        if (needCreate) {
            return;
        }
        if (hasAdnId12) {
            LogUtil.log("Noah-Debug", TAG, "custom level stop create by check cache");
            list.clear();
        }
    }

    private void filterForbiddenSplashAdns(List<AdnInfo> adnRequests) {
        if (adnRequests.isEmpty()) {
            return;
        }

        // When splash shake is off, only ADN ids 13, 12, 14, 15, 1, 9 and 21 are kept and all
        // others are removed and logged.
        if (!isSplashShakeEnabled()) {
            ListIterator<AdnInfo> ri = adnRequests.listIterator();
            while (ri.hasNext()) {
                AdnInfo adnRequest = ri.next();
                if (adnRequest.getAdnId() != 13
                        && adnRequest.getAdnId() != 12
                        && adnRequest.getAdnId() != 14
                        && adnRequest.getAdnId() != 15
                        && adnRequest.getAdnId() != 1
                        && adnRequest.getAdnId() != 9
                        && adnRequest.getAdnId() != 21) {
                    LogUtil.log("Noah-Debug", TAG, "forbid third splash adn: " + adnRequest.getAdnId());
                    ri.remove();
                }
            }
        }
    }


    /**
     * Any ADN with id 20 in the level turns on the SDK-wide test mode; nothing here turns it off
     * again.
     */
    private void notifyAdn20Present(List<AdnInfo> list) {
        boolean find20 = false;
        for (AdnInfo adnInfo : list) {
            if (adnInfo.getAdnId() == 20) {
                find20 = true;
                break;
            }
        }
        if (find20) {
            AdSdkBase.setTestEnabled(true);
        }
    }

    /**
     * A local forbidSplashShakeStyle always wins and gives false; otherwise the server flag
     * sdk_splash_shake_control decides, and it counts as on when absent.
     */
    public boolean isSplashShakeEnabled() {
        ConfigStore configStore = adRequest.getAdContext().getServerConfig();
        boolean serverConfig = configStore.getIntOrDefault(adRequest.getSlotKey(), "sdk_splash_shake_control", 1) == 1;

        if (!adRequest.getRequestInfo().forbidSplashShakeStyle) {
            return serverConfig;
        } else {
            // 本地禁止摇一摇样式时直接返回 false
            return false;
        }
    }

    /**
     * Returns true only when it actually ran processing, which tells onTimeout to skip the base
     * timeout handling. Every node is set to status 2 before processing is checked. If processing
     * has already started, false is returned and the base timeout still runs. The
     * select_ready_ad_open config counts as on when absent.
     */
    private boolean tryUseReadyAds() {
        if (fetchAdNodes == null || fetchAdNodes.isEmpty()) {
            return false;
        }
        boolean isEnable = adRequest.getAdContext().getServerConfig().getIntOrDefault(adRequest.getSlotKey(),
                "select_ready_ad_open", 1) == 1;
        if (!isEnable) {
            return false;
        }
        for (FetchAdNode node : fetchAdNodes) {
            node.setStatus(2);
        }

        if (!processStarted.get()) {
            processFetchedAds();
            WaStatsHelper.reportFetchAdOther(adRequest);
            return true;
        }

        return false;
    }

    @Override
    public void abortNodeImmediately() {
        if (fetchAdNodes == null || fetchAdNodes.isEmpty()) {
            return;
        }
        for (FetchAdNode node : fetchAdNodes) {
            node.abortNodeImmediately();
        }
    }


    /**
     * Defers bid handling to a posted task, so the ready or error callback in processFetchedAds is
     * not held up by reporting and cache work.
     */
    private void scheduleFinish(
            final List<BaseAdnAdapter> allAds,
            final List<BaseAdnAdapter> selectedAds,
            final List<BaseAdnAdapter> savedAds,
            final FetchAdChecker.CheckResult checkResult
    ) {
        ThreadUtil.post(1, new Runnable() {
            @Override
            public void run() {
                handleBidResult(allAds, selectedAds, savedAds, checkResult);
            }
        });
    }


    // 这里处理 放弃出价并 上报 的逻辑
    private void handleBidResult(
            List<BaseAdnAdapter> allAds,
            List<BaseAdnAdapter> selectedAds,
            List<BaseAdnAdapter> savedAds,
            FetchAdChecker.CheckResult checkResult
    ) {

        // Runs before the empty-node check, so the ad task is unbound even when there are no
        // nodes.
        adRequest.getRequestInfo().unBindAdTask();

        if (fetchAdNodes == null || fetchAdNodes.isEmpty()) {
            return;
        }

        List<AdnBridge> allBidBridges = new ArrayList<>();

        // Collects each distinct bridge behind the candidate ads, so that every bridge is notified
        // once even when it produced several ads.
        for (BaseAdnAdapter adapter : allAds) {

            AdnBridge bridge = adapter.getAdObject().getAdnAdapter();
            if (bridge != null && !allBidBridges.contains(bridge)) {
                allBidBridges.add(bridge);
            }
        }

        // All bid reporting and cache steps are skipped when no candidates were found. Otherwise
        // bridges learn their win or loss from the selected list. CacheCandidateSelector picks
        // which ads to keep, and savedAds that are neither selected nor kept are passed to
        // recycling.
        if (!allAds.isEmpty()) {
            RepeatAdManager.getInstance().onAdsBid(adRequest, selectedAds);
            AdReuseCache.getInstance().updateCache(adRequest, selectedAds);

            FeedbackBidInfoManager.getInstance().addBidInfoAfterBiding(adRequest, allAds, selectedAds);

            notifyBidResults(allBidBridges, selectedAds);

            WaStatsHelper.reportFetchBidPerformance(adRequest, selectedAds, allAds, checkResult);

            adRequest.getRequestInfo().externalContextInfo.put("ch_execute_finish", "1");

            List<BaseAdnAdapter> finalList = CacheCandidateSelector.select(adRequest, selectedAds, allAds);
            AdCacheManager.recycleUnusedAds(savedAds, selectedAds, finalList);

            AdCacheManager.recordCacheUsage(adRequest, selectedAds, allAds, finalList);

            RuleEngineService ruleEngineService = ServiceBootstrap.getRuleEngineService();
            if (ruleEngineService != null) {
                ruleEngineService.onAdTaskBid(allAds);
            }
        }

        if (fetchAdNodes != null) {
            if (adRequest.getAdContext().getServerConfig().getIntOrDefault(adRequest.getSlotKey(), "rerank_reuse_cache", 0) == 1) {
                for (FetchAdNode node : fetchAdNodes) {
                    node.attachRecycleServices();
                }
            }
        }

        if (DaoManager.getInstance().isRecordEnabled(adRequest.getSlotKey())) {
            String externalString = "";
            // An empty external context ends the method without saving a record.
            if (adRequest.getExternalContext().isEmpty()) {
                return;
            } else {
                JSONObject object = new JSONObject(adRequest.getExternalContext());
                externalString = object.toString();
            }
            AdInfo request = new AdInfo(adRequest.getSlotKey(), adRequest.getRequestId(), externalString, adRequest.getRequestTime());
            DaoManager.getInstance().saveExlModel(request);
        }
    }

    /**
     * Splits each bridge's adapters into winners, which are those present in showAdapters, and
     * losers. A bridge with no adapters still gets a result with both lists empty and is logged as
     * win = false.
     */
    private void notifyBidResults(List<AdnBridge> allTokenRequests, List<BaseAdnAdapter> showAdapters) {
        for (AdnBridge tokenRequest : allTokenRequests) {

            if (tokenRequest == null) {
                continue;
            }

            List<BaseAdnAdapter> adapters = tokenRequest.getAdAdapters();

            ArrayList<BaseAdnAdapter> rightList = new ArrayList<>();

            List<BaseAdnAdapter> leftList = new ArrayList<>();

            if (adapters != null && !adapters.isEmpty()) {
                for (BaseAdnAdapter adapter : adapters) {
                    if (showAdapters.contains(adapter)) {
                        rightList.add(adapter);
                    } else {
                        leftList.add(adapter);
                    }
                }
            }

            String result = tokenRequest.getAdnInfo().getAdnName() + " " + tokenRequest.getAdnInfo().getPlacementId() + " win = " + !rightList.isEmpty();
            LogUtil.log(TAG, result);

            BiddingResult biddingResult = new BiddingResult();
            biddingResult.winAdapters = rightList;
            biddingResult.lossAdapters = leftList;

            // 回调竞价结果
            tokenRequest.notifyBid(biddingResult);
        }
    }

    /**
     * Wraps each adapter in AdapterPriceInfo, sorts, and refills the same list in place, so
     * callers holding the list see the new order.
     */
    public static void sortAdapters(List<BaseAdnAdapter> adapters) {
        List<AdapterPriceInfo> list = new ArrayList<>();
        for (BaseAdnAdapter adapter : adapters) {
            list.add(new AdapterPriceInfo(adapter));
        }
        sort(list);

        adapters.clear();
        for (AdapterPriceInfo p : list) {
            adapters.add(p.getAdapter());
        }
    }

    /**
     * Priority ascending, then price descending. For example, (priority 1, price 2.0) comes before
     * (1, 1.5), which comes before (2, 9.0).
     */
    public static void sort(List<? extends PriceInfo> ccNodes) {
        Collections.sort(ccNodes, new Comparator<PriceInfo>() {
            @Override
            public int compare(PriceInfo lhs, PriceInfo rhs) {

                //按照优先级排
                if (lhs.getPriority() < rhs.getPriority()) {
                    return -1;
                } else if (lhs.getPriority() > rhs.getPriority()) {
                    return 1;
                }

                //优先级相同,按照价格排序
                return Double.compare(rhs.getPrice(), lhs.getPrice());

            }
        });
    }

    // 先比较优先级，再比较评分，最后比较价格
    public static void sortByScore(List<BaseAdnAdapter> cache) {
        // Orders by getSecondaryPrice ascending first, then by TSL score descending, then by price
        // descending. For example, two ads with secondary price 0 and scores 0.8 and 0.6 are
        // placed as 0.8 then 0.6, whatever their prices.
        Collections.sort(cache, new Comparator<BaseAdnAdapter>() {
            @Override
            public int compare(BaseAdnAdapter lhs, BaseAdnAdapter rhs) {

                //按优先级
                if (lhs.getAdObject().getSecondaryPrice() < rhs.getAdObject().getSecondaryPrice()) {
                    return -1;
                } else if (lhs.getAdObject().getSecondaryPrice() > rhs.getAdObject().getSecondaryPrice()) {
                    return 1;
                }

                //优先级相同,按照评分(这里是 TSL 的分数)
                if (lhs.getAdObject().getTslParams().score < rhs.getAdObject().getTslParams().score) {
                    return 1;
                } else if (lhs.getAdObject().getTslParams().score > rhs.getAdObject().getTslParams().score) {
                    return -1;
                }

                //优先级相同,按照价格排序
                return Double.compare(rhs.getPrice(), lhs.getPrice());
            }
        });
    }
}
