/*
 * Holds one ad as fastjson parses it from the server protocol, mapping JSON keys to public fields.
 * Fields marked deserialize=false and serialize=false, such as the slot, video view and shake
 * parameters, are set only at runtime. Most accessors read through the nested adContent object and
 * return null, -1 or false when it is absent. Interaction checks chain together: getEffectiveStyle
 * feeds getInteractionStyleValue, which drives the slide, rotation and multi-slide checks, and
 * these also consult adSlot and the open URL.
 */
package com.elravo.adn.huichuan.data;

import android.text.TextUtils;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.constant.ActionConstants;
import com.elravo.adn.huichuan.constant.AdStyleCodes;
import com.elravo.adn.huichuan.uclink.UcLinkUtils;
import com.elravo.adn.huichuan.view.HcNativeShakeView;
import com.elravo.adn.huichuan.view.feed.FeedVideoView;
import com.elravo.adn.huichuan.view.splash.SplashShakeUtils;
import com.elravo.baseutil.NumberUtils;
import com.elravo.baseutil.StringUtil;
import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.sdk.business.splash.constant.SplashConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告数据实体
 */
public class AdData {

    /**
     * Static whitelist that isInteractionSupported checks the raw style field against.
     */
    @JSONField(deserialize = false, name = "hc_icon_interactive_support_styles", serialize = false)
    private static final List<String> INTERACTIVE_SUPPORT_STYLES = Arrays.asList(
            AdStyleCodes.INTERACTIVE_85,
            AdStyleCodes.INTERACTIVE_87,
            AdStyleCodes.SHAKE_92,
            AdStyleCodes.SPECIAL_6055,
            AdStyleCodes.SPECIAL_6056);

    @JSONField(name = "style")
    public String style;

    @JSONField(name = "turl")
    public List<String> targetUrls;

    @JSONField(name = "vurl")
    public List<String> videoUrls;

    @JSONField(name = "hc_vurl")
    public List<String> hcVideoUrls;

    @JSONField(name = "t_vurl")
    public List<String> tVideoUrls;

    @JSONField(name = "curl")
    public List<String> clickUrls;

    @JSONField(name = "eurl")
    public String endUrl;

    @JSONField(name = "furl")
    public String fallbackUrl;

    /**
     * 扩展参数
     */
    @JSONField(deserialize = false, name = "ext_data", serialize = false)
    public Map<String, String> extData = new HashMap<>();

    @JSONField(name = "ad_id")
    public String adId;

    /**
     * 一级下标
     */
    @JSONField(name = "ind1")
    public int primaryIndex;

    /**
     * 二级下标
     */
    @JSONField(name = "ind2")
    public int secondaryIndex;

    /**
     * 三级下标
     */
    @JSONField(name = "ind3")
    public int tertiaryIndex;

    @JSONField(name = "scheme_feedback_url")
    public String schemeFeedbackUrl;

    /**
     * 过期时间
     */
    @JSONField(name = "expired_time")
    public long expiredTime;

    /**
     * 广告是否生效
     */
    @JSONField(name = "ad_is_effect")
    public String adIsEffect;

    /**
     * 广告行为参数,主要用于判定后续行为
     */
    @JSONField(name = "ad_action")
    public AdAction adAction;

    /**
     * 预加载类型
     */
    @JSONField(name = "preload_type")
    public String preloadType;

    /**
     * 服务端协议中返回的广告数据字段
     */
    @JSONField(name = "ad_content")
    public AdData2 adContent;

    /**
     * Runtime-only flag, false by default, and not read from or written to JSON.
     */
    @JSONField(deserialize = false, name = "is_check_jinfan", serialize = false)
    public boolean isCheckJinfan = false;

    /**
     * 广告来源类型
     */
    @JSONField(name = "ad_source_type")
    public int adSourceType;

    /**
     * Runtime-only flag that defaults to true.
     */
    @JSONField(deserialize = false, name = "auto_go_open", serialize = false)
    public boolean autoGoOpen = true;

    /**
     * 视频播放地址
     */
    @JSONField(name = "video_play_url")
    public String videoPlayUrl;

    /**
     * 开始时间
     */
    @JSONField(name = "start_timestamp")
    public String startTimestamp;

    /**
     * 结束时间
     */
    @JSONField(name = "end_timestamp")
    public String endTimestamp;

    /**
     * 胜出URL
     */
    @JSONField(name = "wnurl")
    public String winNoticeUrl;

    /**
     * 视频View
     */
    @JSONField(deserialize = false, name = "video_view", serialize = false)
    public FeedVideoView videoView;

    /**
     * 广告位
     */
    @JSONField(deserialize = false, name = "hc_ad_Slot", serialize = false)
    public HCAdSlot adSlot;

