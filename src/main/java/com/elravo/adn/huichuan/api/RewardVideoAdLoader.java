/*
 * Loads reward-video ads for one slot. loadAd checks the listener and the slot, then sends the
 * request through AdRequester. handleResponse picks the matching slot bundle from the reply and
 * wraps each non-null AdData in a RewardVideoAd2. Every outcome ends at the listener stored by
 * loadAd: onAdLoaded with the whole list, or onError with an HcErrorCode code and message, both
 * posted through CommonUtils.runOnUiThread. The listener and slot are instance fields, so each
 * loadAd call replaces what earlier pending requests report to and which slot they stamp on their
 * ads.
 */
package com.elravo.adn.huichuan.api;

import android.text.TextUtils;

import com.elravo.adn.base.net.ResponseCallback;
import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.huichuan.constant.HcErrorCode;
import com.elravo.adn.huichuan.data.AdBundle;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.AdResponse;
import com.elravo.adn.huichuan.net.AdRequester;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.utils.log.HcLog;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd2;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoListener;
import com.elravo.api.RequestInfo;
import com.elravo.sdk.service.AdContextProvider;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class RewardVideoAdLoader {
    private static final String TAG = "HCRewardVideoAdNative";
    private static final boolean DEBUG = HuichuanConfig.DEBUG;
    /**
     * Set by loadAd and read only when a result is posted, so a pending request reports to
     * whichever listener the most recent loadAd call stored.
     */
    private RewardVideoListener rewardVideoListener;
    /**
     * handleResponse reads this field rather than a parameter, assigning it to every AdData and
     * passing it to each RewardVideoAd2.
     */
    private HCAdSlot adSlot;

    public void loadAd(HCAdSlot adSlot, RequestInfo requestInfo, RewardVideoListener listener) {
        // With no listener there is nowhere to report, so the call returns before any request or
        // error is issued.
        if (listener == null) {
            return;
        }
        this.rewardVideoListener = listener;
        if (adSlot == null) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【RewardVideo】adSlot is null");
            }
            notifyError(HcErrorCode.AD_HCADSLOT_IS_NULL.getCode(),
                    HcErrorCode.AD_HCADSLOT_IS_NULL.getMessage());
            return;
        }
        this.adSlot = adSlot;
        final String slotId = adSlot.getSlotId();
        if (TextUtils.isEmpty(slotId)) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【RewardVideo】slotId is null");
            }
            notifyError(HcErrorCode.AD_SLOTID_IS_EMPTY.getCode(),
                    HcErrorCode.AD_SLOTID_IS_EMPTY.getMessage());
            return;
        }
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【RewardVideo】starting loadAd, slotId=" + slotId);
        }
        // requestInfo is carried into handleResponse, which takes the preferred image width from
        // it.
        AdRequester.requestAd(adSlot,requestInfo , new ResponseCallback<AdResponse>() {

            @Override
            public void onSuccess(final AdResponse adResponse, final String msg) {
                handleResponse(slotId, adResponse,requestInfo , msg);
            }

            @Override
            public void onFailure(Throwable throwable, final String msg) {
                // A timeout gets the fixed timeout message; any other failure reports the network
                // layer's msg text under the generic protocol-error code.
                if (throwable instanceof SocketTimeoutException) {
                    notifyError(HcErrorCode.AD_HTTP_PROTOCOL_TIMEOUT.getCode(),
                            HcErrorCode.AD_HTTP_PROTOCOL_TIMEOUT.getMessage());
                } else {
                    notifyError(HcErrorCode.AD_HTTP_PROTOCOL_ERROR.getCode(), msg);
                }
            }
        });
    }

    private void handleResponse(final String slotId, final AdResponse adResponse,final RequestInfo requestInfo, String msg) {
        if (adResponse == null) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【RewardVideo】response data is null, slotId=" + slotId);
            }
            notifyError(HcErrorCode.AD_RESPONSE_DATA_NULL.getCode(),
                    HcErrorCode.AD_RESPONSE_DATA_NULL.getMessage() + ": " + msg);
            return;
        }
        // Each failure below appends the server msg to the error's own message so the cause stays
        // visible to the listener.
        if (adResponse.slotAdList == null || adResponse.slotAdList.isEmpty()) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【RewardVideo】response data slotAdList is null, slotId=" + slotId);
            }
            notifyError(HcErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL.getCode(),
                    HcErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL.getMessage() + ": " + msg);
            return;
        }

        // The first non-null bundle whose slotId equals the requested one wins; with none, the
        // first list entry is used even if its slotId differs. For a request for "a" and bundles
        // [b, c], bundle b is used.
        AdBundle destSlotAd = null;
        for (AdBundle slotAd : adResponse.slotAdList) {
            if (slotAd == null) {
                continue;
            }
            if (TextUtils.equals(slotAd.slotId, slotId)) {
                destSlotAd = slotAd;
                break;
            }
        }
        if (destSlotAd == null) {
            destSlotAd = adResponse.slotAdList.get(0);
        }
        // Reached only when nothing matched and the first list entry is itself null, e.g. [null,
        // b] when requesting "a".
        if (destSlotAd == null) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【RewardVideo】destSlotAd is null, slotId=" + slotId);
            }
            notifyError(HcErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL.getCode(),
                    HcErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL.getMessage() + ": " + msg);
            return;
        }
        if (destSlotAd.ads == null || destSlotAd.ads.isEmpty()) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【RewardVideo】destSlotAd adList is null, slotId=" + slotId);
            }
            notifyError(HcErrorCode.AD_RESPONSE_DATA_ADLIST_NULL.getCode(),
                    HcErrorCode.AD_RESPONSE_DATA_ADLIST_NULL.getMessage() + ": " + msg);
            return;
        }

        final List<RewardVideoAd2> rewardAdList = new ArrayList<>();
        RewardVideoAd2 rewardAd;
        for (AdData ad : destSlotAd.ads) {
            if (ad == null) {
                continue;
            }
            // A positive requestImageWidth is used as is; zero, a negative value or a null
            // requestInfo falls back to the screen width, so 0 on a 1080-pixel-wide screen gives
            // 1080.
            int width = requestInfo == null ? 0 : requestInfo.requestImageWidth;
            if (width <= 0) {
                width = CommonUtils.getScreenWidth(AdContextProvider.getApplicationContext());
            }
            HCAdUtil.resizeImageUrls(ad, width, 0);
            ad.adSlot = adSlot;
            rewardAd = new RewardVideoAd2(adSlot, ad);
            rewardAd.setSid(adResponse.sid);
            rewardAdList.add(rewardAd);
            HCAdUtil.checkLandingPageAutoGoOpen(adSlot, ad);
        }
        // Can be empty even though destSlotAd.ads was not, when every entry is null; this case
        // reuses the ad-list error code.
        if (rewardAdList.isEmpty()) {
            if (DEBUG) {
                HcLog.e(TAG, "【HC】【RewardVideo】hcRewardVideoAdList is null, slotId=" + slotId);
            }
            notifyError(HcErrorCode.AD_RESPONSE_DATA_ADLIST_NULL.getCode(),
                    HcErrorCode.AD_RESPONSE_DATA_ADLIST_NULL.getMessage() + ": " + msg);
        } else {
            if (DEBUG) {
                HcLog.d(TAG, "【HC】【RewardVideo】hcRewardVideoAdList is success, slotId=" + slotId);
            }
            // Success is posted the same way as errors, so both outcomes reach the listener
            // through runOnUiThread.
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rewardVideoListener != null) {
                        rewardVideoListener.onAdLoaded(rewardAdList);
                    }
                }
            });
        }
    }

    /**
     * Captures code and msg for the posted Runnable; the listener is looked up when it runs, not
     * when the error is raised.
     */
    private void notifyError(final int code, final String msg) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onError(code, msg);
                }
            }
        });
    }

}
