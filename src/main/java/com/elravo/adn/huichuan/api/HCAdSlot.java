/*
 * Carries the parameters of one ad slot, copied from a Builder by the private constructor. Many
 * accessors read per-slot switches from the server ConfigStore, scoped by slotKey. Each of these
 * returns a hard-coded default when no config is attached, and that default can differ from the
 * one used when the config simply lacks the key. The shake experiment getters pass a JSON rule
 * list to getAdSourceParam to pick shake parameters for an ad source type, falling back to a plain
 * string field when no rule matches. The fallback flag, server config, request time and
 * reward-check flag can still be changed after build.
 */
package com.elravo.adn.huichuan.api;

import android.text.TextUtils;

import com.elravo.api.RequestInfo;
import com.elravo.logger.NHLogger;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 汇川广告请求需要的广告位参数
 */
public class HCAdSlot {
    private static final String TAG = "HCAdSlot";
    /**
     * The initial true is always overwritten by the constructor with the builder's value, which
     * also defaults to true.
     */
    private boolean needFallback = true;

    public boolean enabled;
    private boolean verticalEnabled; // 是否开启垂直广告
    public String shakeTwistSource;//摇一摇ab测 - 实验广告源
    public String shakeTwistFallbackSource;//摇一摇ab测 - 实验兜底广告源
    public String shakeFallbackControl;//摇一摇ab测 - 对照广告位
    public String shakeControlSource;//摇一摇ab测 - 对照广告源
    public String shakeFallbackSource;//摇一摇ab测 - 对照兜底广告源

    private AdnInfo adnInfo;                                // dsp 广告位信息
    private ConfigStore serverConfig;                        // 汇川下发的广告位配置
    /**
     * Source of getSceneName and of the image width that the feed loader reads for each ad.
     */
    private RequestInfo mRequestInfo;
    /**
     * Scope key for every server-config lookup in this class; the same config can hold different
     * values for different slots.
     */
    private String slotKey;
    private String slotId;
    private String appName;
    private String sourceParamA;
    private String sourceParamB;
    private long elapsedTime;
    private long requestTime;
    private long updateTime;
    /**
     * Set through Builder.setTimeout, default 25000. getTimeout and getDelayShowClose both read
     * it, so the two always return the same value.
     */
    private int timeout;
    private int minHeight;
    private int maxHeight;

    private int maxCount;//最大请求数量
    private String shakeConfig;//摇一摇配置信息
    private String shakeTwistControl;//摇一摇ab测 - 实验广告位
    private String adSourceData; //广告源数据
    private boolean allowSkip;  // 是否允许跳过
    private boolean allowRepeat; // 是否允许重复请求
    private String extraData; //透传字段
    private Map<String, String> headers; //header信息
    private boolean skipRewardCheck;
    private boolean showCloseButton;           // 是否需要展示关闭按钮
    private boolean showDownloadTip;           // 是否展示下载提示
    private int fallbackCount;
    private AdRequest engine;
    private boolean slotEnabled;
    private String targetUrl;
    private int height;                        // 广告位高度
    private String appSceneName;               // 媒体场景名
    private boolean clickControlEnabled;       // 是否开启点击控制
    private boolean shakeClickable;            // 摇一摇区域是否可点击
    private boolean scrollUnlockable;          // 是否支持滑动解锁
    private int downloadStyle;                 // 下载类广告的展示样式
    private boolean encryptRequest;            // 请求是否加密
    private Map<String, String> deviceInfo;    // 设备信息
    private boolean enableJumpOutBySensor;     // 是否支持摇动跳出
    private String adnAdList;                  // 上一轮竞价的广告列表
    private Map<String, String> extraParams;   // 上一轮竞价的统计信息
    private long requestTimeout;               // 广告的过期时间点
    private boolean needSaveResponseData;      // 是否保存返回数据
    private boolean needReadResponseDataFromLocal; // 是否优先使用缓存数据
    private boolean enableLongClick;           // 是否支持长按