    /**
     * 创意是不是测试创意
     */
    @JSONField(deserialize = false, name = "is_test", serialize = false)
    public boolean isTest;

    /**
     * Runtime switch read by isUcLinkEnabled. It must be set for getClickUrl to prefer
     * adContent.newOriginTargetUrl.
     */
    @JSONField(deserialize = false, name = "use_new_origin_target_url", serialize = false)
    public boolean useNewOriginTargetUrl;

    /**
     * Runtime-only value, set and read through the two accessors at the end of the class.
     */
    @JSONField(deserialize = false, name = "shake_view_init_param", serialize = false)
    private HcNativeShakeView.ShakeViewParam shakeViewInitParam;

    public AdData() {
    }

    public boolean isVideoType() {
        // Compares adContent.topview and adContent.strategyType to fixed values, ignoring case. A
        // missing adContent gives false.
        return adContent != null && ("1".equalsIgnoreCase(adContent.topview) || "12".equalsIgnoreCase(adContent.strategyType));
    }

    public String getClickUrl() {
        // Returns the UC link when isUcLinkEnabled holds, else the first target URL, else an empty
        // string. In that last case getLandingPageUrl returns null instead.
        if (isUcLinkEnabled(this)) {
            return adContent.newOriginTargetUrl;
        }
        return (targetUrls == null || targetUrls.size() <= 0) ? "" : targetUrls.get(0);
    }

    public static boolean isUcLinkEnabled(AdData adData) {
        // True only when the ad is non-null, useNewOriginTargetUrl is set, and
        // adContent.newOriginTargetUrl is non-empty and accepted by UcLinkUtils.isUcLink.
        return adData != null && adData.useNewOriginTargetUrl && adData.adContent != null && !TextUtils.isEmpty(adData.adContent.newOriginTargetUrl) && UcLinkUtils.isUcLink(adData.adContent.newOriginTargetUrl);
    }

    public static boolean hasValidUcLink(AdData adData) {
        // Runs the same link checks as isUcLinkEnabled but ignores the useNewOriginTargetUrl flag.
        // It can therefore be true while getClickUrl still uses the target URLs.
        return (adData == null || adData.adContent == null || TextUtils.isEmpty(adData.adContent.newOriginTargetUrl) || !UcLinkUtils.isUcLink(adData.adContent.newOriginTargetUrl)) ? false : true;
    }

    /**
     * 获取自定义文案
     */
    public String getCustomDesc() {
        return adContent != null ? adContent.floatImg : null;
    }

    /**
     * 获取交互样式值，默认为 DEFAULT 类型的值
     */
    public String getInteractionStyleValue() {
        final String style = getEffectiveStyle();
        // Falls back to DEFAULT's value when StringUtil.isNotEmpty rejects the effective style,
        // such as the null returned when adContent is missing.
        return StringUtil.isNotEmpty(style) ? style : SplashConstants.InteractionType.DEFAULT.value;
    }

    /**
     * 判断当前广告是否支持交互
     */
    public boolean isInteractionSupported() {
        // Needs a non-empty adContent.floatImg and the raw style field in
        // INTERACTIVE_SUPPORT_STYLES. The interaction style value from adContent is not consulted.
        return !StringUtil.isEmpty(getCustomDesc())
                && !TextUtils.isEmpty(style) && INTERACTIVE_SUPPORT_STYLES.contains(style);
    }

    /**
     * 判断是否为滑动解锁类型交互
     */
    public boolean isSlideUnlock() {
        final String interactionStyle = getInteractionStyleValue();
        return SplashConstants.InteractionType.SLIDE_UNLOCK_VERTICAL.value.equals(interactionStyle)
                || SplashConstants.InteractionType.SLIDE_UNLOCK_HORIZONTAL.value.equals(interactionStyle)
                || SplashConstants.InteractionType.SLIDE_UNLOCK_VERTICAL_LP.value.equals(interactionStyle)
                || SplashConstants.InteractionType.SLIDE_UNLOCK_VERTICAL_BUTTON.value.equals(interactionStyle);
    }

    /**
     * 重力旋转样式是否对应的交互值一致
     *
     * @return 一致则返回true，否则返回false
     */
    public boolean isShakeRotationSupported() {
        // Runs only when a slot is attached and vertical mode is off. getRotationType is computed
        // again for the switch; MULTI_SLIDE_WITH_TURN has no case here, so it ends at false.
        if (adSlot != null && !adSlot.isVerticalEnabled() && getRotationType() != null) {
            switch (getRotationType()) {
                case SHAKE_ROTATION_TURN:
                    // Turn rotation validates the per-ad open URL, while twist and fall validate
                    // slot-level controls looked up by adSourceType.
                    return SplashShakeUtils.isParamValid(getOpenUrl());
                case SHAKE_ROTATION_TWIST:
                    return SplashShakeUtils.isParamValid(adSlot.getShakeTwistControlAdSource(adSourceType));
                case SHAKE_ROTATION_FALL:
                    return SplashShakeUtils.isParamValid(adSlot.getShakeFallControl(adSourceType));
            }

        }
        return false;
    }

