/*
 * Wraps one loaded splash ad and derives its material urls from the ad content; each url getter
 * returns null when the ad data or the content is missing. The loader's results are stored here:
 * the decoded bitmap and five timestamps for the request, the load and the image load. reportError
 * sends feedback of type 3 with the ad data and an error code through FeedBackManager.
 */
package com.elravo.adn.huichuan.view.splash;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.api.HuichuanConfig;
import com.elravo.adn.huichuan.constant.HcErrorCode;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.AdData2;
import com.elravo.adn.huichuan.data.AliyunVideoInfo;
import com.elravo.adn.huichuan.feedback.FeedBackInfo;
import com.elravo.adn.huichuan.feedback.FeedBackManager;
import com.elravo.adn.huichuan.view.HcLoadedAd;

/**
 * 一条汇川开屏广告：素材地址（图片、视频、尾帧视频、封面、互动图）取自广告内容，加载后带上解码的图片和各阶段耗时
 */
public class SplashAd2 extends HcLoadedAd {

    private Bitmap bitmap;
    private long requestTime;
    private long loadStartTime;
    private long loadEndTime;
    private long imageLoadStartTime;
    private long imageLoadEndTime;

    public SplashAd2(HCAdSlot adSlot, AdData adData) {
        super(adSlot, adData);
    }

    private AdData2 getContent() {
        return adData == null ? null : adData.adContent;
    }

    /**
     * 视频地址（1_video_aliyun）：开启缓存且有备用地址时用备用地址
     */
    public String getVideoUrl() {
        AdData2 content = getContent();
        AliyunVideoInfo info = content == null ? null : content.getVideoAliyunInfo();
        if (info == null) {
            return null;
        }
        // When caching is on and altVideoUrl is non-empty, the alternate url wins; otherwise
        // videoUrl is returned, and it may itself be empty.
        return HuichuanConfig.isCacheEnabled() && !TextUtils.isEmpty(info.altVideoUrl) ? info.altVideoUrl : info.videoUrl;
    }

    public boolean hasVideo() {
        return !TextUtils.isEmpty(getVideoUrl());
    }

    /**
     * 视频在本地缓存中的 key
     */
    public String getVideoCacheUri() {
        // The cache key is the same url that getVideoUrl picks, so the key changes when the cache
        // setting or the alternate url changes.
        return getVideoUrl();
    }

    /**
     * 尾帧视频（horizontal_video_aliyun）
     */
    public boolean hasEndCard() {
        AdData2 content = getContent();
        // Only the presence of the horizontal video info counts here; its url may still be empty,
        // so getEndCardUrl can return an empty url even when this is true.
        return content != null && content.getHorizontalVideoAliyunInfo() != null;
    }

    public String getEndCardUrl() {
        AdData2 content = getContent();
        AliyunVideoInfo info = content == null ? null : content.getHorizontalVideoAliyunInfo();
        return info == null ? null : info.videoUrl;
    }

    /**
     * 展示的图片：横屏且有横版图时用横版图，否则 img_1
     */
    public String getImageUrl() {
        if (useAlternateImage()) {
            return getAlternateImageUrl();
        }
        AdData2 content = getContent();
        return content == null ? null : content.img1;
    }

    public boolean useAlternateImage() {
        // Reads the orientation from the system resources rather than from an Activity, so it
        // follows the device configuration.
        return !TextUtils.isEmpty(getAlternateImageUrl())
                && Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public String getAlternateImageUrl() {
        AdData2 content = getContent();
        return content == null ? null : content.horizontalImg;
    }

    /**
     * 视频广告的封面：img_1
     */
    public boolean hasCoverImage() {
        // Needs a video as well as img1, so an image-only ad never reports a cover even though
        // getImageUrl may return the same field.
        return hasVideo() && !TextUtils.isEmpty(getCoverImageUrl());
    }

    public String getCoverImageUrl() {
        AdData2 content = getContent();
        return content == null ? null : content.img1;
    }

    /**
     * 与主图一起展示的横幅图（bimg_1）
     */
    public String getExtraImageUrl() {
        AdData2 content = getContent();
        return content == null ? null : content.bannerImg1;
    }

    /**
     * 互动样式的浮层图（float_img）
     */
    public boolean hasInteractionImage() {
        // Decided by the ad data's interaction-support check, not by whether a floating image url
        // exists.
        return adData != null && adData.isInteractionSupported();
    }

    public String getInteractionImageUrl() {
        // The floating image url is read from the ad data's custom description.
        return adData == null ? null : adData.getCustomDesc();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public long getLoadStartTime() {
        return loadStartTime;
    }

    public void setLoadStartTime(long loadStartTime) {
        this.loadStartTime = loadStartTime;
    }

    public long getLoadEndTime() {
        return loadEndTime;
    }

    public void setLoadEndTime(long loadEndTime) {
        this.loadEndTime = loadEndTime;
    }

    public long getImageLoadStartTime() {
        return imageLoadStartTime;
    }

    public void setImageLoadStartTime(long imageLoadStartTime) {
        this.imageLoadStartTime = imageLoadStartTime;
    }

    public long getImageLoadEndTime() {
        return imageLoadEndTime;
    }

    public void setImageLoadEndTime(long imageLoadEndTime) {
        this.imageLoadEndTime = imageLoadEndTime;
    }

    /**
     * 上报渲染失败（furl）
     */
    public void reportError(HcErrorCode errorCode) {
        // Builds the report and dispatches it at once; nothing is stored on this ad.
        FeedBackManager.dispatchFeedBack(new FeedBackInfo.Builder()
                .setAdData(adData)
                .setErrorCode(errorCode)
                .setType(3)
                .build());
    }
}
