/*
 * Loads test ads of four kinds (feed, reward video, interstitial, splash) from a debug data source
 * and hands them to an AdLoadCallback. Each public load method builds a kind-specific
 * IRequestMonitorInfoListener and routes it through requestMonitorInfo. The query map comes either
 * from the caller or from the request's debug helper. requestMonitorInfo either fetches a mock URL
 * over HTTP or reflectively calls MonitorInfoProviderImpl.requestMonitorInfo, and the listener
 * receives a JSONArray of ad elements. Each element is parsed into AdData, given a freshly built
 * HCAdSlot and wrapped in the matching ad object. Splash ads also preload and decode an image
 * before success is reported.
 */
package com.elravo.adn.huichuan.mock;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.core.util.Pair;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.callback.AdLoadCallback;
import com.elravo.adn.huichuan.constant.HcErrorCode;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.utils.HuichuanSplashUtil;
import com.elravo.adn.huichuan.utils.ResultCallback;
import com.elravo.adn.huichuan.utils.SplashAdUtils;
import com.elravo.adn.huichuan.view.feed.FeedAd;
import com.elravo.adn.huichuan.view.feed.HcFeedAd;
import com.elravo.adn.huichuan.view.interstital.InterstitialAd;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd2;
import com.elravo.adn.huichuan.view.splash.SplashAd2;
import com.elravo.api.IRequestMonitorInfoListener;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.baseutil.ThreadUtil;
import com.alibaba.fastjson.JSON;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.common.glide.SdkImgLoader;
import com.elravo.sdk.common.net.request.HttpRequestClient;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpRequestListener;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestError;
import com.elravo.sdk.common.net.request.ResponseBody;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HcApiMockLoader {

    private static final String TAG = "HCApiMockLoader";
    /**
     * One static client shared by every mock HTTP request made from this class.
     */
    private static HttpRequestClient httpClient = new HttpRequestClient();

    /**
     * The caller supplies the query map. Exceptions thrown synchronously while building the
     * listener or routing the request, such as reflection failures, are reported as onError(-1,
     * "load ad error"). Failures that happen later arrive through the listener instead.
     */
    public static void loadFeedAds(AdRequest request, final AdnInfo adnInfo,
                                   Map<String, String> paramMap,
                                   final AdLoadCallback<List<FeedAd>> adLoadCallback) {
        try {
            IRequestMonitorInfoListener listener = createFeedListener(request, adnInfo, adLoadCallback);
            requestMonitorInfo(paramMap, listener);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            adLoadCallback.onError(-1, "load ad error");
        }
    }

    /**
     * Same as the map-taking overload, but the query map is built from the request's debug helper
     * using the given context.
     */
    public static void loadFeedAds(Context context, AdRequest request, final AdnInfo adnInfo,
                                   final AdLoadCallback<List<FeedAd>> adLoadCallback) {
        try {
            IRequestMonitorInfoListener listener = createFeedListener(request, adnInfo, adLoadCallback);
            loadWithDebugParams(context, request, listener);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            adLoadCallback.onError(-1, "load ad error");
        }
    }

    /**
     * The returned listener turns each array element into an HcFeedAd. Elements that fail anywhere
     * in parsing or wrapping are printed and skipped, so one bad element does not drop the others.
     */
    private static IRequestMonitorInfoListener createFeedListener(AdRequest request, AdnInfo adnInfo, AdLoadCallback<List<FeedAd>> adLoadCallback) {
        return new IRequestMonitorInfoListener() {
            @Override
            public void onSuccess(JSONArray dataArray) {
                List<FeedAd> feedAdList = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    try {
                        String objString = dataArray.getString(i);
                        JSONObject rootJsonObject = new JSONObject(objString);
                        // The one-API mock flag decides the element shape. In mock mode the
                        // element itself is the ad JSON. Otherwise the element is an envelope
                        // whose "ad_content" string holds it, and a missing field yields an empty
                        // string.
                        String adContent = SdkDebugEnvoy.getInstance().isHcMockOneApi() ? objString : rootJsonObject.optString("ad_content");
                        AdData adData = JSON.parseObject(adContent, AdData.class);
                        // Marks the parsed ad as test data; of the four listeners, only the feed
                        // listener sets this flag.
                        adData.isTest = true;
                        // Each element gets its own slot. Its expiry is the current time plus
                        // computeCacheDuration for this config and adn. For example, a duration of
                        // 30000 at time T gives an expiry of T + 30000.
                        HCAdSlot adSlot = HuichuanSplashUtil.buildHcAdRequest(request, adnInfo, adnInfo.getPlacementId(), request.getRequestInfo(), 1, System.currentTimeMillis() + BaseAdnAdapter.computeCacheDuration(request.getAdContext().getSdkConfig(), adnInfo));
                        adData.adSlot = adSlot;
                        // HcFeedAd receives the full array length, which counts every element,
                        // including ones skipped by the catch below.
                        feedAdList.add(new HcFeedAd(adSlot, adData, dataArray.length()));
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                // The list is empty both when the array has no elements and when every element
                // failed to parse.
                if (feedAdList.isEmpty()) {
                    adLoadCallback.onError(-1, "request success, but ad list is empty");
                } else {
                    adLoadCallback.onAdLoaded(feedAdList);
                }
            }

            @Override
            public void onError() {
                adLoadCallback.onError(-1, "load ad call back onError");
            }
        };
    }

    /**
     * Reward video load using a caller-supplied query map; synchronous failures become onError(-1,
     * "load ad error").
     */
    public static void loadRewardVideoAds(AdRequest request, final AdnInfo adnInfo,
                                          Map<String, String> paramMap,
                                          final AdLoadCallback<List<RewardVideoAd2>> adLoadCallback) {
        try {
            IRequestMonitorInfoListener listener = createRewardVideoListener(request, adnInfo, adLoadCallback);
            requestMonitorInfo(paramMap, listener);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            adLoadCallback.onError(-1, "load ad error");
        }
    }

    /**
     * Interstitial load using a caller-supplied query map; synchronous failures become onError(-1,
     * "load ad error").
     */
    public static void loadInterstitialAds(AdRequest request, final AdnInfo adnInfo,
                                           Map<String, String> paramMap,
                                           final AdLoadCallback<List<InterstitialAd>> adLoadCallback) {
        try {
            IRequestMonitorInfoListener listener = createInterstitialListener(request, adnInfo, adLoadCallback);
            requestMonitorInfo(paramMap, listener);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            adLoadCallback.onError(-1, "load ad error");
        }
    }

    /**
     * Interstitial load whose query map comes from the request's debug helper.
     */
    public static void loadInterstitialAds(Context context, AdRequest request, final AdnInfo adnInfo,
                                           final AdLoadCallback<List<InterstitialAd>> adLoadCallback) {
        try {
            IRequestMonitorInfoListener listener = createInterstitialListener(request, adnInfo, adLoadCallback);
            loadWithDebugParams(context, request, listener);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            adLoadCallback.onError(-1, "load ad error");
        }
    }

    /**
     * Reward video load whose query map comes from the request's debug helper.
     */
    public static void loadRewardVideoAds(Context context, AdRequest request, final AdnInfo adnInfo,
                                          final AdLoadCallback<List<RewardVideoAd2>> adLoadCallback) {
        try {
            IRequestMonitorInfoListener listener = createRewardVideoListener(request, adnInfo, adLoadCallback);
            loadWithDebugParams(context, request, listener);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            adLoadCallback.onError(-1, "load ad error");
        }
    }

    /**
     * Builds the listener that turns each array element into a RewardVideoAd2 with a timed slot.
     * Failing elements are skipped as in the feed path.
     */
    private static IRequestMonitorInfoListener createRewardVideoListener(AdRequest request, AdnInfo adnInfo, AdLoadCallback<List<RewardVideoAd2>> adLoadCallback) {
        return new IRequestMonitorInfoListener() {
            @Override
            public void onSuccess(JSONArray dataArray) {
                List<RewardVideoAd2> rewardVideoAdList = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    try {
                        String objString = dataArray.getString(i);
                        JSONObject rootJsonObject = new JSONObject(objString);
                        String adContent = SdkDebugEnvoy.getInstance().isHcMockOneApi() ? objString : rootJsonObject.optString("ad_content");
                        AdData adData = JSON.parseObject(adContent, AdData.class);
                        // The close-button delay is read per slot key and adn id. It falls back to
                        // 0 when "hcsdk_video_close_button_after" is not configured.
                        long closeButtonAfterMs = request.getAdContext().getSdkConfig()
                                .getLongConfig(request.getSlotKey(),
                                        adnInfo.getAdnId(), "hcsdk_video_close_button_after", 0L);
                        HCAdSlot adSlot = HuichuanSplashUtil.buildTimedHcAdRequest(request, adnInfo, adnInfo.getPlacementId(), closeButtonAfterMs, request.getRequestInfo());
                        adData.adSlot = adSlot;
                        rewardVideoAdList.add(new RewardVideoAd2(adSlot, adData));
                        // The landing-page check runs per ad after the ad has been added to the
                        // list.
                        HCAdUtil.checkLandingPageAutoGoOpen(adSlot, adData);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                if (rewardVideoAdList.isEmpty()) {
                    adLoadCallback.onError(-1, "request success, but ad list is empty");
                } else {
                    adLoadCallback.onAdLoaded(rewardVideoAdList);
                }
            }

            @Override
            public void onError() {
                adLoadCallback.onError(-1, "load ad call back onError");
            }
        };
    }

    /**
     * Builds the listener that turns each array element into an InterstitialAd with a delayed
     * slot. Failing elements are skipped.
     */
    private static IRequestMonitorInfoListener createInterstitialListener(AdRequest request, AdnInfo adnInfo,
                                                                          final AdLoadCallback<List<InterstitialAd>> adLoadCallback) {
        return new IRequestMonitorInfoListener() {
            @Override
            public void onSuccess(JSONArray dataArray) {
                List<InterstitialAd> rewardVideoAdList = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    try {
                        String objString = dataArray.getString(i);
                        JSONObject rootJsonObject = new JSONObject(objString);
                        String adContent = SdkDebugEnvoy.getInstance().isHcMockOneApi() ? objString : rootJsonObject.optString("ad_content");
                        AdData adData = JSON.parseObject(adContent, AdData.class);
                        // The skip time is read as an int per slot key with a default of 5. It is
                        // multiplied by 1000L in long arithmetic before being passed, so the
                        // default becomes 5000.
                        long videoSkipTime = request.getAdContext().getSdkConfig()
                                .getIntConfig(request.getSlotKey(), "video_skip_time", 5);
                        HCAdSlot adSlot = HuichuanSplashUtil.buildDelayedHcAdRequest(request, adnInfo, adnInfo.getPlacementId(), videoSkipTime * 1000L, request.getRequestInfo());
                        adData.adSlot = adSlot;
                        rewardVideoAdList.add(new InterstitialAd(adSlot, adData));
                        HCAdUtil.checkLandingPageAutoGoOpen(adSlot, adData);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                if (rewardVideoAdList.isEmpty()) {
                    adLoadCallback.onError(-1, "request success, but ad list is empty");
                } else {
                    adLoadCallback.onAdLoaded(rewardVideoAdList);
                }
            }

            @Override
            public void onError() {
                adLoadCallback.onError(-1, "load ad call back onError");
            }
        };
    }

    /**
     * Splash load using a caller-supplied query map. The context is also kept for screen width and
     * image preloading.
     */
    public static void loadSplashAds(Context context, AdRequest request, final AdnInfo adnInfo,
                                     Map<String, String> paramMap,
                                     final AdLoadCallback<List<SplashAd2>> adLoadCallback) {

        try {
            IRequestMonitorInfoListener listener = createSplashListener(context, request, adnInfo, adLoadCallback);
            requestMonitorInfo(paramMap, listener);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            adLoadCallback.onError(-1, "load ad error");
        }
    }

    /**
     * Splash load whose query map comes from the request's debug helper.
     */
    public static void loadSplashAds(Context context, AdRequest request, final AdnInfo adnInfo,
                                     final AdLoadCallback<List<SplashAd2>> adLoadCallback) {

        try {
            IRequestMonitorInfoListener listener = createSplashListener(context, request, adnInfo, adLoadCallback);
            loadWithDebugParams(context, request, listener);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            adLoadCallback.onError(-1, "load ad error");
        }
    }

    /**
     * Builds the splash listener. Its success path does not call onAdLoaded directly; it goes
     * through preloadSplashImage.
     */
    private static IRequestMonitorInfoListener createSplashListener(Context context,
                                                                    AdRequest request,
                                                                    AdnInfo adnInfo,
                                                                    AdLoadCallback<List<SplashAd2>> adLoadCallback) {
        return new IRequestMonitorInfoListener() {
            @Override
            public void onSuccess(JSONArray dataArray) {
                List<SplashAd2> splashAd2List = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    try {
                        String objString = dataArray.getString(i);
                        JSONObject rootJsonObject = new JSONObject(objString);
                        String adContent = SdkDebugEnvoy.getInstance().isHcMockOneApi() ? objString : rootJsonObject.optString("ad_content");
                        AdData adData = JSON.parseObject(adContent, AdData.class);
                        HCAdSlot adSlot = HuichuanSplashUtil.buildSplashRequest(request, adnInfo);
                        // Image URLs in the ad data are rewritten against the device screen width
                        // before the ad is wrapped.
                        HCAdUtil.resizeImageUrls(adData, CommonUtils.getScreenWidth(context), 0);
                        adData.adSlot = adSlot;
                        splashAd2List.add(new SplashAd2(adSlot, adData));
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                if (splashAd2List.isEmpty()) {
                    adLoadCallback.onError(-1, "request success, but ad list is empty");
                } else {
                    // Loading is reported only after preloadSplashImage finishes. That method
                    // reports either onAdLoaded or an image download error asynchronously.
                    preloadSplashImage(context, splashAd2List, adLoadCallback);
                }
            }

            @Override
            public void onError() {
                adLoadCallback.onError(-1, "load ad call back onError");
            }
        };
    }

    /**
     * Only the first ad in the list is preloaded, timed and given a bitmap. On success the whole
     * list is delivered.
     */
    private static void preloadSplashImage(Context context, final List<SplashAd2> splashAd2List,
                                           final AdLoadCallback<List<SplashAd2>> adLoadCallback) {
        final SplashAd2 splashAd = splashAd2List.get(0);
        // The load start and image load start are stamped together here. The image end is stamped
        // in the preload callback, so those two stamps bracket the preload.
        splashAd.setLoadStartTime(System.currentTimeMillis());
        splashAd.setImageLoadStartTime(System.currentTimeMillis());
        SplashAdUtils.preloadSplashImages(splashAd, context, new ResultCallback<List<Pair<String, String>>>() {
            @Override
            public void onResult(boolean result, final List<Pair<String, String>> data) {
                splashAd.setImageLoadEndTime(System.currentTimeMillis());
                if (result) {
                    // Uses the cover image when the ad has one and the main image otherwise. The
                    // URI is mapped to the local path where SdkImgLoader stored it.
                    final String path = splashAd.hasCoverImage() ? SdkImgLoader.getLocalPathFromUri(splashAd.getCoverImageUrl()) : SdkImgLoader.getLocalPathFromUri(splashAd.getImageUrl());
                    // The bitmap is decoded on a ThreadUtil.execute task. onAdLoaded is then
                    // posted through runOnThread with thread id 2, so the bitmap is set before the
                    // callback runs.
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = SdkImgLoader.getInstance().decodeLocalImage(path, null);
                            splashAd.setBitmap(bitmap);
                            ThreadUtil.runOnThread(2, new Runnable() {
                                @Override
                                public void run() {
                                    adLoadCallback.onAdLoaded(splashAd2List);
                                }
                            });
                        }
                    });
                } else {
                    // The preload result data is attached to the error code before its code and
                    // message are passed to onError.
                    HcErrorCode errorCodeEnum = HcErrorCode.AD_IMAGE_DOWNLOAD_ERROR;
                    errorCodeEnum.setExtraData(data);
                    adLoadCallback.onError(errorCodeEnum.getCode(), errorCodeEnum.getMessage());
                }
            }
        });
    }

    /**
     * Builds the debug query map from the request's helper and routes it through
     * requestMonitorInfo. Reflection exceptions are propagated to the calling load method.
     */
    private static void loadWithDebugParams(Context context, AdRequest request, IRequestMonitorInfoListener listener)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Map<String, String> paramMap = request.getDebugHelper().getHCDebugApiQueryParams(context);
        requestMonitorInfo(paramMap, listener);
    }

    /**
     * Chooses the data source from the one-API mock flag. The listeners read the same flag to
     * decide the element shape, so both sides follow the same setting.
     */
    private static void requestMonitorInfo(Map<String, String> paramMap, IRequestMonitorInfoListener listener) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // A null map is replaced with an empty one, so the put below never sees null.
        if (paramMap == null) paramMap = new HashMap<>(3);
        if (SdkDebugEnvoy.getInstance().isHcMockOneApi()) {
            requestHcOneApiMock(paramMap, listener);
        } else {
            // Writes "scene" = "native" into the map passed in, so a caller's own map is changed
            // by this call.
            paramMap.put("scene", "native");
            // The monitor info provider is resolved and invoked reflectively.
            Class<?> monitorInfoProviderImplClass = Class.forName("com.elravo.sdk.business.monitor.MonitorInfoProviderImpl");
            // The method is looked up by its exact (Map, IRequestMonitorInfoListener) signature.
            // setAccessible allows calling it even if it is not public.
            Method requestMonitorInfoMethod = monitorInfoProviderImplClass.getDeclaredMethod("requestMonitorInfo", new Class[]{Map.class, IRequestMonitorInfoListener.class});
            requestMonitorInfoMethod.setAccessible(true);
            // A new provider instance is created for every call through its no-argument
            // constructor.
            Object monitorInfoProviderImplInstance = monitorInfoProviderImplClass.newInstance();
            // Exceptions thrown inside the provider arrive wrapped in InvocationTargetException.
            // They reach the load method's catch, which reports onError(-1, "load ad error").
            requestMonitorInfoMethod.invoke(monitorInfoProviderImplInstance, paramMap, listener);
        }
    }

    /**
     * Sends an asynchronous GET to the debug mock URL. The listener receives either the first
     * slot's ad array or an error.
     */
    private static void requestHcOneApiMock(Map<String, String> paramMap, final IRequestMonitorInfoListener requestMonitorInfoListener) {
        String hcMockUrl = SdkDebugEnvoy.getInstance().getDebugHCMockUrl();
        Log.i(TAG, "requestHCOneApiMock " + hcMockUrl);
        HttpRequest request = HttpRequest.newBuilder()
                .url(hcMockUrl)
                .get()
                .build();
        // enqueue returns at once, and both outcomes are delivered to the HttpRequestListener
        // below.
        httpClient.newCall(request).enqueue(new HttpRequestListener() {
            @Override
            public void onFailure(HttpRequest httpRequest, RequestError requestError) {
                if (requestMonitorInfoListener != null) {
                    requestMonitorInfoListener.onError();
                }
            }

            @Override
            public void onResponse(HttpResponse httpResponse) {
                boolean isSuc = false;
                // Only a non-null response with status 200 is parsed; any other status falls
                // through to the onError call at the end.
                if (httpResponse != null && httpResponse.code() == 200) {
                    ResponseBody responseBody = null;

                    try {
                        responseBody = httpResponse.body();
                        String s = responseBody.string();
                        Log.i(TAG,"requestMonitorInfo: " + s);
                        JSONObject jsonObject = new JSONObject(s);
                        // The expected body is an object whose "slot_ad" array holds objects with
                        // an "ad" array, and only the first slot is read. A missing "slot_ad"
                        // gives null, so the next line throws, the exception is caught, and the
                        // error path runs.
                        JSONArray jsonArray = jsonObject.optJSONArray("slot_ad");
                        JSONArray dataArray = ((JSONObject) jsonArray.get(0)).getJSONArray("ad");
                        Log.i(TAG,"requestMonitorInfo dataArray: " + dataArray);
                        // isSuc is set before onSuccess runs. Once parsing has succeeded, an
                        // exception thrown from inside onSuccess is only printed and does not also
                        // trigger onError.
                        isSuc = true;
                        if (requestMonitorInfoListener != null) {
                            requestMonitorInfoListener.onSuccess(dataArray);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    } finally {
                        // The body is closed in finally whether or not parsing succeeded. An
                        // IOException from close is only printed.
                        try {
                            if (responseBody != null) {
                                responseBody.close();
                            }
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }

                    }
                }

                // Single error report for a null response, a non-200 status, or a body that could
                // not be read or parsed.
                if (!isSuc && requestMonitorInfoListener != null) {
                    requestMonitorInfoListener.onError();
                }
            }
        });
    }
}