    /**
     * 多滑枚举是否支持当前样式展示
     */
    public boolean isMultiSlideTurnSupported() {
        // Uses the same gate as the rotation check: no slot, or vertical mode on, gives false.
        if (adSlot == null || adSlot.isVerticalEnabled()) {
            return false;
        }
        final String interactiveStyle = getInteractionStyleValue();
        if (SplashConstants.InteractionType.MULTI_SLIDE_WITH_TURN.value.equals(interactiveStyle)) {
            return SplashShakeUtils.isParamValid(getOpenUrl());
        }

        return false;
    }

    /**
     * 获取重力旋转类型
     */
    private SplashConstants.InteractionType getRotationType() {
        // Maps the interaction value to one of four enum constants, or to null when it matches
        // none.
        final String interactionStyle = getInteractionStyleValue();
        if (SplashConstants.InteractionType.SHAKE_ROTATION_FALL.value.equals(interactionStyle)) {
            return SplashConstants.InteractionType.SHAKE_ROTATION_FALL;
        } else if (SplashConstants.InteractionType.SHAKE_ROTATION_TURN.value.equals(interactionStyle)) {
            return SplashConstants.InteractionType.SHAKE_ROTATION_TURN;
        } else if (SplashConstants.InteractionType.SHAKE_ROTATION_TWIST.value.equals(interactionStyle)) {
            return SplashConstants.InteractionType.SHAKE_ROTATION_TWIST;
        } else if (SplashConstants.InteractionType.MULTI_SLIDE_WITH_TURN.value.equals(interactionStyle)) {
            return SplashConstants.InteractionType.MULTI_SLIDE_WITH_TURN;
        }
        return null;
    }

    /**
     * 获取视频时长
     */
    public int getVideoDuration() {
        // Converts a seconds string to milliseconds, so "15" gives 15000. A missing adContent or
        // duration gives 0, and the parse uses 0 as its fallback.
        return (adContent == null || adContent.video1Duration == null) ? 0 : NumberUtils.parseInt(adContent.video1Duration, 0) * 1000;
    }

    /**
     * 获取标题内容
     *
     * @return 标题内容
     */
    public String getTitle() {
        // Returns null for an empty title as well as a missing one, so getTitleLength reports 0 in
        // both cases.
        return adContent != null && !TextUtils.isEmpty(adContent.title) ? adContent.title : null;
    }

    /**
     * 获取标题长度。没有标题返回0
     *
     * @return 标题长度
     */
    public int getTitleLength() {
        final String title = getTitle();
        return title == null ? 0 : title.length();
    }

    /**
     * 当前广告是否执行下载行为
     *
     * @return 当前广告数据中包含下载信息则返回 true
     */
    public boolean isDownloadAction() {
        // Decided only by adAction.actionType. hasDownloadInfo checks adContent fields instead, so
        // the two results can disagree.
        return (this.adAction != null) && TextUtils.equals(ActionConstants.ACTION_DOWNLOAD, this.adAction.actionType);
    }

    public boolean isTabAction() {
        return (this.adAction != null) && TextUtils.equals(ActionConstants.ACTION_TAB, this.adAction.actionType);
    }

    /**
     * 当前广告数据中是否包含下载信息
     *
     * @return 当前广告数据中包含下载信息则返回 true
     */
    public boolean hasDownloadInfo() {
        // A non-empty adContent.schemeUrlAd or adContent.scheme is enough on its own.
        boolean hasSchemeUrlAd = this.adContent != null && !TextUtils.isEmpty(adContent.schemeUrlAd);
        boolean hasScheme = this.adContent != null && !TextUtils.isEmpty(this.adContent.scheme);
        return hasSchemeUrlAd || hasScheme;
    }

    /**
     * 判断是否支持跳过（广告是否为直播）
     *
     * @return 是否支持跳过
     */
    public boolean isSkipEnabled() {
        if (adContent == null) {
            return false;
        }
        // Only the exact string "1" enables skipping.
        return "1".equals(adContent.supportLive);
    }

    /**
     * 获取目标页地址
     *
     * @return 目标页地址
     */
    public String getLandingPageUrl() {
        return targetUrls == null || targetUrls.isEmpty() ? null : targetUrls.get(0);
    }

