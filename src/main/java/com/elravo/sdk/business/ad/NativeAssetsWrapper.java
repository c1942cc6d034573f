/*
 * Adapts one AdnProduct to the INativeAssets interface that callers read ad content through. Most
 * methods pass a single field through, sometimes under a different name. A few derive values: the
 * logo falls back to a decoded background, covers are filtered by count, validity is checked
 * against the clock, and a gift-box map is assembled. The setters write straight back into the
 * product, some through numbered put keys, so every holder of the same AdnProduct sees the change.
 */
package com.elravo.sdk.business.ad;

import android.graphics.Bitmap;

import com.elravo.api.CustomizeVideo;
import com.elravo.api.ISdkViewTouchService;
import com.elravo.common.INativeAssets;
import com.elravo.common.Image;
import com.elravo.common.LiveInfo;
import com.elravo.sdk.business.struct.AdvertiserInfo;
import com.elravo.sdk.service.AtmosphereParams;
import com.elravo.sdk.util.NetUtil;
import com.elravo.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NativeAssetsWrapper implements INativeAssets {

    /**
     * The only state; the wrapper caches nothing, so each getter reflects the product's current
     * contents.
     */
    protected final AdnProduct adData;

    public NativeAssetsWrapper(AdnProduct adData) {
        this.adData = adData;
    }

    @Override
    public String getTitle() {
        return adData.getTitle();
    }

    @Override
    public String getSubTitle() {
        return adData.getSubTitle();
    }

    @Override
    public String getDescription() {
        return adData.getDescription();
    }

    @Override
    public String getCallToAction() {
        return adData.getCallToAction();
    }

    @Override
    public String getOriginCallToAction() {
        return adData.getOriginCallToAction();
    }

    @Override
    public int getAdStyle() {
        return adData.getReportType();
    }

    @Override
    public int getCreateType() {
        return adData.getCreateType();
    }

    @Override
    public Bitmap getAdLogo() {
        // When the product has no logo bitmap, its background resource is decoded instead; the
        // result can still be null if that decode yields nothing.
        Bitmap logo = adData.getAdLogo();
        if (logo == null) {
            logo = ResourceUtil.decodeBitmap(adData.getBackground());
        }
        return logo;
    }

    @Override
    public boolean openSdkSlideTouch() {
        return adData.openSdkSlideTouch();
    }

    @Override
    public boolean isAppAd() {
        return adData.isNativeMode();
    }

    @Override
    public long getExpiredTime() {
        return adData.getExpireTime();
    }

    @Override
    public double getPrice() {
        return adData.getPrice();
    }

    @Override
    public String getSecondHighestPrice() {
        return String.valueOf(adData.getLoadFailCount());
    }

    @Override
    public String getEncryptSecondHighestPrice() {
        return adData.getEncryptSecondHighestPrice();
    }

    @Override
    public Double getRating() {
        return adData.getRating();
    }

    @Override
    public CustomizeVideo getCustomizeVideo() {
        return adData.getCustomizeVideo();
    }

    @Override
    public Image getIcon() {
        return adData.getIcon();
    }

    @Override
    public Image getBusinessWidget() {
        return adData.getBusinessWidget();
    }

    @Override
    public Image getAdChoicesIcon() {
        return adData.getLogoImage();
    }

    @Override
    public Image getCover() {
        return adData.getCover();
    }

    /**
     * A null image is ignored. Otherwise a one-element list is stored under key 301, replacing
     * whatever list that key held.
     */
    @Override
    public void setCover(Image image) {
        if (image != null) {
            List<Image> coverImageList = new ArrayList<>();
            coverImageList.add(image);
            adData.put(301, coverImageList);
        }
    }

    @Override
    public List<Image> getCovers() {
        List<Image> covers = adData.getCovers();
        // Only a list of exactly three covers is returned; a list of 0, 1 or 2 becomes null, and a
        // null list stays null.
        return covers != null && covers.size() != 3 ? null : covers;
    }

    @Override
    public String getAssetId() {
        return adData.getAssetId();
    }

    @Override
    public int getAdnId() {
        return adData.getAdnId();
    }

    @Override
    public String getAdnPlacementId() {
        return adData.getPlacementId();
    }

    @Override
    public String getSource() {
        return adData.getSubType();
    }

    @Override
    public String getSlotKey() {
        return adData.getSlotKey();
    }

    @Override
    public String getAdSid() {
        return adData.getAdSid();
    }

    @Override
    public boolean isVideo() {
        return adData.isVideo();
    }

    @Override
    public String getAdName() {
        return adData.getAdnName();
    }

    @Override
    public String getAdChineseName() {
        return adData.getAdnChineseName();
    }

    @Override
    public int getSuggestAdShowDuration() {
        return adData.getSuggestShowDuration();
    }

    @Override
    public ISdkViewTouchService getViewTouchService() {
        return adData.getViewTouchService();
    }

    /**
     * 原生摇一摇样式(NativeAdnBase 写在 1086 位)，1 时叠加摇一摇底图
     */
    public int getSlideType() {
        return adData.getWinStatus();
    }

    public AtmosphereParams getAtmosphereParams() {
        return adData.getSlideConfig();
    }

    @Override
    public JSONObject getContainerTemplate() {
        return adData.getContainerTemplate();
    }

    @Override
    public JSONObject getMultiMergeTemplate() {
        return adData.getMultiMergeTemplate();
    }

    @Override
    public void replaceContainerTemplate(int mergeType) {
        // The current multi-merge template is read first and then stored under key 1042, with the
        // merge type under 1121.
        adData.put(1042, getMultiMergeTemplate());
        adData.put(1121, mergeType);
    }

    @Override
    public int getTemplateId() {
        return adData.getTemplateId();
    }

    @Override
    public int getTemplateRenderIndex() {
        return adData.getMergeType();
    }

    @Override
    public boolean isMultiMergeType() {
        // Any index of 0 or above counts as multi-merge; for example, -1 gives false and 0 gives
        // true.
        return getTemplateRenderIndex() >= 0;
    }

    @Override
    public boolean isRenderBySdk() {
        return adData.isRenderBySdk();
    }

    @Override
    public int getAdLevelType() {
        return adData.getRawTypeId();
    }

    @Override
    public String getAdnName() {
        return adData.getAdnName();
    }

    @Override
    public String getSessionId() {
        return adData.getSessionId();
    }

    @Override
    public String getAdSubType() {
        return adData.getAdSubType();
    }

    @Override
    public int getAdSourceType() {
        return adData.getAdSourceType();
    }

    @Override
    public String getAdDspId() {
        return adData.getDspId();
    }

    @Override
    public String getOtherSourceAdId() {
        return adData.getOtherSrcAdId();
    }

    @Override
    public int getExtendTouchAreaHeight() {
        // The height value from the product is cast to int, which truncates, so 0.8 becomes 0 and
        // 2.9 becomes 2; any exception while reading it also yields 0.
        int extendHeight = 0;
        try {
            extendHeight = (int) adData.getExtendHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extendHeight;
    }

    @Override
    public double getExtendTouchAreaHeightRate() {
        return adData.getExtendHeight();
    }

    @Override
    public boolean isEnableExtendClick() {
        return adData.isEnableExtendClick();
    }

    @Override
    public JSONObject getExtendTouchAreaRemoteConfig() {
        return adData.getExtendTouchAreaRemoteConfig();
    }

    @Override
    public boolean isEnableSlidClick() {
        return adData.isEnableSlidClick();
    }

    @Override
    public boolean isVideoPlayed() {
        return adData.isVideoPlayed();
    }

    @Override
    public Map<String, String> getExtraStats() {
        return adData.getExtraStats();
    }

    @Override
    public void setCtaAnimStyle(int style) {
        // Stored under key 1073; the cover style uses 1074 and the template APK form uses 1075.
        adData.put(1073, style);
    }

    @Override
    public void setCoverAnimStyle(int style) {
        adData.put(1074, style);
    }

    @Override
    public void setTemplateApkForm(int value) {
        adData.put(1075, value);
    }

    @Override
    public void disableTemplateScroll() {
        // Does nothing when the product has no touch service.
        ISdkViewTouchService viewTouchService = adData.getViewTouchService();
        if (viewTouchService != null) {
            viewTouchService.disableScroll();
        }
    }

    @Override
    public boolean isTemplateApkForm() {
        // Both conditions must hold: SDK rendering and a bid level of exactly 1.
        return isRenderBySdk() && adData.getBidLevel() == 1;
    }

    @Override
    public LiveInfo getLiveInfo() {
        return adData.getLiveInfo();
    }

    @Override
    public String getDiscountInfo() {
        return adData.getDiscountInfo();
    }

    @Override
    public String getVideoUrl() {
        return adData.getVideoUrl();
    }

    @Override
    public boolean isCellNetwork() {
        // Any state where NetUtil reports Wi-Fi as not connected counts as cellular here.
        return !NetUtil.isWifiConnected();
    }

    @Override
    public double getVideoDuration() {
        return adData.getVideoDuration();
    }

    @Override
    public boolean isValid() {
        // Valid only while the product's timestamp is strictly in the future; a timestamp equal to
        // the current time already counts as invalid.
        return (adData.getTimeStamp() - System.currentTimeMillis()) > 0;
    }

    @Override
    public String getResponseContent() {
        return adData.getResponseContent();
    }

    @Override
    public boolean isSliderControlEnable() {
        return adData.isSliderControlEnable();
    }

    @Override
    public void setIflowSliderControlEnable(boolean enable) {
        adData.setIflowSliderControlEnable(enable);
    }

    @Override
    public Boolean getIflowSliderControlEnable() {
        return adData.getIflowSliderControlEnable();
    }

    @Override
    public int getSliderControlInterval() {
        return adData.getSliderControlInterval();
    }

    @Override
    public void setCardShakeEnable(boolean enable) {
        adData.setCardShakeEnable(enable);
    }

    @Override
    public void setOnetimeClickExtraParams(Map<String, String> extraParams) {
        adData.setOnetimeClickExtraParams(extraParams);
    }

    @Override
    public boolean needHideCardAdvertiser() {
        return adData.needHideCardAdvertiser();
    }

    @Override
    public Map<String, String> getGiftBoxConfig() {
        // A new map is built on every call, with each value converted to a String by
        // String.valueOf; edits to it do not reach the product.
        Map<String, String> countdownConfig = new HashMap<>();
        countdownConfig.put("interval", String.valueOf(adData.getSliderTimeout()));
        countdownConfig.put("ssp_enable", String.valueOf(adData.isCardClickable()));
        countdownConfig.put("is_show", String.valueOf(adData.getSliderReady()));
        return countdownConfig;
    }

    @Override
    public void setGiftBoxEnable(boolean isReady) {
        // The readiness flag set here is what getGiftBoxConfig reports under "is_show".
        adData.setSliderReady(isReady);
    }

    @Override
    public String getStructAdvertiser() {
        // Returns null when the product carries no advertiser info, rather than an empty name.
        AdvertiserInfo structInfo = adData.getAdnExtra();
        if (structInfo != null) {
            return structInfo.advertiserName;
        }
        return null;
    }

    @Override
    public String getAccountId() {
        return adData.getAdnSlotCode();
    }
}
