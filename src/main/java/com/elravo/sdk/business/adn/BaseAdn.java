/*
 * Loads ads from one ad network source for a request engine, reports the outcome to an
 * AdFetchCallback, runs price and load timeouts, and passes show, click, close, download and event
 * notices on to adapters. loadAd looks for leftover adapters, already-loaded ads and the
 * per-engine cache before calling the subclass's fetchAd. The LoadCallback listener sends success
 * to dispatchLoadedAds and failure to dispatchAdError, and both paths end in notifyLoadFinished,
 * which fires the fetch callback once and then clears it. A separate demand path, loadDemandAd,
 * fetches ads straight into the cache filter and reports through a one-shot DemandResultCallback.
 * Price flows through fetchPrice, sendPriceRequest, then onPriceReceived or the timeout task, and
 * finally notifyPriceCallback, while subclasses supply fetchAd and fill the empty hooks.
 */
package com.elravo.sdk.business.adn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.elravo.api.AdError;
import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.IFetchDownloadApkInfoCallback;
import com.elravo.api.IRewardsQueryCallback;
import com.elravo.api.ISdkViewTouchService;
import com.elravo.api.SdkTestPlug;
import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.baseutil.LogUtil;
import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnLoader.DemandRequest;
import com.elravo.sdk.business.adn.AdnLoader.DemandResultCallback;
import com.elravo.sdk.business.adn.AdnLoader.LoadCallback;
import com.elravo.sdk.business.adn.AdnLoader.LoadListener;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.bidding.BiddingResult;
import com.elravo.sdk.business.bidding.PriceCallBack;
import com.elravo.sdk.business.cache.AdCache;
import com.elravo.sdk.business.cache.AdCacheHelper;
import com.elravo.sdk.business.cache.AdCacheManager2;
import com.elravo.sdk.business.cache.AdFiller;
import com.elravo.sdk.business.cache.CachedAd;
import com.elravo.sdk.business.cache.MatchParamsConverter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.detective.DetectiveEvent;
import com.elravo.sdk.business.detective.DetectiveManager;
import com.elravo.sdk.business.download.ApkInfoFetcher;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.fetchad.AdFetchCallback;
import com.elravo.sdk.business.frequently.CircuitBreaker;
import com.elravo.sdk.business.monitor.MonitorManager;
import com.elravo.sdk.business.repeat.RepeatManager;
import com.elravo.sdk.business.tsl.TslInfo;
import com.elravo.sdk.business.tsl.TslManager;
import com.elravo.sdk.constant.AdClickType;
import com.elravo.sdk.dao.DaoManager;
import com.elravo.sdk.db.AdDbRecord;
import com.elravo.sdk.service.AdMatchParams;
import com.elravo.sdk.service.AdsReceiveCallback;
import com.elravo.sdk.service.AtmosphereParams;
import com.elravo.sdk.service.AtmosphereRequest;
import com.elravo.sdk.service.DownloadToastHelper;
import com.elravo.sdk.service.StructCacheService;
import com.elravo.sdk.service.StructCacheService.SubmitCallback;
import com.elravo.sdk.stats.StatsBuilder;
import com.elravo.sdk.stats.StatsRecorder;
import com.elravo.sdk.stats.session.SessionStatsHelper;
import com.elravo.sdk.stats.wa.WaStatsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 广告源的抽象, 代表一个广告源。
 * 提供初始化、广告加载。同时提供对外的接口，AdnAdapter。
 *
 */
public abstract class BaseAdn<T> implements AdnBridge {

    /**
     * Used as a tag in the no-fill run log written by the load listener.
     */
    private static final String TAG = "BaseAdn";

    protected         Application             application;
    protected         Context                 mContext;
    protected         AdnInfo                 adnInfo;
    /**
     * Request engine that owns this source; it supplies the slot key, session id, request flags,
     * server config, step recording and event reporting used throughout.
     */
    protected         AdRequest               engine;
    protected         String                  engineKey;
    protected         ConfigStore             serverConfig;
    /**
     * Set only through attachRecyleService.
     */
    protected         AdFiller                recycleService;
    /**
     * One-shot consumer of the load result: notifyLoadFinished calls it and then sets it to null,
     * so later finishes for the same load reach nobody.
     */
    protected         AdFetchCallback         adCallBack;
    /**
     * Set by onPriceTimeout; once true, onPriceReceived drops every later price. Volatile, so a
     * write made by the posted timeout task is seen by the thread that delivers the price.
     */
    private           volatile boolean        priceTimedOut;
    /**
     * Cleared by the runnable in notifyPriceCallback after it reports, so each callback set here
     * is called at most once.
     */
    protected         PriceCallBack           priceCallBack;
    protected         StatsRecorder           statsRecorder;
    /**
     * Assigned only in onPriceReceived; getPrice prefers it to the current adapter's price when
     * the bid-response-any flag is off.
     */
    protected         PriceInfo               priceInfo;
    /**
     * Kept as a single instance so that cancelPriceTimeout removes exactly the runnable that
     * startPriceTimeout posted.
     */
    private final Runnable priceTimeoutTask = new Runnable() {
        @Override
        public void run() {
            onPriceTimeout();
        }
    };

    /**
     * One-shot demand result target; callbackDemandResult calls it and then nulls it.
     */
    protected DemandResultCallback demandCallBack;
    /**
     * Adapters for loaded ads, held in a concurrent queue. A non-empty queue makes loadAd abort
     * early and makes onAdLoaded fail with INTERNAL_ERROR.
     */
    protected Queue<BaseAdnAdapter> adapterQueue = new ConcurrentLinkedQueue<BaseAdnAdapter>();
    /**
     * Random per instance; handleAdError passes it to the session phase record.
     */
    protected String                statsSessionId = "";
    /**
     * Random per instance, separate from the stats session id.
     */
    protected String                traceId        = "";

    /**
     * Preferred adapter in handleAdReceive, price fallback in getPrice, and required for
     * isReadyForShowImpl; it may be null.
     */
    protected BaseAdnAdapter currentAdapter;
    /**
     * Per-engine cache, read by loadAd when the cache policy allows it.
     */
    protected final AdCache<T> adCache;

    /**
     * Fallback fetcher, used for any adapter that has no entry in downloaderMap.
     */
    protected ApkInfoFetcher        apkDownloader;
    /**
     * Per-adapter download info fetchers; destroy removes an adapter's entry. It is a plain
     * HashMap.
     */
    protected final Map<BaseAdnAdapter, ApkInfoFetcher> downloaderMap = new HashMap<BaseAdnAdapter, ApkInfoFetcher>();
    /**
     * Last successful result. In this class it is only replaced by non-empty lists, so once set,
     * isAdReady stays true and loadAd re-dispatches it without fetching.
     */
    protected List<T> ads = new ArrayList<>();
    /**
     * Starts true and is cleared by the first listener result; while false, the load listener
     * ignores errors.
     */
    protected boolean awaitingLoad = true;

    /**
     * Passed unchanged to the monitor report after ads are submitted to the session.
     */
    protected boolean monitorFlag = false;


    //region -------------------- 构造、初始化 --------------------

    protected BaseAdn(AdnInfo adnInfo, AdRequest engine) {
        // Runs before this constructor assigns any field. By Java initialization order it also
        // runs before any subclass field initializer, so an override sees null engine and adnInfo
        // and its own fields still at their defaults. Only BaseAdn's own initializers (the queue,
        // the map, the empty ads list and both timeout runnables) have run at this point.
        onPreInit();

        this.engine = engine;
        this.adnInfo = adnInfo;
        // Engine key, slot-scoped server config, application context and a stats recorder keyed by
        // slot are all captured once here and are not refreshed later.
        this.engineKey = engine.getEngineKey();
        this.serverConfig = engine.getAdContext().getServerConfig();
        mContext = AdSdkBase.getApplicationContext();
        application = AdSdkBase.getApplication();
        statsRecorder = new StatsRecorder(adnInfo.getSlotKey());
        // Two independent random UUIDs give each instance its own stats session id and trace id.
        statsSessionId = UUID.randomUUID().toString();
        traceId = UUID.randomUUID().toString();
        // Cache looked up per engine; loadAd reads cached ads from it by placement id.
        adCache = AdCacheManager2.getCacheForRequest(engine);
    }

    /**
     * 是否有广告加载成功
     *
     * @return
     */
    public boolean isAdReady() {
        // True when ads holds at least one entry. An empty list is the initial state, so a new
        // instance is never ready.
        return !CollectionUtil.isEmpty(ads);
    }

