/*
 * Requests interstitial image ads for one slot and reports the outcome to an
 * InterstitialAdListener. loadAd checks the listener, slot and slot id, then hands the request to
 * AdRequester. The callback sends a parsed response into handleResponse and a transport failure
 * into notifyError. handleResponse picks the bundle for the requested slot, resizes each ad's
 * image URLs and wraps each non-null ad in an ImageAd. Both outcomes are passed to
 * CommonUtils.runOnUiThread, and the runnable reads the listener field only when it runs, so a
 * later loadAd on the same instance can change who receives a result that is still waiting.
 */
package com.elravo.adn.huichuan.api;

import static com.elravo.adn.huichuan.constant.HCAdError.AD_HCADSLOT_IS_NULL;
import static com.elravo.adn.huichuan.constant.HCAdError.AD_HTTP_PROTOCOL_ERROR;
import static com.elravo.adn.huichuan.constant.HCAdError.AD_HTTP_PROTOCOL_TIMEOUT;
import static com.elravo.adn.huichuan.constant.HCAdError.AD_RESPONSE_DATA_ADLIST_NULL;
import static com.elravo.adn.huichuan.constant.HCAdError.AD_RESPONSE_DATA_NULL;
import static com.elravo.adn.huichuan.constant.HCAdError.AD_RESPONSE_DATA_SLOTADLIST_NULL;
import static com.elravo.adn.huichuan.constant.HCAdError.AD_RESPONSE_DATA_SLOTAD_NULL;
import static com.elravo.adn.huichuan.constant.HCAdError.AD_SLOTID_IS_EMPTY;

import android.text.TextUtils;

import com.elravo.adn.base.net.ResponseCallback;
import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.huichuan.data.AdBundle;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.AdResponse;
import com.elravo.adn.huichuan.net.AdRequester;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.utils.log.HcLog;
import com.elravo.adn.huichuan.view.interstital.ImageAd;
import com.elravo.adn.huichuan.view.interstital.InterstitialAdListener;
import com.elravo.api.RequestInfo;
import com.elravo.sdk.service.AdContextProvider;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * 插屏请求的API
 */
public class InterstitialAdApi {

    private static final String TAG = "HCInterstitialAdApi";
    /**
     * Gates each log call in this class; when false nothing is logged, but errors are still
     * reported to the listener.
     */
    private static final boolean DEBUG = HuichuanConfig.DEBUG;
    /**
     * Set by loadAd and read later inside the posted runnables instead of being captured, so it
     * must be assigned before any notifyError call.
     */
    private InterstitialAdListener listener;

    private HCAdSlot adSlot;

