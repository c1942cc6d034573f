// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): the SDK's feed ad, carrying a booked ad
// (stubs/adnetworks/AdBook). Impressions and clicks are Baidu's to count and follow on its servers; the stand-in has none.
package com.baidu.mobads.sdk.api;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import adnetworks.AdBook;

public class XAdNativeResponse implements NativeResponse {
    private final BaiduBookedAd booked;
    IAdDislikeListener dislikeListener;

    XAdNativeResponse(AdBook.Ad ad) {
        booked = new BaiduBookedAd(ad);
    }

    public void setAdDislikeListener(IAdDislikeListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    @Override
    public String getTitle() {
        return booked.ad.title;
    }

    @Override
    public String getDesc() {
        return booked.ad.description;
    }

    @Override
    public String getImageUrl() {
        return booked.ad.imageUrl;
    }

    @Override
    public String getIconUrl() {
        return booked.ad.iconUrl;
    }

    @Override
    public List<String> getMultiPicUrls() {
        List<String> urls = new ArrayList<String>();
        if (!TextUtils.isEmpty(booked.ad.imageUrl)) {
            urls.add(booked.ad.imageUrl);
        }
        return urls;
    }

    @Override
    public String getBaiduLogoUrl() {
        return "";
    }

    @Override
    public int getAdActionType() {
        return booked.ad.app ? 2 : 1;
    }

    @Override
    public String getAppPackage() {
        return booked.ad.packageName;
    }

    @Override
    public void recordImpression(View view) {
        // counted by Baidu's ad server, which the stand-in has not
    }

    @Override
    public void handleClick(View view) {
        // followed by Baidu's ad server (landing page or download), which the stand-in has not
    }

    @Override
    public String getECPMLevel() {
        return booked.getECPMLevel();
    }

    @Override
    public void biddingSuccess(LinkedHashMap<String, Object> params, BiddingListener listener) {
        booked.biddingSuccess(params, listener);
    }

    @Override
    public void biddingFail(LinkedHashMap<String, Object> params, BiddingListener listener) {
        booked.biddingFail(params, listener);
    }
}
