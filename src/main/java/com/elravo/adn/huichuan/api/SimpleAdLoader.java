/*
 * Loads native self-rendered ads for one placement and reports them to a NativeSimpleAd.AdListener
 * only after the lead creative has been preloaded. loadSimpleAd builds an HCAdSlot from the
 * request and SDK config and starts the request. dealResponseData validates the response, picks
 * the bundle for the slot and resizes image URLs. It turns each AdData into a NativeAdModel, then
 * an AdnProduct of fields under integer keys, then an HcNativeAdWrapper and a NativeSimpleAd.
 * downloadImageSource preloads only the first ad's image, through the Glide loader for a GIF or
 * ImageDownloader otherwise, and that result decides success for the whole list. Every outcome
 * goes through AdListenerWrapper, which also keeps a per-placement debug trail.
 */
package com.elravo.adn.huichuan.api;

import static com.elravo.adn.huichuan.constant.HCAdError.AD_HTTP_PROTOCOL_ERROR;
import static com.elravo.adn.huichuan.constant.HCAdError.AD_HTTP_PROTOCOL_TIMEOUT;
import static com.elravo.adn.huichuan.constant.HCAdError.AD_IMAGE_DOWNLOAD_ERROR;
import static com.elravo.adn.huichuan.constant.HCAdError.AD_RESPONSE_DATA_ADLIST_NULL;
import static com.elravo.adn.huichuan.constant.HCAdError.AD_RESPONSE_DATA_NULL;
import static com.elravo.adn.huichuan.constant.HCAdError.AD_RESPONSE_DATA_SLOTADLIST_NULL;
import static com.elravo.adn.huichuan.constant.HCAdError.AD_RESPONSE_DATA_SLOTAD_NULL;
import static com.elravo.adn.huichuan.constant.HCAdError.AD_SLOTID_IS_EMPTY;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elravo.adn.base.net.ResponseCallback;
import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.huichuan.constant.AdStyleCodes;
import com.elravo.adn.huichuan.data.AdBundle;
import com.elravo.adn.huichuan.data.AdData2;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.AdResponse;
import com.elravo.adn.huichuan.net.AdRequester;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.view.natives.NativeAdModel;
import com.elravo.api.IGlideLoader;
import com.elravo.api.RequestInfo;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.bean.GifConfig;
import com.elravo.api.delegate.IGlidLoaderListener;
import com.elravo.baseutil.StringUtil;
import com.elravo.common.INativeSimpleAdAssets;
import com.elravo.common.Image;
import com.elravo.common.NativeSimpleAd;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.splash.utils.ImageDownloader;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.util.AdnUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static methods; all per-request state travels in parameters and in the anonymous
 * callbacks.
 */
public class SimpleAdLoader {

    /**
     * isNativeAd and requestTag go straight to AdRequester.requestAdAsync; glideLoader is handed
     * to each NativeSimpleAd and used for GIF preloading, so a null loader makes any GIF ad fail
     * at the preload step.
     */
    public static void loadSimpleAd(final Context context,
                                    boolean isNativeAd,
                                    final String requestTag,
                                    final String placementId,
                                    RequestInfo requestInfo,
                                    final com.elravo.common.NativeSimpleAd.AdListener simpleAdListener,
                                    final IGlideLoader glideLoader) {

        final HCAdSlot.Builder hcAdSlotBuilder = new HCAdSlot.Builder()
                .setSlotId(placementId)
                .setRequestInfo(requestInfo)
                .setDeviceInfo(AdnUtils.getDeviceInfo(AdContextProvider.getAdContext()))
                .setEncryptRequest(AdSdkBase.getInstance().getSdkConfig().getEncryptRequest());

        // The display rate is set only when request info exists; otherwise the builder keeps
        // whatever it had.
        if (requestInfo != null) {
            hcAdSlotBuilder.setVerticalTypeDisplayRate(requestInfo.verticalTypeDisplayRate);
        }

        // Created before validation so that even the empty-slot-id failure reaches the caller and
        // is recorded under this placement.
        final AdListenerWrapper hcNativeAdListenerWrapper = new AdListenerWrapper(placementId, simpleAdListener);
        hcNativeAdListenerWrapper.recordDebugInfo("loadSimpleAd : start, placementId = " + placementId);

        final HCAdSlot adSlot = hcAdSlotBuilder.build();
        // The id is checked on the built slot, so an empty slot id stops here without any network
        // request.
        if (TextUtils.isEmpty(adSlot.getSlotId())) {
            hcNativeAdListenerWrapper.onAdError(AD_SLOTID_IS_EMPTY.getCode(), AD_SLOTID_IS_EMPTY.getMessage(), "loadSimpleAd : slotId is empty, request cancel!");
            return;
        }

        ResponseCallback<AdResponse> responseCallback = new ResponseCallback<AdResponse>() {

            @Override
            public void onSuccess(AdResponse response, String originResponseStr) {
                dealResponseData(context, placementId, response, adSlot, hcNativeAdListenerWrapper, glideLoader, originResponseStr);
            }

            @Override
            public void onFailure(Throwable t, String errorMessage) {
                Log.d("NoahTmpDebug", "hc adError " + errorMessage);
                if (t != null) {
                    t.printStackTrace();
                }
                // In both branches the listener gets only the predefined message, while the
                // requester's message goes to the debug trail.
                if (t instanceof SocketTimeoutException) {
                    hcNativeAdListenerWrapper.onAdError(AD_HTTP_PROTOCOL_TIMEOUT.getCode(), AD_HTTP_PROTOCOL_TIMEOUT.getMessage(), errorMessage);
                } else {
                    hcNativeAdListenerWrapper.onAdError(AD_HTTP_PROTOCOL_ERROR.getCode(), AD_HTTP_PROTOCOL_ERROR.getMessage(), errorMessage);
                }
            }
        };

        // Results come back only through responseCallback, which hands a parsed response to
        // dealResponseData.
        AdRequester.requestAdAsync(adSlot, requestInfo, isNativeAd, requestTag, null, responseCallback);
    }