    protected void logInfo(String msg) {
        // Each line carries the slot key, engine session id, adn name and placement id in
        // brackets, so messages from sources running side by side can be told apart.
        RunLog.i("Noah-Core",  "[%s]-[%s]-[%s]-[%s] %s", engine.getSlotKey(), engine.getSessionId(), adnInfo.getAdnName(), adnInfo.getPlacementId(), msg);
    }

    protected void logError(String msg) {
        RunLog.e("Noah-Core",  "[%s]-[%s]-[%s]-[%s] %s", engine.getSlotKey(), engine.getSessionId(), adnInfo.getAdnName(), adnInfo.getPlacementId(), msg);
    }

    /**
     * Empty hook called first in the constructor; see the ordering rule there.
     */
    protected void onPreInit() {

    }
    //endregion


    //region ---------- 广告加载 ----------

    @Override
    public void loadAd(AdFetchCallback callBack) {
        // Records the step, marks load start and stores the callback before any early exit. Every
        // exit below reaches notifyLoadFinished, directly or through an error or load dispatch,
        // and that method reads adCallBack.
        engine.recordStep(72, new String[]{adnInfo.getAdnIdString(), adnInfo.getPlacementId()});
        logInfo("load ad start!!!");
        statsRecorder.markLoadStart();
        adCallBack = callBack;

        // A previous load left adapters behind. The new callback is answered at once
        // (onAdaptersReady when the queue is non-empty, otherwise onAdnFinished with a null third
        // argument), and no fetch starts.
        if (!adapterQueue.isEmpty() || currentAdapter != null) {
            engine.recordStep(75, new String[]{adnInfo.getAdnIdString(), adnInfo.getPlacementId()});
            notifyLoadFinished();
            logError("adapter is not empty, load ad abort!!!");
            return;
        }

        // 校验当前是否有广告
        if (isAdReady()) {
            // Ads from an earlier load are dispatched again without a send record, cache lookup,
            // timeout or fetch.
            logInfo("ads ready!!!");
            dispatchLoadedAds(ads);
            return;
        }

        // The send record is skipped for info-flow sources.
        if (!adnInfo.isInfoflowAdn()) {
            notifyAdSend();
        }

        // 根据 cache 策略决定是否从 cache 获取缓存
        if (shouldUseCache()) {
            String placeId = adnInfo.getPlacementId();
            // Queries the engine cache by placement id with the configured ad count. A null or
            // empty result counts as a miss.
            List<T> cacheAds = adCache.getAdData(placeId, adnInfo.getAdCount());
            boolean isHitCache = cacheAds != null && !cacheAds.isEmpty();

            if (isHitCache) {
                logInfo("cache hit!!!");
                engine.recordStep(76, new String[]{adnInfo.getAdnIdString(), adnInfo.getPlacementId()});
                // A cache hit replaces ads and goes through the same dispatch as a network result,
                // so adapters and receive stats are handled the same way.
                ads = cacheAds;
                dispatchLoadedAds(cacheAds);
                return;
            } else if (isOnlyCacheRequest()) {
                logError("only use cache but cache not hit!!!");
                dispatchAdError(new AdError(-1, "only cache no ads"));
                return;
            }
        }

        LoadCallback<T> adnCallback = new LoadCallback<T>();
        Context context = getContext();
        // getContext falls back to the application context, so this is null only when neither an
        // activity nor an application context is available.
        if (context == null) {
            dispatchAdError(new AdError("loadAd context is null"));
            return;
        }

        // The timeout starts before fetchAd, so a fetch that never calls its listener still ends
        // through onLoadTimeout and notifyLoadFinished.
        startLoadTimeout();
        // Count and cache flags ride on the callback so that fetchAd implementations can read
        // them; both flags are recomputed from the current request info.
        adnCallback.fetchCount = adnInfo.getAdCount();
        adnCallback.useCache = shouldUseCache();
        adnCallback.onlyCache = isOnlyCacheRequest();
        adnCallback.listener = new LoadListener<T>() {
            @Override
            public void onAdLoaded(List<T> ads) {
                logInfo("fetch ad suc!!!, size = " + (ads == null ? 0 : ads.size()));
                // 加载成功
                awaitingLoad = false;
                // A non-empty list becomes the new ads and is dispatched; the circuit breaker sees
                // the list. A null or empty list is treated as no fill: an error is dispatched and
                // the circuit breaker receives null.
                if (ads != null && ads.size() > 0) {
                    BaseAdn.this.ads = ads;
                    dispatchLoadedAds(ads);
                    CircuitBreaker.getInstance().recordResponse(adnInfo, ads);
                } else {
                    engine.recordStep(100, new String[]{adnInfo.getAdnIdString(), adnInfo.getPlacementId()});
                    dispatchAdError(new AdError("loadAd response is null"));
                    // 熔断器请求成功，但是广告是空
                    CircuitBreaker.getInstance().recordResponse(adnInfo, null);

                    //添加异常广告的埋点数据
                    RunLog.i("Noah-Core", engine.getSessionId(), engine.getSlotKey(), ":", adnInfo.getAdnId(), TAG, "loadAd no fill");
                }
            }

            @Override
            public void onError(AdError adError) {
                logError("fetch ad error!!!, code = " + adError.getErrorCode() + ", msg = " + adError.getErrorMessage());
                // 加载失败
                if (!awaitingLoad) { // 已经回调过, 不再反馈错误
                    return;
                }
                awaitingLoad = false;
                // The error event is reported before dispatch, and so before onAdError clears the
                // callback.
                engine.reportEvent("adError", StatsBuilder.buildAdStats(adnInfo, null, adError.getErrorCode(), adError.getErrorMessage()));
                dispatchAdError(adError);
                CircuitBreaker.getInstance().recordResponse(adnInfo, null);
            }

            @Override
            public void onFinish() {
            }
        };

        logInfo("fetch ad start!!!");
        // Subclass request. If it never calls the listener, only the load timeout ends the load.
        fetchAd(adnCallback);
    }

