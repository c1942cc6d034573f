/*
 * Handles the SDK second price for an ad. It decides from server config whether a network's second
 * price may be replaced. It stores the encrypted price on both the report product and the AdData.
 * It also checks whether the show and click tracking URLs carry the "sdk_price=__SP__" macro.
 * replaceSecondPrice depends on isSdkPriceReplaceAdn and AdnUtils.canReplacePrice both passing.
 * getSdkPriceStatFlags combines the two private URL scans into a flag map.
 */
package com.elravo.adn.huichuan.utils;

import android.util.Log;

import com.elravo.adn.huichuan.data.AdData;
import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.util.AdnUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkPriceUtils {
    /**
     * 允许使用sdk二价替换时，记录加密后的二价
     */
    public static void replaceSecondPrice(BaseAdnAdapter adapter, AdData adData, int secondPrice) {
        AdRequest engine = adapter.getEngine();
        AdnProduct adnProduct = adapter.getAdObject();
        AdnInfo adnInfo = adapter.getAdnInfo();

        // Nothing is recorded for null adData or a price of zero or less, and both config checks
        // must pass as well.
        if (adData != null && secondPrice > 0
                && isSdkPriceReplaceAdn(engine, adnInfo.getAdnId())) {
            if (AdnUtils.canReplacePrice(engine, adnInfo.getAdnId())) {
                String encryptPrice = AdnUtils.encryptPrice(secondPrice);

                // The same encrypted string goes into the report under key 1097 and into extData
                // under "encryptedSecondPrice".
                adnProduct.put(1097, encryptPrice);
                adData.extData.put("encryptedSecondPrice", encryptPrice);
                Log.i("replaceSdkPrice","hc notifyBid secondPrice:" + secondPrice
                        + " encryptPrice:" + encryptPrice
                        + " title:" + (adData.adContent != null ? adData.adContent.title : "")
                );
            }
        }
    }

    /**
     * 是否使用sdk二价替换广告源二价
     */
    public static boolean isSdkPriceReplaceAdn(AdRequest adRequest, int adnId) {
        // The config is a comma-separated list of network ids, read per slot and network, with
        // default "1". Example: "1,7" splits into ["1","7"], so adnId 7 gives true and adnId 3
        // gives false. With the default, only adnId 1 matches.
        String configReplaceAdns = adRequest.getAdContext().getServerConfig().getAdnString(adRequest.getSlotKey(),
                adnId, "hc_url_replace_sdk_price_adn_list", "1");
        List<String> adnList = Arrays.asList(StringUtil.split(configReplaceAdns,","));
        return CollectionUtil.isEmpty(adnList) ? false : adnList.contains(String.valueOf(adnId));
    }

    /**
     * 获取曝光、点击链接中是否包含sdk二价宏的标志信息
     */
    public static Map<String, Boolean> getSdkPriceStatFlags(AdRequest adRequest, AdData adData) {
        if (adData == null) {
            return null;
        }

        // The slot switch defaults to 1, so the scan runs unless config sets another value.
        // Otherwise, and for null adData, the result is null rather than an empty map.
        boolean configInspectPrice = adRequest.getAdContext().getServerConfig().getSlotInt(adRequest.getSlotKey(),"hc_stat_url_sdk_price",1)==1;
        if (!configInspectPrice) {
            return null;
        }

        // Under "show" and "click", each flag tells whether any URL of that kind contains the
        // macro.
        Map<String, Boolean> flags = new HashMap();
        flags.put("show",hasSdkPriceInShowUrls(adData));
        flags.put("click",hasSdkPriceInClickUrls(adData));

        return flags;
    }

    /**
     * Gathers the click URLs, the first target URL when the UC link check passes, and any
     * non-empty curl1 to curl3. Returns true at the first one containing the macro. An ad with
     * none of these gives false.
     */
    private static boolean hasSdkPriceInClickUrls(AdData mAdData) {
        List<String> clickTrackUrls = new ArrayList();
        if (!CollectionUtil.isEmpty(mAdData.clickUrls)) {
            clickTrackUrls.addAll(mAdData.clickUrls);
        }

        if (AdData.isUcLinkEnabled(mAdData) && mAdData.targetUrls != null && mAdData.targetUrls.size() > 0) {
            clickTrackUrls.add(mAdData.targetUrls.get(0));
        }

        if (mAdData.adContent != null) {
            if (StringUtil.isNotEmpty(mAdData.adContent.curl1)) {
                clickTrackUrls.add(mAdData.adContent.curl1);
            }
            if (StringUtil.isNotEmpty(mAdData.adContent.curl2)) {
                clickTrackUrls.add(mAdData.adContent.curl2);
            }
            if (StringUtil.isNotEmpty(mAdData.adContent.curl3)) {
                clickTrackUrls.add(mAdData.adContent.curl3);
            }
        }

        for (String clickTrackUrl : clickTrackUrls) {
            if (StringUtil.isNotEmpty(clickTrackUrl) &&
                    clickTrackUrl.contains("sdk_price=__SP__")) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSdkPriceInShowUrls(AdData mAdData) {
        List<String> showTrackUrls = new ArrayList();
        // Video ads use the hc and t video lists only when both are non-empty. Otherwise videoUrls
        // is scanned, so a video ad with one of those lists empty falls back to videoUrls.
        if (mAdData.isVideoType() && mAdData.hcVideoUrls != null && mAdData.hcVideoUrls.size() > 0
                && mAdData.tVideoUrls != null && mAdData.tVideoUrls.size() > 0) {
            showTrackUrls.addAll(mAdData.hcVideoUrls);
            showTrackUrls.addAll(mAdData.tVideoUrls);
        } else if (mAdData.videoUrls != null){
            showTrackUrls.addAll(mAdData.videoUrls);
        }

        for (String showTrackUrl : showTrackUrls) {
            if (StringUtil.isNotEmpty(showTrackUrl) &&
                    showTrackUrl.contains("sdk_price=__SP__")) {
                return true;
            }
        }
        return false;
    }
}
