/*
 * Forwards submit results to onAdsReceived, which only logs their count; onSuccess forwards even a
 * null list, while onFinished skips null.
 */
package com.elravo.sdk.service;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;

import java.util.List;

/**
 * 广告提交结构化服务后的回调：成功或结束时都把已处理的广告交给 onAdsReceived
 */
public class AdsReceiveCallback implements StructCacheService.SubmitCallback {

    private static final String TAG = "AdsReceiveCallback";

    @Override
    public void onSuccess(List<AdnProduct> list) {
        onAdsReceived(list);
    }

    @Override
    public void onFinished(List<AdnProduct> list) {
        if (list != null) {
            onAdsReceived(list);
        }
    }

    public void onAdsReceived(List<AdnProduct> products) {
        RunLog.d(TAG, "ads received: " + (products == null ? 0 : products.size()));
    }
}