    public void loadAd(HCAdSlot adSlot, RequestInfo req, InterstitialAdListener listener) {
        // With no listener there is nowhere to report to, so the call returns without sending any
        // request.
        if (listener == null) {
            return;
        }
        // Stored before the slot checks so that notifyError below can reach this listener when the
        // slot is null or its id is empty.
        this.listener = listener;
        // 判断adSlot是否合法
        if (adSlot == null) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【RewardVideo】adSlot is null");
            }
            notifyError(AD_HCADSLOT_IS_NULL.getCode(), AD_HCADSLOT_IS_NULL.getMessage());
            return;
        }

        // Kept in a field because handleResponse attaches this slot to every parsed AdData and
        // ImageAd.
        this.adSlot = adSlot;
        // 判断slotId是否合法
        String slotId = adSlot.getSlotId();
        // A null or empty slot id is rejected before any network call and reported with the
        // empty-slot-id error.
        if (TextUtils.isEmpty(slotId)) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【RewardVideo】slotId is null");
            }
            notifyError(AD_SLOTID_IS_EMPTY.getCode(), AD_SLOTID_IS_EMPTY.getMessage());
            return;
        }
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【RewardVideo】starting loadAd, slotId=" + slotId);
        }

        // 调用基础框架的AdRequester发送广告请求
        AdRequester.requestAd(adSlot, req, new ResponseCallback<AdResponse>() {
            @Override
            public void onSuccess(AdResponse response, String originResponseStr) {
                handleResponse(slotId, response, req, originResponseStr);
            }

            @Override
            public void onFailure(Throwable t, String errorMessage) {
                // A timeout gets its own error code and predefined message; any other failure uses
                // the generic protocol code but passes on the requester's own error message.
                if (t instanceof SocketTimeoutException) {
                    notifyError(AD_HTTP_PROTOCOL_TIMEOUT.getCode(), AD_HTTP_PROTOCOL_TIMEOUT.getMessage());
                } else {
                    notifyError(AD_HTTP_PROTOCOL_ERROR.getCode(), errorMessage);
                }
            }
        });
    }

    /**
     * 处理请求的回包
     * @param slotId 请求的slotId
     * @param response 广告请求回来的值
     * @param req 请求参数
     * @param originResponseStr 原始回包信息
     */
    private void handleResponse(final String slotId, AdResponse response, RequestInfo req, String originResponseStr) {
        // Every failure in this method appends the raw response to the predefined message, as
        // "<message>: <raw body>", so the listener sees what came back.
        if (response == null) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【RewardVideo】response data is null, slotId=" + slotId);
            }
            notifyError(AD_RESPONSE_DATA_NULL.getCode(), AD_RESPONSE_DATA_NULL.getMessage() + ": " + originResponseStr);
            return;
        }
        List<AdBundle> slotAdList = response.adBundles;
        // 判断广告列表数据是否有效
        if (slotAdList == null || slotAdList.isEmpty()) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【RewardVideo】response data slotAdList is null, slotId=" + slotId);
            }
            notifyError(AD_RESPONSE_DATA_SLOTADLIST_NULL.getCode(), AD_RESPONSE_DATA_SLOTADLIST_NULL.getMessage() + ": " + originResponseStr);
            return;
        }

        AdBundle destSlotAd = null;
        // 寻找与请求slotId相对应的广告数据
        for (AdBundle slotAd : slotAdList) {
            if (slotAd == null) {
                continue;
            }
            // The first non-null bundle whose slotId equals the requested one wins; any later
            // bundle with the same id is ignored.
            if (TextUtils.equals(slotAd.slotId, slotId)) {
                destSlotAd = slotAd;
                break;
            }
        }

        // 未找到slotId相对应的广告数据时，使用第一个
        if (destSlotAd == null) {
            // The list is known to be non-empty here, but its first element may itself be null,
            // which the next check catches.
            destSlotAd = response.adBundles.get(0);
        }

        if (destSlotAd == null) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【RewardVideo】destSlotAd is null, slotId=" + slotId);
            }
            notifyError(AD_RESPONSE_DATA_SLOTAD_NULL.getCode(), AD_RESPONSE_DATA_SLOTAD_NULL.getMessage() + ": " + originResponseStr);
            return;
        }

        List<AdData> dataList = destSlotAd.ads;
        if (dataList == null || dataList.isEmpty()) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【RewardVideo】destSlotAd adList is null, slotId=" + slotId);
            }
            notifyError(AD_RESPONSE_DATA_ADLIST_NULL.getCode(), AD_RESPONSE_DATA_ADLIST_NULL.getMessage() + ": " + originResponseStr);
            return;
        }

        //根据请求宽度（或屏幕宽度）重置有关图片的宽度
        final List<ImageAd> adList = new ArrayList<>();
        for (AdData ad : dataList) {
            if (ad == null) {
                continue;
            }
            // Falls back to the screen width when there is no request or its width is not
            // positive; e.g. requestImageWidth 0 on a 1080-pixel-wide screen resizes to 1080.
            int width = req == null ? 0 : req.requestImageWidth;
            if (width <= 0) {
                width = CommonUtils.getScreenWidth(AdContextProvider.getApplicationContext());
            }
            HCAdUtil.resizeImageUrls(ad, width, 0);
            // Each ad records the slot it was requested for before it is wrapped, and each wrapper
            // carries the response's session id.
            ad.adSlot = adSlot;
            final ImageAd hcRewardVideoAd = new ImageAd(adSlot, ad);
            hcRewardVideoAd.setSessionId(response.sessionId);
            adList.add(hcRewardVideoAd);
        }

        // Empty only when every AdData in the list was null, since each non-null one yields
        // exactly one ImageAd.
        if (adList.isEmpty()) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【RewardVideo】hcRewardVideoAdList is null, slotId=" + slotId);
            }
            notifyError(AD_RESPONSE_DATA_ADLIST_NULL.getCode(), AD_RESPONSE_DATA_ADLIST_NULL.getMessage() + ": " + originResponseStr);
            return;
        }
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【RewardVideo】hcRewardVideoAdList is success, slotId=" + slotId);
        }
        //返回数据
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(adList);
                }
            }
        });
    }

    /**
     * 通知请求失败
     * @param errorCode 失败code
     * @param errorMessage 失败原因
     */
    private void notifyError(final int errorCode, final String errorMessage) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(errorCode, errorMessage);
                }
            }
        });
    }
}
