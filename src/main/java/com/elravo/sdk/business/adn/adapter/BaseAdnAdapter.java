/*
 * Wraps one loaded ad (an AdnProduct) together with the AdRequest that produced it, and serves as
 * the base for every ad-format adapter. It keeps per-ad state: the shown flag and first show
 * source, click timing, the error, and a pending load callback. It turns show, click, close and
 * video events into calls to the interaction listener, session and stats reporting, the reuse
 * cache and the rule engine. Show reporting has two stages: reportShowFromNoah records the
 * SDK-side show and reportShowFromAdn records the network-side show. A probe raises a bug report
 * when the first stage is not followed by the second within a configured delay. Most show, click
 * and close stats go to getActiveEngine, while session stats and bid results use adEngine.
 */
package com.elravo.sdk.business.adn.adapter;

import android.util.SparseArray;

import com.elravo.api.IAdInteractionListener;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.IFetchDownloadApkInfoCallback;
import com.elravo.api.ISdkExTouchAreaService;
import com.elravo.api.NegativeFeedBackInfo;
import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.baseutil.BugProbe;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.CollectionUtil;
import com.elravo.sdk.business.adn.BaseAdn;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.ad.NativeAssetsWrapper;
import com.elravo.sdk.business.cache.AdReuseCache;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.detective.DetectiveEvent;
import com.elravo.sdk.business.detective.DetectiveManager;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.ruleengine.RuleEngineService;
import com.elravo.sdk.constant.AdClickType;
import com.elravo.sdk.service.ServiceBootstrap;
import com.elravo.sdk.service.StructCacheService;
import com.elravo.sdk.service.SuggestShowConfig;
import com.elravo.sdk.stats.session.SessionStats;
import com.elravo.sdk.stats.wa.WaStatsHelper;
import com.elravo.sdk.util.AdStatistics;
import com.elravo.sdk.util.AdnUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public abstract class BaseAdnAdapter implements AdAdapter {

    /**
     * Maps an ADN id to the server config key that holds that network's cache duration in minutes.
     * computeCacheDuration uses one hour for any id not listed here.
     */
    private static final SparseArray<String> CACHE_DURATION_KEYS = new SparseArray<String>() {{
        put(10000, "cache_dur_vungle");
        put(10001, "cache_dur_starapp");
        put(10002, "cache_dur_ironsource");
        put(10003, "cache_dur_adcolony");
        put(10004, "cache_dur_applovin");
        put(10005, "cache_dur_tapjoy");
        put(10006, "cache_dur_admob");
        put(10007, "cache_dur_fb");
        put(10008, "cache_dur_union");
        put(10009, "cache_dur_union_high");
        put(10010, "cache_dur_unity");
        put(2, "cache_dur_pangolin");
        put(3, "cache_dur_tencent");
        put(5, "cache_dur_px");
        put(1, "cache_dur_huichuan");
        put(6, "cache_dur_kaijia");
        put(7, "cache_dur_baidu");
        put(20, "cache_dur_leyou");
        put(8, "cache_dur_ks");
        put(11, "cache_dur_jd");
        put(9, "cache_dur_alimama");
        put(21, "cache_dur_alimama_uc");
        put(10, "cache_dur_huawei");
        put(17, "cache_dur_yky");
        put(12, "cache_dur_adm_bus");
        put(13, "cache_dur_adm_market");
        put(14, "cache_dur_hc_brand");
        put(15, "cache_dur_hc_default");
    }};

    /**
     * The wrapped ad data. Its AdnBridge, returned by getAdnAdapter, is the network-specific side
     * that many calls here delegate to.
     */
    protected AdnProduct adObject;
    protected AdRequest adEngine;
    /**
     * When non-null, replaces adEngine for the stats reports that use getActiveEngine and for
     * getSessionId.
     */
    protected AdRequest overrideEngine;
    protected ConfigStore serverConfig;
    protected NegativeFeedBackInfo negativeFeedBackInfo;

    /**
     * Set by markShown and cleared by clearShown. It is independent of showSource, which keeps the
     * first source it receives.
     */
    protected boolean impressed;
    protected boolean destroyed = false;
    private boolean dynamicFlag;
    private int errorCode;
    private String errorMessage;
    /**
     * "A-" followed by a random UUID, fixed at construction.
     */
    protected String instanceId;
    /**
     * Stays -1 until the first markShown call; later calls never overwrite it.
     */
    protected int showSource = -1;

    /**
     * -1 means unset. When a click of channel 1 is reported, fillClickParams sets clickAction to
     * -1 and clickChannel to 4.
     */
    protected int clickAction = -1;
    protected int clickChannel = -1;

    protected IAdInteractionListener interactionListener;

    /**
     * Wall-clock milliseconds set by markContainerAct, markContainerUp and markClick. Each is 0
     * until marked, and reportAdClick derives its interval fields from them.
     */
    protected long containerActTime;
    protected long containerUpTime;
    protected long clickTime;
    private int notifyFlag = -1;
    /**
     * Becomes true on the first flushPendingCallback call and is never reset, so a callback set
     * afterwards runs at once.
     */
    protected boolean flushed;
    protected IVideoLifeCallback videoLifeCallback;

    protected StructCacheService.LoadCallback pendingCallback;
    private String dynamicStyle;
    private int loadType;
    /**
     * Watches show events. After an SDK-side show it waits bug_report_show_interval ms (default
     * 5000) and then reports ad_show_bug, unless an ADN-side show arrived first.
     */
    private final BugProbe bugProbe = new BugProbe() {
        public final String showFromNoahEvent = "on_ad_show_from_noah";
        public final String showFromAdnEvent = "on_ad_show_from_adn";
        // Once an ADN-side show is seen this stays true, which suppresses every later report from
        // this adapter.
        private boolean reported = false;
        // Holds the most recently scheduled check so that an ADN-side show can cancel it.
        private Runnable pendingReport;

        @Override
        protected void judgeBug(Event event, List<Event> history, final IBugCallback bugCallback) {
            // An ADN-side show cancels the pending delayed check and marks the show as confirmed.
            if (showFromAdnEvent.equals(event.mEventName)) {
                if (pendingReport != null) {
                    removeCallbacks(pendingReport);
                }
                reported = true;
            } else if (!reported && showFromNoahEvent.equals(event.mEventName)) {
                long delayTime = serverConfig.getLongValue(adEngine.getSlotKey(), "bug_report_show_interval", 5000L);
                postDelay(pendingReport = new Runnable() {
                    @Override
                    public void run() {
                        // Covers runnables that were replaced in pendingReport and so were never
                        // cancelled: they still exit here if the ADN-side show has since arrived.
                        if (reported) {
                            return;
                        }
                        String respContent = getAdObject().getResponseContent();
                        Map<String, Object> fields = new HashMap<>();
                        fields.put("scene_name", adEngine.getRequestInfo().sceneName);
                        fields.put("slot_key", getAdnInfo().getSlotKey());
                        fields.put("adn_id", getAdnInfo().getAdnName());
                        fields.put("ad_type", getAdnInfo().getAdTypeName());
                        fields.put("placement_id", getAdnInfo().getPlacementId());
                        fields.put("ad_id", getAdObject().getExtraTitle());
                        fields.put("ad_title", getAdObject().getTitle());
                        fields.put("cover_url", getAdObject().getCoverUrls());
                        fields.put("respContent", respContent);

                        // The report name carries the ADN id string. The fields give the scene,
                        // slot, placement and creative details needed to trace which ad failed to
                        // show.
                        bugCallback.onBugProbed(new Bug("ad_show_bug at adn " + getAdnInfo().getAdnIdString(), fields));
                    }
                }, delayTime);
            }
        }
    };

    /**
     * The engine must carry an ad context, because the server config is read from it here and used
     * by later config lookups.
     */
    protected BaseAdnAdapter(AdnProduct adObject, AdRequest engine) {
        this.adObject = adObject;
        this.adEngine = engine;
        this.serverConfig = engine.getAdContext().getServerConfig();
        // Stores the result of AdnUtils.resolveAdValue on the ad object under key 110 at creation
        // time.
        adObject.put(110, AdnUtils.resolveAdValue(adObject));
        this.instanceId = "A-" + UUID.randomUUID();

        // The sample rate defaults to 0.00001 unless the slot config sets
        // bug_report_sample_ad_show_bug.
        bugProbe.setBugReportSampleRate(serverConfig.getFloatValue(adEngine.getSlotKey(), "bug_report_sample_ad_show_bug", 0.00001f));
    }

    /**
     * Delegates to the ad object. The draw and interstitial subclasses override this to always
     * return true.
     */
    public boolean isVideo2() {
        return getAdObject().isVideo();
    }

    /**
     * The first caller wins for showSource: markShown(2) followed by markShown(5) leaves
     * showSource at 2, while impressed stays true.
     */
    public void markShown(int showSource) {
        impressed = true;

        if (this.showSource == -1) {
            this.showSource = showSource;
        }
    }

    /**
     * Resets only the shown flag; showSource keeps its first value.
     */
    public void clearShown() {
        impressed = false;
    }

    public boolean isShown() {
        return impressed;
    }

    public int getShowSource() {
        return showSource;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public AdnInfo getAdnInfo() {
        return adObject.getAdnInfo();
    }

    public AdRequest getEngine() {
        return adEngine;
    }

    public void setOverrideEngine(AdRequest overrideEngine) {
        this.overrideEngine = overrideEngine;
    }

    /**
     * Refreshes the touch-area and suggest-show services attached to the ad object. Either service
     * may be absent, so each one is null-checked separately.
     */
    public void updateServices() {
        ISdkExTouchAreaService touchAreaService = adObject.getExtendTouchArea();
        if (touchAreaService != null) {
            touchAreaService.updateService();
        }

        SuggestShowConfig suggestAdService = adObject.getSuggestAdService();
        if (suggestAdService != null) {
            suggestAdService.updateService();
        }
    }

    /** How the request that delivered this ad loaded (AdRequest.getLoadType()). */
    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setInteractionListener(IAdInteractionListener listener) {
        interactionListener = listener;
    }

    /**
     * Returns the expiry stored on the ad object, not the value of computeCacheDuration.
     * isCacheExpired compares elapsed time against it.
     */
    public final long getCacheDuration() {
        return getAdObject().getExpireTime();
    }

    /**
     * A positive per-ADN cache time in milliseconds wins. Otherwise a listed ADN id reads its
     * minutes through getLongValueWithFallback with the slot key and ADN id (default 60), and an
     * unlisted id gets one hour. Example: a cache time of 0 and a configured 30 give 30*60*1000 =
     * 1,800,000 ms.
     */
    public static long computeCacheDuration(ConfigStore serverConfig, AdnInfo adnInfo) {
        long millis = adnInfo.getCacheTimeMillis();
        if (millis > 0) {
            return millis;
        }

        // An unlisted id gets the empty default key, which leads to the one-hour branch.
        String key = CACHE_DURATION_KEYS.get(adnInfo.getAdnId(), "");
        if (StringUtil.isEmpty(key)) {
            // default: one hour
            return 60L * 60 * 1000;
        }

        // the configured duration is given in minutes
        return serverConfig.getLongValueWithFallback(adnInfo.getSlotKey(), adnInfo.getAdnId(), key, 60L)
                * 60 * 1000;
    }

    /**
     * Expired when the current time minus the ad object's cache expire time exceeds
     * getCacheDuration. Example: stored 1,000,000, now 4,700,000 and duration 3,600,000 give
     * 3,700,000 > 3,600,000, so the ad is expired.
     */
    public boolean isCacheExpired() {
        long elapsed = System.currentTimeMillis() - getAdObject().getCacheExpireTime();
        boolean expired = elapsed > getCacheDuration();

        return expired;
    }

    /**
     * SDK-side show. It feeds the probe first so its delayed check is armed, then sends ad_show
     * and a detective event of type 6. For loader ads it immediately runs the ADN-side path as
     * well, which confirms the show and cancels that check.
     */
    public void reportShowFromNoah() {
        bugProbe.onEvent(new BugProbe.Event("on_ad_show_from_noah"));
        reportAdShow(this);

        DetectiveEvent detectiveEvent = new DetectiveEvent(6, getAdnInfo());
        DetectiveManager.getInstance().report(detectiveEvent);

        if (adObject.isLoaderAd()) {
            reportShowFromAdn();
        }
    }

    /**
     * ADN-side show. It confirms the show to the probe, tells the reuse cache and records session
     * and ad_show_adn stats. It then notifies the listener, using this adapter's hashCode as the
     * ad id, and the rule engine when one is registered.
     */
    public void reportShowFromAdn() {
        bugProbe.onEvent(new BugProbe.Event("on_ad_show_from_adn"));
        AdReuseCache.getInstance().onAdShow(this);

        reportAdShowAdn(this);

        if (interactionListener != null) {
            interactionListener.onAdShown(hashCode());
        }

        RuleEngineService engine = ServiceBootstrap.getRuleEngineService();
        if (engine != null) {
            engine.onAdShow(this);
        }
    }

    /**
     * Passing a null click type makes fillClickParams fall back to the type stored on the ad
     * object.
     */
    public void handleDefaultClick() {
        handleClick(null);
    }

    /**
     * Order: listener, then click stats, then rule engine. After destroy the listener is null, but
     * stats and the rule engine are still called.
     */
    public void handleClick(AdClickType clickType) {
        if (interactionListener != null) {
            interactionListener.onAdClicked(hashCode());
        }

        reportAdClick(clickType);

        RuleEngineService engine = ServiceBootstrap.getRuleEngineService();
        if (engine != null) {
            engine.onAdClick(this);
        }
    }

    /**
     * Notifies the listener, if one is set, and always sends ad_close stats to the active engine.
     */
    public void handleClose() {
        if (interactionListener != null) {
            interactionListener.onAdClosed(hashCode());
        }

        reportAdClose(this);
    }

    public void notifyDownloadStatus(int downloadStatus) {
        if (interactionListener != null) {
            interactionListener.onDownloadStatusChanged(hashCode(), downloadStatus);
        }
    }

    /**
     * The listener sees every event while it is set. Stats use fixed phase and value pairs for
     * events 1, 4, 8 and 9, skip event 2, and record any other event as event_other with its
     * number as the phase. Example: event 7 gives phase "7" and value event_other.
     */
    public void onAdEvent(int event, Object extorInfo) {
        if (interactionListener != null) {
            // The reassignment happens only when a listener is set, so the video-event stats below
            // receive the added extras only in that case.
            extorInfo = attachRewardExtras(event, extorInfo);
            interactionListener.onAdEvent(hashCode(), event, extorInfo);
        }

        String value = "";
        String phase = "";
        switch (event) {
            case 1:
                phase = "phase_video_start";
                value = "video_start";
                break;
            case 4:
                phase = "phase_video_end";
                value = "video_end";
                break;
            case 8:
                phase = "phase_video_pause";
                value = "video_pause";
                break;
            case 9:
                phase = "phase_video_resume";
                value = "video_resume";
                break;
            // An empty phase and value make the check below skip stats for this event.
            case 2:
                phase = "";
                break;
            default:
                phase = String.valueOf(event);
                value = "event_other";
                break;
        }

        if (StringUtil.isNotEmpty(value) && StringUtil.isNotEmpty(phase)) {
            SessionStats.recordAdnEvent(adEngine, this, value, phase);
            WaStatsHelper.reportVideoEvent(adEngine, this, event, extorInfo);
        }
    }

    /**
     * Non-null extras pass through unchanged. For events 1, 3 and 4 with null extras, it returns a
     * map holding is_lasso = 1 when the slot's reward-lasso config value is 1. In every other case
     * it returns null.
     */
    private Object attachRewardExtras(int event, Object extraInfo) {
        if (extraInfo != null) {
            return extraInfo;
        }

        if (event == 3 || event == 1 || event == 4) {
            int isLasso = adEngine.getAdContext().getServerConfig()
                    .getIntOrDefault(adEngine.getSlotKey(), "noah_reward_lasso", 0);
            if (isLasso == 1) {
                HashMap<String, Object> rewardInfo = new HashMap<>(4);
                rewardInfo.put("is_lasso", isLasso);
                extraInfo = rewardInfo;
            }
        }
        return extraInfo;
    }

    /**
     * Returns false when the ad object has no bridge; otherwise the bridge decides for this
     * adapter.
     */
    public boolean isReadyForShow() {
        final AdnBridge adapterAd = getAdObject().getAdnAdapter();
        return adapterAd != null && adapterAd.isReadyForShow(this);
    }

    /**
     * getSessionId applies the same choice between the two engines.
     */
    public AdRequest getActiveEngine() {
        return overrideEngine == null ? adEngine : overrideEngine;
    }

    private void reportAdShow(BaseAdnAdapter adnAdapter) {

        WaStatsHelper.reportAdShow(getActiveEngine(), "ad_show", adnAdapter, null);
    }

    /**
     * Session stats go to adEngine, while the ad_show_adn report goes to the active engine. The
     * extras carry the reuse cache's waiting list as JSON text and the slide key, each only when
     * present.
     */
    private void reportAdShowAdn(BaseAdnAdapter adnAdapter) {
        SessionStats.recordEvent(
                adEngine, "ad_show", "phase_ad_show", adnAdapter);
        JSONArray waitingArray = AdReuseCache.getInstance().getWaitingCacheAdList(adEngine);

        Map<String, String> extra = new HashMap<>(4);
        if (waitingArray != null) {
            extra.put("waiting_cache_ad_list", waitingArray.toString());
        }

        String slideId = adnAdapter.getAdObject().getSlideKey();
        if (StringUtil.isNotEmpty(slideId)) {
            extra.put("match_hor_scroll_id", slideId);
        }

        WaStatsHelper.reportAdShow(getActiveEngine(), "ad_show_adn", adnAdapter, extra);
    }

    /**
     * up_and_clk_interval is clickTime minus containerUpTime, whatever their state.
     * has_container_act_up is 1 only if an act time exists and the up time is later than it.
     * Example: act 1000, up 1500 and click 1800 give an interval of 300 and a flag of 1; an act
     * time of 0 gives a flag of 0.
     */
    private void reportAdClick(AdClickType clickType) {
        String eventCategory = "ad_click";
        SessionStats.recordEvent(adEngine, eventCategory, "phase_ad_click", this);

        HashMap<String, String> extraParams = new HashMap<>();
        fillClickParams(clickType, extraParams);

        String clkAndUpIntl = String.valueOf(clickTime - containerUpTime);
        long dt = containerUpTime - containerActTime;
        boolean hasContainerActUp = containerActTime > 0 && dt > 0;
        extraParams.put("has_container_act_up", hasContainerActUp ? "1" : "0");
        extraParams.put("up_and_clk_interval", clkAndUpIntl);

        // One-time extras are merged and then cleared, so they appear on this click report only.
        if (!CollectionUtil.isEmpty(adObject.getOnetimeClickExtraParams())) {
            extraParams.putAll(adObject.getOnetimeClickExtraParams());
            adObject.setOnetimeClickExtraParams(null);
        }

        WaStatsHelper.reportAdShow(getActiveEngine(), "ad_click", this, extraParams);
    }

    /**
     * With no explicit or stored type, it reports action 4 and channel 0. With a type, it reports
     * that type's value and channel, and for channel 1 it resets the adapter's click action and
     * channel.
     */
    private void fillClickParams(AdClickType type, HashMap<String, String> extParams) {
        if (type == null) {
            type = adObject.getAdnConstant();
        }
        int action = 4;
        int channel = 0;

        if (type != null) {
            action = type.getValue();
            channel = type.getChannel();

            if (channel == 1) {
                setClickAction(-1, 4);
            }
            // the stored click type is used only once
            adObject.put(1151, null);
        }
        extParams.put("ad_clk_action", "" + action);
        extParams.put("ad_clk_channel", "" + channel);
    }

    private void reportAdClose(BaseAdnAdapter adnAdapter) {
        WaStatsHelper.reportAdShow(getActiveEngine(), "ad_close", adnAdapter, null);
    }

    /**
     * Each shown subclass returns a fixed format code: native 1, view 2, splash 3, interstitial 4,
     * draw 6, express 7.
     */
    public abstract int getAdType();

    public final AdnProduct getAdObject() {
        return adObject;
    }

    /**
     * Builds a new wrapper on every call.
     */
    public NativeAssetsWrapper getAdAssets() {
        return new NativeAssetsWrapper(adObject);
    }

    /**
     * Returns null unless the ad object exists and its bridge is a BaseAdn. The caller chooses T,
     * and because the cast is unchecked, a mismatched T only shows up as a ClassCastException
     * where the result is used.
     */
    public <T> T getAd2() {
        if (adObject != null) {
            final AdnBridge adnAdapter = adObject.getAdnAdapter();
            if (adnAdapter instanceof BaseAdn) {
                return (T) ((BaseAdn) adnAdapter).getAd();
            }
        }
        return null;
    }

    public double getPrice() {
        return getAdObject().getPrice();
    }

    public int getPriceType() {
        return getAdObject().getLoadFailCount();
    }

    /**
     * Drops the listener and the video callback so no later event reaches the host. Subclasses
     * tear down their network object before calling this.
     */
    public void destroy() {
        videoLifeCallback = null;
        interactionListener = null;
        destroyed = true;
        AdStatistics.onAdDestroy(this);
    }

    /**
     * Whether the ad has been destroyed.
     */
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Does nothing when the ad object has no bridge.
     */
    public void fetchDownloadApkInfo(IFetchDownloadApkInfoCallback infoCallback) {
        final AdnBridge adnAdapter = getAdObject().getAdnAdapter();
        if (adnAdapter != null) {
            adnAdapter.fetchDownloadApkInfo(this, infoCallback);
        }
    }

    /**
     * Does nothing when the ad object has no bridge.
     */
    public void setDownloadConfirmListener(IDownloadConfirmListener listener) {
        final AdnBridge adnAdapter = getAdObject().getAdnAdapter();
        if (adnAdapter != null) {
            adnAdapter.setDownloadConfirmListener(this, listener);
        }
    }

    /**
     * Returns -1 when the ad object has no bridge.
     */
    public int getApkDownloadStatus() {
        final AdnBridge adnAdapter = getAdObject().getAdnAdapter();
        return adnAdapter != null ? adnAdapter.getApkDownloadStatus(this) : -1;
    }

    public NegativeFeedBackInfo getNegativeFeedBackInfo() {
        return negativeFeedBackInfo;
    }

    public void setNegativeFeedBackInfo(NegativeFeedBackInfo negativeFeedBackInfo) {
        this.negativeFeedBackInfo = negativeFeedBackInfo;
    }

    public boolean isEngineReady() {
        return getEngine().isEngineReady();
    }

    public String getSessionId() {
        return (overrideEngine == null ? adEngine : overrideEngine).getSessionId();
    }

    public boolean isBiddingAd() {
        return adObject.isNativeMode();
    }

    public String getAdSubType() {
        return adObject.getAdSubType();
    }

    public int getAdSourceType() {
        return adObject.getAdSourceType();
    }

    final public void setClickAction(int clickAction, int clickChannel) {
        this.clickAction = clickAction;
        this.clickChannel = clickChannel;
    }

    public final void markContainerAct() {
        this.containerActTime = System.currentTimeMillis();
    }

    public final void markContainerUp() {
        this.containerUpTime = System.currentTimeMillis();
    }

    public final void markClick() {
        this.clickTime = System.currentTimeMillis();
    }

    public final int getClickAction() {
        return clickAction;
    }

    public final int getClickChannel() {
        return clickChannel;
    }

    /**
     * Stores the outer highest price on the ad object under key 1078, reports ad_bid_result_outer
     * with result 1, and then forwards the win to the bridge.
     */
    public void sendWinNotification(int outerHighestPrice) {

        adObject.put(1078, outerHighestPrice);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("result", "1");
        extra.put("outer_price", String.valueOf(outerHighestPrice));
        WaStatsHelper.reportAdShow(adEngine, "ad_bid_result_outer", this, extra);
        notifyAdn(true, outerHighestPrice, -1);
    }

    /**
     * No price is stored on a loss. Stats with result 0 and the reason are sent before the bridge
     * is told.
     */
    public void sendLossNotification(int notificationPrice, int sceneReason) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("result", "0");
        extra.put("outer_price", String.valueOf(notificationPrice));
        extra.put("reason", String.valueOf(sceneReason));
        WaStatsHelper.reportAdShow(adEngine, "ad_bid_result_outer", this, extra);
        notifyAdn(false, notificationPrice, sceneReason);
    }

    /**
     * Combines the win and loss forms. Caller extras are merged last, so a key such as result or
     * outer_price in extra replaces the value set here.
     */
    public void sendNotification(boolean isWin, int outerHighestPrice, int sceneReason, Map<String, String> extra) {
        HashMap<String, String> ext = new HashMap<>();

        if (isWin) {
            adObject.put(1078, outerHighestPrice);
            ext.put("result", "1");
        } else {
            ext.put("result", "0");
            ext.put("reason", String.valueOf(sceneReason));
        }
        ext.put("outer_price", String.valueOf(outerHighestPrice));
        if (extra != null && !extra.isEmpty()) {
            ext.putAll(extra);
        }
        WaStatsHelper.reportAdShow(adEngine, "ad_bid_result_outer", this, ext);
        notifyAdn(isWin, outerHighestPrice, sceneReason);
    }

    /** Tells the ADN of the ad the outcome of the host app's bidding. */
    private void notifyAdn(boolean isWin, int price, int reason) {
        final AdnBridge adnAdapter = getAdObject().getAdnAdapter();
        // Without a bridge the ADN is not told, even though the bid-result stats were already
        // sent.
        if (adnAdapter == null) {
            return;
        }
        if (isWin) {
            adnAdapter.sendWinNotification(this, price);
        } else {
            adnAdapter.sendLossNotification(this, price, reason);
        }
    }

    /**
     * If a flush already happened, the callback runs immediately and is cleared. Otherwise it
     * waits for flushPendingCallback, and a second call before the flush replaces the first
     * callback.
     */
    public void setPendingCallback(StructCacheService.LoadCallback loadCallback) {
        this.pendingCallback = loadCallback;
        if (this.flushed) {
            flushPendingCallback();
        }
    }

    public void clearPendingCallback() {
        pendingCallback = null;
    }

    /**
     * Marks flushed before running the callback so later setPendingCallback calls fire at once.
     * The stored callback runs at most once and is then cleared.
     */
    public void flushPendingCallback() {
        flushed = true;
        if (pendingCallback != null) {
            pendingCallback.onLoadFinished();
        }
        pendingCallback = null;
    }

    public boolean isFlushed() {
        return flushed;
    }

    public void setVideoLifeCallback(IVideoLifeCallback videoLifeCallback) {
        this.videoLifeCallback = videoLifeCallback;
    }

    public IVideoLifeCallback getVideoLifeCallback() {
        return videoLifeCallback;
    }

    public String getDynamicStyle() {
        return this.dynamicStyle;
    }

    public void setDynamicStyle(String dynamicStyle) {
        this.dynamicStyle = dynamicStyle;
    }

    public void setDynamicFlag(boolean dynamicFlag) {
        this.dynamicFlag = dynamicFlag;
    }

    public boolean isDynamicFlag() {
        return dynamicFlag;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Falls back to the code as text: setError(12, null) gives "12".
     */
    public String getErrorMessage() {
        return StringUtil.isEmpty(this.errorMessage) ? String.valueOf(this.errorCode) : this.errorMessage;
    }

    public void setError(int code, String error) {
        errorCode = code;
        errorMessage = error;
    }

    public int getNotifyFlag() {
        return notifyFlag;
    }

    public void setNotifyFlag(int notifyFlag) {
        this.notifyFlag = notifyFlag;
    }

    /**
     * Does nothing when the ad object has no touch-area service.
     */
    public void unbindTouchArea() {
        ISdkExTouchAreaService touchAreaService = adObject.getExtendTouchArea();
        if (touchAreaService != null) {
            touchAreaService.unbindExtendArea();
        }
    }
}