    /***
     * 当前广告数据是否为特殊广告类型
     * @return true 特殊广告 false 为通用广告类型
     */
    public boolean isSpecialAdType() {
        // Compares adContent.incentiveType to a fixed code. A missing adContent gives false.
        return adContent != null && TextUtils.equals("6001", adContent.incentiveType);
    }

    /**
     * 获取 App 名称
     *
     * @return App 名称
     */
    public String getAppName() {
        // Reads adContent.downloadStartMurl. This getter and the next three each read one
        // adContent field and return null when adContent is absent.
        return adContent != null ? adContent.downloadStartMurl : null;
    }

    /**
     * 获取 App 版本
     *
     * @return App 版本
     */
    public String getAppVersion() {
        return adContent != null ? adContent.downloadFinishMurl : null;
    }

    /**
     * 获取 App 开发者名称
     *
     * @return App 开发者名称
     */
    public String getAppDeveloper() {
        return adContent != null ? adContent.appcallSuccessMurl : null;
    }

    /**
     * 获取 App 隐私协议链接地址
     *
     * @return 隐私协议链接地址
     */
    public String getPrivacyUrl() {
        return adContent != null ? adContent.deeplinkBackupUrl : null;
    }

    /**
     * 获取广告底价
     *
     * @return 广告底价
     */
    public double getAdnBidFloor() {
        if (adContent != null) {
            // Returns -1 when the floor is absent, both when adContent is missing and when the
            // string is empty. Otherwise NumberUtils.parseDouble parses the value.
            return StringUtil.isNotEmpty(adContent.adnBidFloor) ? NumberUtils.parseDouble(adContent.adnBidFloor) : -1;
        } else {
            return -1;
        }
    }

    /**
     * 获取优先级
     *
     * @return 优先级
     */
    public int getPriority() {
        // Reads adContent.splashScreenSensitivity and returns -1 when adContent is absent.
        return adContent != null ? adContent.splashScreenSensitivity : -1;
    }

    /**
     * 获取有效的样式(优先级： adContent.canShakeFromRule→adContent.canShake→空)
     *
     * @return 有效的样式
     */
    public String getEffectiveStyle() {
        // canShakeFromRule wins when non-empty; otherwise canShake is returned, even if it is
        // empty or null. getPreferredStyle differs only in having no canShake fallback.
        return adContent != null ? (StringUtil.isNotEmpty(adContent.canShakeFromRule) ? adContent.canShakeFromRule : adContent.canShake) : null;
    }

    /**
     * 获取最高优先级的展示样式
     *
     * @return 首选展示样式
     */
    public String getPreferredStyle() {
        return adContent != null ? (StringUtil.isNotEmpty(adContent.canShakeFromRule) ? adContent.canShakeFromRule : null) : null;
    }

    /**
     * 权限获取链接
     *
     * @return 需跳转链接
     */
    public String getPermissionUrl() {
        return adContent != null ? adContent.sensFromRule : null;
    }

    /**
     * 获取额外业务参数
     *
     * @return 额外业务参数
     */
    public String getExtraUrl() {
        return adContent != null ? adContent.shakeThresholdParams : null;
    }

    /**
     * 更新额外业务参数
     */
    public void setExtraUrl(String extra) {
        if (adContent != null) {
            // The write is silently dropped when adContent is absent, so a later getExtraUrl still
            // returns null.
            adContent.shakeThresholdParams = extra;
        }
    }

    /**
     * 获取打开链接
     *
     * @return 打开链接
     */
    public String getOpenUrl() {
        return adContent != null ? adContent.turnThresholdParams : null;
    }

    /**
     * 更新打开链接
     */
    public void setOpenUrl(String openUrl) {
        if (adContent != null) {
            // The write is silently dropped when adContent is absent. The value set here is what
            // the turn-rotation and multi-slide checks validate.
            adContent.turnThresholdParams = openUrl;
        }
    }

    /**
     * 获取 DSP id
     *
     * @return DSP id
     */
    public String getAdDspId() {
        return adContent != null ? adContent.adDspId : null;
    }

    /**
     * 其他来源的广告 id
     *
     * @return 其他来源的广告 id
     */
    public String getOtherSrcAdId() {
        return adContent != null ? adContent.otherSourceAdId : null;
    }

    public HcNativeShakeView.ShakeViewParam getShakeViewInitParam() {
        return shakeViewInitParam;
    }

    public void setShakeViewInitParam(HcNativeShakeView.ShakeViewParam shakeViewInitParam) {
        this.shakeViewInitParam = shakeViewInitParam;
    }
}
