// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): the SDK's feed ad, carrying a booked ad
// (stubs/adnetworks/AdBook). Impressions and clicks are Baidu's to count and follow on its servers; the stand-in has none.
package com.baidu.mobads.sdk.api;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import adnetworks.AdBook;

public class XAdNativeResponse extends BaiduBookedAd implements NativeResponse {
    IAdDislikeListener dislikeListener;

    XAdNativeResponse(AdBook.Ad ad) {
        this.ad = ad;
    }

    public void setAdDislikeListener(IAdDislikeListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    @Override
    public String getTitle() {
        return ad.title;
    }

    @Override
    public String getDesc() {
        return ad.description;
    }

    @Override
    public String getImageUrl() {
        return ad.imageUrl;
    }

    @Override
    public String getIconUrl() {
        return ad.iconUrl;
    }

    @Override
    public List<String> getMultiPicUrls() {
        List<String> urls = new ArrayList<String>();
        if (!TextUtils.isEmpty(ad.imageUrl)) {
            urls.add(ad.imageUrl);
        }
        return urls;
    }

    /**
     * Always empty here, while the real SDK gives the URL of Baidu's logo image.
     */
    @Override
    public String getBaiduLogoUrl() {
        return "";
    }

    @Override
    public int getAdActionType() {
        return ad.app ? 2 : 1;
    }

    @Override
    public String getAppPackage() {
        return ad.packageName;
    }

    @Override
    public void recordImpression(View view) {
        // counted by Baidu's ad server, which the stand-in has not
    }

    @Override
    public void handleClick(View view) {
        // followed by Baidu's ad server (landing page or download), which the stand-in has not
    }
}
