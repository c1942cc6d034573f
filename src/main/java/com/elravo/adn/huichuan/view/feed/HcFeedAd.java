/*
 * Wraps one parsed ad record as a feed ad, mapping the record's content fields onto the feed-ad
 * getters. Video, shake and close views are built on demand, and the settings for them are kept in
 * fields. Interaction goes through a FeedEventHandler created in the constructor. bindInteraction
 * gives that handler a wrapping listener, which forwards clicks and shows to the caller's
 * listener, shows the video container on impression, and binds the shake view when visibility
 * changes. A shake view must be created before bindInteraction for its shake callback to be set
 * there. Data problems met while building images or video are sent as feedback of type 3.
 */
package com.elravo.adn.huichuan.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.adn.base.utils.ViewUtils2;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.adn.huichuan.HcCustomizeVideo;
import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.api.HuichuanConfig;
import com.elravo.adn.huichuan.constant.AdStyleCodes;
import com.elravo.adn.huichuan.constant.HcErrorCode;
import com.elravo.adn.huichuan.data.AdAction;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.AdData2;
import com.elravo.adn.huichuan.data.AliyunVideoInfo;
import com.elravo.adn.huichuan.feedback.FeedBackInfo;
import com.elravo.adn.huichuan.feedback.FeedBackManager;
import com.elravo.adn.huichuan.utils.AdTypeUtils;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.utils.log.HcLog;
import com.elravo.adn.huichuan.view.AdViewUtils;
import com.elravo.adn.huichuan.view.HcNativeShakeView;
import com.elravo.adn.huichuan.view.feed.event.FeedEventHandler;
import com.elravo.adn.huichuan.view.ui.widget.CloseView;
import com.elravo.api.CustomizeVideo;
import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.IFetchDownloadApkInfoCallback;
import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.download.ApkInfoFetcher;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.splash.constant.SplashConstants;
import com.elravo.sdk.constant.AdClickType;
import com.elravo.sdk.download.HCDownloadAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 信息流广告
 */
public class HcFeedAd implements IFeedAd {

    public static final String TAG = "HCFeedAd";
    /**
     * Parsed record that every getter reads. Its content part may be null, so each content read
     * checks it first.
     */
    private AdData adData;
    private FeedEventHandler eventHandler;
    /**
     * Both slot fields hold the same slot given to the constructor. adApiRef is read only for the
     * video view's touch-pause flag.
     */
    private HCAdSlot adApi;
    private HCAdSlot adApiRef;
    private int position = 0;
    /**
     * Slot's elapsed-time value, read once at construction. It caps the result of
     * getVideoDuration.
     */
    private long maxDuration;
    /**
     * Set from outside; within this class only getSid reads it.
     */
    private String sid;

    /**
     * adApi must be non-null because its elapsed time is read here. The event handler is created
     * with this ad, so every interaction method depends on it.
     */
    public HcFeedAd(HCAdSlot adApi, AdData adData, int position) {
        this.adData = adData;
        this.adApi = adApi;
        adApiRef = adApi;
        this.position = position;
        this.eventHandler = new FeedEventHandler(this, adApi, this.adData);
        maxDuration = adApi.getElapsedTime();
    }

    public void setCustomDownLoadListener(IDownloadConfirmListener onDownloadApkPreparedListener) {
        if (eventHandler != null) {
            eventHandler.setCustomDownLoadListener(onDownloadApkPreparedListener);
        }
    }

    /**
     * startDownload, fetchDownloadApkInfo and getDownloadApkInfo delegate to this fetcher. Without
     * it, they do nothing, answer null, or return null.
     */
    public void setApkInfoFetcher(ApkInfoFetcher downLoadHelper) {
        this.downloadHelper = downLoadHelper;
    }