    /**
     * Checks run in order: null response, empty bundle list, bundle for the slot (falling back to
     * the first), then empty ad list; each failure reports a different error code and stops.
     */
    private static void dealResponseData(final Context context, final String placementId, AdResponse response, HCAdSlot adSlot, AdListenerWrapper wrapper, IGlideLoader glideLoader, String originResponseStr) {
        // Records the full raw response before any parsing, so the trail holds it even when a
        // later step fails.
        wrapper.recordDebugInfo("dealResponseData : start, placementId = " + placementId + ", originResponseString = " + originResponseStr);

        if (response == null) {
            wrapper.onAdError(AD_RESPONSE_DATA_NULL.getCode(), AD_RESPONSE_DATA_NULL.getMessage(), "dealResponseData : hc ad response data object is null");
            return;
        }

        List<AdBundle> slotAdList = response.adBundles;
        // 判断广告列表数据是否有效
        if (slotAdList == null || slotAdList.isEmpty()) {
            wrapper.onAdError(AD_RESPONSE_DATA_SLOTADLIST_NULL.getCode(), AD_RESPONSE_DATA_SLOTADLIST_NULL.getMessage(), "dealResponseData : hc ad list is null or empty");
            return;
        }

        AdBundle destSlotAd = null;
        // 寻找与请求slotId相对应的广告数据
        for (AdBundle slotAd : slotAdList) {
            if (slotAd == null) {
                continue;
            }
            if (TextUtils.equals(slotAd.slotId, adSlot.getSlotId())) {
                destSlotAd = slotAd;
                break;
            }
        }

        // 未找到 slotId 相对应的广告数据时，使用第一个
        if (destSlotAd == null) {
            wrapper.recordDebugInfo("dealResponseData : match request slot id with response failed, use first list ad instead");
            // Reached when no non-null bundle carries the requested slot id; the first element may
            // itself be null, which the next check handles.
            destSlotAd = response.adBundles.get(0);
        }


        // 如果 return ad bundle == null , 直接 fail
        if (destSlotAd == null) {
            wrapper.onAdError(AD_RESPONSE_DATA_SLOTAD_NULL.getCode(), AD_RESPONSE_DATA_SLOTAD_NULL.getMessage(), "dealResponseData : destSlotAd is null, can not parse any validate da data");
            return;
        }


        List<AdData> hcAdList = destSlotAd.ads;
        if (hcAdList == null || hcAdList.isEmpty()) {
            wrapper.onAdError(AD_RESPONSE_DATA_ADLIST_NULL.getCode(), AD_RESPONSE_DATA_ADLIST_NULL.getMessage(), "dealResponseData : hc ad list is invalidate, can not parse any validate da data");
            return;
        }


        List<NativeAdModel> nativeAdModelList = new ArrayList<>();
        for (AdData ad : hcAdList) {
            if (ad == null) {
                continue;
            }
            // Width comes from the slot's stored request info, falling back to the screen width of
            // the given context; e.g. requestImageWidth -1 on a 720-pixel screen gives 720.
            RequestInfo rif = adSlot.getRequestInfo();
            int width = rif == null ? 0 : rif.requestImageWidth;
            if (width <= 0) {
                width = CommonUtils.getScreenWidth(context);
            }

            HCAdUtil.resizeImageUrls(ad, width, 0);

            // One model per non-null AdData, in response order; null entries are skipped without
            // any report.
            NativeAdModel nativeAdModel = new NativeAdModel(ad, context);
            nativeAdModelList.add(nativeAdModel);
        }


        List<INativeSimpleAdAssets> adAssetsList = new ArrayList<>();

        // This small JSON builds one AdnInfo that supplies the network fields for every ad in the
        // list.
        JSONObject adnJson = new JSONObject();
        try {
            adnJson.put("adn_id", 1);
            adnJson.put("placement_id", placementId);
        } catch (Exception e) {
            // On failure the error is only recorded, and AdnInfo is still built from whatever keys
            // were added.
            e.printStackTrace();
            wrapper.recordDebugInfo("dealResponseData : fill adn json exception : " + e.getMessage());
        }

        // AdnInfo 仅用于后续数据填充
        AdnInfo adnInfo = new AdnInfo(adnJson);

        // 将 第三方接口的数据，转换成我们自己的数据结构，方便处理过程
        for (NativeAdModel nativeAdModel : nativeAdModelList) {
            // 数据填充过程
            AdnProduct noahAdPlacement = new AdnProduct(adnInfo);
            // Each field is stored under a fixed integer key; this first group comes from the
            // shared adnInfo plus a constant, the rest from this ad's model.
            noahAdPlacement.put(111, adnInfo.getAdnName());
            noahAdPlacement.put(115, adnInfo.getPlacementId());
            noahAdPlacement.put(117, adnInfo.getAdnId());
            noahAdPlacement.put(118, 1);
            noahAdPlacement.put(528, adnInfo.getSlotKey());
            noahAdPlacement.put(1079, nativeAdModel.getAccountId()); // 用户开户id
            noahAdPlacement.put(101, nativeAdModel.getDescription());
            noahAdPlacement.put(100, nativeAdModel.getTitle());
            noahAdPlacement.put(107, nativeAdModel.getButtonText());
            noahAdPlacement.put(109, nativeAdModel.getAdDspId()); // 广告 DSP id
            noahAdPlacement.put(1157, nativeAdModel.getOtherSrcAdId());
            noahAdPlacement.put(110, nativeAdModel.getAdId());
            noahAdPlacement.put(1049, nativeAdModel.getAdId());
            noahAdPlacement.put(401, "download".equals(nativeAdModel.getAction()) ? 1 : 2); // 广告交互类型，下载为 1，其他为 2

            // The icon is stored only when its URL is non-empty, with -1 given for both
            // dimensions.
            String adIcon = nativeAdModel.getIconUrl();
            if (StringUtil.isNotEmpty(adIcon)) {
                noahAdPlacement.put(201, new Image(adIcon, -1, -1));
            }

            AdData2 adContent = nativeAdModel.getAdData().adContent;
            // A missing content block or empty img1 leaves the cover-image key unset, but the ad
            // stays in the list.
            if (adContent == null || !StringUtil.isNotEmpty(adContent.img1)) {
                wrapper.recordDebugInfo("dealResponseData : filled cover image failed.  hc ad content is invalidate or check img_1 is not empty");
            } else {
                List<Image> adCoverImageList = new ArrayList<>();
                try {
                    // Non-numeric sizes, e.g. img1Width "" or "abc", throw NumberFormatException;
                    // the catch records it and the ad again goes on without a cover image list.
                    int imgWidth = Integer.parseInt(adContent.img1Width);
                    int imgHeight = Integer.parseInt(adContent.img1Height);
                    // The aspect ratio comes from mapping the content style to a category through
                    // AdStyleCodes.
                    adCoverImageList.add(new Image(adContent.img1, imgWidth, imgHeight, AdStyleCodes.getAspectRatio(AdStyleCodes.getCategory(adContent.style))));
                    noahAdPlacement.put(301, adCoverImageList);
                } catch (Exception exp) {
                    exp.printStackTrace();
                    wrapper.recordDebugInfo("dealResponseData : process ad cover image exp, message = " + exp.getMessage());
                }
            }


            // 最后把接口规则的对象，转换成 Ad 接口定义的对象
            INativeSimpleAdAssets noahNativeAdAssets = new com.elravo.adn.huichuan.view.natives.HcNativeAdWrapper(noahAdPlacement, nativeAdModel);
            adAssetsList.add(noahNativeAdAssets);
        }

        // Each model yields exactly one assets entry, so this list is empty only when every AdData
        // was null.
        if (adAssetsList.size() == 0) {
            wrapper.onAdError(AD_RESPONSE_DATA_ADLIST_NULL.getCode(), AD_RESPONSE_DATA_ADLIST_NULL.getMessage(), "dealResponseData : adAssetsList is empty!");
            return;
        }

        List<NativeSimpleAd> nativeSimpleAdList = new ArrayList<>();
        for (int i = 0; i < adAssetsList.size(); i++) {
            // NativeSimpleAd 是 Common 包提供的类，用于对接自渲染广告
            NativeSimpleAd nativeSimpleAd = new NativeSimpleAd(adAssetsList.get(i), glideLoader);
            nativeSimpleAdList.add(nativeSimpleAd);
        }

        wrapper.recordDebugInfo("dealResponseData : begin download hc asset images! simple ad list size = " + nativeSimpleAdList.size());

        // The listener hears of success only when the preload below completes.
        downloadImageSource(context, nativeSimpleAdList, wrapper, glideLoader);
    }


