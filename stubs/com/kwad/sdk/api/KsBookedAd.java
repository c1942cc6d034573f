// Stand-in support for the Kuaishou ad SDK stand-in (com.kwad.sdk): what its ad objects share. An ad object carries a
// booked ad (stubs/adnetworks/AdBook) and the id of the request that loaded it (the SDK's "llsid"); the win and loss
// notices it is sent are kept on the booked ad.
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

import java.util.HashMap;
import java.util.Map;

import adnetworks.AdBook;

abstract class KsBookedAd {
    final AdBook.Ad bookedAd;
    private final long llsid;

    KsBookedAd(AdBook.Ad bookedAd, long llsid) {
        this.bookedAd = bookedAd;
        this.llsid = llsid;
    }

    public int getECPM() {
        return bookedAd.price;
    }

    /** 1: the ad downloads an app, 2: it opens a landing page. */
    public int getInteractionType() {
        return bookedAd.app ? 1 : 2;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("llsid", llsid);
        return info;
    }

    /** The ad won the bidding at bidEcpm; highestLossEcpm is the best losing bid. */
    public void setBidEcpm(int bidEcpm, long highestLossEcpm) {
        bookedAd.notice("win", bidEcpm, highestLossEcpm);
    }

    /** The ad lost (status 2: to another bidder) to the reason's winning eCPM. */
    public void reportAdExposureFailed(int status, AdExposureFailedReason reason) {
        bookedAd.notice("loss", reason.winEcpm, status);
    }

    static AdInfo adInfo(AdBook.Ad ad) {
        AdInfo info = new AdInfo();
        info.adBaseInfo.adDescription = ad.title;
        info.adBaseInfo.appPackageName = ad.packageName;
        info.adBaseInfo.appName = ad.appName;
        info.adBaseInfo.adOperationType = ad.app ? 1 : 2;
        info.adBaseInfo.appIconUrl = ad.iconUrl;
        AdInfo.AdMaterialInfo.MaterialFeature feature = new AdInfo.AdMaterialInfo.MaterialFeature();
        feature.coverUrl = ad.imageUrl;
        feature.materialUrl = ad.videoUrl;
        info.adMaterialInfo.materialFeatureList.add(feature);
        return info;
    }

    static AdTemplate adTemplate(AdBook.Ad ad) {
        AdTemplate template = new AdTemplate();
        template.adInfoList.add(adInfo(ad));
        return template;
    }
}
