// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): a self-rendered feed ad's data.
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.List;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    String getIconUrl();

    List<String> getMultiPicUrls();

    String getBaiduLogoUrl();

    /** 2: the ad downloads an app, 1: it opens a landing page. */
    int getAdActionType();

    String getAppPackage();

    void recordImpression(View view);

    void handleClick(View view);

    String getECPMLevel();

    void biddingSuccess(LinkedHashMap<String, Object> params, BiddingListener listener);

    void biddingFail(LinkedHashMap<String, Object> params, BiddingListener listener);
}