    @Override
    public HcAdImage getFeedImage() {
        AdData2 hcAdContent = adData.adContent;
        // No content, or an empty first image URL, gives null rather than an image.
        if (hcAdContent == null || TextUtils.isEmpty(hcAdContent.img1)) {
            return null;
        }
        HcAdImage hcAdImage = new HcAdImage();
        hcAdImage.setImageUrl(hcAdContent.img1);
        hcAdImage.setImageType(hcAdContent.img1Thumb);
        // 16 and 9 are passed to parseInt as fallback values for width and height.
        hcAdImage.setWidth(StringUtil.parseInt(hcAdContent.img1Width, 16));
        hcAdImage.setHeight(StringUtil.parseInt(hcAdContent.img1Height, 9));
        return hcAdImage;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    @Override
    public AdData getAdData() {
        return adData;
    }

    @Override
    public String getLandingUrl() {
        AdData2 hcAdContent = adData.adContent;
        if (hcAdContent != null) {
            return hcAdContent.logoUrl;
        }
        return null;
    }

    @Override
    public String getTitle() {
        AdData2 hcAdContent = adData.adContent;
        if (hcAdContent != null) {
            return hcAdContent.source;
        }
        return null;
    }

    @Override
    public String getAdLogo() {
        AdData2 hcAdContent = adData.adContent;
        if (hcAdContent != null) {
            return hcAdContent.subTitleText;
        }
        return null;
    }


    @Override
    public long getVideoDuration() {
        // expiredTime is multiplied by 1000 and capped by maxDuration. For example, expiredTime 30
        // with maxDuration 15000 gives 15000, and an expiredTime of 0 or below gives maxDuration
        // itself.
        return adData.expiredTime > 0 ? Math.min(adData.expiredTime * 1000L, maxDuration) : maxDuration;
    }

    @Override
    public int getPosition() {
        return position;
    }


    @Override
    public String getDescription() {
        AdData2 hcAdContent = adData.adContent;
        if (hcAdContent != null) {
            return hcAdContent.title;
        }

        return null;
    }

    @Override
    public String getAppPackage() {
        if (adData.adContent != null) {
            return adData.adContent.buttonWords;
        }
        return null;
    }

    @Override
    public String getSource() {
        AdData2 hcAdContent = adData.adContent;
        if (hcAdContent != null) {
            return hcAdContent.source;
        }
        return null;
    }

    @Override
    public double getRating() {
        AdData2 hcAdContent = adData.adContent;
        if (hcAdContent != null) {
            // -1 is passed as the parse fallback, and the same -1 is returned when there is no
            // content.
            return StringUtil.parseDouble(hcAdContent.dspPriority, -1);
        }
        return -1L;
    }

    public String getAccountId() {
        AdData2 hcAdContent = adData.adContent;
        if (hcAdContent != null) {
            return hcAdContent.accountId;
        }
        return null;
    }

    public int getIndustry1() {
        return adData.primaryIndex;
    }

    public int getIndustry2() {
        return adData.secondaryIndex;
    }

    public int getIndustry3() {
        return adData.tertiaryIndex;
    }

    @Override
    public String getAdId() {
        return adData.adId;
    }

    @Override
    public int getCreativeType() {
        return AdTypeUtils.resolveCreativeType(adData);
    }

    /**
     * Unless styleIgnore is set, the style must be a known one; otherwise AD_STYLE_NOT_SUPPORT is
     * reported and null returned. Missing content reports AD_DATA_INCOMPLETE and also returns
     * null.
     */
    @Override
    public List<HcAdImage> getImageList(boolean styleIgnore) {
        String style = adData.style;
        if (styleIgnore || AdStyleCodes.isKnownType(style)) {
            AdData2 hcAdContent = adData.adContent;
            if (hcAdContent != null) {
                // Up to three images are collected from img1 to img3, and empty URLs are skipped.
                // The second and third images reuse the first image's type and size fields, so all
                // entries share one size.
                List<HcAdImage> hcAdImageList = new ArrayList<>();
                if (!TextUtils.isEmpty(hcAdContent.img1)) {
                    HcAdImage hcAdImage = new HcAdImage();
                    hcAdImage.setImageUrl(hcAdContent.img1);
                    hcAdImage.setImageType(hcAdContent.img1Thumb);
                    hcAdImage.setHeight(StringUtil.parseInt(hcAdContent.img1Height, 16));
                    hcAdImage.setWidth(StringUtil.parseInt(hcAdContent.img1Width, 9));
                    hcAdImageList.add(hcAdImage);
                }

                if (!TextUtils.isEmpty(hcAdContent.img2)) {
                    HcAdImage hcAdImage = new HcAdImage();
                    hcAdImage.setImageUrl(hcAdContent.img2);
                    hcAdImage.setImageType(hcAdContent.img1Thumb);
                    hcAdImage.setHeight(StringUtil.parseInt(hcAdContent.img1Height, 16));
                    hcAdImage.setWidth(StringUtil.parseInt(hcAdContent.img1Width, 9));
                    hcAdImageList.add(hcAdImage);
                }

                if (!TextUtils.isEmpty(hcAdContent.img3)) {
                    HcAdImage hcAdImage = new HcAdImage();
                    hcAdImage.setImageUrl(hcAdContent.img3);
                    hcAdImage.setImageType(hcAdContent.img1Thumb);
                    hcAdImage.setHeight(StringUtil.parseInt(hcAdContent.img1Height, 16));
                    hcAdImage.setWidth(StringUtil.parseInt(hcAdContent.img1Width, 9));
                    hcAdImageList.add(hcAdImage);
                }

                // An incomplete list is reported but still returned. For example, a three-image
                // style with only img1 and img3 set reports AD_DATA_INCOMPLETE and yields a
                // two-item list.
                if (AdStyleCodes.isBigImageType(style) && hcAdImageList.isEmpty()) {
                    if (HuichuanConfig.DEBUG) {
                        HcLog.e(TAG, "【HC】【Feed】getImageList -> BigImageMode : hcAdImageList empty");
                    }
                    reportError(HcErrorCode.AD_DATA_INCOMPLETE);
                } else if (AdStyleCodes.isThreeImageType(style) && hcAdImageList.size() < 3) {
                    if (HuichuanConfig.DEBUG) {
                        HcLog.e(TAG, "【HC】【Feed】getImageList -> ThreeImageMode : hcAdImageList size wrong : " + hcAdImageList.size());
                    }
                    reportError(HcErrorCode.AD_DATA_INCOMPLETE);
                }
                return hcAdImageList;
            } else {
                if (HuichuanConfig.DEBUG) {
                    HcLog.e(TAG, "【HC】【Feed】getImageList : HCAdContent null");
                }
                reportError(HcErrorCode.AD_DATA_INCOMPLETE);
                return null;
            }
        } else {
            reportError(HcErrorCode.AD_STYLE_NOT_SUPPORT);
            return null;
        }
    }

    @Override
    public String getAction() {
        // Returns an empty string, not null, when the record has no action.
        AdAction hcAdAction = adData.adAction;
        if (hcAdAction != null) {
            return hcAdAction.action;
        } else {
            return "";
        }
    }

    @Override
    public String getShowStyle() {
        // Debug builds log the style together with its action text. The style itself is returned
        // unchanged.
        if (HuichuanConfig.DEBUG) {
            String styleName = AdStyleCodes.getActionText(adData.style);
            HcLog.d(TAG, "【HC】【Feed】getShowStyle : " + adData.style + ", styleName = " + styleName);
        }
        return adData.style;
    }

    /**
     * Container built by the latest getVideoView call. The setters below push mute, auto-play,
     * listener and auto-destroy settings to it once it exists, and onAdShow shows it.
     */
    private FeedVideoContainer videoView;

    @Override
    public View getVideoView() {
        AdData2 hcAdContent = adData.adContent;
        if (hcAdContent == null) {
            if (HuichuanConfig.DEBUG) {
                HcLog.e(TAG, "【HC】【Feed】getVideoView : HCAdContent null");
            }
            return null;
        }

        AliyunVideoInfo hcAdVideoAliyun = hcAdContent.getVideoAliyunInfo();

        // When HCAdUtil.isSpecialStyle103 holds and there is no video info, one is made from the
        // content's plain videoUrl and stored back. Later calls, including getCustomVideo, then
        // find it.
        if (HCAdUtil.isSpecialStyle103(adData) && hcAdVideoAliyun == null) {
            hcAdVideoAliyun = new AliyunVideoInfo();
            hcAdVideoAliyun.videoUrl = hcAdContent.videoUrl;
            hcAdContent.setVideoAliyunInfo(hcAdVideoAliyun);
        }
        if (hcAdVideoAliyun == null) {
            if (HuichuanConfig.DEBUG) {
                HcLog.e(TAG, "【HC】【Feed】getVideoView : HCAdVideoAliyun null");
            }
            reportError(HcErrorCode.AD_DATA_INCOMPLETE);
            return null;
        }

        // With caching enabled, a non-empty altVideoUrl is used in place of videoUrl. An empty
        // result reports AD_URL_EMPTY.
        String aliyunVideoUrl = (HuichuanConfig.isCacheEnabled() && !TextUtils.isEmpty(hcAdVideoAliyun.altVideoUrl))
                ? hcAdVideoAliyun.altVideoUrl : hcAdVideoAliyun.videoUrl;
        if (TextUtils.isEmpty(aliyunVideoUrl)) {
            if (HuichuanConfig.DEBUG) {
                HcLog.e(TAG, "【HC】【Feed】getVideoView : aliyunVideoUrl empty");
            }
            reportError(HcErrorCode.AD_URL_EMPTY);
            return null;
        }

        // Each call builds a new container and replaces the stored reference. It uses the app
        // context, not one from the caller.
        videoView = new FeedVideoContainer(HuichuanConfig.getAppContext());

        FeedVideoView mVideoView = new FeedVideoView(HuichuanConfig.getAppContext());
        mVideoView.setShowProgress(HuichuanConfig.isLogEnabled());

        mVideoView.bindAdData(adData, aliyunVideoUrl, hcAdContent.img1);
        // Touch-to-pause follows the slot's enabled flag.
        mVideoView.setTouchPauseEnabled(adApiRef.enabled);
        mVideoView.setVideoAdListener(videoListener);

        // Width and height fall back to 16 and 9. The slot's vertical display rate is passed along
        // for sizing.
        mVideoView.setVideoSize(
                StringUtil.parseInt(adData.adContent.img1Width, 16),
                StringUtil.parseInt(adData.adContent.img1Height, 9),
                adApi.getVerticalTypeDisplayRate()
        );

        // Applies mute and auto-play values set before this view existed, since the setters only
        // reach a view that already exists.
        mVideoView.setMute(videoMute);
        mVideoView.setAutoPlayConfig(autoPlayConfig);
        videoView.setVideoView(mVideoView);

        return videoView;
    }

    /**
     * Chooses the URL the same way as getVideoView, but without the style fallback and without
     * reporting errors. Any missing piece simply gives null.
     */
    public CustomizeVideo getCustomVideo() {
        AdData2 hcAdContent = adData.adContent;
        if (hcAdContent == null) {
            return null;
        }

        AliyunVideoInfo hcAdVideoAliyun = hcAdContent.getVideoAliyunInfo();
        if (hcAdVideoAliyun == null) {
            return null;
        }

        String cusVideoUrl = (HuichuanConfig.isCacheEnabled() && !TextUtils.isEmpty(hcAdVideoAliyun.altVideoUrl))
                ? hcAdVideoAliyun.altVideoUrl : hcAdVideoAliyun.videoUrl;
        if (TextUtils.isEmpty(cusVideoUrl)) {
            return null;
        }

        return new HcCustomizeVideo(adData, cusVideoUrl);
    }

    /**
     * At most one shake view is held, and creating a new one recycles the old one.
     */
    private HcNativeShakeView shakeView;
    private CloseView closeView;

    /**
     * interactionType 0 creates nothing and returns the field that releaseShakeView has just
     * cleared, so the result is null. Values 1 to 4 pick a shake interaction. Other non-zero
     * values still create a view, but this switch leaves its interactionType unset. duration
     * becomes the detection interval.
     */
    public HcNativeShakeView createShakeView(Context context, int interactionType, long duration, int shakeCount, float sensitivity, int sensitivityLevel) {
        releaseShakeView();
        if (interactionType != 0) {
            HcNativeShakeView.ShakeViewParam shakeViewParam = new HcNativeShakeView.ShakeViewParam();
            switch (interactionType) {
                case 1:
                    shakeViewParam.interactionType = SplashConstants.InteractionType.SHAKE;
                    break;
                case 2:
                    shakeViewParam.interactionType = SplashConstants.InteractionType.SHAKE_ROTATION_TURN;
                    break;
                case 3:
                    shakeViewParam.interactionType = SplashConstants.InteractionType.SHAKE_ROTATION_TWIST;
                    break;
                case 4:
                    shakeViewParam.interactionType = SplashConstants.InteractionType.SHAKE_ROTATION_FALL;
                    break;
            }

            shakeViewParam.sensitivity = sensitivity;
            shakeViewParam.shakeCount = shakeCount;
            shakeViewParam.interval = duration;
            shakeViewParam.sensitivityLevel = sensitivityLevel;
            shakeView = new HcNativeShakeView(context);
            shakeView.setShakeParam(shakeViewParam);
        }
        return shakeView;
    }

    /**
     * The old view is hidden, then recycled, then cleared.
     */
    private void releaseShakeView() {
        if (shakeView != null) {
            shakeView.setVisibility(View.GONE);
            shakeView.recycle();
            shakeView = null;
        }
    }

    /**
     * Any earlier close view is detached from its parent before a new one is built from the slot.
     */
    public CloseView createCloseView(Context context) {
        if (closeView != null) {
            ViewUtils2.removeFromParent(closeView);
        }
        closeView = CloseView.create(context, adApi);
        return closeView;
    }

    /**
     * Applies the flag from setHideClose. It does nothing until createCloseView has run.
     */
    public void updateCloseVisibility() {
        if (closeView != null) {
            closeView.setVisibility(hideClose ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Does nothing until createShakeView has produced a view.
     */
    public void startShakeDetect(boolean detect, long minTimeInterval, long duration) {
        if (null != shakeView) {
            shakeView.startDetect(detect, minTimeInterval, duration);
        }
    }

    /**
     * Returns without binding when viewGroup is null, or when clickViewList is null or empty;
     * debug builds throw IllegalStateException in these cases instead. Events are bound under the
     * source "native".
     */
    @Override
    public void bindInteraction(final Context context, final ViewGroup viewGroup, List<View> clickViewList, List<View> creativeViewList, List<View> privacyViewList,
                                final AdClickListener clickListener, boolean clickEnabled, boolean showEnabled, int downloadSafeCode, boolean supportDeepLink) {
        if (viewGroup == null) {
            if (HuichuanConfig.DEBUG) {
                throw new IllegalStateException("可视化广告viewGroup为null");
            }
            return;
        }
        if (clickViewList == null || clickViewList.isEmpty()) {
            if (HuichuanConfig.DEBUG) {
                throw new IllegalStateException("可点击广告clickViewList为null");
            }
            return;
        }
        // The wrapper is kept in feedListener so that shake clicks and handleShakeClick report
        // through it too.
        feedListener = new AdClickListener() {

            @Override
            public void onAdClicked(View view, String url, IFeedAd ad, AdClickType adClickType) {
                clickListener.onAdClicked(view, url, ad, adClickType);
            }

            @Override
            public void onAdCreativeClick(View view, String url, IFeedAd ad, AdClickType adClickType) {
                clickListener.onAdCreativeClick(view, url, ad, adClickType);
            }

            @Override
            public void onAdShow(IFeedAd ad) {
                clickListener.onAdShow(ad);
                if (HcFeedAd.this.videoView != null) {
                    HcFeedAd.this.videoView.show();
                }
            }

            @Override
            public void onAdViewVisibleChange(IFeedAd ad, View view) {
                // Visibility changes bind the shake view to the ad container. They are not
                // forwarded to the caller's onAdViewVisibleChange.
                bindShakeView(viewGroup);
            }
        };
        this.eventHandler.bindInteraction(context, viewGroup, clickViewList, creativeViewList, privacyViewList,
                "native", feedListener, clickEnabled, showEnabled, downloadSafeCode);
        // Only a shake view created before this call gets the callback; one created afterwards
        // gets none from here.
        if (shakeView != null) {
            shakeView.setShakeCallBack(new HcNativeShakeView.ShakeCallBack() {
                @Override
                public void onShake(ShakeParams hcShakeParams) {
                    RunLog.i("HCFeedAd", "hc native on shake happen");
                    // A shake is handled as a click with no clicked view. Subtype 1 is set on it
                    // before the wrapper is told, with the container passed as the view.
                    AdClickType adClickType = eventHandler.handleClick(context, null, false, "native", null);
                    adClickType.setSubType(1);
                    if (feedListener != null) {
                        feedListener.onAdClicked(viewGroup, adClickType.getUrl(), HcFeedAd.this, adClickType);
                    }
                }
            });
        }

    }

    /**
     * Same click path as the shake callback. feedListener is null before bindInteraction and after
     * destroy, so then the click is still handled but no listener is told.
     */
    public void handleShakeClick(Context context, ViewGroup viewGroup) {
        RunLog.i("HCFeedAd", "hc native on shake happen");
        AdClickType adClickType = eventHandler.handleClick(context, null, false, "native", null);
        adClickType.setSubType(1);
        if (feedListener != null) {
            feedListener.onAdClicked(viewGroup, adClickType.getUrl(), HcFeedAd.this, adClickType);
        }
    }

    private void bindShakeView(ViewGroup viewGroup) {
        if (shakeView != null) {
            shakeView.bindView(viewGroup);
        }
    }

    /**
     * Stored so that a video view built later receives it, and also pushed to the current one.
     */
    @Override
    public void setVideoAdListener(VideoAdListener listener) {
        videoListener = listener;
        if (videoView != null) {
            videoView.setVideoAdListener(listener);
        }
    }

    @Override
    public void setDownloadAdListener(HCDownloadAdListener listener) {
        eventHandler.setDownloadAdListener(listener);
    }

    @Override
    public void customImpression() {
        eventHandler.customImpression();
    }

    /**
     * Handles a click with the application context. Unlike shake clicks, no listener is told here.
     */
    @Override
    public void customClick() {
        RunLog.i("HCFeedAd", "hc native on customClick happen");
        eventHandler.handleClick(AdSdkBase.getApplicationContext(), null, false, "native", null);
    }

    public boolean isOpportunityAd() {
        AdData2 hcAdContent = adData.adContent;
        if (hcAdContent != null) {
            return hcAdContent.isOpportunityAd();
        }
        return false;
    }

    public double getOpportunitySecondPrice() {
        AdData2 hcAdContent = adData.adContent;
        if (hcAdContent != null) {
            return hcAdContent.getOpportunitySecondPrice();
        }
        // -1 when there is no content.
        return -1d;
    }

    public void notifyNativeAd(JSONObject nativeAdInfo) {

    }

    public void startDownload() {
        if (downloadHelper != null) {
            downloadHelper.restartFetch();
        }
    }

    /**
     * Without a fetcher, the callback is answered at once with null, so listener must not be null.
     */
    public void fetchDownloadApkInfo(IFetchDownloadApkInfoCallback listener) {
        if (downloadHelper != null) {
            downloadHelper.fetchDownloadApkInfo(listener);
        } else {
            listener.onFinish(null);
        }
    }

    public DownloadApkInfo getDownloadApkInfo() {
        if (downloadHelper != null) {
            return downloadHelper.getDownloadApkInfo();
        }
        return null;
    }

    public int getAdSourceType() {
        return adData.adSourceType;
    }

    public String getAdDspId() {
        return adData.getAdDspId();
    }

    /**
     * Type, subtype and format are fixed at 0 for this ad, and getExtras returns null.
     */
    @Override
    public int getAdType() {
        return 0;
    }

    @Override
    public int getAdSubType() {
        return 0;
    }

    @Override
    public int getAdFormat() {
        return 0;
    }

    @Override
    public Map<String, Object> getExtras() {
        return null;
    }

    public String getOtherSrcAdId() {
        return adData.getOtherSrcAdId();
    }

    /**
     * Every data error is sent as feedback of type 3, carrying the ad record and the error code.
     */
    private void reportError(HcErrorCode errorCode) {
        FeedBackManager.dispatchFeedBack(new FeedBackInfo.Builder()
                .setAdData(adData)
                .setErrorCode(errorCode)
                .setType(3)
                .build()
        );
    }

    private ApkInfoFetcher downloadHelper;
    /**
     * Defaults are muted video and auto-play config 2. They are used by the next video view, and
     * the setters also push them to a current one.
     */
    private boolean videoMute = true;
    private int autoPlayConfig = 2;
    private AdClickListener feedListener;
    private VideoAdListener videoListener;
    private boolean hideClose;

    public void setVideoMute(boolean mute) {
        videoMute = mute;
        if (videoView != null) {
            videoView.setMute(mute);
        }
    }

    public void setAutoPlayConfig(int config) {
        this.autoPlayConfig = config;
        if (videoView != null) {
            videoView.setAutoPlayConfig(config);
        }
    }

    public void setAutoDestroyVideo(boolean autoDestroy) {
        if (videoView != null) {
            videoView.setAutoDestroyVideo(autoDestroy);
        }
    }

    /**
     * Calls releaseVideo on the container. It does nothing before getVideoView has run.
     */
    public void pauseVideo() {
        if (videoView != null) {
            videoView.releaseVideo();
        }
    }

    /**
     * Takes effect only when updateCloseVisibility runs.
     */
    public void setHideClose(boolean hideClose) {
        this.hideClose = hideClose;
    }

    public void reportClose() {
        AdViewUtils.reportClose(adData, -1);
    }

    /**
     * Only clears feedListener, so later shake clicks no longer reach the caller. The views and
     * the event handler are not released here.
     */
    public void destroy() {
        feedListener = null;
    }


}
