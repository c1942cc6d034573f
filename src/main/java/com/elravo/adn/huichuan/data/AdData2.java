/*
 * Holds one ad record read from snake_case JSON by fastjson, with most public fields bound to
 * their keys through JSONField. Values mostly stay as raw strings, and the few methods interpret
 * some of them on demand. The two getters parse the aliyun video JSON strings into AliyunVideoInfo
 * objects and cache the result. isOpportunityAd tests opportunity_gid, and
 * getOpportunitySecondPrice parses opportunity_cost, returning -1 when it cannot. Four fields are
 * excluded from JSON in both directions and must be filled in code, and clientTag and clientExtra
 * have no JSONField name at all.
 */
package com.elravo.adn.huichuan.data;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * Every JSON-mapped value here is a String except hcRaiseUpType (Integer) and
 * splashScreenSensitivity (int). That holds even for prices, sizes, durations, counts and flags,
 * so callers parse them themselves, as getOpportunitySecondPrice does for opportunity_cost.
 */
public class AdData2 {

    @JSONField(name = "channel_id")
    public String channelId;

    @JSONField(name = "account_id")
    public String accountId;

    @JSONField(name = "category_id")
    public String categoryId;

    @JSONField(name = "category_name")
    public String categoryName;

    @JSONField(name = "tag_id")
    public String tagId;

    @JSONField(name = "tag_name")
    public String tagName;

    @JSONField(name = "style")
    public String style;

    // 广告出价
    @JSONField(name = "dsp_bid_price")
    public String dspBidPrice;

    // 下载URL
    @JSONField(name = "download_url")
    public String downloadUrl;

    @JSONField(name = "show_time")
    public String showTime;

    // 关闭文案
    @JSONField(name = "close_text")
    public String closeText;

    @JSONField(name = "scheme")
    public String scheme;

    // app包名
    @JSONField(name = "package_name")
    public String packageName;

    @JSONField(name = "package_key")
    public String packageKey;

    @JSONField(name = "app_key")
    public String appKey;

    // app名称
    @JSONField(name = "app_name")
    public String appName;

    @JSONField(name = "version_name")
    public String versionName;

    // 开发者
    @JSONField(name = "developer")
    public String developer;

    @JSONField(name = "rating")
    public String rating;

    @JSONField(name = "rating_count")
    public String ratingCount;

    @JSONField(name = "logo_url")
    public String logoUrl;

    // live_poster_img，直播视频封面
    @JSONField(name = "live_poster_img")
    public String livePosterImg;

    @JSONField(name = "img_1")
    public String img1;

    @JSONField(name = "bimg_1")
    public String bannerImg1;

    @JSONField(name = "bimg_1_t")
    public String bannerImg1Thumb;

    @JSONField(name = "bimg_1_w")
    public String bannerImg1Width;

    @JSONField(name = "bimg_1_h")
    public String bannerImg1Height;

    @JSONField(name = "img_1_t")
    public String img1Thumb;

    @JSONField(name = "img_1_w")
    public String img1Width;

    @JSONField(name = "img_1_h")
    public String img1Height;

    @JSONField(name = "img_2")
    public String img2;

    @JSONField(name = "img_3")
    public String img3;

    @JSONField(name = "1_video")
    public String video1;

    // 视频时长
    @JSONField(name = "1_video_duration")
    public String video1Duration;

    @JSONField(name = "sub_title_text")
    public String subTitleText;

    @JSONField(name = "button_text")
    public String buttonText;


    // 视频Size
    @JSONField(name = "1_video_size")
    public String video1Size;


    /**
     * Marked deprecated but still bound to its JSON key, so it is still filled whenever the key is
     * present.
     */
    @Deprecated
    @JSONField(name = "1_video_mc")
    public String video1Mc;

    //阿里视频信息
    @JSONField(name = "1_video_aliyun")
    public String video1Aliyun;

    /**
     * Has no JSONField name and is not parsed directly. It is set only through setVideoAliyunInfo
     * or by the lazy parse of video1Aliyun in getVideoAliyunInfo.
     */
    private AliyunVideoInfo videoAliyunInfo;

    @JSONField(name = "target_url_2")
    public String targetUrl2;

    @JSONField(name = "target_url_3")
    public String targetUrl3;

    @JSONField(name = "download_type")
    public String downloadType;

    @JSONField(name = "deeplink_backup_url")
    public String deeplinkBackupUrl;

    @JSONField(name = "new_origin_target_url")
    public String newOriginTargetUrl;

    @JSONField(name = "origin_target_url")
    public String originTargetUrl;

    @JSONField(name = "extra_text_a")
    public String extraTextA;

    @JSONField(name = "dsp_priority")
    public String dspPriority;

