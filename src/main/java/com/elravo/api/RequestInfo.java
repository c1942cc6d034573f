package com.elravo.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The host app's options for one ad request.
 */
public class RequestInfo {
    /** How many ads the request asks for. */
    public int requestCount = 1;
    /**
     * Null unless the host app sets a scene.
     */
    public AdScene scene;
    public String sceneName;
    public String channel;
    /**
     * The maps start empty rather than null, so callers can put into them directly.
     */
    public Map<String, String> appParams = new HashMap<>();
    public Map<String, Object> externalContextInfo = new HashMap<>();
    public Map<String, String> extraRequestInfoForStats = new HashMap<>();
    public String trafficInfo;
    public int trafficType;
    public boolean customClick;
    public boolean customImpression;
    public boolean enableSerialRequest;
    public boolean enableRecycleAdOnDestroy;
    public int recycleAdOnDestroyInterval;
    public int recycleAdOnDestroyRefreshGap;
    public boolean enableMarginWrapper;
    public boolean enableAsyncQueryReward;
    public boolean enableBindViewPost;
    public int enableConcurrentLoadDefault;
    public boolean enableHcLongClick;
    public boolean enableIFlowGiftBox;
    public boolean enableIflowSlitherControl;
    public boolean enableJumpOutBySensor;
    public boolean enableRespAsync;
    public boolean enableRootViewClickable;
    public boolean enableTitleLonger;
    public boolean appEnableSlidClick;
    public boolean appEnableExtendClick;
    /**
     * Personalized ads stay on unless the host app turns them off.
     */
    public boolean appEnablePersonalized = true;
    public int autoPlayType;
    public String customCachePoolSlotKey;
    public String debugFetchConfigRealTimeUrl;
    public boolean disableSyncAdStore;
    public boolean forbidSplashShakeStyle;
    public boolean forbidSplashRotationStyle;
    /** The host app's splash ADN switch: 0 no ADN, 1 only ADN 13, -1 (unset) every ADN of the config. */
    public int admSplashSwitch = -1;
    public boolean huiChuanNeedReadResponseDataFromLocal;
    public boolean huiChuanNeedSaveResponseData;
    public boolean isDrawNativeAd;
    public boolean isUseDistributedTimeout;
    public int lastGiftCount;
    public ICustomAdnLevelDelegate levelCreateDelegate;
    public NoahNodeService mNodeService;
    public boolean needDownloadConfirm;
    public boolean needRegistView;
    public boolean onlyRequestCache;
    public boolean realTimeBlockAbort;
    public boolean requireNeverAutoPlay;
    public boolean requireMobileNetworkDownloadConfirm;
    public int requestImageWidth;
    public int slideTouchViewWidth;
    public int slideTouchViewHeight;
    public boolean splashAlreadyTimeout;
    public int splashMaxLimit;
    public boolean splashSyncSuceess;
    public boolean useMultiImageAsSingle;
    public boolean useRerankCacheMediation;
    public double verticalTypeDisplayRate;
    /** How many ads each ADN is asked for, by ADN id, when the host app sets it. */
    public Map<Integer, Integer> customAdnRequestCount = new HashMap<>();

    public int getRequestCount() {
        return requestCount;
    }

    /** Whether the host app set the ADNs' request counts and none of them asks for an ad. */
    public boolean isCustomAdnRequestCountEmpty() {
        // An empty map means the host app set no counts, so it is not treated as empty.
        if (customAdnRequestCount.isEmpty()) {
            return false;
        }
        for (Integer count : customAdnRequestCount.values()) {
            // A null, zero or negative count asks for no ads. {5:0, 7:null} gives true, {5:0, 7:1}
            // gives false.
            if (count != null && count > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops what ties this info to a finished request, so that it can be reused.
     */
    public void unBindAdTask() {
        // Only the node service and the finish mark are dropped. Every other option is kept for
        // reuse.
        mNodeService = null;
        externalContextInfo.remove("ch_execute_finish");
    }

    @Override
    public String toString() {
        // Only the count and scene are shown. The maps are left out.
        return "RequestInfo{requestCount=" + requestCount + ", scene=" + scene + ", sceneName=" + sceneName + "}";
    }
}