    public String getShakeTwistSource() {
        return shakeTwistSource;
    }

    public String getShakeTwistControl() {
        return shakeTwistControl;
    }

    public String getShakeTwistFallbackSource() {
        return shakeTwistFallbackSource;
    }

    public String getShakeControlSource() {
        return shakeControlSource;
    }

    /**
     * Parses the shakeControlSource rules for adtype and falls back to shakeTwistFallbackSource.
     * With rules [{"ad_source_type":[1,2],"shake_params":"p"}], adtype 2 returns "p" and adtype 3
     * returns the fallback.
     */
    public String getShakeTwistControlAdSource(int adtype) {
        String source = getAdSourceParam(adtype, getShakeControlSource());
        RunLog.i("NoahSplashAdManager", "[sdk_hc] getShakeTwistControlAdSource:" + source);
        // Also true when a rule matched but had no shake_params, because optString then yields an
        // empty string.
        if (TextUtils.isEmpty(source)) {
            source = getShakeTwistFallbackSource();
        }
        return source;
    }

    public String getShakeFallbackControl() {
        return shakeFallbackControl;
    }

    public String getShakeFallbackSource() {
        return shakeFallbackSource;
    }

    /**
     * Same lookup as getShakeTwistControlAdSource, but over the shakeFallbackSource rules, falling
     * back to shakeFallbackControl.
     */
    public String getShakeFallControl(int adtype) {
        String source = getAdSourceParam(adtype, getShakeFallbackSource());
        RunLog.i("NoahSplashAdManager", "[sdk_hc] getShakeFallControl:" + source);
        if (TextUtils.isEmpty(source)) {
            source = getShakeFallbackControl();
        }
        return source;
    }

    public boolean isVerticalEnabled() {
        return verticalEnabled;
    }

    /**
     * 竖版展示比例
     */
    public double getVerticalTypeDisplayRate() {
        return mVerticalTypeDisplayRate;
    }

    /**
     * Copied from Builder.mVerticalTypeDisplayRate, which defaults to 0.
     */
    private double mVerticalTypeDisplayRate;


    public boolean isNeedFallback() {
        return needFallback;
    }

    public void setNeedFallback(boolean needFallback) {
        this.needFallback = needFallback;
    }

    public ConfigStore getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(ConfigStore serverConfig) {
        this.serverConfig = serverConfig;
    }

    /**
     * One of the few setters left on the built slot, so the request time can be restamped without
     * rebuilding.
     */
    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public int getMaxCount() {
        return maxCount;
    }


    public boolean isAllowSkip() {
        return allowSkip;
    }

    public boolean isAllowRepeat() {
        return allowRepeat;
    }

    public RequestInfo getRequestInfo() {
        return mRequestInfo;
    }

    /**
     * Comes from RequestInfo, not from appSceneName (which Builder.setSceneName fills). It is null
     * when no RequestInfo was given.
     */
    public String getSceneName() {
        if (mRequestInfo != null) {
            return mRequestInfo.sceneName;
        }
        return null;
    }

    public boolean isSkipRewardCheck() {
        return skipRewardCheck;
    }

