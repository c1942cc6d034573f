/*
 * Loads feed ads for one slot and reports the outcome to a FeedAdListener. requestAds checks the
 * listener and slot, then sends an asynchronous request through AdRequester. A successful response
 * goes to handleResponse. A failure becomes a timeout or protocol error code. handleResponse picks
 * the bundle whose slot id matches, or else the first bundle, wraps each non-null ad into an
 * HcFeedAd, and delivers the list. Each result is posted to the UI thread and read from the shared
 * feedListener field, so calling requestAds again on the same loader redirects callbacks that are
 * still pending.
 */
package com.elravo.adn.huichuan.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elravo.adn.base.net.ResponseCallback;
import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.huichuan.constant.HcErrorCode;
import com.elravo.adn.huichuan.data.AdBundle;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.AdResponse;
import com.elravo.adn.huichuan.net.AdRequester;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.view.feed.FeedAdListener;
import com.elravo.adn.huichuan.view.feed.HcFeedAd;
import com.elravo.api.RequestInfo;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HCAdFeedLoader {

    /**
     * Replaced on every requestAds call that has a non-null listener. The UI-thread runnables read
     * it only when they run, so they report to whichever listener was stored last.
     */
    private FeedAdListener feedListener;

    public void requestAds(final Context context, boolean enableErrorLog, final String appId, final HCAdSlot hcAdSlot,
                           RequestInfo requestInfo, Map<String, String> utParams, final FeedAdListener feedListener) {

        // With no listener there is nowhere to report, so the call returns silently and the
        // previously stored listener is kept.
        if (feedListener == null) {
            return;
        }
        // Stored before the slot checks, so the errors reported just below already reach this
        // listener.
        this.feedListener = feedListener;
        if (hcAdSlot == null) {
            notifyError(HcErrorCode.AD_HCADSLOT_IS_NULL.getCode(), HcErrorCode.AD_HCADSLOT_IS_NULL.getMessage());
            return;
        }

        if (TextUtils.isEmpty(hcAdSlot.getSlotId())) {
            notifyError(HcErrorCode.AD_SLOTID_IS_EMPTY.getCode(), HcErrorCode.AD_SLOTID_IS_EMPTY.getMessage());
            return;
        }

        AdRequester.requestAdAsync(hcAdSlot, requestInfo, enableErrorLog, appId, utParams, new ResponseCallback<AdResponse>() {
            @Override
            public void onSuccess(AdResponse responseData, String actionId) {
                handleResponse(context, responseData, hcAdSlot, actionId);
            }

            @Override
            public void onFailure(Throwable t, String actionId) {
                Log.d("NoahTmpDebug", "hc adError " + actionId);
                // A socket timeout gets its own code. Every other throwable is reported with the
                // generic protocol error code.
                if (t instanceof SocketTimeoutException) {
                    notifyError(HcErrorCode.AD_HTTP_PROTOCOL_TIMEOUT.getCode(), HcErrorCode.AD_HTTP_PROTOCOL_TIMEOUT.getMessage());
                } else {
                    notifyError(HcErrorCode.AD_HTTP_PROTOCOL_ERROR.getCode(), HcErrorCode.AD_HTTP_PROTOCOL_ERROR.getMessage());
                }
            }
        });
    }


    private void handleResponse(final Context context, AdResponse responseData, HCAdSlot hcAdSlot, String actionId) {
        if (responseData == null) {
            notifyError(HcErrorCode.AD_RESPONSE_DATA_NULL.getCode(), HcErrorCode.AD_RESPONSE_DATA_NULL.getMessage() + ": " + actionId);
            return;
        }
        List<AdBundle> slotAdList = responseData.bundles;
        // A null or empty bundle list ends the load with an error; actionId is appended to the
        // message to tie it to the request.
        if (slotAdList == null || slotAdList.isEmpty()) {
            notifyError(HcErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL.getCode(), HcErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL.getMessage() + ": " + actionId);
            return;
        }

        AdBundle slotAd = null;
        for (AdBundle bundle : slotAdList) {
            if (bundle != null && TextUtils.equals(bundle.slotId, hcAdSlot.getSlotId())) {
                slotAd = bundle;
                break;
            }
        }

        // With no bundle matching the slot id, the first bundle is used. For example, requesting
        // slot "a" with bundles [b, c] yields b. The list is non-empty here, but its first entry
        // can be null, which the next check reports.
        if (slotAd == null) {
            slotAd = responseData.bundles.get(0);
        }

        if (slotAd == null) {
            notifyError(HcErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL.getCode(), HcErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL.getMessage() + ": " + actionId);
            return;
        }

        // Only a flag value of exactly "1" changes the listener; any other value leaves its shake
        // setting as it was rather than turning it off.
        if (slotAd.adExtInfo != null && slotAd.adExtInfo.flagValue != null && feedListener != null) {
            if (slotAd.adExtInfo.flagValue.equals("1")) {
                feedListener.setShakeEnabled(true);
            }
        }

        final List<AdData> adList = slotAd.ads;
        if (adList == null || adList.isEmpty()) {
            notifyError(HcErrorCode.AD_RESPONSE_DATA_ADLIST_NULL.getCode(), HcErrorCode.AD_RESPONSE_DATA_ADLIST_NULL.getMessage() + ": " + actionId);
            return;
        }

        final List<HcFeedAd> ads = new ArrayList<>();

        for (AdData adInfo : adList) {

            // A missing RequestInfo or a width of 0 or less falls back to the screen width. The
            // height argument passed to the resize is always 0.
            RequestInfo requestInfo = hcAdSlot.getRequestInfo();
            int requestImageWidth = requestInfo == null ? 0 : requestInfo.requestImageWidth;
            // 若广告位申请的图片宽度小于等于 0，则默认申请与屏幕等宽图片
            if (requestImageWidth <= 0) {
                requestImageWidth = CommonUtils.getScreenWidth(context);
            }
            // 根据上层传递的宽高，处理图片请求 url
            HCAdUtil.resizeImageUrls(adInfo, requestImageWidth, 0);

            // Null entries are skipped, so the delivered list can be shorter than adList. Each
            // HcFeedAd still receives adList.size(), which counts those nulls.
            if (adInfo != null) {
                adInfo.adSlot = hcAdSlot;
                HcFeedAd feedAdInfo = new HcFeedAd(hcAdSlot, adInfo, adList.size());
                feedAdInfo.setSid(responseData.sid);
                ads.add(feedAdInfo);
            }
        }

        // onAdLoaded is posted even when every entry was null and the list is empty.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (feedListener != null) {
                    feedListener.onAdLoaded(ads);
                }
            }
        });
    }

    /**
     * Code and message are captured at call time, but the listener is looked up only when the
     * runnable runs on the UI thread.
     */
    private void notifyError(final int code, final String message) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (feedListener != null) {
                    feedListener.onError(code, message);
                }
            }
        });
    }
}