    /**
     * Chooses the thread for onAdLoaded. With async responses enabled, a call on the main thread
     * moves to ThreadUtil.execute and a call on any other thread runs inline; with them off, the
     * work is always posted with ThreadUtil.post(2, ...).
     */
    protected void dispatchLoadedAds(final List<T> ads) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    onAdLoaded(ads);
                }
            }
        };
        if (engine.getRequestInfo().enableRespAsync) {
            if (ThreadUtil.isMainThread()) {
                ThreadUtil.execute(runnable);
            } else {
                runnable.run();
            }
        } else {
            ThreadUtil.post(2,
                    runnable);
        }
    }

    protected void onAdLoaded(List<T> ads) {
        // An empty list is reported as NO_FILL. A non-empty list must find no adapters left over,
        // or the load fails with INTERNAL_ERROR before the subclass hooks run.
        if (!ads.isEmpty()) {
            if (currentAdapter != null || !adapterQueue.isEmpty()) {
                engine.recordStep(99, new String[]{adnInfo.getAdnIdString(), adnInfo.getPlacementId()});
                onAdError(AdError.INTERNAL_ERROR);
                return;
            }

            // The validateAds hook can reject the batch; the default returns null and accepts
            // every list.
            AdError error = validateAds(ads);
            if (error != null) {
                onAdError(error);
                return;
            }

            engine.recordStep(73, new String[]{adnInfo.getAdnIdString(), adnInfo.getPlacementId()});
            // The onLoadedAds hook runs before handleAdReceive. handleAdReceive reads
            // currentAdapter and adapterQueue for stats, the session submit and the fetch
            // callback.
            onLoadedAds(ads);
            handleAdReceive();
        } else {
            onAdError(AdError.NO_FILL);
        }
    }

    /**
     * 广告加载错误时执行dispachAdError
     *
     * @param adError 错误信息
     */
    protected void dispatchAdError(final AdError adError) {
        // Unlike dispatchLoadedAds, with async responses off the error runs inline on the calling
        // thread instead of being posted.
        Runnable runnableAdError = new Runnable() {
            @Override
            public void run() {
                onAdError(adError);
            }
        };
        if (engine.getRequestInfo().enableRespAsync) {
            if (ThreadUtil.isMainThread()) {
                ThreadUtil.execute(runnableAdError);
            } else {
                runnableAdError.run();
            }
        } else {
            // 未启用服务回调线程切换, 默在请求线程执行, 以兼容老逻辑
            runnableAdError.run();
        }
    }

    protected void onAdError(AdError error) {
        // Order: stats, error added to the engine, an optional detailed log, timeout cancel, phase
        // and error stats, the one-shot callback, then an engine status update with code 0 and
        // price -1.
        statsRecorder.markLoadError();
        reportError(error);

        String insuranceStatus = adnInfo.hasBidStatus() ? "ad error: [insurance] " : "ad error: ";
        // The detailed log is built only when server config needsRefresh is true. It uses the
        // first domain label when the preload count is 1, the first layer label when the sort
        // weight is 1, PD when bid type four is set (otherwise RTB), and the text "null" for a
        // null error.
        if (engine.getAdContext().getServerConfig().needsRefresh()) {
            String retry = String.valueOf(adnInfo.getAdnRetryCount());
            String level = adnInfo.getAdnPreloadCount() == 1 ? "串行域" : "并行域";
            String rerank = adnInfo.getSortWeight() == 1 ? "[串行层]" : "[并行层]";
            String priority = "[优先级:" + adnInfo.getRerankPriority() + "]";
            String adn = "[" + adnInfo.getAdnName() + "]";
            String errorMsg = "[" + (error != null ? error.getErrorMessage() : "null") + "]";
            String placementId = "[" + adnInfo.getPlacementId() + "]";
            String retryInfo = level + " [" + retry + " " + rerank + "] " + priority + " " + (adnInfo.isBidTypeFour() ? "[PD]" : "[RTB]") + " " + adn + " "
                    + placementId + " " + errorMsg;
            LogUtil.adLog("Noah-Ad", adnInfo.getSlotKey(), new String[]{insuranceStatus + retryInfo});
        }

        // The timeout is cancelled before the callback fires, so onLoadTimeout cannot report a
        // second finish for this load.
        cancelLoadTimeout();
        handleAdError(error);
        notifyLoadFinished();
        engine.updateAdnStatus(getAdnInfo(), 0, -1d);
    }

    /**
     * 启动请求
     *
     * @param demandRequest
     */
    @Override
    public void loadDemandAd(DemandRequest demandRequest) {
        // Stores the demand callback first. For api type 7 the method returns here with nothing
        // fetched and no result reported.
        engine.recordStep(90, new String[]{adnInfo.getAdnIdString(), adnInfo.getPlacementId()});
        demandCallBack = demandRequest.demandCallBack;
        logInfo("load demand ad start!!!");
        if (getAdnInfo().getApiType() == 7) {
            return;
        }

        statsRecorder.setRequestId(demandRequest.getRequestId());

        // One ad is fetched by default. A bidding adn instead asks the cache's countAds for this
        // placement with the configured cache count. demandCount is a final copy, so the listener
        // can use it.
        int fetchCount = 1;
        if (adnInfo.isBiddingAdn()) {
            fetchCount = AdCacheManager2.getCacheForRequest(engine).countAds(adnInfo.getPlacementId(), adnInfo.getCacheCount());
        }

        LoadCallback<T> adnCallback = new LoadCallback<T>();
        Context context = getContext();
        if (context == null) {
            dispatchDemandError(new AdError("loadDemandAd context is null"));
            return;
        }
        final int demandCount = fetchCount;
        adnCallback.fetchCount = fetchCount;
        // Demand loads never read the cache; their ads go into the cache filter in handleDemandAds
        // instead.
        adnCallback.useCache = false;
        adnCallback.onlyCache = false;
        adnCallback.listener = new LoadListener<T>() {
            @Override
            public void onAdLoaded(List<T> ads) {
                logInfo("fetch demand ad suc!!!, size = " + (ads == null ? 0 : ads.size()));
                // 加载成功
                dispatchDemandAds(demandCount, ads);
            }

            @Override
            public void onError(AdError adError) {
                logError("fetch ad error!!!, code = " + adError.getErrorCode() + ", msg = " + adError.getErrorMessage());
                // 加载失败
                dispatchDemandError(new AdError("native ad error : code = " + adError.getErrorCode() + " msg = " + adError.getErrorMessage()));
            }

            @Override
            public void onFinish() {

            }
        };

        // The send is logged before fetchAd, so the send stats come before any receive or error.
        logDemandSend(demandCount);
        logInfo("fetch demand ad start!!!");
        fetchAd(adnCallback);
    }

    protected void handleDemandAds(final int fetchCount, List<T> ads) {
        // A null list becomes a demand error. An empty list is still logged as a receive and
        // reported with success true.
        if (ads == null) {
            onDemandError(new AdError("loadDemandAd response is null"));
            return;
        }
        final List<Pair<Object, AdnProduct>> cacheInfo = new ArrayList<>();
        List<AdnProduct> products = new ArrayList<>();
        for (T ad : ads) {
            // Null entries are skipped, but ads.size() still counts them. For example, [a, null,
            // b] stores 3 under key 1023 on both products and passes adsCount 3 with only two
            // products.
            if (ad == null) {
                continue;
            }
            AdnProduct product = buildAdProduct(ad);
            product.put(1023, ads.size());
            products.add(product);
            cacheInfo.add(new Pair<Object, AdnProduct>(ad, product));
        }

        engine.recordStep(91, new String[]{adnInfo.getAdnIdString(), adnInfo.getPlacementId()});
        // Each ad is paired with its product, built into cache entries with the recorder's load
        // info, and handed to the engine cache's filterAds.
        AdCacheManager2.getCacheForRequest(engine).filterAds(AdCacheHelper.buildCacheAds(engine, cacheInfo, statsRecorder.getLoadInfo()));

        logDemandReceive(fetchCount, ads.size(), products);
    }

    protected void dispatchDemandAds(final int fetchCount, final List<T> ads) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handleDemandAds(fetchCount, ads);
            }
        };
        // Unlike dispatchLoadedAds, this always leaves the caller's thread: execute when async
        // responses are on, post(2) otherwise.
        if (engine.getRequestInfo().enableRespAsync) {
            ThreadUtil.execute(runnable);
        } else {
            ThreadUtil.post(2, runnable);
        }
    }

    protected AdnProduct buildAdProduct(T ad) {
        // Starts from the shared base fields and then adds per-ad values.
        AdnProduct product = createBaseAdnProduct();
        product.put(1010, getCreateType2(ad));
        // Overwrites the base price under key 105. A positive getPrice is kept; otherwise the ad's
        // discounted real-time price is used. For example, getPrice -1 with origin 10 and rate 0.8
        // stores 8.0.
        product.put(105, getDisplayPrice(ad));
        product.put(1060, getOriginPrice(ad));
        product.put(102, "查看详情");
        // The ad's hashCode and its cache identity both go on the product.
        product.put(1090, ad.hashCode());
        product.put(1053, AdCacheHelper.getAdIdentity(ad));
        AdnExtraInfo extraInfo = getAdnProductInfo(ad);
        // Tracking fields are added only when a subclass returns extra info.
        if (extraInfo != null) {
            product.put(1021, extraInfo.getTrackingId());
            product.put(1049, extraInfo.getTrackingSource());
        }
        return product;
    }
    //endregion


    //region -------------------- 基本数据获取 --------------------
    protected abstract void fetchAd(LoadCallback<T> callback);

    /**
     * These default getters return "", -1 or null. buildRequestInfo and the discount match receive
     * these values unless a subclass overrides them.
     */
    protected String getCreativeId(T t) {
        return "";
    }

    protected int getAdCategory(T t) {
        return -1;
    }

    protected int getAdStyle(T t) {
        return -1;
    }

    protected int getAdSourceType(T t) {
        return -1;
    }

    protected String getAdExtraInfo(T t) {
        return "";
    }

    protected int getCreateType2(T t) {
        return -1;
    }

    protected AdnExtraInfo getAdnProductInfo(T t) {
        return null;
    }

    /**
     * Takes Object so that getConfigPrice can pass any ad. The -1.0 default makes getRealTimePrice
     * return -1.0 without applying a discount.
     */
    protected double getOriginPrice(Object t) {
        return -1.0;
    }

    public String getSlotKey() {
        return engine.getSlotKey();
    }

    @Override
    public BaseAdnAdapter getAdAdapter() {
        // Null when no adapter has been chosen.
        return currentAdapter;
    }

    @Override
    public List<BaseAdnAdapter> getAdAdapters() {
        // Copies the concurrent queue into a new list, so callers iterate a snapshot and their
        // changes do not reach the queue.
        return new ArrayList<>(adapterQueue);
    }

    public T getAd() {
        // First loaded ad, or null before any load has succeeded.
        return ads.size() > 0 ? ads.get(0) : null;
    }

    public AdSdkBase getAdContext() {
        return engine.getAdContext();
    }

    /**
     * 初始化后 必有AdnInfo
     *
     * @return
     */
    @Override
    public AdnInfo getAdnInfo() {
        return adnInfo;
    }

    @Override
    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    @Override
    public int getStatus() {
        return statsRecorder.getStatus();
    }

    /**
     * 放弃加载广告
     */
    @Override
    public void onAbort(int type) {
        statsRecorder.markAbort(type);
    }

    /**
     * 获取ecpm
     */
    @Override
    public double getPrice() {
        // Order: the adn real price when the bid-response-any flag is set; otherwise the received
        // price info; otherwise the current adapter product's price; otherwise -1.0. For example,
        // with the flag off, no price info and no adapter, the result is -1.0.
        double realPrice = adnInfo.getRealPrice();
        if (adnInfo.isBidResponseAny()) {
            return realPrice;
        } else {
            if (priceInfo != null) {
                return priceInfo.getPrice();
            }
            return currentAdapter != null ? currentAdapter.getAdObject().getPrice() : -1.0;
        }
    }

    /**
     * 获取上报用的ecpm
     */
    protected double getDisplayPrice(T icectr) {
        //优先展示后台实时价格
        double displayPrice = getPrice();
        // Zero counts as missing as well as negative values, so a configured price of 0 falls back
        // to the per-ad real-time price.
        if (displayPrice <= 0) {
            // 如果后台没返回实时价格，fallback到adn返回的ecpm
            displayPrice = getRealTimePrice(icectr);
        }
        return displayPrice;
    }

    /**
     * 获取广告实时ecpm
     */
    protected double getRealTimePrice(T icectr) {
        // A positive origin price is multiplied by the discount rate through StringUtil.multiply,
        // with 6 as its last argument; for example, 10.0 at rate 0.85 gives 8.5. A zero or
        // negative origin price is returned unchanged.
        double orgPrice = getOriginPrice(icectr);
        double discountRate = getDiscountRate(icectr);
        double discountPrice;
        if (orgPrice > 0) {
            discountPrice = StringUtil.multiply(orgPrice, discountRate, 6);
        } else {
            discountPrice = orgPrice;
        }
        logInfo("getRealTimePrice, origin price: " + orgPrice + ", discount price: " + discountPrice);
        return discountPrice;
    }

    protected double getConfigPrice(Object icectr) {
        // Returns the adn real price when the bid-response-any flag is set, otherwise the ad's
        // origin price.
        if (adnInfo.isBidResponseAny()) {
            return adnInfo.getRealPrice();
        }
        return getOriginPrice(icectr);
    }

    protected boolean shouldApplyDiscount(Object icectr) {
        // Default true, so every ad is discounted unless a subclass opts out; the server force
        // flag in getDiscountRate overrides an opt-out.
        return true;
    }

    /**
     * 上报实时ecpm时，获取对应的折扣率
     */
    protected double getDiscountRate(T icectr) {
        // The discount applies when the slot's force flag in server config equals 1 (default 0) or
        // when shouldApplyDiscount allows it; otherwise the rate is 1.0 and leaves the price
        // unchanged.
        AdSdkBase adSdk = engine.getAdContext();
        boolean isForceApplyDiscount = adSdk.getServerConfig().getIntOrDefault(engine.getSlotKey(), "noah_force_ad_use_discount", 0) == 1;
        if (isForceApplyDiscount || shouldApplyDiscount(icectr)) {
            AdMatchParams params = buildRequestInfo(icectr);
            // The match price is the adn real price when positive, otherwise the ad's origin
            // price. The match params become a map that adnInfo.getDiscount uses to pick the rate.
            params.price = adnInfo.getRealPrice() > 0 ? adnInfo.getRealPrice() : getOriginPrice(icectr);
            Map<String, String> match = MatchParamsConverter.toMap(params);
            double discount = adnInfo.getDiscount(match);
            logInfo("enableRealTimePriceDiscount = true, discount = " + discount);
            return discount;
        }
        return 1D;
    }



    //endregion


    //region -------------------- adnadapter 构造相关 --------------------

    protected Activity getActivity() {
        // Null when the engine holds no activity reference or the reference is empty.
        if (engine.getActivityRef() != null) {
            return engine.getActivityRef().get();
        }
        return null;
    }

    public AdnProduct createBaseAdnProduct() {
        // Base product filled from adnInfo, the engine and server config. Subclasses and
        // buildAdProduct add per-ad keys on top of it.
        AdnProduct product = new AdnProduct(adnInfo);

        // Price at creation time from getPrice, which may be -1.0 before any price is known.
        product.put(105, getPrice());
        product.put(111, adnInfo.getAdnName());
        product.put(1044, adnInfo.getAdnLocalName());
        product.put(113, adnInfo.getSortWeight());
        product.put(1007, adnInfo.getAdnBidType());
        product.put(114, adnInfo.getFillCount());
        product.put(115, adnInfo.getPlacementId());
        product.put(120, adnInfo.getAdnAppKey());
        product.put(116, engine.getSessionId());
        product.put(117, adnInfo.getAdnId());
        product.put(118, adnInfo.getApiType());
        product.put(1019, adnInfo.getAdnStrategy());
        product.put(1040, adnInfo.getAdnPosId());
        product.put(1037, adnInfo.getBidToken());
        product.put(1035, adnInfo.getAdnUnitId());
        product.put(1047, adnInfo.getRerankPriority());
        product.put(1031, adnInfo.isNeedsBidResponse() ? 1 : 0);
        product.put(1032, engine.getServerId());
        product.put(1069, engine.getRequestInfo().scene);
        product.put(1051, adnInfo.getCacheCount());
        product.put(1052, adnInfo.isCacheSwitchTwo() ? 1 : 0);
        product.put(1034, adnInfo.getFloorPrice());
        product.put(1092, new TslInfo());

        product.put(1059, adnInfo.getFloorState());
        // Base discount looked up with a null match map, unlike the per-ad map used in
        // getDiscountRate.
        double baseDiscount = adnInfo.getDiscount(null);
        product.put(1083, baseDiscount);
        // Integer config read by slot key and adn name.
        product.put(508, serverConfig.getIntValue(getSlotKey(), adnInfo.getAdnName()));
        product.put(1089, buildAtmosphereConfig());
        // Per-slot, per-adn integer config with a default of 2 when nothing is set.
        int adnFeedCce = serverConfig.getIntValueWithFallback(getSlotKey(), getAdnInfo().getAdnId(), "admob_cce_poi", 2);
        product.put(529, adnFeedCce);
        product.put(1045, engine.isWhiteListTest() ? 1 : 0);
        product.put(528, getSlotKey());
        product.put(1153, engine.getAppKey());
        product.put(1006, false);
        product.put(1008, isCacheRerankEnabled());
        // Stores this adn on the product so that holders of the product can reach back to it.
        product.put(1009, this);

        // Creation time, cache duration and their sum are stored. For example, time 1000 with
        // duration 600000 stores 601000 under key 1077.
        long imageFetchTime = System.currentTimeMillis();
        long noahCacheTime = BaseAdnAdapter.computeCacheDuration(serverConfig, adnInfo);
        product.put(1005, imageFetchTime);
        product.put(119, noahCacheTime);
        product.put(1077, imageFetchTime + noahCacheTime);

        return product;
    }

    protected AdMatchParams buildRequestInfo(final T icectr) {
        // Match params come from the slot key, the adn id and the per-ad hooks, whose defaults are
        // -1 or "".
        AdMatchParams requestInfo = new AdMatchParams();
        requestInfo.slotKey = adnInfo.getSlotKey();
        requestInfo.adnId = adnInfo.getAdnId();
        requestInfo.adSourceType = getAdSourceType(icectr);
        requestInfo.adStyle = getAdStyle(icectr);
        requestInfo.adCategory = getAdCategory(icectr);
        requestInfo.adExtraInfo = getAdExtraInfo(icectr);
        requestInfo.createType = getCreateType2(icectr);
        return requestInfo;
    }

    protected AtmosphereParams buildAtmosphereConfig() {
        // An atmosphere request is built only when the slot's switch equals 1 (default 0) and the
        // configured URL is non-empty; otherwise the method returns null and key 1089 holds null.
        boolean atmosphereSwitch = engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "noah_atmosphere_swtich", 0) == 1;
        if (atmosphereSwitch) {
            String url = engine.getAdContext().getServerConfig().getStringWithDefault(engine.getSlotKey(), "noah_atmosphere_url", "");
            if (StringUtil.isNotEmpty(url)) {
                AtmosphereRequest config = new AtmosphereRequest(url);
                config.setRequestType(1);
                config.setAdnId(adnInfo.getAdnId());
                config.setAppKey(engine.getAppKey());
                config.setSlotKey(engine.getSlotKey());
                config.setAdnStrategy(adnInfo.getAdnStrategy());
                config.setPlacementId(adnInfo.getPlacementId());
                config.setSessionId(engine.getSessionId());
                config.setAdnUnitId(adnInfo.getAdnUnitId());
                return config;
            }
        }
        return null;
    }

    protected final Context getContext() {
        // The activity is preferred, with the application context as the fallback.
        Context context = getActivity();
        return context != null ? context : AdSdkBase.getApplicationContext();
    }
    //endregion


    //region -------------------- 未展示前可能修改的数据 --------------------

    public void setAdCallBack(AdFetchCallback adCallBack) {
        this.adCallBack = adCallBack;
    }

    public void setPriceCallBack(PriceCallBack callBack) {
        // notifyPriceCallback clears this after it reports, so a caller must set a new callback
        // before each price round.
        this.priceCallBack = callBack;
    }

    public AdFetchCallback getAdCallBack() {
        return adCallBack;
    }
    //endregion


    //region-------------------- Price相关 --------------------

    @Override
    public void fetchPrice(PriceCallBack callBack) {
        // The callback is stored before the price path runs, so both the success path and the
        // timeout path can report to it.
        this.priceCallBack = callBack;
        boolean isFetchPriceSuccess = fetchPriceFromConfig();
        if (!isFetchPriceSuccess) {
            onPriceError();
        }
    }

    protected boolean fetchPriceFromConfig() {
        // The config path sends and receives at once. It starts the timeout, then immediately
        // delivers the adn real price, which cancels that timeout.
        LogUtil.info("Noah-Core", engine.getSessionId(), engine.getSlotKey(), "BaseAdn", "fetch price from config",
                        "adn name:" + adnInfo.getAdnName() + " appKey: " + adnInfo.getAdnAppKey() + " placementId: " + adnInfo.getPlacementId());
        sendPriceRequest(); // 请求开始
        onPriceReceived(new PriceInfo(adnInfo.getRealPrice()));  // 请求结束
        // Always returns true here, so fetchPrice reaches onPriceError only through a subclass
        // override that returns false.
        return true;
    }

    @Override
    public void notifyBid(BiddingResult result) {
        // Each queued adapter found in the winners gets a win notice, and each found in the losers
        // gets a loss notice with reason -1. Adapters in neither set get nothing.
        if (adapterQueue.isEmpty()) {
            return;
        }
        for (BaseAdnAdapter adapter : adapterQueue) {
            if (result.winAdapters.contains(adapter)) {
                LogUtil.debug("Noah-Core", "BaseAdn",
                        adnInfo.getAdnId() + " " + adnInfo.getPlacementId() + " bidding win");
                // The price is truncated to int, so 12.9 is sent as 12. The default win and loss
                // senders are empty.
                sendWinNotification(adapter, (int) adapter.getPrice());
                continue;
            }
            if (result.lossAdapters.contains(adapter)) {
                LogUtil.debug("Noah-Core", "BaseAdn",
                        adnInfo.getAdnId() + " " + adnInfo.getPlacementId() + " bidding loss");
                sendLossNotification(adapter, (int) adapter.getPrice(), -1);
            }
        }
    }

    private void onPriceTimeout() {
        LogUtil.info("Noah-Core", engine.getSessionId(), engine.getSlotKey(), "BaseAdn", "fetch price timeout",
                        "adn name:" + getAdnInfo().getAdnName());
        // The flag is set before notifying, so a price that arrives later is ignored by
        // onPriceReceived.
        priceTimedOut = true;
        notifyPriceCallback();

        // The timeout event is reported after the callback runnable has been posted.
        engine.reportEvent("adPriceTimeout", StatsBuilder.buildAdMap(adnInfo, null));
    }

    private void cancelPriceTimeout() {
        ThreadUtil.removeRunnable(priceTimeoutTask);
    }

    /**
     * 启动报价超时计时
     */
    private void startPriceTimeout() {
        // The delay comes from per-slot, per-adn config with a default of 5000 and is posted with
        // selector 2.
        int timeout = serverConfig.getIntValueWithFallback(getSlotKey(), getAdnInfo().getAdnId(), "price_time_out", 5000);
        ThreadUtil.postDelayed(2,
                priceTimeoutTask, timeout);
    }
    //endregion


    //region -------------------- 广告加载超时 --------------------

    protected void onLoadTimeout() {
        // Records the timeout and adds a TIMEOUT error, then finishes the load. A result that
        // arrives later still runs its stats and reports but finds adCallBack already cleared.
        LogUtil.info("Noah-Core", engine.getSessionId(), engine.getSlotKey(), "BaseAdn", "load ad timeout",
                        "adn name:" + getAdnInfo().getAdnName());
        statsRecorder.markLoadTimeout();
        reportError(AdError.TIMEOUT);
        engine.reportEvent("adTimeout", StatsBuilder.buildAdMap(adnInfo, null));

        // 通知等待的任务
        notifyLoadFinished();
    }

    private void cancelLoadTimeout() {
        ThreadUtil.removeRunnable(loadTimeoutTask);
    }

    private void startLoadTimeout() {
        // The delay is taken from adnInfo each time a load starts.
        final long timeout = adnInfo.getTimeout();
        logInfo("post time out runnable, timeout: " + timeout);
        ThreadUtil.postDelayed(2,
                loadTimeoutTask, timeout);
    }

    /**
     * Two stages: the delayed runnable only re-dispatches onLoadTimeout, to ThreadUtil.execute
     * when async responses are on and to post(2) otherwise, matching the other load dispatches.
     */
    private final Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Runnable loadTimeout = new Runnable() {
                @Override
                public void run() {
                    onLoadTimeout();
                }
            };
            if (engine.getRequestInfo().enableRespAsync) {
                ThreadUtil.execute(loadTimeout);
            } else {
                ThreadUtil.post(2, loadTimeout);
            }
        }
    };

    protected void reportError(AdError adError) {
        // Null errors are ignored. Otherwise the adn name and placement id are appended to the
        // message, and the resulting error is added to the engine.
        if (null != adError) {
            adError = adError.appendMessage("adn:" + adnInfo.getAdnName() + "/" + adnInfo.getPlacementId());
            engine.addError(adError);
        }
    }
    //endregion


    //region -------------------- ADN 请求生命周期回调与通知 --------------------

    /**
     * 标记正在请求实时报价, 记录开始时间.
     */
    protected final void sendPriceRequest() {
        // The timeout is started first, so even an immediate price is measured against it.
        startPriceTimeout();
        statsRecorder.markPriceSend();
        engine.reportEvent("adPriceSend", StatsBuilder.buildAdMap(adnInfo, null));
    }

    /**
     * 标记收到价格
     */
    protected final void onPriceReceived(PriceInfo priceInfo) {
        // After a timeout the price is dropped entirely, so priceInfo and the stats keep their
        // earlier state.
        if (priceTimedOut) { // 已超时，价格没用了
            return;
        }

        // Order: store the price, stats, event, cancel the timeout, then notify the callback.
        this.priceInfo = priceInfo;
        statsRecorder.markPriceReceive();
        engine.reportEvent("adPriceReceive", StatsBuilder.buildAdMap(adnInfo, null));
        cancelPriceTimeout();
        notifyPriceCallback();
    }

    /**
     * 标记获取报价响应错误
     */
    protected final void onPriceError() {
        // No price info is stored, so getPrice keeps falling back to the adapter price or -1.0.
        engine.reportEvent("adPriceError", StatsBuilder.buildAdMap(adnInfo, null));
        cancelPriceTimeout();
        notifyPriceCallback();
    }

    protected void notifyAdSend() {
        // Send record without extra stats fields.
        recordAdSend(null);
    }

    protected void recordAdSend(Map<String, String> appendInfo) {
        // Send stats, the send event, an optional detailed log, a database action record, a
        // test-plug event with code 1 and an engine status update with code -1.
        statsRecorder.markAdSend();
        WaStatsHelper.reportAdSendStat(engine, adnInfo, statsRecorder, appendInfo);
        engine.reportEvent("adSend", StatsBuilder.buildAdMap(adnInfo, null));
        String insuranceStatus = adnInfo.hasBidStatus() ? "ad send: [insurance] " : "ad send: ";
        if (engine.getAdContext().getServerConfig().needsRefresh()) {
            String retry = String.valueOf(adnInfo.getAdnRetryCount());
            String level = adnInfo.getAdnPreloadCount() == 1 ? "串行域" : "并行域";
            String rerank = adnInfo.getSortWeight() == 1 ? "[串行层]" : "[并行层]";
            String priority = "[优先级:" + adnInfo.getRerankPriority() + "]";
            String adn = "[" + adnInfo.getAdnName() + "]";
            String subId = "[" + adnInfo.getAdnSubKey() + "]";
            String placementId = "[" + adnInfo.getPlacementId() + "]";
            String retryInfo = level + " [" + retry + " " + rerank + "] " + priority + " " + (adnInfo.isBidTypeFour() ? "[PD]" : "[RTB]") + " " + adn + " "
                    + placementId + " " + adnInfo.getApiType() + " " + subId;
            LogUtil.adLog("Noah-Ad", adnInfo.getSlotKey(), new String[]{insuranceStatus + retryInfo});
        }

        // The action record carries the slot key and placement id, with null title and text.
        AdDbRecord actionRecord = new AdDbRecord(getSlotKey(), "ad_send", adnInfo.getPlacementId(), null, null);
        DaoManager.getInstance().saveAction(actionRecord);

        SdkTestPlug.getInstance().addAdEvent(engine, 1);
        engine.updateAdnStatus(getAdnInfo(), -1, -1d);
    }

    protected void handleAdReceive() {
        // Also cancels the load timeout, so a success cannot later be reported as a timeout.
        statsRecorder.markAdReceive();
        cancelLoadTimeout();
        recordReceiveStats(getAdAdapters());

        Map<String, Object> stats = StatsBuilder.buildAdMap(adnInfo, currentAdapter);
        AdnProduct adnProduct = null;
        // Stats come from currentAdapter when set, otherwise the first queued adapter. With
        // neither, only the base map is reported and the engine status is not updated here.
        BaseAdnAdapter adnAdapter = currentAdapter != null ? currentAdapter : (!getAdAdapters().isEmpty() ? getAdAdapters().get(0) : null);
        if (adnAdapter != null) {
            adnProduct = adnAdapter.getAdObject();
            stats.put("adSdkDetail", adnProduct.getAdDetail());
            if (adnProduct.getExtraStats() != null) {
                stats.put("adSdkExtraStats", adnProduct.getExtraStats());
            }
            stats.put("adSdkAssetsId", adnProduct.getAssetId());
            stats.put("adTopViewType", adnProduct.getAdnEndCard());

            // Status code 1 with the chosen product's price.
            engine.updateAdnStatus(getAdnInfo(), 1, adnProduct.getPrice());

            String insuranceStatus = adnAdapter.getAdnInfo().hasBidStatus() ? "ad receive: [insurance] " : "ad receive: ";
            if (engine.getAdContext().getServerConfig().needsRefresh()) {
                String retry = String.valueOf(adnInfo.getAdnRetryCount());
                String level = adnInfo.getAdnPreloadCount() == 1 ? "串行域" : "并行域";
                String rerank = adnInfo.getSortWeight() == 1 ? "[串行层]" : "[并行层]";
                String priority = "[优先级:" + adnInfo.getRerankPriority() + "]";
                String adn = "[" + adnInfo.getAdnName() + "]";
                String placementId = "[" + adnInfo.getPlacementId() + "]";
                String price = "[" + adnProduct.getPrice() + "]";
                // The log line tags the product as cache when its source kind is above 0,
                // otherwise as net, followed by the price and asset id.
                String retryInfo = level + " [" + retry + " " + rerank + "] " + priority + " " + (adnInfo.isBidTypeFour() ? "[PD]" : "[RTB]") + " " + adn + " "
                        + placementId + " " + adnInfo.getApiType() + " " + (adnProduct.getAdnSourceKind() > 0 ? "[cache]" : "[net]") + " " + price + " " + "[" + adnProduct.getAssetId() + "]";
                LogUtil.adLog("Noah-Ad", adnInfo.getSlotKey(), new String[]{insuranceStatus + retryInfo});
            }
        }

        // Adapter products are submitted to the session. The callback runs only if the submit
        // reaches it, since reportAdsToSession returns early when there are no adapters.
        reportAdsToSession(new AdsReceiveCallback() {
            @Override
            public void onAdsReceived(final List<AdnProduct> products) {
                final List<BaseAdnAdapter> adnAdapters = getAdAdapters();
                // Pending callbacks are flushed (posted with selector 1) only for adapters whose
                // product appears in the list handed back by the submit.
                if (!CollectionUtil.isEmpty(products)
                        && !CollectionUtil.isEmpty(adnAdapters)) {
                    ThreadUtil.post(1,
                            new Runnable() {
                                @Override
                                public void run() {
                                    for (BaseAdnAdapter adapter : adnAdapters) {
                                        if (products.contains(adapter.getAdObject())) {
                                            adapter.flushPendingCallback();
                                        }
                                    }
                                }
                            });
                }

                // The monitor report runs in the callback even when nothing was flushed.
                MonitorManager.getInstance().reportAdsMonitor(getAdContext(), adnInfo, getAdAdapters(), monitorFlag);
            }
        });
        // The receive event goes out before the fetch callback fires.
        engine.reportEvent("adReceive", stats);

        notifyLoadFinished();
        SdkTestPlug.getInstance().addAdEvent(engine, 2);
    }

    protected void logDemandSend(int fetchCount) {
        // Demand send stats always go out; the detailed log is written only when server config
        // needsRefresh is true.
        WaStatsHelper.reportDemandSend(engine, adnInfo, fetchCount, statsRecorder);
        if (engine.getAdContext().getServerConfig().needsRefresh()) {
            String retry = String.valueOf(adnInfo.getAdnRetryCount());
            String level = adnInfo.getAdnPreloadCount() == 1 ? "串行域" : "并行域";
            String rerank = adnInfo.getSortWeight() == 1 ? "[串行层]" : "[并行层]";
            String priority = "[优先级:" + adnInfo.getRerankPriority() + "]";
            String adn = "[" + adnInfo.getAdnName() + "]";
            String subId = "[" + adnInfo.getAdnSubKey() + "]";
            String placementId = "[" + adnInfo.getPlacementId() + "]";
            String retryInfo = level + " [" + retry + " " + rerank + "] " + priority + " " + (adnInfo.isBidTypeFour() ? "[PD]" : "[RTB]") + " " + adn + " "
                    + placementId + " " + subId;
            LogUtil.adLog("Noah-Ad", adnInfo.getSlotKey(), new String[]{"ad send: [demand] " + retryInfo});
        }
    }

    protected void logDemandReceive(int fetchCount, int adsCount, List<AdnProduct> products) {
        // Reports receive stats, then the one-shot demand success, then the optional log.
        WaStatsHelper.reportDemandReceive(engine, adnInfo, fetchCount, adsCount, products, statsRecorder);
        callbackDemandResult(true);
        if (engine.getAdContext().getServerConfig().needsRefresh()) {
            String retry = String.valueOf(adnInfo.getAdnRetryCount());
            String level = adnInfo.getAdnPreloadCount() == 1 ? "串行域" : "并行域";
            String rerank = adnInfo.getSortWeight() == 1 ? "[串行层]" : "[并行层]";
            String priority = "[优先级:" + adnInfo.getRerankPriority() + "]";
            String adn = "[" + adnInfo.getAdnName() + "]";
            String subId = "[" + adnInfo.getAdnSubKey() + "]";
            String placementId = "[" + adnInfo.getPlacementId() + "]";
            String retryInfo = level + " [" + retry + " " + rerank + "] " + priority + " " + (adnInfo.isBidTypeFour() ? "[PD]" : "[RTB]") + " " + adn + " "
                    + placementId + " " + subId;
            LogUtil.adLog("Noah-Ad", adnInfo.getSlotKey(), new String[]{"ad receive: [demand] " + retryInfo});
        }
    }

    protected void onDemandError(AdError error) {
        // Reports demand error stats and then the one-shot demand failure.
        engine.recordStep(92, new String[]{adnInfo.getAdnIdString(), adnInfo.getPlacementId()});
        WaStatsHelper.reportDemandError(engine, adnInfo, error, statsRecorder);
        callbackDemandResult(false);
    }

    protected void dispatchDemandError(final AdError error) {
        Runnable runnableDemandError = new Runnable() {
            @Override
            public void run() {
                onDemandError(error);
            }
        };
        // Always leaves the caller's thread, like dispatchDemandAds.
        if (engine.getRequestInfo().enableRespAsync) {
            ThreadUtil.execute(runnableDemandError);
        } else {
            ThreadUtil.post(2, runnableDemandError);
        }
    }

    protected void logRetrySend() {
        // Retry send and receive stat helpers for subclasses; nothing in this class calls them.
        RunLog.i("BaseAdn", "[Noah-Ad][%s][%s]ad retry send", adnInfo.getSlotKey(), adnInfo.getPlacementId());
        WaStatsHelper.reportRetryAdSend(engine, adnInfo);
    }

    protected void logRetryReceive() {
        RunLog.i("BaseAdn", "[Noah-Ad][%s][%s]ad retry receive", adnInfo.getSlotKey(), adnInfo.getPlacementId());
        WaStatsHelper.reportRetryAdReceive(engine, adnInfo);
    }

    /**
     * 是否使用cahce
     */
    protected boolean shouldUseCache() {
        // Preloading sources never use the cache. Otherwise the cache is used for rerank cache
        // mediation or for only-cache requests.
        if (adnInfo.isPreloadEnabled()) {
            return false;
        }
        return engine.getRequestInfo().useRerankCacheMediation || isOnlyCacheRequest();
    }

    protected boolean isOnlyCacheRequest() {
        // The request flag, or the slot's server config entry set to 1; that entry defaults to -1,
        // which counts as off.
        return engine.getRequestInfo().onlyRequestCache || engine.getAdContext().getServerConfig().getIntOrDefault(getSlotKey(), "sdk_load_only_cahce", -1) == 1;
    }

    protected boolean needDownloadConfirm() {
        // Read straight from the engine's request info on every call.
        return engine.getRequestInfo().needDownloadConfirm;
    }

    @Override
    public void attachRecyleService(AdFiller service) {
        recycleService = service;
    }

    /**
     * Hook that runs before handleAdReceive. See onAdLoaded.
     */
    protected void onLoadedAds(List<T> ads) {

    }

    /**
     * Hook; a non-null result fails the load with that error.
     */
    protected AdError validateAds(List<T> ads) {
        return null;
    }
    //endregion


    //region -------------------- UI回调 --------------------

    private void recordReceiveStats(List<BaseAdnAdapter> adapters) {
        // Does nothing for an empty list. The first adapter decides whether the receive is
        // labelled as insurance or as plain.
        if (!adapters.isEmpty()) {
            BaseAdnAdapter adapter = adapters.get(0);
            if (adapter != null) {
                String receiveInfo = WaStatsHelper.buildReceiveInfo(adapters, adapter.getAdnInfo().hasBidStatus() ? "ad_insurance_receive" : "ad_receive");
                WaStatsHelper.reportAdReceive(engine, statsRecorder, adapter, receiveInfo);
            }
        }
    }

    private void handleAdError(AdError adError) {
        // The session phase is recorded when the needs-bid-response flag is off. Error stats are
        // reported only for a non-null error.
        if (!isAssetPrepared()) {
            SessionStatsHelper.recordPhase(engine, statsSessionId, "phase_ad_receive_get_asset", adnInfo, 0, getAdAdapters());
        }

        if (adError != null) {
            WaStatsHelper.reportAdError(engine, adnInfo, adError, statsRecorder);
        }
    }

    /**
     * 告知外界:实时报价返回
     */
    protected final void notifyPriceCallback() {
        // Posted with selector 2. The runnable reports and then clears priceCallBack, so when both
        // a timeout and a price notify, whichever runnable runs first reports and the other finds
        // null.
        Runnable runnablePriceTimeout = new Runnable() {
            @Override
            public void run() {
                if (priceCallBack != null) {
                    priceCallBack.onPriceResult(BaseAdn.this);
                }
                setPriceCallBack(null);
            }
        };

        ThreadUtil.post(2, runnablePriceTimeout);
    }

    /**
     * 取消加载超时并回调加载结果
     */
    protected final void notifyLoadFinished() {
        // The timeout is cancelled before the callback, so this method can finish a load at most
        // once per stored callback.
        cancelLoadTimeout();

        if (adCallBack != null) {
            // onAdaptersReady receives a snapshot of queued adapters. Without queued adapters,
            // onAdnFinished is called with a null third argument, even when currentAdapter is set.
            if (adapterQueue != null && !adapterQueue.isEmpty()) {
                adCallBack.onAdaptersReady(this.engine, getAdAdapters());
            } else {
                adCallBack.onAdnFinished(this.engine, this, null);
            }

            setAdCallBack(null);
        }
    }

    protected final void callbackDemandResult(boolean success) {
        // One-shot: the callback is cleared after its first result.
        if (demandCallBack != null) {
            demandCallBack.onDemandResult(engine, success);
            demandCallBack = null;
        }
    }
    //endregion


    //region -------------------- 广告状态回调逻辑 --------------------

    /**
     * 告知外界，广告已经展示
     */
    protected final void onAdShown(final BaseAdnAdapter noahAdapter) {
        // The adapter's show report is posted with selector 2. The database record, repeat,
        // detective, test-plug and tracking steps below run on the caller's thread even when the
        // adapter is null.
        AdnProduct product = null;
        if (noahAdapter != null) {
            ThreadUtil.post(2,
                    new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.info("Noah-Core", engine.getSessionId(), engine.getSlotKey(), "BaseAdn", "on ad shown",
                                            "adn name:" + adnInfo.getAdnName());
                            noahAdapter.reportShowFromAdn();
                        }
                    });
            product = noahAdapter.getAdObject();
        }

        // 数据库操作
        Map<String, String> extParams = new HashMap<>();
        // Extra params carry the session id, plus interaction and ad id fields when a product
        // exists.
        extParams.put("session_id", engine.getSessionId());

        String title = null;
        String text = null;
        String slotKey = getSlotKey();
        if (product != null) {
            title = product.getTitle();
            text = product.getDescription();

            extParams.put("interact_type", product.getAppUrl());
            extParams.put("ad_id", product.getExtraTitle());
        }

        // The show record uses the adn's placement id, while the click record uses the product's
        // placement id.
        AdDbRecord actionRecord = new AdDbRecord(slotKey, "ad_show",
                        getAdnInfo().getPlacementId(), title, text);
        DaoManager.getInstance().saveAction(actionRecord);

        RepeatManager.getInstance().recordAdShow(noahAdapter);
        // 侦测事件统计
        DetectiveEvent detectiveEvent = new DetectiveEvent(1, adnInfo, extParams);
        DetectiveManager.getInstance().recordEvent(detectiveEvent);
        SdkTestPlug.getInstance().addAdEvent(engine, 3);

        TslManager.getInstance().recordAdAdapter(noahAdapter);
        recordAdStats(noahAdapter);

        // The onAdStart hook runs last, after every record has been made.
        onAdStart(noahAdapter);
    }

    /**
     * 告知外界 下载状态
     */
    protected final void sendDownloadStatus(final BaseAdnAdapter adapter, final int status) {
        // Does nothing for a null adapter; otherwise the status is posted to the adapter with
        // selector 2.
        if (adapter != null) {
            ThreadUtil.post(2,
                    new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.info("Noah-Core", engine.getSessionId(), engine.getSlotKey(), "BaseAdn", "app download status changed, status: " + status,
                                            "adn name:" + adnInfo.getAdnName());
                            adapter.notifyDownloadStatus(status);
                        }
                    });
        }
    }

    /**
     * 告诉外界 广告关闭
     */
    protected final void onAdClosed(final BaseAdnAdapter adapter) {
        // Does nothing for a null adapter; otherwise the adapter's close handling is posted with
        // selector 2.
        if (adapter != null) {
            ThreadUtil.post(2,
                    new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.info("Noah-Core", engine.getSessionId(), engine.getSlotKey(), "BaseAdn", "on ad closed",
                                            "adn name:" + adnInfo.getAdnName());
                            adapter.handleClose();
                        }
                    });
        }
    }

    /**
     * 告诉外界 广告被点击
     */
    protected final void onAdClick(final BaseAdnAdapter adapter) {
        // Plain click with a null click type.
        handleAdClick(adapter, null);
    }

    /**
     * 兼容点击情况
     *
     * @param clickType
     */
    protected final void handleAdClick(final BaseAdnAdapter adapter, final AdClickType clickType) {
        AdnProduct product = null;
        if (adapter != null) {
            // The click is marked synchronously, before the posted handleClick, so code running
            // right after this call already sees it.
            adapter.markClick();
            ThreadUtil.post(2,
                    new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.info("Noah-Core", engine.getSessionId(), engine.getSlotKey(), "BaseAdn", "on ad clicked",
                                            "adn name:" + adnInfo.getAdnName());
                            adapter.handleClick(clickType);
                        }
                    });
            product = adapter.getAdObject();
        }

        // 数据库操作
        Map<String, String> extParams = new HashMap<>();
        extParams.put("session_id", engine.getSessionId());
        String title = null;
        String text = null;
        String slotKey = getSlotKey();
        String posId = null;
        if (product != null) {
            title = product.getTitle();
            text = product.getDescription();
            // The placement id comes from the product, so it is null when there is no adapter.
            posId = product.getPlacementId();
            extParams.put("interact_type", product.getAppUrl());
            extParams.put("ad_id", product.getExtraTitle());
        }

        AdDbRecord actionRecord = new AdDbRecord(slotKey, "user_click", posId, title, text);
        DaoManager.getInstance().saveAction(actionRecord);

        // 侦测事件统计
        DetectiveEvent detectiveEvent = new DetectiveEvent(4, adnInfo, extParams);
        DetectiveManager.getInstance().recordEvent(detectiveEvent);
        SdkTestPlug.getInstance().addAdEvent(engine, 4);

        // Vibrates only when both the product's touch service and the adapter exist, using the
        // adapter's click channel.
        ISdkViewTouchService touchService = product != null ? product.getViewTouchService() : null;
        if ((touchService != null) && adapter != null) {
            touchService.vibrate(mContext, adapter.getClickChannel());
        }

        // The download toast helper is given the adapter as-is, then the onAdClicked hook runs.
        DownloadToastHelper.showToastForAd(adapter);
        onAdClicked(adapter);
    }

    protected void onAdClicked(BaseAdnAdapter adapter) {
    }

    /**
     * 为 ad 设置对应的事件回调
     * 并直接回调给sdk
     *
     * @param event
     * @param extraInfo
     */
    protected void onAdnEvent(final BaseAdnAdapter adapter, final int event, final Object extraInfo) {
        // Null adapters are ignored. On the main thread the event is delivered inline; from any
        // other thread it is posted with selector 2.
        if (adapter != null) {
            LogUtil.info("Noah-Core", engine.getSessionId(), engine.getSlotKey(), "BaseAdn", "on event:" + StatsBuilder.getEventName(event),
                            "adn name:" + adnInfo.getAdnName());
            if (ThreadUtil.isMainThread()) {
                adapter.onAdEvent(event, extraInfo);
            } else {
                ThreadUtil.post(2,
                        new Runnable() {
                            @Override
                            public void run() {
                                adapter.onAdEvent(event, extraInfo);
                            }
                        });
            }
        }
    }
    //endregion


    //region -------------------- 回调处理 --------------------

    protected void recordAdStats(BaseAdnAdapter adapter) {
    }

    /**
     * Empty hooks for subclasses; nothing in this class calls them.
     */
    protected void onLoadCallback(LoadCallback<T> loadCallback) {
    }

    protected void onAdInfoUpdated(LoadCallback<T> callback) {
    }

    @Override
    public void retryLoadAd() {
    }

    /**
     * 某个广告资源展示后执行
     */
    protected void onAdStart(BaseAdnAdapter adapter) {
    }

    private boolean isSpecialEnabled() {
        return adnInfo.getAdnBidType() == 1;
    }

    private boolean isAssetPrepared() {
        return adnInfo.isNeedsBidResponse();
    }

    @Override
    public final boolean isReadyForShow(BaseAdnAdapter adapter) {
        // The adapter argument is ignored; readiness depends only on currentAdapter and the first
        // loaded ad.
        return isReadyForShowImpl();
    }

    public boolean isReadyForShowImpl() {
        return currentAdapter != null && getAd() != null;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void queryRewards(IRewardsQueryCallback callback) {
    }

    @Override
    public void sendLossNotification(BaseAdnAdapter adapter, int price, int reason) {
    }

    @Override
    public void sendWinNotification(BaseAdnAdapter adapter, int price) {
    }
    //endregion


    //region -------------------- 回笼逻辑 --------------------

    @Override
    public CachedAd<T> recycleRerankAd(BaseAdnAdapter adapter) {
        // By default no ad is recycled, and cache rerank stays off in the base product fields.
        return null;
    }

    protected boolean isCacheRerankEnabled() {
        return false;
    }

    /**
     * 根据CachedAd生成AdnAdapter
     */
    public void generateAdAdapterByAdEntity(CachedAd<T> ad) {

    }
    //endregion


    //region -------------------- 广告提交给session --------------------

    /**
     * 广告提交给Session
     *
     * @param callback
     */
    protected void onAdsReceived(AdsReceiveCallback callback) {
        // Same as reportAdsToSession, so the callback is skipped when there are no adapters.
        reportAdsToSession(callback);
    }

    protected View getMediaView(BaseAdnAdapter adapter) {
        // Requires a non-null adapter, since it reads the adapter's product view directly.
        return adapter.getAdObject().getAdView();
    }

    protected void reportVideoEvent(BaseAdnAdapter adapter, int event, Float progress) {
        // Video events use the general event path, with progress as the extra info.
        onAdnEvent(adapter, event, progress);
    }

    protected void reportAdsToSession(SubmitCallback callback) {
        // An empty or null adapter list returns without submitting, so the callback is never
        // called. Null adapters are skipped when the product list is built.
        List<BaseAdnAdapter> adapterList = getAdAdapters();
        if (CollectionUtil.isEmpty(adapterList)) {
            return;
        }

        List<AdnProduct> list = new ArrayList<>();
        for (BaseAdnAdapter adapter : adapterList) {
            if (adapter != null) {
                list.add(adapter.getAdObject());
            }
        }
        StructCacheService.getInstance().submitAds(engine, list, callback);
    }
    //endregion


    //region -------------------- 厂商下载相关 --------------------

    @Override
    public DownloadApkInfo getDownloadApkInfo(BaseAdnAdapter adapter) {
        // The per-adapter fetcher is tried first, then the shared fetcher. A null adapter, or no
        // fetcher at all, gives null.
        ApkInfoFetcher noahDownloader = null;
        if (adapter != null) {
            noahDownloader = downloaderMap.get(adapter);
            if (noahDownloader != null) {
                return noahDownloader.getDownloadApkInfo();
            } else if (apkDownloader != null) {
                return apkDownloader.getDownloadApkInfo();
            }
        }
        return null;
    }

    @Override
    public int getApkDownloadStatus(BaseAdnAdapter adapter) {
        return -1;
    }

    @Override
    public void fetchDownloadApkInfo(BaseAdnAdapter adapter, IFetchDownloadApkInfoCallback callback) {
        // Every branch answers: when no fetcher applies, the callback gets onFinish(null) at once.
        if (adapter != null) {
            ApkInfoFetcher downloader = downloaderMap.get(adapter);
            if (downloader != null) {
                downloader.fetchDownloadApkInfo(callback);
            } else if (apkDownloader != null) {
                apkDownloader.fetchDownloadApkInfo(callback);
            } else {
                callback.onFinish(null);
            }
        } else {
            callback.onFinish(null);
        }
    }

    @Override
    public void setDownloadConfirmListener(BaseAdnAdapter adapter, IDownloadConfirmListener listener) {

    }

    public void destroy(BaseAdnAdapter adapter) {
        // Only the adapter's download fetcher entry is dropped; adapters and ads stay as they are.
        downloaderMap.remove(adapter);
    }
    //endregion


    //region -------------------- 其他 --------------------

    protected void applyPrimePrice(double price, AdnProduct adnProduct, String className) {
        // The prime price is stored only when the slot's switch equals 1 (default 1), the price is
        // not negative, the class name is not in the comma-separated blacklist, and the whitelist
        // is "*" (the default) or contains the price truncated to int. For example, with whitelist
        // "10,12", a price of 12.7 becomes "12" and matches. Key 1062 always gets the price.
        int usePrime = engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "use_huichuan_prime", 1);
        boolean validPrime = (usePrime == 1) && (price >= 0);
        if (validPrime) {
            String primeBlackList = engine.getAdContext().getServerConfig().getStringWithDefault(engine.getSlotKey(), "use_huichuan_prime_blacklist", "");
            if (className != null && !TextUtils.isEmpty(primeBlackList)) {
                String[] classnames = primeBlackList.split(",");
                for (String clazz : classnames) {
                    if (clazz.equals(className)) {
                        validPrime = false;
                        break;
                    }
                }
            }
            if (validPrime) {
                String primeWhiteList = engine.getAdContext().getServerConfig().getStringWithDefault(engine.getSlotKey(), "use_huichuan_prime_whitelist", "*");
                boolean inWhitelist = false;
                if (!"*".equals(primeWhiteList)) {
                    String[] prices = primeWhiteList.split(",");
                    String realPrice = String.valueOf((int) price);
                    for (String p : prices) {
                        if (realPrice.equals(p)) {
                            inWhitelist = true;
                            break;
                        }
                    }
                } else {
                    inWhitelist = true;
                }
                if (inWhitelist) {
                    adnProduct.put(1047, price);
                    adnProduct.put(1063, 1);
                }
            }
        }
        adnProduct.put(1062, price);
    }
    //endregion


    public interface AdnExtraInfo {

        /**
         * Tracking id and source for buildAdProduct, stored under keys 1021 and 1049 when a
         * subclass returns an instance.
         */
        public String getTrackingId();

        public String getTrackingSource();
    }
}