    public void setSkipRewardCheck(boolean skipRewardCheck) {
        this.skipRewardCheck = skipRewardCheck;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getSlotKey() {
        return slotKey;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Gives the same "2,5,7" whether the config is missing or the key is absent.
     */
    public String getRewardActionConfig() {
        if (getServerConfig() == null) {
            return "2,5,7";
        }
        return getServerConfig().getStringWithDefault(getSlotKey(), "noah_hc_rewardaction", "2,5,7");
    }

    public boolean isRewardFastBack() {
        if (getServerConfig() == null) {
            return false;
        }
        // Without a config this is false. With a config but no key, the default comes from
        // resolveRewardFastBackDefault, so the result follows the reward UI type.
        return getServerConfig().getIntOrDefault(getSlotKey(), "noah_hc_reward_fastback", resolveRewardFastBackDefault()) == 1;
    }

    private int resolveRewardFastBackDefault() {
        // For example, reward UI type STATE_TWO gives default 0, so fast back is off; any other
        // type gives 1, so it is on.
        return getRewardUiType() == ConfigStore.ConfigConstants.STATE_TWO ? 0 : 1;
    }


    public boolean isRewardVInduce() {
        if (getServerConfig() == null) {
            return false;
        }
        return getServerConfig().getIntOrDefault(getSlotKey(), "noah_hc_rewardV_induce", 1) == 1;
    }

    public int getRewardUiType() {
        if (getServerConfig() == null) {
            return ConfigStore.ConfigConstants.STATE_ONE;
        }

        // Read by resolveRewardFastBackDefault, so this key also sets the fast-back default.
        return getServerConfig().getIntOrDefault(getSlotKey(), "noah_hc_new_rewardui2", ConfigStore.ConfigConstants.STATE_ONE);
    }

    public int getScreenAreaRotation() {
        if (getServerConfig() == null) {
            return 0;
        }
        // This is the only lookup here that uses getIntOrDefaultLegacy instead of getIntOrDefault.
        return getServerConfig().getIntOrDefaultLegacy(getSlotKey(), "screen_area_rotation", 0);
    }

    public boolean isSlotEnabled() {
        return slotEnabled;
    }

    public String getAppName() {
        return appName;
    }

    public String getSourceParamA() {
        return sourceParamA;
    }

    public String getSourceParamB() {
        return sourceParamB;
    }

    public int getFallbackCount() {
        return fallbackCount;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public boolean isRequireMobileNetworkDownloadConfirm() {
        return requireMobileNetworkDownloadConfirm;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    public boolean isShowDownloadTip() {
        return showDownloadTip;
    }

    public String getAdSourceData() {
        return adSourceData;
    }

    public String getShakeConfig() {
        return shakeConfig;
    }

    public boolean isSlideLpPreRender() {
        if (getServerConfig() == null) {
            return true;
        }
        // True both without a config and when the key is absent; only an explicit value other than
        // 1 disables it.
        return getServerConfig().getIntOrDefault(getSlotKey(), "splash_slide_lp_pre_render", 1) == 1;
    }


    public String getSlideLpPreRenderBlackHosts() {
        if (getServerConfig() == null) {
            return "";
        }
        return getServerConfig().getStringWithDefault(getSlotKey(), "splash_slide_lp_pre_render_black_hosts", "");
    }


    public int getScrollUnlockDistance() {
        if (getServerConfig() == null) {
            return 50;
        }
        // Distance 50 when the config is missing or lacks the key.
        return getServerConfig().getIntOrDefault(getSlotKey(), "sdk_scroll_unlock_distance", 50);
    }

    /**
     * -1 is returned for both a missing config and a missing key, so a caller cannot tell these
     * apart from a stored -1.
     */
    public int getConfigValue(String key) {
        if (getServerConfig() == null) {
            return -1;
        }
        return getServerConfig().getIntOrDefault(getSlotKey(), key, -1);
    }

    public int getConfigValueOrDefault(String key, int defaultValue) {
        if (getServerConfig() == null) {
            return defaultValue;
        }
        return getServerConfig().getIntOrDefault(getSlotKey(), key, defaultValue);
    }

    public boolean isRedfEnable() {
        if (getServerConfig() == null) {
            return false;
        }
        // The default -1 means only an explicit 1 in the config enables this.
        return getServerConfig().getIntOrDefault(getSlotKey(), "hc_redf_enable", -1) == 1;
    }


    public boolean isRdsdEnable() {
        if (getServerConfig() == null) {
            return false;
        }
        // With a config, an absent key counts as enabled (default 1). Without any config it is
        // false.
        return getServerConfig().getIntOrDefault(getSlotKey(), "hc_rdsd_enable", 1) == 1;
    }

    public boolean isReefEnable() {
        if (getServerConfig() == null) {
            return false;
        }
        // Needs an explicit 1, like isRedfEnable.
        return getServerConfig().getIntOrDefault(getSlotKey(), "hc_reef_enable", -1) == 1;
    }

    public boolean isRbnfEnable() {
        if (getServerConfig() == null) {
            return false;
        }
        return getServerConfig().getIntOrDefault(getSlotKey(), "hc_rbnf_enable", -1) == 1;
    }

    public boolean isSplashCdZero() {
        if (getServerConfig() == null) {
            return false;
        }
        // Enabled when the key is absent, but false when no config is attached.
        return getServerConfig().getIntOrDefault(getSlotKey(), "noah_hcsplash_cdzero", 1) == 1;
    }

    public int getHeight() {
        return height;
    }

    public String getAppSceneName() {
        return appSceneName;
    }

    public boolean isClickControlEnabled() {
        return clickControlEnabled;
    }

    public boolean isShakeClickable() {
        return shakeClickable;
    }

    public boolean isScrollUnlockable() {
        return scrollUnlockable;
    }

    public int getDownloadStyle() {
        return downloadStyle;
    }

    public boolean isEncryptRequest() {
        return encryptRequest;
    }

    public Map<String, String> getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isEnableJumpOutBySensor() {
        return enableJumpOutBySensor;
    }

    public String getAdnAdList() {
        return adnAdList;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public long getRequestTimeout() {
        return requestTimeout;
    }

    public boolean isNeedSaveResponseData() {
        return needSaveResponseData;
    }

    public boolean isNeedReadResponseDataFromLocal() {
        return needReadResponseDataFromLocal;
    }

    public boolean isEnableLongClick() {
        return enableLongClick;
    }

    /**
     * 关闭按钮延迟出现的时长（毫秒）：激励视频、插屏的广告位由 buildTimedHcAdRequest / buildDelayedHcAdRequest 以 timeout 传入
     */
    public long getDelayShowClose() {
        // With the Builder default this is 25000, the same as the request timeout.
        return timeout;
    }

    /**
     * 激励视频模板开关列表，逗号分隔
     */
    public String getTemplateIds() {
        if (getServerConfig() == null) {
            return "";
        }
        // Empty string both without a config and when the key is absent.
        return getServerConfig().getStringWithDefault(getSlotKey(), "noah_hc_switchlist", "");
    }

    /**
     * 信息流广告是否检查 app 已安装
     */
    public boolean isCheckInstalled() {
        if (getServerConfig() == null) {
            return false;
        }
        // Defaults to 0, so the check runs only when the config holds 1.
        return getServerConfig().getIntOrDefault(getSlotKey(), "noah_hc_check_installed", 0) == 1;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public boolean isInterceptTouch() {
        return interceptTouch;
    }

    /**
     * Parses a JSON array of rule objects, each with an "ad_source_type" array and a
     * "shake_params" string. It returns shake_params of the first rule whose type array contains
     * currentAdSourceType. Empty input, no match or a parse failure gives null. For example,
     * [{"ad_source_type":[3],"shake_params":"x"}] with type 3 gives "x"; with type 4 it gives
     * null.
     */
    public static String getAdSourceParam(int currentAdSourceType, String shakeTwistControlString) {
        if (TextUtils.isEmpty(shakeTwistControlString)) {
            return null;
        }
        RunLog.i("NoahSplashAdManager", "[sdk_hc] currentAdSourceType:" + currentAdSourceType + " getAdSourceParam:" + shakeTwistControlString);
        try {
            JSONArray jsonArray = new JSONArray(shakeTwistControlString);

            if (jsonArray.length() <= 0) {
                return null;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsAdSourceType = jsonArray.optJSONObject(i);
                JSONArray arrayAdSourceType = jsAdSourceType.optJSONArray("ad_source_type");
                // Rules with a missing or empty type list are skipped and the search moves on to
                // the next rule.
                if (arrayAdSourceType != null && arrayAdSourceType.length() > 0) {
                    RunLog.i("NoahSplashAdManager", "[sdk_hc] getAdSourceParam ad_source_type:" + arrayAdSourceType);
                    for (int j = 0; j < arrayAdSourceType.length(); j++) {
                        // Entries that cannot be read as an int become -1, so a search for type -1
                        // would match them.
                        int cArrayAdSourceType = arrayAdSourceType.optInt(j,-1);
                        if (currentAdSourceType == cArrayAdSourceType) {
                            return jsAdSourceType.optString("shake_params");
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Exceptions are logged and reported rather than thrown, and the method then returns
            // null like a non-match.
            RunLog.i("NoahSplashAdManager", "getAdSourceParam error");
            NHLogger.sendException(e);
        }
        return null;
    }

    /**
     * Static and dereferences slot at once, so slot must not be null. Off unless the config holds
     * 1.
     */
    public static boolean shouldUseNewTargetUrl(HCAdSlot slot) {
        if (slot.getServerConfig() == null) {
            return false;
        }

        return slot.getServerConfig().getIntOrDefault(slot.getSlotKey(), "sdk_use_hc_new_target_url", 0) == 1;
    }

    public AdRequest getEngine() {
        return engine;
    }

    public AdnInfo getAdnInfo() {
        return adnInfo;
    }

    public String getExtraData() {
        return extraData;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Declared true but always overwritten by the constructor with the Builder value, which also
     * defaults to true.
     */
    private boolean interceptTouch = true;


    /**
     * Copies each Builder field. A new option must be added to both Builder and this list, or it
     * keeps the field default. Maps and config objects are assigned by reference, so later changes
     * to them show through in the slot.
     */
    private HCAdSlot(Builder builder) {
        this.serverConfig = builder.serverConfig;
        this.slotKey = builder.slotKey;
        this.slotId = builder.slotId;
        this.appName = builder.appName;
        this.sourceParamA = builder.sourceParamA;
        this.sourceParamB = builder.sourceParamB;
        this.timeout = builder.timeout;
        this.slotEnabled = builder.slotEnabled;
        this.requestTime = builder.requestTime;
        this.updateTime = builder.updateTime;
        this.fallbackCount = builder.fallbackCount;
        this.elapsedTime = builder.elapsedTime;
        this.allowRepeat = builder.allowRepeat;
        this.minHeight = builder.minHeight;
        this.maxHeight = builder.maxHeight;
        this.allowSkip = builder.allowSkip;
        this.maxCount = builder.maxCount;
        this.mRequestInfo = builder.requestInfo;
        this.requireMobileNetworkDownloadConfirm = builder.requireMobileNetworkDownloadConfirm;
        this.skipRewardCheck = builder.skipRewardCheck;
        this.showCloseButton = builder.showCloseButton;
        this.showDownloadTip = builder.showDownloadTip;
        this.needFallback = builder.needFallback;
        this.verticalEnabled = builder.verticalEnabled;

        this.targetUrl = builder.targetUrl;
        this.height = builder.height;
        this.appSceneName = builder.appSceneName;

        this.interceptTouch = builder.interceptTouch;
        this.mVerticalTypeDisplayRate = builder.mVerticalTypeDisplayRate;


        this.adSourceData = builder.adSourceData;
        this.shakeTwistSource = builder.shakeTwistSource;
        this.shakeTwistFallbackSource = builder.shakeTwistFallbackSource;


        this.shakeFallbackControl = builder.shakeFallbackControl;

        this.shakeConfig = builder.shakeConfig;
        this.shakeTwistControl = builder.shakeTwistControl;
        this.shakeControlSource = builder.shakeControlSource;
        this.shakeFallbackSource = builder.shakeFallbackSource;
        this.engine = builder.engine;
        this.adnInfo = builder.adnInfo;
        this.extraData = builder.extraData;
        this.headers = builder.headers;
        this.clickControlEnabled = builder.clickControlEnabled;
        this.shakeClickable = builder.shakeClickable;
        this.scrollUnlockable = builder.scrollUnlockable;
        this.downloadStyle = builder.downloadStyle;
        this.encryptRequest = builder.encryptRequest;
        this.deviceInfo = builder.deviceInfo;
        this.enableJumpOutBySensor = builder.enableJumpOutBySensor;
        this.adnAdList = builder.adnAdList;
        this.extraParams = builder.extraParams;
        this.requestTimeout = builder.requestTimeout;
        this.needSaveResponseData = builder.needSaveResponseData;
        this.needReadResponseDataFromLocal = builder.needReadResponseDataFromLocal;
        this.enableLongClick = builder.enableLongClick;

    }

    private boolean requireMobileNetworkDownloadConfirm;

    public boolean isQuizUseApi() {
        if (getServerConfig() == null) {
            return true;
        }
        // True without a config; with a config the key defaults to STATE_ONE, so it is also true
        // when absent.
        return getServerConfig().getIntOrDefault(getSlotKey(), "noah_hc_quiz_use_api", ConfigStore.ConfigConstants.STATE_ONE) == ConfigStore.ConfigConstants.STATE_ONE;
    }

    // 备用地址的生效时长，单位为秒
    public long getBackupUrlEffectTime() {
        // Defaults to 5 seconds when the config lacks the key, but 0 when there is no config at
        // all.
        if (getServerConfig() != null) {
            return getServerConfig().getIntOrDefault(getSlotKey(), "noah_hc_backup_url_effect_time", 5);
        }
        return 0L;
    }

    public boolean isBackupUrlEffective(long startTime) {
        // startTime is epoch milliseconds. With the default 5 s, a start 3000 ms ago gives 3000 <
        // 5000, which is effective. With no config the limit is 0, so any start in the past is not
        // effective.
        return System.currentTimeMillis() - startTime < getBackupUrlEffectTime() * 1000L;
    }

    public boolean isUseBackupUrl() {
        if (getServerConfig() == null){
            return true;
        }
        // When the key is absent, the default ConfigConstants.CURRENT_MODE is compared with
        // STATE_ONE, so the result then depends on those two constants. Without a config it is
        // true.
        return getServerConfig().getIntOrDefault(getSlotKey(), "noah_hc_use_backup_url", ConfigStore.ConfigConstants.CURRENT_MODE) == ConfigStore.ConfigConstants.STATE_ONE;
    }
    public boolean isEnablePackageName() {
        if (getServerConfig() == null){
            return true;
        }
        // Enabled unless the config explicitly holds a value other than STATE_ONE.
        return getServerConfig().getIntOrDefault(getSlotKey(), "noah_hc_enable_package_name", ConfigStore.ConfigConstants.STATE_ONE) == ConfigStore.ConfigConstants.STATE_ONE;
    }
    public boolean isVideoMute() {
        if (getServerConfig() == null) {
            return true;
        }
        // Muted by default in both the missing-config and missing-key cases.
        return getServerConfig().getIntOrDefault(getSlotKey(), "video_mute", 1) == 1;
    }
    /**
     * Collects slot options and turns them into an HCAdSlot through build(). Defaults are a 25000
     * timeout, needFallback true and interceptTouch true. Some fields are public and can be set
     * directly without a setter. One Builder can produce several slots that share the same object
     * references.
     */
    public static final class Builder {
        public boolean verticalEnabled;
        private long updateTime;
        private long requestTime;
        public AdnInfo adnInfo;
        private ConfigStore serverConfig;
        private boolean allowSkip;
        private long elapsedTime;
        private int minHeight;
        private int maxHeight;
        private int fallbackCount;
        private String adSourceData;
        private String shakeConfig;
        private String appName;
        private String sourceParamA;
        private String sourceParamB;
        /**
         * Default used when setTimeout is never called; it also becomes the close-button delay.
         */
        private int timeout = 25000;
        private boolean slotEnabled;
        private boolean allowRepeat; // 是否允许重复请求
        private String slotId;
        private String slotKey;
        public String shakeTwistSource;
        public String shakeTwistFallbackSource;
        private boolean showDownloadTip;
        private boolean showCloseButton;
        private boolean needFallback = true;
        public String shakeFallbackControl;
        public String shakeTwistControl;
        public String shakeControlSource;
        public String shakeFallbackSource;
        public String targetUrl;
        private int height;
        private String appSceneName;
        public boolean interceptTouch = true;
        /**
         * Initialised with a float literal, widened to a double 0.0.
         */
        public double mVerticalTypeDisplayRate = 0f;
        public AdRequest engine;
        private String extraData;
        private Map<String, String> headers;
        private boolean clickControlEnabled;
        private boolean shakeClickable;
        private boolean scrollUnlockable;
        private int downloadStyle;
        private boolean encryptRequest;
        private Map<String, String> deviceInfo;
        private boolean enableJumpOutBySensor;
        private String adnAdList;
        private Map<String, String> extraParams;
        private long requestTimeout;
        private boolean needSaveResponseData;
        private boolean needReadResponseDataFromLocal;
        private boolean enableLongClick;

        public Builder() {

        }

        public Builder setServerConfig(ConfigStore serverConfig) {
            this.serverConfig = serverConfig;
            return this;
        }

        public Builder setTimeout(long timeout) {
            // Narrowing cast. Values beyond int range wrap; for example, 3000000000L becomes
            // -1294967296.
            this.timeout = (int) timeout;
            return this;
        }

        public Builder setSlotEnabled(boolean slotEnabled) {
            this.slotEnabled = slotEnabled;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setSourceParamA(String sourceParamA) {
            this.sourceParamA = sourceParamA;
            return this;
        }

        public Builder setSourceParamB(String sourceParamB) {
            this.sourceParamB = sourceParamB;
            return this;
        }

        public Builder setSlotKey(String slotKey) {
            this.slotKey = slotKey;
            return this;
        }

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder setRequestTime(long requestTime) {
            this.requestTime = requestTime;
            return this;
        }

        public Builder setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public Builder setFallbackCount(int fallbackCount) {
            this.fallbackCount = fallbackCount;
            return this;
        }

        public Builder setElapsedTime(long elapsedTime) {
            this.elapsedTime = elapsedTime;
            return this;
        }

        public Builder setAllowRepeat(boolean allowRepeat) {
            this.allowRepeat = allowRepeat;
            return this;
        }

        private boolean skipRewardCheck;



        public Builder setSkipRewardCheck(boolean skipRewardCheck) {
            this.skipRewardCheck = skipRewardCheck;
            return this;
        }

        public Builder setMinHeight(int minHeight) {
            this.minHeight = minHeight;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setAllowSkip(boolean allowSkip) {
            this.allowSkip = allowSkip;
            return this;
        }

        // 单次请求数量
        private int maxCount;

        /**
         * Stored as the slot's maxCount and returned by getMaxCount.
         */
        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;

        }

        private RequestInfo requestInfo;

        public Builder setRequestInfo(RequestInfo requestInfo) {
            this.requestInfo = requestInfo;
            return this;
        }

        private boolean requireMobileNetworkDownloadConfirm;

        public Builder setRequireMobileNetworkDownloadConfirm(boolean requireMobileNetworkDownloadConfirm) {
            this.requireMobileNetworkDownloadConfirm = requireMobileNetworkDownloadConfirm;
            return this;
        }

        public Builder setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }

        public Builder setShowDownloadTip(boolean showDownloadTip) {
            this.showDownloadTip = showDownloadTip;
            return this;
        }

        public Builder setNeedFallback(boolean needFallback) {
            this.needFallback = needFallback;
            return this;
        }

        public Builder setVerticalEnabled(boolean verticalEnabled) {
            this.verticalEnabled = verticalEnabled;
            return this;
        }

        //摇一摇ab测相关参数
        public Builder setShakeTwistSource(String shakeTwistSource) {
            this.shakeTwistSource = shakeTwistSource;
            return this;
        }

        public Builder setShakeTwistControl(String shakeTwistControl) {
            this.shakeTwistControl = shakeTwistControl;
            return this;
        }

        public Builder setShakeTwistFallbackSource(String shakeTwistFallbackSource) {
            this.shakeTwistFallbackSource = shakeTwistFallbackSource;
            return this;
        }

        public Builder setShakeControlSource(String shakeControlSource) {
            this.shakeControlSource = shakeControlSource;
            return this;
        }

        public Builder setShakeFallbackControl(String shakeFallbackControl) {
            this.shakeFallbackControl = shakeFallbackControl;
            return this;
        }

        public Builder setShakeFallbackSource(String shakeFallbackSource) {
            this.shakeFallbackSource = shakeFallbackSource;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setSceneName(String sceneName) {
            // Fills appSceneName, which getAppSceneName returns. getSceneName reads RequestInfo
            // instead.
            this.appSceneName = sceneName;
            return this;
        }

        public Builder setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        public Builder setInterceptTouch(boolean interceptTouch) {
            this.interceptTouch = interceptTouch;
            return this;
        }

        public Builder setVerticalTypeDisplayRate(double rate) {
            this.mVerticalTypeDisplayRate = rate;
            return this;
        }

        public Builder setAdSourceData(String adSourceData) {
            this.adSourceData = adSourceData;
            return this;
        }

        public Builder setShakeConfig(String shakeConfig) {
            this.shakeConfig = shakeConfig;
            return this;
        }

        public Builder setEngine(AdRequest mAdRequest) {
            this.engine = mAdRequest;
            return this;
        }

        public Builder setAdnInfo(AdnInfo adnInfo) {
            this.adnInfo = adnInfo;
            return this;
        }

        public Builder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setClickControlEnabled(boolean clickControlEnabled) {
            this.clickControlEnabled = clickControlEnabled;
            return this;
        }

        public Builder setShakeClickable(boolean shakeClickable) {
            this.shakeClickable = shakeClickable;
            return this;
        }

        public Builder setScrollUnlockable(boolean scrollUnlockable) {
            this.scrollUnlockable = scrollUnlockable;
            return this;
        }

        public Builder setDownloadStyle(int downloadStyle) {
            this.downloadStyle = downloadStyle;
            return this;
        }

        public Builder setEncryptRequest(boolean encryptRequest) {
            this.encryptRequest = encryptRequest;
            return this;
        }

        public Builder setDeviceInfo(Map<String, String> deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public Builder setEnableJumpOutBySensor(boolean enableJumpOutBySensor) {
            this.enableJumpOutBySensor = enableJumpOutBySensor;
            return this;
        }

        public Builder setAdnAdList(String adnAdList) {
            this.adnAdList = adnAdList;
            return this;
        }

        public Builder setStatInfo(Map<String, String> statInfo) {
            // Fills extraParams, which the slot returns from getExtraParams.
            this.extraParams = statInfo;
            return this;
        }

        public Builder setRequestTimeout(long requestTimeout) {
            this.requestTimeout = requestTimeout;
            return this;
        }

        public Builder setNeedSaveResponseData(boolean needSaveResponseData) {
            this.needSaveResponseData = needSaveResponseData;
            return this;
        }

        public Builder setNeedReadResponseDataFromLocal(boolean needReadResponseDataFromLocal) {
            this.needReadResponseDataFromLocal = needReadResponseDataFromLocal;
            return this;
        }

        public Builder setEnableLongClick(boolean enableLongClick) {
            this.enableLongClick = enableLongClick;
            return this;
        }

        public HCAdSlot build() {
            // Each call creates a new slot from the Builder's current values, so changing the
            // Builder afterwards does not affect slots already built.
            return new HCAdSlot(this);
        }
    }


}