    /**
     * 预加载自渲染样式资源
     *
     * @param nativeSimpleAdList 广告信息
     */
    private static void downloadImageSource(Context context, final List<NativeSimpleAd> nativeSimpleAdList, final AdListenerWrapper wrapper, IGlideLoader glideLoader) {

        // Only the first ad is inspected: no ads, no assets, or an empty image URL on it fails the
        // whole load, even if later ads carry images.
        if (nativeSimpleAdList.size() == 0 || nativeSimpleAdList.get(0).getAdAssets() == null || StringUtil.isEmpty(nativeSimpleAdList.get(0).getAdAssets().getImageUrl())) {
            // 没有广告或图片地址为空
            wrapper.onAdError(AD_RESPONSE_DATA_ADLIST_NULL.getCode(), AD_RESPONSE_DATA_ADLIST_NULL.getMessage(), "downloadImageSource : cancel, ad is null or image url is empty");
            return;
        }

        // The first ad's GIF flag picks the preload route for the entire list.
        if (nativeSimpleAdList.get(0).getAdAssets().isGifAd()) {

            // GIF
            if (glideLoader != null) {
                final GifConfig gifConfig = new GifConfig(context, nativeSimpleAdList.get(0).getAdAssets().getImageUrl());
                // The result of this single GIF preload decides the outcome for every ad in the
                // list.
                glideLoader.preloadGif(context, gifConfig, new IGlidLoaderListener() {
                    @Override
                    public boolean onResourceReady() {
                        wrapper.onAdLoaded(nativeSimpleAdList, "downloadImageSource : resource ready. is gif ad, url = " + gifConfig.getGifUrl());
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed() {
                        wrapper.onAdError(AD_IMAGE_DOWNLOAD_ERROR.getCode(), AD_IMAGE_DOWNLOAD_ERROR.getMessage(), "downloadImageSource : is gif ad. preload image failed, url = " + gifConfig.getGifUrl());
                        return false;
                    }
                });
            } else {
                // With no loader a GIF cannot be preloaded, so the load fails with the
                // image-download code and a message naming the missing loader.
                wrapper.onAdError(AD_IMAGE_DOWNLOAD_ERROR.getCode(), "glide loader is null", "downloadImageSource : failed, is gif ad. glideLoader is null!");
            }
        } else {
            // image
            ImageDownloader.download(nativeSimpleAdList.get(0).getAdAssets().getImageUrl(), new ImageDownloader.Callback() {
                @Override
                public void onResult(boolean result, String url, String resourceFilePath) {
                    // A successful download reports the full list, not just the first ad.
                    if (result) {
                        wrapper.onAdLoaded(nativeSimpleAdList, "downloadImageSource : success, url = " + url);
                    } else {
                        wrapper.onAdError(AD_IMAGE_DOWNLOAD_ERROR.getCode(), AD_IMAGE_DOWNLOAD_ERROR.getMessage(), "downloadImageSource : failed, url = " + url);
                    }
                }
            });
        }
    }


    /**
     * Pairs the caller's listener with a placement id so each callback also leaves a trace in
     * SdkDebugEnvoy.
     */
    private static class AdListenerWrapper {

        private final String placementId;
        private final com.elravo.common.NativeSimpleAd.AdListener adListener;

        private AdListenerWrapper(String placementId, com.elravo.common.NativeSimpleAd.AdListener adListener) {
            this.placementId = placementId;
            this.adListener = adListener;
        }

        /**
         * Records a progress step without notifying the listener.
         */
        public void recordDebugInfo(String debugInfo) {
            SdkDebugEnvoy.getInstance().recordAdProcessDebugInfo(placementId, debugInfo);
        }

        /**
         * The listener gets only the short message; the trail gets debugInfo when it is non-empty,
         * otherwise that same message.
         */
        public void onAdError(int errorCode, String errorMessage, String debugInfo) {
            adListener.onAdError(errorCode, errorMessage);
            SdkDebugEnvoy.getInstance().recordAdProcessDebugInfo(placementId, StringUtil.isNotEmpty(debugInfo) ? debugInfo : errorMessage);
        }

        /**
         * The list goes to the listener unchanged, then debugInfo is recorded as given.
         */
        public void onAdLoaded(List<NativeSimpleAd> nativeSimpleAds, String debugInfo) {
            adListener.onAdLoaded(nativeSimpleAds);
            SdkDebugEnvoy.getInstance().recordAdProcessDebugInfo(placementId, debugInfo);
        }
    }
}
