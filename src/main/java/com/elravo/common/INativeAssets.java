/*
 * Contract for a native ad's assets. It has getters for text, images, prices, templates and stats
 * data, and a few setters that change how the ad is shown. The interface holds no state or logic,
 * so the meaning of each value is set by whatever class implements it.
 */
package com.elravo.common;

import android.graphics.Bitmap;

import com.elravo.api.CustomizeVideo;
import com.elravo.api.ISdkViewTouchService;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The assets of a native ad as the host app and the templates read them.
 */
public interface INativeAssets {

    Bitmap getAdLogo();

    /**
     * This is a boxed Boolean, so null is a possible answer, unlike the primitive
     * isSliderControlEnable.
     */
    Boolean getIflowSliderControlEnable();

    CustomizeVideo getCustomizeVideo();

    /**
     * Boxed Double: callers must handle null before unboxing.
     */
    Double getRating();

    ISdkViewTouchService getViewTouchService();

    Image getAdChoicesIcon();

    Image getBusinessWidget();

    /**
     * An Image gives the URL and, through calucuteScale, width over height, or its stored aspect
     * ratio when the size is unknown.
     */
    Image getCover();

    Image getIcon();

    JSONObject getContainerTemplate();

    JSONObject getExtendTouchAreaRemoteConfig();

    JSONObject getMultiMergeTemplate();

    List<Image> getCovers();

    /**
     * LiveInfo holds the room's author, counts and coupon fields.
     */
    LiveInfo getLiveInfo();

    Map<String, String> getExtraStats();

    Map<String, String> getGiftBoxConfig();

    String getAccountId();

    String getAdChineseName();

    String getAdDspId();

    String getAdName();

    String getAdSid();

    String getAdSubType();

    String getAdnName();

    String getAdnPlacementId();

    String getAssetId();

    String getCallToAction();

    String getDescription();

    String getDiscountInfo();

    String getEncryptSecondHighestPrice();

    String getOriginCallToAction();

    String getOtherSourceAdId();

    String getResponseContent();

    String getSecondHighestPrice();

    String getSessionId();

    String getSlotKey();

    String getSource();

    String getStructAdvertiser();

    String getSubTitle();

    String getTitle();

    String getVideoUrl();

    boolean isAppAd();

    boolean isCellNetwork();

    boolean isEnableExtendClick();

    boolean isEnableSlidClick();

    boolean isMultiMergeType();

    boolean isRenderBySdk();

    boolean isSliderControlEnable();

    boolean isTemplateApkForm();

    boolean isValid();

    boolean isVideo();

    boolean isVideoPlayed();

    boolean needHideCardAdvertiser();

    boolean openSdkSlideTouch();

    double getExtendTouchAreaHeightRate();

    /**
     * The price comes as a double here, while getSecondHighestPrice and
     * getEncryptSecondHighestPrice return strings.
     */
    double getPrice();

    double getVideoDuration();

    int getAdLevelType();

    int getAdSourceType();

    int getAdStyle();

    int getAdnId();

    int getCreateType();

    int getExtendTouchAreaHeight();

    int getSliderControlInterval();

    int getSuggestAdShowDuration();

    int getTemplateId();

    int getTemplateRenderIndex();

    long getExpiredTime();

    void disableTemplateScroll();

    void replaceContainerTemplate(int mergeType);

    void setCardShakeEnable(boolean enable);

    /**
     * Takes the same Image type that getCover and getCovers return.
     */
    void setCover(Image image);

    void setCoverAnimStyle(int style);

    void setCtaAnimStyle(int style);

    void setGiftBoxEnable(boolean isReady);

    void setIflowSliderControlEnable(boolean enable);

    void setOnetimeClickExtraParams(Map<String, String> extraParams);

    void setTemplateApkForm(int value);
}