    // 该广告数据的来源渠道
    @JSONField(name = "source")
    public String source;

    @JSONField(name = "permission")
    public String permission;

    @JSONField(name = "ad_dsp_id")
    public String adDspId;

    // 竞价机会点位ID
    @JSONField(name = "opportunity_gid")
    public String opportunityGid;

    // 替换价格
    @JSONField(name = "opportunity_cost")
    public String opportunityCost;

    @JSONField(name = "button_interaction_type")
    public String buttonInteractionType;

    @JSONField(name = "topview")
    public String topview;

    @JSONField(name = "app_logo")
    public String appLogo;

    // 隐私协议链接
    @JSONField(name = "privacy")
    public String privacy;

    // 功能更新说明
    @JSONField(name = "function_desc")
    public String functionDesc;

    //更新时间
    @JSONField(name = "update_time")
    public String updateTime;

    @JSONField(name = "app_type")
    public String appType;

    // 来源
    @JSONField(name = "app_source")
    public String appSource;

    @JSONField(name = "need_preload")
    public String needPreload;

    /**
     * Boxed rather than int, so it stays null when the key is absent and the caller can tell that
     * apart from an explicit 0.
     */
    @JSONField(name = "hc_raise_up_type")
    public Integer hcRaiseUpType;

    @JSONField(name = "button_words")
    public String buttonWords;

    @JSONField(name = "incentive_type")
    public String incentiveType;

    @JSONField(name = "incentive")
    public String incentive;

    // 下载开始监测
    @JSONField(name = "download_start_murl")
    public String downloadStartMurl;

    // 下载完成监测
    @JSONField(name = "download_finish_murl")
    public String downloadFinishMurl;

    // appcall成功监测
    @JSONField(name = "appcall_success_murl")
    public String appcallSuccessMurl;

    @JSONField(name = "create_time")
    public String createTime;

    @JSONField(name = "publish_time")
    public String publishTime;

    @JSONField(name = "origin_url")
    public String originUrl;

    @JSONField(name = "site_id")
    public String siteId;

    @JSONField(name = "site_type")
    public String siteType;

    @JSONField(name = "site_url")
    public String siteUrl;

    @JSONField(name = "forbid_download_app")
    public String forbidDownloadApp;

    @JSONField(name = "support_live")
    public String supportLive;

    // 主广告DSP底价
    @JSONField(name = "adn_bid_floor")
    public String adnBidFloor;

    @JSONField(name = "deal_marketing_type")
    public String dealMarketingType;

    // 微信广告扩展信息
    @JSONField(name = "wechat_ext_info")
    public String wechatExtInfo;

    @JSONField(name = "live_room_desc")
    public String liveRoomDesc;
    @JSONField(name = "follow_btn_name")
    public String followBtnName;
    @JSONField(name = "anchor_id")
    public String anchorId;
    @JSONField(name = "video_url")
    public String videoUrl;

    @JSONField(name = "follow_btn_desc")
    public String followBtnDesc;

    @JSONField(name = "live_source")
    public String liveSource;

    @JSONField(name = "live_online_num")
    public String liveOnlineNum;

    @JSONField(name = "live_account_name")
    public String liveAccountName;

    @JSONField(name = "live_fans_count")
    public String liveFansCount;

