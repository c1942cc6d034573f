/*
 * Wraps one AdData record and exposes its content fields to the native ad wrapper, with most
 * getters returning null when the content block is absent. It also owns the click-result callback,
 * which turns a success flag into a click event report for the same ad. Getters read from AdData
 * on each call, so nothing is cached and changes to the record show up at once.
 */
package com.elravo.adn.huichuan.view.natives;

import android.content.Context;

import com.elravo.adn.huichuan.data.AdAction;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.AdData2;
import com.elravo.adn.huichuan.utils.AdTypeUtils;
import com.elravo.adn.huichuan.utils.ResultCallback;
import com.elravo.adn.huichuan.view.AdContainerView;
import com.elravo.adn.huichuan.view.AdViewUtils;
import com.elravo.adn.huichuan.view.feed.HcAdImage;
import com.elravo.baseutil.StringUtil;

import java.util.List;

public class NativeAdModel {

    private AdData adData;
    private Context mContext;
    private AdContainerView adContainerView;

    /**
     * Reports event type 3 with code 0 on success and 5 on failure; HcNativeAdWrapper's schema
     * callback supplies the flag.
     */
    private final ResultCallback<Object> clickCallback = new ResultCallback<Object>() {
        @Override
        public void onResult(boolean isSuccess, Object result) {
            //调用外露点击上报
            AdViewUtils.reportAdEvent(adData, 3, isSuccess ? 0 : 5);
        }
    };

    public NativeAdModel(AdData adData, Context context) {
        this.adData = adData;
        mContext = context;
    }


    public void setAdContainerView(AdContainerView adContainerView) {
        this.adContainerView = adContainerView;
    }

    public AdData getAdData() {
        return adData;
    }
    public String getImageUrl() {
        AdData2 adContent = getAdData().adContent;
        return adContent != null ? adContent.img1 : null;
    }

    /**
     * Builds a new HcAdImage on each call. If a dimension string is null or not an integer, the
     * exception is printed and the image is returned anyway; a bad width also leaves the height
     * unset because parsing stops there.
     */
    public HcAdImage getFeedAdInfo() {
        AdData2 adContent = getAdData().adContent;
        if (adContent != null) {
            HcAdImage hcAdImage = new HcAdImage();
            hcAdImage.setImageUrl(adContent.img1);
            hcAdImage.setImageType(adContent.img1Thumb);
            try {
                hcAdImage.setWidth(Integer.parseInt(adContent.img1Width));
                hcAdImage.setHeight(Integer.parseInt(adContent.img1Height));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return hcAdImage;
        }

        return null;
    }

    public boolean isCardStyle() {
        // All three must hold: style equal to '6076', a content block, and a non-empty countdown
        // start time.
        return "6076".equals(getAdData().style) && getAdData().adContent != null && StringUtil.isNotEmpty(getAdData().adContent.countdownStartTime);
    }
    public String getIconUrl() {
        AdData2 adContent = getAdData().adContent;
        return adContent != null ? adContent.logoUrl : null;
    }

    /**
     * Always empty; no field is read for the description.
     */
    public String getDescription() {
        return "";
    }
    public String getTitle() {
        AdData2 adContent = getAdData().adContent;
        return adContent != null ? adContent.title : null;
    }

    /**
     * Button text comes from subTitleText here, while getSubBnText reads buttonText.
     */
    public String getButtonText() {
        AdData2 adContent = getAdData().adContent;
        return adContent != null ? adContent.subTitleText : null;
    }
    public String getSubBnText() {
        AdData2 adContent = getAdData().adContent;
        return adContent != null ? adContent.buttonText : null;
    }

    public String getSource() {
        AdData2 adContent = getAdData().adContent;
        return adContent != null ? adContent.source : null;
    }
    public String getAdId() {
        return getAdData().adId;
    }
    public int getAdType() {
        return AdTypeUtils.getAdType(getAdData());
    }

    // 获取app下载地址（当广告action为下载时），或点击broadcastUrl （广告点击展现地址）
    public String getClickUrl() {
        // Same choice as HcNativeAdWrapper.getClickUrl: second URL for download actions, first URL
        // for any other action, null when there are no URLs.
        List<String> urls = getAdData().targetUrls;
        if (urls != null && !urls.isEmpty()) {
            AdAction adAction = getAdData().adAction;
            if (adAction != null && "download".equals(adAction.actionType)) {
                if (urls.size() > 1) {
                    return urls.get(1);
                }
            } else {
                return urls.get(0);
            }
        }
        return null;
    }

    // 获取着陆页地址
    public String getLandingPageUrl() {
        List<String> urls = getAdData().targetUrls;
        if (urls != null && !urls.isEmpty()) {
            return urls.get(0);
        }
        return null;
    }

    public String getSchemaUrl() {
        return getAdData().adContent != null ? getAdData().adContent.scheme : null;
    }

    public String getDeeplinkBackupUrl() {
        return getAdData().adContent != null ? getAdData().adContent.deeplinkBackupUrl : null;
    }

    public String getMarketDirectUrl() {
        return getAdData().adContent != null ? getAdData().adContent.marketDirectUrl : null;
    }

    public String getSchemeAdUrl() {
        return getAdData().adContent != null ? getAdData().adContent.schemeUrlAd : null;
    }

    public String getAction() {
        // Unlike the other getters, returns an empty string rather than null when there is no
        // action.
        return getAdData().adAction != null ? getAdData().adAction.actionType : "";
    }

    public ResultCallback<Object> getClickCallback() {
        return clickCallback;
    }

    public String getAccountId() {
        return getAdData().adContent != null ? getAdData().adContent.accountId : null;
    }

    /**
     * Both ids are worked out inside AdData itself rather than read from the content block.
     */
    public String getAdDspId() {
        return getAdData().getAdDspId();
    }

    public String getOtherSrcAdId() {
        return getAdData().getOtherSrcAdId();
    }
}
