/*
 * Loads splash ads for one slot in one of two modes chosen by isPreload. loadAd checks the slot
 * id, adds a strategy-group parameter and requests asynchronously. handleResponse then picks the
 * slot bundle and builds SplashAd2 objects. In preload mode each eligible ad's images are fetched,
 * with video caching started on Wi-Fi, and the listener gets the ads whose images succeeded.
 * Otherwise only the first ad's resources are fetched and decoded into a bitmap before the whole
 * list is delivered. The listener field is replaced by each loadAd call.
 */
package com.elravo.adn.huichuan.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.elravo.adn.base.net.ResponseCallback;
import com.elravo.adn.base.utils.NetworkUtils;
import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.huichuan.constant.HcErrorCode;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.AdBundle;
import com.elravo.adn.huichuan.data.AdResponse;
import com.elravo.adn.huichuan.net.AdRequester;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.utils.ResultCallback;
import com.elravo.adn.huichuan.utils.SplashAdUtils;
import com.elravo.adn.huichuan.utils.log.HcLog;
import com.elravo.adn.huichuan.view.splash.SplashAd2;
import com.elravo.adn.huichuan.view.splash.SplashListener;
import com.elravo.api.RequestInfo;
import com.elravo.baseutil.LogUtil;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.sdk.business.splash.utils.SplashCacheUtils;
import com.elravo.sdk.common.glide.SdkImgLoader;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SplashAdLoader {
    private static final String TAG = "HCSplashAd";
    private static final boolean DEBUG = HuichuanConfig.DEBUG;
    private final Context mContext;
    /**
     * Read at delivery time, so results of an earlier pending request go to the listener set by
     * the latest loadAd call.
     */
    private SplashListener splashListener;

    public SplashAdLoader(Context context) {
        this.mContext = context;
    }

    public void loadAd(final HCAdSlot adSlot, final boolean isPreload, final RequestInfo requestInfo, SplashListener listener) {
        // Returns silently without a listener; no request is made and no error is reported.
        if (listener == null) {
            return;
        }
        this.splashListener = listener;
        final String slotId = adSlot.getSlotId();
        if (TextUtils.isEmpty(slotId)) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【SplashAd】slotId is null");
            }
            notifyError(HcErrorCode.AD_SLOTID_IS_EMPTY);
            return;
        }

        if (DEBUG) {
            HcLog.d(TAG, "【HC】【SplashAd】starting loadAd, slotId=" + slotId);
        }
        // Always carries the strategy-group key, filled in by putStrategyGroupId before the
        // request is sent.
        HashMap<String, String> customParams = new HashMap<>();
        putStrategyGroupId(adSlot,customParams);

        // isPreload goes into the request and is also captured for handleResponse, where it
        // selects the preload or display path.
        AdRequester.requestAdAsync(adSlot, requestInfo, isPreload,adSlot.getAppName(),customParams, new ResponseCallback<AdResponse>() {

            @Override
            public void onSuccess(final AdResponse response, final String msg) {
                handleResponse(isPreload, response,adSlot, msg);
            }

            @Override
            public void onFailure(final Throwable throwable, final String msg) {
                HcErrorCode errorCode;
                if (throwable instanceof SocketTimeoutException) {
                    errorCode = HcErrorCode.AD_HTTP_PROTOCOL_TIMEOUT;
                } else {
                    errorCode = HcErrorCode.AD_HTTP_PROTOCOL_ERROR;
                }
                // An empty msg keeps the code's own message; a non-empty one replaces it before
                // the error is posted.
                if (StringUtil.isNotEmpty(msg)) {
                    errorCode.setMessage(msg);
                }
                notifyError(errorCode);
            }
        });
    }

    private void handleResponse(final boolean isPreload, final AdResponse response, final HCAdSlot adSlot, final String msg) {
        if (response == null) {
            notifyError(HcErrorCode.AD_RESPONSE_DATA_NULL.appendMessage(msg));
            return;
        }
        if (response.slotAdList == null || response.slotAdList.isEmpty()) {
            notifyError(HcErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL.appendMessage(msg));
            return;
        }
        final String slotId = adSlot.getSlotId();

        // Same selection rule as the reward loader: first non-null bundle with a matching slotId,
        // else the list's first entry, which may be null.
        AdBundle destSlotAd = null;
        for (AdBundle slotAd : response.slotAdList) {
            if (slotAd == null) {
                continue;
            }
            if (TextUtils.equals(slotAd.slotId, slotId)) {
                destSlotAd = slotAd;
                break;
            }
        }
        if (destSlotAd == null) {
            destSlotAd = response.slotAdList.get(0);
        }
        if (destSlotAd == null) {
            notifyError(HcErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL.appendMessage(msg));
            return;
        }
        if (destSlotAd.ads == null || destSlotAd.ads.isEmpty()) {
            notifyError(HcErrorCode.AD_RESPONSE_DATA_ADLIST_NULL.appendMessage(msg));
            return;
        }
        List<SplashAd2> ads = new ArrayList<>();
        for (AdData ad : destSlotAd.ads) {
            if (ad == null) {
                continue;
            }
            // The width comes from the slot's own RequestInfo, not the requestInfo passed to
            // loadAd; if it is missing or not positive, the screen width of mContext is used.
            int width = adSlot.getRequestInfo() == null ? 0 : adSlot.getRequestInfo().requestImageWidth;
            if (width <= 0) {
                width = CommonUtils.getScreenWidth(mContext);
            }
            HCAdUtil.resizeImageUrls(ad, width, 0);
            ad.adSlot = adSlot;
            ads.add(new SplashAd2(adSlot,ad));
        }
        // Only possible when every AdData in the bundle is null.
        if (ads.isEmpty()) {
            notifyError(HcErrorCode.AD_MEMORY_DATA_SLOTAD_NULL.appendMessage(msg));
            return;
        }
        // The preload branch receives the raw AdData list from the bundle and builds its own
        // SplashAd2 objects. The display branch uses the list just built.
        if (isPreload) {
            preloadImages(destSlotAd.ads, adSlot);
        } else {
            loadImageThenNotify(ads);
        }

    }

    private void preloadImages(final List<AdData> ads,HCAdSlot adSlot) {
        // Filters the bundle's ads list in place, dropping null entries, entries without adContent
        // and entries whose preloadType is neither "1" nor "2". For types ["1", "3", "2"], two ads
        // remain.
        Iterator<AdData> iterator = ads.iterator();
        while (iterator.hasNext()) {
            AdData ad = iterator.next();
            if (ad == null || ad.adContent == null) {
                iterator.remove();
                continue;
            }
            if (!"1".equals(ad.preloadType) && !"2".equals(ad.preloadType)) {
                iterator.remove();
                continue;
            }
        }
        if (ads.isEmpty()) {
            notifyError(HcErrorCode.AD_DATA_IS_INVALIDATE);
            return;
        }
        // count tracks finished image callbacks. successAdList and errorPairs collect their
        // results, and errorPairs is attached to the error code up front so the failures gathered
        // by the end are reported with it.
        final AtomicInteger count = new AtomicInteger(0);
        final List<SplashAd2> successAdList = new ArrayList<>();
        final HcErrorCode errorCode = HcErrorCode.AD_IMAGE_DOWNLOAD_ERROR;
        final List<Pair<String, String>> errorPairs = new ArrayList<>();
        errorCode.setExtraData(errorPairs);
        for (final AdData ad : ads) {
            final SplashAd2 splashAd = new SplashAd2(adSlot,ad);
            SplashAdUtils.preloadSplashImages(splashAd, mContext, new ResultCallback<List<Pair<String, String>>>() {
                @Override
                public void onResult(boolean isSuccess, List<Pair<String, String>> error) {
                    if (isSuccess) {
                        successAdList.add(splashAd);
                    } else if (error != null) {
                        errorPairs.addAll(error);
                    }
                    // The result is decided only after as many callbacks as filtered ads have
                    // arrived. With three ads of which one succeeds, onAdLoaded gets that one ad;
                    // if all three fail, the collected error pairs are reported. This delivery
                    // runs inside the callback itself rather than through notifyError's UI-thread
                    // post.
                    if (count.incrementAndGet() >= ads.size()) {
                        if (successAdList.size() > 0) {
                            if (splashListener != null) {
                                splashListener.onAdLoaded(successAdList);
                            }
                        } else {
                            notifyError(errorCode);
                        }
                    }
                }
            });
            // Video and end-card caching start only on Wi-Fi, with no callback, so they do not
            // count toward completion and the load does not wait for them.
            if (splashAd.hasVideo() && NetworkUtils.isWifiConnected(mContext)) {
                SplashCacheUtils.cacheVideo(splashAd.getVideoUrl(), null);
                if (splashAd.hasEndCard()) {
                    if (!TextUtils.isEmpty(splashAd.getEndCardUrl())) {
                        SplashCacheUtils.cacheVideo(splashAd.getEndCardUrl(), null);
                    }
                }
            }
        }
    }


    private void loadImageThenNotify(final List<SplashAd2> ads) {
        // handleResponse has already made sure the list is non-empty, so index 0 exists. Only this
        // first ad's resources are fetched.
        final SplashAd2 firstAd = ads.get(0);
        // Request and load-start times are stamped with the same clock just before the fetch; the
        // load-end time is stamped in the callback whatever the outcome.
        firstAd.setRequestTime(System.currentTimeMillis());
        firstAd.setLoadStartTime(System.currentTimeMillis());
        SplashAdUtils.preloadSplashImages(firstAd, mContext, new ResultCallback<List<Pair<String, String>>>() {
            @Override
            public void onResult(final boolean isSuccess, List<Pair<String, String>> error) {
                firstAd.setLoadEndTime(System.currentTimeMillis());
                if (isSuccess) {
                    // Decoding runs through ThreadUtil.execute. The local path comes from the
                    // video cache URI when the ad has video, otherwise from the image URL.
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            String localImagePath;
                            if (firstAd.hasVideo()) {
                                localImagePath = SdkImgLoader.getLocalPathFromUri(firstAd.getVideoCacheUri());
                            } else {
                                localImagePath = SdkImgLoader.getLocalPathFromUri(firstAd.getImageUrl());
                            }
                            firstAd.setBitmap(SdkImgLoader.getInstance().decodeLocalImage(localImagePath, null));
                            // The full list is delivered, but only the first ad has its bitmap set
                            // by this step.
                            ThreadUtil.postOnMainThread(2, new Runnable() {
                                @Override
                                public void run() {
                                    if (splashListener != null) {
                                        splashListener.onAdLoaded(ads);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    LogUtil.w("Noah-Core", TAG, "hc splash resource error");
                    // The failure pairs from the fetch are attached to the download-error code so
                    // the listener can see which resources failed.
                    HcErrorCode errorCode = HcErrorCode.AD_IMAGE_DOWNLOAD_ERROR;
                    errorCode.setExtraData(error);
                    notifyError(errorCode);
                }
            }
        });
    }

    private void notifyError(final HcErrorCode errorCode) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (splashListener != null) {
                    splashListener.onError(errorCode);
                }
            }
        });
    }

    /**
     * Writes the slot's source parameter under the strategy-group key, or an empty string when the
     * slot is null, so the key is present in every request.
     */
    private static void putStrategyGroupId (HCAdSlot adSlot, HashMap<String, String> params) {
        String personalityId = adSlot == null ? "" : adSlot.getSourceParamA();
        params.put("sdk_strategy_group_id", personalityId);
    }
}