    @JSONField(name = "v_logo_url")
    public String vLogoUrl;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "mini_app_id")
    public String miniAppId;

    @JSONField(name = "mini_app_path")
    public String miniAppPath;

    @JSONField(name = "can_shake")
    public String canShake;

    @JSONField(name = "float_img")
    public String floatImg;

    @JSONField(name = "red_envelope_style")
    public String redEnvelopeStyle;

    @JSONField(name = "btn_label_1")
    public String btnLabel1;

    @JSONField(name = "btn_label_2")
    public String btnLabel2;

    @JSONField(name = "btn_label_3")
    public String btnLabel3;

    //开屏广告摇一摇灵敏度
    @JSONField(name = "splash_screen_sensitivity")
    public int splashScreenSensitivity;

    //激励模板id
    @JSONField(name = "incentive_template_id")
    public String incentiveTemplateId;

    //点击区域
    @JSONField(name = "click_zone")
    public String clickZone;

    @JSONField(name = "btn_attached_label")
    public String btnAttachedLabel;

    @JSONField(name = "search_id")
    public String searchId;

    /**
     * No JSONField annotation, so fastjson maps this public field under its Java name, not a
     * snake_case key.
     */
    public String clientTag;

    /**
     * Like clientTag, mapped under its Java field name.
     */
    public String clientExtra;

    @JSONField(name = "curl_1")
    public String curl1;

    @JSONField(name = "curl_2")
    public String curl2;

    @JSONField(name = "curl_3")
    public String curl3;


    @JSONField(name = "other_source_ad_id")
    public String otherSourceAdId;

    @JSONField(name = "scheme_url_ad")
    public String schemeUrlAd;

    /**
     * Deprecated but still read from the "description" key.
     */
    @JSONField(name = "description")
    @Deprecated
    public String description;

    @JSONField(name = "market_direct_url")
    public String marketDirectUrl;

    @JSONField(name = "hc_charge")
    public String hcCharge;

    /**
     * Cache for the parsed horizontalVideoAliyun string. It has no setter, so it is only ever
     * filled by getHorizontalVideoAliyunInfo.
     */
    private AliyunVideoInfo horizontalVideoAliyunInfo;

    @JSONField(name = "horizontal_img")
    public String horizontalImg;

    //水平视频Duration
    @JSONField(name = "horizontal_video_duration")
    public String horizontalVideoDuration;

    @JSONField(name = "horizontal_video_size")
    public String horizontalVideoSize;

    //阿里水平视频信息
    @JSONField(name = "horizontal_video_aliyun")
    public String horizontalVideoAliyun;

    //策略类型
    @JSONField(name = "strategy_type")
    public String strategyType;

    //判断是否允许动态配置开启摇一摇
    @JSONField(name = "can_shake_from_rule", serialize = false, deserialize = false)
    public String canShakeFromRule;

    //代表最终用哪一个灵敏度
    @JSONField(name = "sens_from_rule", serialize = false, deserialize = false)
    public String sensFromRule;

    //代表开屏摇一摇配置阈值
    @JSONField(name = "shake_threshold_params", serialize = false, deserialize = false)
    public String shakeThresholdParams;

    /**
     * Like the three fields above it, serialize = false and deserialize = false keep fastjson from
     * reading or writing the JSON name. The value exists only when code assigns it.
     */
    @JSONField(name = "turn_threshold_params", serialize = false, deserialize = false)
    public String turnThresholdParams;

    @JSONField(name = "countdown_start_text")
    public String countdownStartText;

    @JSONField(name = "countdown_end_text")
    public String countdownEndText;

    @JSONField(name = "countdown_bg_color")
    public String countdownBgColor;

    @JSONField(name = "countdown_text_color")
    public String countdownTextColor;

    @JSONField(name = "countdown_start_time")
    public String countdownStartTime;

    /**
     * Parses video1Aliyun on first use and caches the result in videoAliyunInfo. A successful
     * parse is kept, so a later change to video1Aliyun is not seen until the cache is reset
     * through setVideoAliyunInfo(null).
     */
    public AliyunVideoInfo getVideoAliyunInfo() {
        if(videoAliyunInfo == null) {
            try {
                // If parsing throws, the stack trace is printed and the field stays null. The
                // method then returns null, and the next call tries to parse again.
                videoAliyunInfo = JSON.parseObject(video1Aliyun, AliyunVideoInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return videoAliyunInfo;
    }

    /**
     * Works like getVideoAliyunInfo, but for horizontalVideoAliyun. Because there is no setter,
     * once a parse succeeds this cache cannot be cleared from outside.
     */
    public AliyunVideoInfo getHorizontalVideoAliyunInfo() {
        if(horizontalVideoAliyunInfo == null) {
            try {
                horizontalVideoAliyunInfo = JSON.parseObject(horizontalVideoAliyun, AliyunVideoInfo.class);//阿里水平视频信息
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return horizontalVideoAliyunInfo;
    }

    /**
     * A non-null value here replaces whatever video1Aliyun would parse to. Passing null makes the
     * next getVideoAliyunInfo call parse video1Aliyun again.
     */
    public void setVideoAliyunInfo(AliyunVideoInfo videoAliyunInfo) {
        this.videoAliyunInfo = videoAliyunInfo;
    }

    /**
     * True only for a non-empty gid other than the exact string "0". For example, null, "" and "0"
     * give false, while "00" and "123" give true.
     */
    public boolean isOpportunityAd() {
        return !TextUtils.isEmpty(opportunityGid) && !"0".equals(opportunityGid);
    }

    /**
     * Returns opportunity_cost as a double, or -1 when it is null, empty or not parseable. For
     * example, "1.25" gives 1.25 and "abc" gives -1. A stored "-1" also gives -1, so the result
     * alone cannot distinguish that from a failure.
     */
    public double getOpportunitySecondPrice() {
        String exposurePrice = opportunityCost;
        if (!TextUtils.isEmpty(exposurePrice)) {
            try {
                return Double.parseDouble(exposurePrice);
            } catch (Throwable e) {

            }
        }
        // Every Throwable from parsing is swallowed above, so all failure paths end here.
        return -1;

    }
}
