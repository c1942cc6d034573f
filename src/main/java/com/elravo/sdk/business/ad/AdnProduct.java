/*
 * Keeps the attributes of one ad returned by an ADN as entries in a single int-keyed Params store,
 * paired with the AdnInfo the product was created for. Producers fill the store through put()
 * using the public key constants, and the getters read each entry back with a per-key fallback, so
 * an unset field yields that fallback (often "", -1, false or null) instead of failing. Some
 * getters derive a value rather than read one key: they look at the AdCacheMeta entry first, ask
 * the touch or suggest services, read the container template JSON, or fall back to slot-wide
 * slider configs. Apart from the store and the AdnInfo, the only instance state is a lock that
 * guards the dynamic stats map.
 */
package com.elravo.sdk.business.ad;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdScene;
import com.elravo.api.CustomizeVideo;
import com.elravo.api.ISdkExTouchAreaService;
import com.elravo.api.ISdkViewTouchService;
import com.elravo.api.SdkAdDetail;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.baseutil.StringUtil;
import com.elravo.common.Image;
import com.elravo.common.LiveInfo;
import com.elravo.common.Params;
import com.elravo.remote.ShellAd;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.cache.AdCacheMeta;
import com.elravo.sdk.business.cache.AdRecycler;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.fetchad.FloorPriceInfo;
import com.elravo.sdk.business.interact.SliderIntervalConfig;
import com.elravo.sdk.business.interact.SliderTimeoutConfig;
import com.elravo.sdk.business.struct.AdvertiserInfo;
import com.elravo.sdk.business.tsl.TslInfo;
import com.elravo.sdk.common.glide.ImageLoader;
import com.elravo.sdk.constant.AdClickType;
import com.elravo.sdk.service.AdMatchParams;
import com.elravo.sdk.service.AtmosphereParams;
import com.elravo.sdk.service.ClickServiceResult;
import com.elravo.sdk.service.SuggestShowConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves the ShellAd.ShellAdProduct methods (asset id, ADN name, placement id, ADN id, ad type)
 * from the same key store as every other attribute.
 */
public final class AdnProduct implements ShellAd.ShellAdProduct {
    /**
     * Held only by getDynamicStats and putDynamicStat; put(), putExtraStat and all other reads of
     * the store run without it.
     */
    private final Object lock = new Object();
    /**
     * Each constant is an index into params, and its getter reads that index, so two constants
     * with the same value address the same entry and overwrite each other.
     */
    public final static int ASSET_ID_KEY = 110;
    public final static int ADN_NAME_KEY = 111;
    public final static int SEARCH_ID_KEY = 112;
    public final static int SOURCE_ID_KEY = 113;
    public final static int ADN_PRIORITY_KEY = 114;
    public final static int PLACEMENT_ID_KEY = 115;
    public final static int SESSION_ID_KEY = 116;
    public final static int ADN_ID_KEY = 117;
    public final static int AD_TYPE_KEY = 118;
    public final static int EXPIRE_TIME_KEY = 119;
    public final static int ADN_APP_KEY_KEY = 120;
    public final static int AD_SID_KEY = 121;

    public final static int ICON_KEY = 201;
    /**
     * Holds a List<Image>: getCovers returns it as stored, getCover takes element 0, and
     * getCoverUrls joins the URLs.
     */
    public final static int COVERS_KEY = 301;

    /**
     * isNativeMode tests this entry against MODE_ONE and isExpressMode against MODE_TWO; with the
     * default -1 or any other value both are false.
     */
    public final static int ADN_MODE_KEY = 401;

    public final static int MAIN_IMAGE_KEY = 501;
    public final static int IMAGE_URL_KEY = 502;
    public final static int SOURCE_KEY_KEY = 503;
    /**
     * Stored as a String; isJsTagEnabled is true only for the exact text "1".
     */
    public final static int IS_JS_TAG_VALUE_KEY = 504;
    public final static int DEEP_LINK_KEY = 505;
    public final static int DEEP_LINK_URL_KEY = 506;
    public final static int POSITION_KEY = 508;
    /**
     * Stored as a String and parsed by getDeepLinkType, so the entry must hold decimal digits.
     */
    public final static int DEEP_LINK_TYPE_KEY = 509;
    public final static int KEY_510 = 510;
    public static final int KEY_511 = 511;
    public final static int SUB_CHANNEL_KEY = 512;
    public final static int CHANNEL_KEY = 513;
    public final static int TIMESTAMP_KEY = 516;

    public final static int CLOSEABLE_KEY = 517;
    public final static int AUTO_PLAY_KEY = 518;
    public final static int TRACK_ID_KEY = 519;
    public final static int SLOT_TAG_KEY = 520;
    public final static int TRACK_TYPE_KEY = 521;
    public final static int TRACK_URL_KEY = 522;
    public final static int IMPRESSION_URLS_KEY = 523;
    public final static int CLICK_URL_KEY = 524;
    public final static int CLICK_URLS_KEY = 525;
    public final static int IS_VIDEO_KEY = 526;
    public final static int SUB_TYPE_KEY = 527;
    public final static int SLOT_KEY_KEY = 528;
    public final static int LAYOUT_TYPE_KEY = 529;

    public final static int TITLE_KEY = 100;
    public final static int DESCRIPTION_KEY = 101;
    public final static int CALL_TO_ACTION_KEY = 102;
    public final static int RATING_KEY = 104;
    public final static int PRICE_KEY = 105;
    public final static int REPORT_TYPE_KEY = 106;
    public final static int SUB_TITLE_KEY = 107;
    public static final int CURRENCY_KEY = 108; // 货币单位

    public static final int DSP_ID_KEY = 109;
    /**
     * Read with a default of true, so an ad counts as clickable until this entry is explicitly set
     * to false.
     */
    public final static int CLICKABLE_KEY = 1002; // 该广告产品是否可点击
    public final static int DISPLAY_WIDTH_KEY = 1003;
    public final static int DISPLAY_HEIGHT_KEY = 1004;

    /**
     * getCacheExpireTime uses this entry only when the AdCacheMeta is missing or its expireTime is
     * not positive.
     */
    public static final int CACHE_EXPIRE_KEY = 1005; // 缓存时间
    public static final int PRELOAD_KEY = 1006;
    public static final int RAW_STYLE_KEY = 1007;
    public static final int LOADER_AD_KEY = 1008;
    public static final int ADN_ADAPTER_KEY = 1009; // ADN适配器
    public static final int CREATE_TYPE_KEY = 1010;
    public static final int AD_LOGO_KEY = 1012;

    /**
     * isFullScreen is true only when this holds the int 1; the default is -1.
     */
    public static final int SPLASH_FLAG_KEY = 1014;

    public static final int AD_SOURCE_TYPE_KEY = 1015; // 记录广告的来源
    public static final int WIDTH_KEY = 1016;
    public static final int HEIGHT_KEY = 1017;
    public static final int KEY_1018 = 1018;
    public static final int ADN_TAG_NAME_KEY = 1019;
    public static final int RESPONSE_CONTENT_KEY = 1021;
    public static final int AD_SEARCH_ID_KEY = 1022;

    public static final int SHOW_MODE_KEY = 1023;
    public static final int ORIGIN_CTA_KEY = 1024;
    public static final int IMAGE_LOADER_KEY = 1025;

    public static final int SKIP_SPLASH_KEY = 1027;
    public static final int SPLASH_DURATION_KEY = 1028;
    public static final int LOGO_WHEREON_KEY = 1029;
    public static final int AD_SHOW_MODE_KEY = 1030;
    public static final int DIRECT_DOWNLOAD_KEY = 1031; //是否支持直接下载
    public static final int SCENE_ID_KEY = 1032;
    public static final int AD_DETAIL_KEY = 1033;
    public static final int CPM_PRICE_KEY = 1034;
    public static final int ADN_PACKAGE_NAME_KEY = 1035;
    public static final int AD_SUB_TYPE_KEY = 1036;
    public static final int ADN_VERSION_KEY = 1037;
    public static final int KEY_1038 = 1038;
    public static final int VIDEO_PLAYED_KEY = 1039;
    public static final int ADN_BRAND_KEY = 1040;
    public static final int EXTRA_STATS_KEY = 1041;
    public static final int CONTAINER_TEMPLATE_KEY = 1042;
    public static final int RENDER_BY_SDK_KEY = 1043;
    public static final int ADN_CHINESE_NAME_KEY = 1044;
    public static final int NATIVE_MODE_KEY = 1045;
    public static final int KEY_1046 = 1046;
    public static final int SECONDARY_PRICE_KEY = 1047;
    public static final int CUSTOM_META_KEY = 1048;
    public static final int EXTRA_TITLE_KEY = 1049;

    public static final int KEY_1051 = 1051;
    public static final int KEY_1052 = 1052;
    /**
     * Holds the AdCacheMeta that several getters check before their own keys: session id, cache
     * expire time, cached size, show type, news-feed flag and source kind.
     */
    public static final int CACHE_INFO_KEY = 1053;
    public static final int KEY_1054 = 1054;
    public static final int KEY_1055 = 1055;
    public static final int ADN_END_CARD_KEY = 1056;
    public static final int LIVE_INFO_KEY = 1057;

    public static final int EXTRA_DESC_KEY = 1058;
    public static final int KEY_1059 = 1059;
    public static final int BID_FLOOR_KEY = 1060;
    public static final int KEY_1061 = 1061;
    public static final int DISCOUNT_RATE_KEY = 1062;
    /**
     * isBidSuccess reads it with a double default and is true only for exactly 1.0.
     */
    public static final int BID_SUCCESS_KEY = 1063;
    public static final int OPPORTUNITY_KEY = 1064;
    public static final int REALTIME_PRICE_KEY = 1065;
    public static final int FETCH_CONFIG_KEY = 1066;
    public static final int VIDEO_DURATION_KEY = 1067;
    public static final int SUGGEST_AD_SERVICE_KEY = 1068;
    public static final int AD_SCENE_KEY = 1069;

    public static final int BUSINESS_WIDGET_KEY = 1070;
    public static final int KEY_1071 = 1071;
    public static final int SECOND_PRICE_KEY = 1072;
    public static final int FULL_SCREEN_WIDTH_KEY = 1073;
    public static final int FULL_SCREEN_HEIGHT_KEY = 1074;
    public static final int BID_LEVEL_KEY = 1075;
    public static final int RESPONSE_TIME_KEY = 1076;
    public static final int TIME_STAMP_KEY = 1077;
    public static final int KEY_1078 = 1078;
    public static final int ADN_SLOT_CODE_KEY = 1079;
    public static final int ADN_BID_TYPE_KEY = 1080;
    public static final int ADN_BID_MODE_KEY = 1081;
    public static final int ADN_BID_LEVEL_KEY = 1082;
    public static final int ADN_BID_PRICE_KEY = 1083;
    public static final int DISCOUNT_INFO_KEY = 1084; //ADN优惠信息文案
    /**
     * Merely storing a non-null service here turns slide touch on, because openSdkSlideTouch only
     * tests for presence.
     */
    public static final int VIEW_TOUCH_KEY = 1085; //滑动参数
    public static final int WIN_STATUS_KEY = 1086;
    public static final int WN_URL_KEY = 1087;
    public static final int LOAD_FAIL_KEY = 1088;
    public static final int SLIDE_CONFIG_KEY = 1089;

    public static final int FREQUENCY_KEY = 1090;
    public static final int PROMO_TEXT_KEY = 1091;
    public static final int TSL_PARAMS_KEY = 1092;
    public static final int JUMP_OUT_KEY = 1093;
    public static final int ENCRYPT_PRICE_KEY = 1094;
    public static final int MONITOR_EXTRA_KEY = 1095;
    public static final int CUSTOMIZE_VIDEO_KEY = 1096;
    public static final int ENCRYPT_SECOND_PRICE_KEY = 1097; // 加密的second_highest_price

    public static final int APP_URL_KEY = 1098;
    public static final int URL_SWITCH_KEY = 1099;
    public static final int KEY_1100 = 1100;
    public static final int SUB_CODE_KEY = 1101;
    public static final int EXTEND_TOUCH_KEY = 1102;
    public static final int KEY_1103 = 1103;
    public static final int PRIVACY_URL_KEY = 1104;
    public static final int ADN_PRICE_CPM_KEY = 1105;
    public static final int ADN_SORT_ORDER_KEY = 1106;
    public static final int KEY_1107 = 1107;
    public static final int WIN_PRICE_DIFF_KEY = 1108;
    public static final int AD_VIEW_KEY = 1109;
    public static final int ADVERTISER_KEY = 1110;
    public static final int RETRY_COUNT_KEY = 1111;
    public static final int KEY_1112 = 1112;
    public static final int KEY_1113 = 1113;
    public static final int TOP_AD_KEY = 1114;
    public static final int KEY_1115 = 1115;
    public static final int BACKGROUND_KEY = 1116;
    public static final int VIDEO_URL_KEY = 1117;
    public static final int CROP_OFFSET_Y_KEY = 1118;
    public static final int CROP_OFFSET_X_KEY = 1119;
    public static final int MULTI_MERGE_KEY = 1120;
    public static final int MERGE_TYPE_KEY = 1121;
    public static final int CHARGE_PRICE_KEY = 1122;

    public static final int SLIDER_CONTROL_ENABLE_KEY = 1123;
    /**
     * The value -1, stored or by default, tells getSliderControlInterval to ask
     * SliderIntervalConfig for the slot's interval instead.
     */
    public static final int SLIDER_CONTROL_INTERVAL_KEY = 1124;

    public static final int HC_DSP_KEY = 1125;
    public static final int IFLOW_SLIDER_KEY = 1126; // iflow滑屏参数
    public static final int SLIDE_KEY_KEY = 1127;
    public static final int ONETIME_CLICK_KEY = 1128; // onetime跳转参数
    public static final int TRACKING_TAG_KEY = 1129; // tracking tag
    public static final int KEY_1130 = 1130;
    public static final int CARD_SHAKE_KEY = 1131;
    public static final int FEED_TAG_KEY = 1132;

    public static final int KEY_1133 = 1133;
    public static final int HIDE_ADVERTISER_KEY = 1134; // 广告主是否隐藏
    public static final int DYNAMIC_STATS_KEY = 1135;
    public static final int CARD_CLICKABLE_KEY = 1136; // 卡片区域可点击模式

    /**
     * As with the interval, -1 or an absent entry makes getSliderTimeout fall back to
     * SliderTimeoutConfig for the slot key.
     */
    public static final int SLIDER_TIMEOUT_KEY = 1137; // 滑动热区超时时间
    public static final int SLIDER_TIMEOUT_TAG_KEY = 1138;
    public static final int SLIDER_READY_KEY = 1139;

    public static final int KEY_1140 = 1140;
    public static final int KEY_1141 = 1141;
    public static final int KEY_1142 = 1142;
    public static final int SUB_PIC_KEY = 1143;
    public static final int IMPRESSION_COUNT_KEY = 1144;
    public static final int CARD_POSITION_KEY = 1145;
    public static final int CLICK_COUNT_KEY = 1146;
    public static final int LOSS_COUNT_KEY = 1147;
    public static final int AD_STRATEGY_KEY = 1148;
    public static final int ADN_LEVEL_KEY = 1149;
    public static final int SDK_SERVICE_KEY = 1150;
    public static final int ADN_CONSTANT_KEY = 1151;
    public static final int EXTRA_URL_KEY = 1152;
    public static final int APP_KEY_KEY = 1153;
    public static final int MATERIAL_TAG_KEY = 1154;
    public static final int CACHE_ENTRY_KEY = 1155;
    public static final int REWARD_TYPE_KEY = 1156;
    public static final int OTHER_SRC_AD_ID_KEY = 1157;
    /**
     * getAdId reads this entry; KEY_1158 below has the same value and addresses the same entry.
     */
    public static final int AD_ID_KEY = 1158;
    public static final int FLOOR_PRICE_SOURCE_KEY = 1159;
    public static final int DEMAND_KEY = 1160;
    public static final int IUR_TYPE_KEY = 1161;
    public static final int REUSE_EVENT_KEY = 1162;
    public static final int FROM_REUSE_KEY = 1163;
    public static final int CAN_REUSE_KEY = 1164;
    public static final int BID_LOST_KEY = 1165;
    public static final int FROM_INS_CACHE_KEY = 1166;
    public static final int SPL_SENS_KEY = 1167;
    public static final int SSP_DYNAMIC_PRICE_KEY = 1168;
    public static final int SCALE_TYPE_KEY = 1169;
    public static final int HC_STYLE_ID_KEY = 1170;
    public static final int HC_RAISE_UP_TYPE_KEY = 1171;
    public static final int ADN_REQUEST_ID_KEY = 1172;
    public static final int ADN_COUPON_FROM_KEY = 1173;
    public static final int PRICE_SHOW_CLICK_FLAGS_KEY = 1174;
    public static final int IFLOW_SHAKE_ENABLE_KEY = 1175;
    public static final int IFLOW_OTHER_INTERACTION_KEY = 1176;
    public static final int ADN_SHOW_TYPE_SHOW_KEY = 1177;
    public static final int ADN_SHOW_TYPE_CLICK_KEY = 1178;
    public static final int ADN_SHOW_TYPE_COUNT_KEY = 1179;
    public static final int SENS_DATA_KEY = 1180; // 广告自带的摇一摇/转动 sensor 参数
    /**
     * Equal to AD_ID_KEY, so a put through either constant replaces the id that getAdId returns.
     */
    public static final int KEY_1158 = 1158;
    /**
     * Equal to FLOOR_PRICE_SOURCE_KEY, so both constants address the entry getFloorPriceSource
     * reads.
     */
    public static final int KEY_1159 = 1159;

    /**
     * MODE_ONE and MODE_ONE_ALT are both 1 and MODE_TWO and MODE_TWO_ALT are both 2, so either
     * name matches the same stored value; this class compares only against MODE_ONE and MODE_TWO.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int NONE_MODE = 0;
    public static final int MODE_ONE_ALT = 1;
    public static final int MODE_TWO_ALT = 2;
    public static final int MODE_THREE = 3;

    /**
     * Set once in the constructor and never replaced; getFloorPrice reads the floor from it rather
     * than from params.
     */
    @NonNull
    private final AdnInfo adnInfo;
    @NonNull
    private final Params params = Params.create();

    public AdnProduct(@NonNull AdnInfo info) {
        adnInfo = info;
    }

    @NonNull
    public AdnInfo getAdnInfo() {
        return adnInfo;
    }

    /**
     * Generic read used by the slider and card getters; the caller's default also fixes the type
     * handed back.
     */
    public <T> T get(int key, T t) {
        return params.get(key, t);
    }

    /**
     * Accepts any Object, but getters pass typed defaults (for example -1.0d for PRICE_KEY, -1 for
     * WIDTH_KEY), so store the boxed type the matching getter reads.
     */
    public void put(int key, Object value) {
        params.put(key, value);
    }

    @NonNull
    public String getIsJsTagValue() {
        return params.get(IS_JS_TAG_VALUE_KEY, "");
    }

    /**
     * Only the exact string "1" enables it; "true", " 1" or the empty default all give false.
     */
    public boolean isJsTagEnabled() {
        return "1".equals(getIsJsTagValue());
    }

    @NonNull
    public String getAdSid() {
        // Falls back to AD_SEARCH_ID_KEY when AD_SID_KEY is empty; for example AD_SID_KEY unset
        // and AD_SEARCH_ID_KEY "s9" returns "s9", and with both unset the result is "".
        String key = params.get(AD_SID_KEY, "");
        if (TextUtils.isEmpty(key)) {
            key = params.get(AD_SEARCH_ID_KEY, "");
        }
        return key;
    }

    @NonNull
    public String getSourceKey() {
        return params.get(SOURCE_KEY_KEY, "");
    }

    @NonNull
    public String getDeepLink() {
        return params.get(DEEP_LINK_KEY, "");
    }

    /**
     * Checks DEEP_LINK_URL_KEY, not the DEEP_LINK_KEY entry that getDeepLink returns, so the two
     * can disagree.
     */
    public boolean hasDeepLink() {
        return StringUtil.isNotEmpty(getDeepLinkUrl());
    }

    public int getDeepLinkType() {
        // Parses the stored string with Integer.valueOf: the default "0" gives 0, "2" gives 2, and
        // non-numeric text throws NumberFormatException to the caller.
        return Integer.valueOf(params.get(DEEP_LINK_TYPE_KEY, "0"));
    }

    @NonNull
    public String getDeepLinkUrl() {
        return params.get(DEEP_LINK_URL_KEY, "");
    }

    @NonNull
    public String getTitle() {
        return params.get(TITLE_KEY, "");
    }

    @NonNull
    public String getSubTitle() {
        return params.get(SUB_TITLE_KEY, "");
    }

    @Override
    @NonNull
    public String getAssetId() {
        // Also the fallback for getAdId when AD_ID_KEY is not set.
        return params.get(ASSET_ID_KEY, "");
    }

    @Nullable
    public String getExtraTitle() {
        return params.get(EXTRA_TITLE_KEY, "");
    }

    @Nullable
    public String getExtraDesc() {
        return params.get(EXTRA_DESC_KEY, "");
    }

    @NonNull
    public String getAppKey() {
        return params.get(APP_KEY_KEY, "");
    }


    @Nullable
    public CustomizeVideo getCustomizeVideo() {
        return params.get(CUSTOMIZE_VIDEO_KEY);
    }

    @Nullable
    public AdCacheMeta getCacheInfo() {
        // Null when no cache metadata was stored; each helper below null-checks it before use.
        return params.get(CACHE_INFO_KEY, null);
    }

    @Nullable
    public AdRecycler getCacheEntry() {
        return params.get(CACHE_ENTRY_KEY, null);
    }

    public int getCachedWidth() {
        AdCacheMeta cacheMeta = getCacheInfo();
        // Returns -1 unless metadata exists and reports a size; for example metadata without a
        // size still gives -1.
        return cacheMeta != null && cacheMeta.hasSize() ? cacheMeta.width : -1;
    }

    public int getCachedHeight() {
        AdCacheMeta cacheMeta = getCacheInfo();
        return cacheMeta != null && cacheMeta.hasSize() ? cacheMeta.height : -1;
    }

    public boolean isCacheReady() {
        AdCacheMeta cacheMeta = getCacheInfo();
        // False when there is no metadata, so a freshly fetched ad without cache info is never
        // cache-ready.
        return cacheMeta != null && cacheMeta.isCacheReady();
    }

    @NonNull
    public String getSearchId() {
        return params.get(SEARCH_ID_KEY, "");
    }

    @NonNull
    public String getAdSearchId() {
        return params.get(AD_SEARCH_ID_KEY, "");
    }

    public int getShowMode() {
        // Defaults to 1 when no show mode was stored.
        return params.get(SHOW_MODE_KEY, 1);
    }

    public @Nullable ImageLoader getImageLoader() {
        return params.get(IMAGE_LOADER_KEY, null);
    }

    @NonNull
    public String getDspId() {
        return params.get(DSP_ID_KEY, "");
    }

    @Override
    @NonNull
    public String getAdnName() {
        return params.get(ADN_NAME_KEY, "");
    }

    @NonNull
    public String getAdnChineseName() {
        return params.get(ADN_CHINESE_NAME_KEY, "");
    }

    public int getReportType() {
        return params.get(REPORT_TYPE_KEY, 0);
    }

    @Deprecated
    @NonNull
    public String getReportTypeText() {
        return String.valueOf(getReportType());
    }

    /**
     * Defaults to 4 when no position was stored.
     */
    public int getPosition() {
        return params.get(POSITION_KEY, 4);
    }

    public String getSlotKey() {
        return params.get(SLOT_KEY_KEY, "");
    }

    @NonNull
    public String getDescription() {
        return params.get(DESCRIPTION_KEY, "");
    }

    @NonNull
    public String getCallToAction() {
        return params.get(CALL_TO_ACTION_KEY, "");
    }

    @NonNull
    public String getOriginCallToAction() {
        return params.get(ORIGIN_CTA_KEY, "");
    }

    @NonNull
    public Double getRating() {
        return params.get(RATING_KEY, 0.0);
    }

    /**
     * When SdkDebugEnvoy.isWinAdnSetPrice is true for this ad's ADN id, writes 2000.0 into
     * PRICE_KEY before reading, so the call changes the store and the 2000.0 stays for later reads
     * even after that flag turns off; otherwise it returns the stored price, or -1.0 when none was
     * set.
     */
    public double getPrice() {
        SdkDebugEnvoy diagnosisEnvoy = SdkDebugEnvoy.getInstance();
        if (diagnosisEnvoy.isWinAdnSetPrice(getAdnId())) {
            put(AdnProduct.PRICE_KEY, 2000.0D);
        }
        return params.get(AdnProduct.PRICE_KEY, -1.0d);
    }

    /**
     * -1.0 means no bid floor was stored; the slot-config floor comes from getFloorPrice instead.
     */
    public double getBidFloor() {
        return params.get(AdnProduct.BID_FLOOR_KEY, -1.0d);
    }

    public double getChargePrice() {
        return params.get(AdnProduct.CHARGE_PRICE_KEY, -1.0d);
    }

    @Nullable
    public Image getIcon() {
        return params.get(ICON_KEY);
    }

    @Nullable
    public Image getBusinessWidget() {
        return params.get(BUSINESS_WIDGET_KEY);
    }

    @Nullable
    public Image getLogoImage() {
        return params.get(MAIN_IMAGE_KEY);
    }

    @Nullable
    public String getImageUrl() {
        return params.get(IMAGE_URL_KEY, "");
    }

    public String getMaterialTag() {
        return params.get(AdnProduct.MATERIAL_TAG_KEY, "");
    }

    public boolean isAutoPlay() {
        return params.get(AUTO_PLAY_KEY, false);
    }

    public long getTimestamp() {
        return params.get(TIMESTAMP_KEY, -1L);
    }

    public int getFrequency() {
        return params.get(FREQUENCY_KEY, -1);
    }

    public String getAppUrl() {
        return params.get(APP_URL_KEY, "");
    }

    @Nullable
    public Map<String, Boolean> getUrlSwitchMap() {
        return params.get(URL_SWITCH_KEY, null);
    }

    public TslInfo getTslParams() {
        // A new TslInfo is constructed on every call, even when the key is set, and when absent
        // that object is not stored, so changes made to it are lost.
        return params.get(TSL_PARAMS_KEY, new TslInfo());
    }

    public View getAdView() {
        return params.get(AD_VIEW_KEY);
    }

    /**
     * Cache metadata wins when its expireTime is positive; for example metadata 5000 returns 5000
     * whatever CACHE_EXPIRE_KEY holds, while metadata 0 with CACHE_EXPIRE_KEY 1800 returns 1800,
     * and with neither set the result is -1.
     */
    public long getCacheExpireTime() {
        AdCacheMeta cacheMeta = getCacheInfo();
        if (cacheMeta != null && cacheMeta.expireTime > 0) {
            return cacheMeta.expireTime;
        }
        return params.get(CACHE_EXPIRE_KEY, -1L);
    }

    public String getCacheKey() {
        // Joins expire time and frequency with an underscore; for example 5000 and 3 give
        // "5000_3", and an ad with neither set gives "-1_-1", so unset ads share one key.
        return getCacheExpireTime() + "_" + getFrequency();
    }

    public boolean isPreload() {
        return params.get(PRELOAD_KEY, false);
    }

    public String getSlotTag() {
        return params.get(SLOT_TAG_KEY, "");
    }

    public boolean isCloseable() {
        return params.get(CLOSEABLE_KEY, false);
    }

    public boolean isVideo() {
        return params.get(IS_VIDEO_KEY, false);
    }

    public boolean isClickable() {
        return params.get(CLICKABLE_KEY, true);
    }

    public int getTrackType() {
        return params.get(TRACK_TYPE_KEY, 0);
    }

    public String getTrackUrl() {
        return params.get(TRACK_URL_KEY, "");
    }

    @Nullable
    public List<String> getImpressionUrls() {
        return params.get(IMPRESSION_URLS_KEY);
    }

    @Nullable
    public String getClickUrl() {
        return params.get(CLICK_URL_KEY, "");
    }

    @Nullable
    public List<String> getClickUrls() {
        return params.get(CLICK_URLS_KEY);
    }

    public String getTrackId() {
        return params.get(TRACK_ID_KEY, "");
    }

    @Nullable
    public String getChannel() {
        return params.get(CHANNEL_KEY, "");
    }

    @Nullable
    public String getSubChannel() {
        return params.get(SUB_CHANNEL_KEY, "");
    }

    @NonNull
    public String getSubType() {
        return params.get(SUB_TYPE_KEY, "");
    }

    public boolean isFullScreen() {
        // Compares with 1, so any other stored value, including the default -1, reads as not full
        // screen.
        return params.get(SPLASH_FLAG_KEY, -1) == 1;
    }

    public int getAdSourceType() {
        return params.get(AD_SOURCE_TYPE_KEY , -1);
    }

    /**
     * 获取广告额外点击区域参数
     *
     * @return 返回额外点击区域高度尺寸，高度大于0即可算开启额外的点击区域
     */
    public double getExtendHeight() {
        // Delegates to the EXTEND_TOUCH_KEY service and returns 0 when none is stored, which
        // isEnableExtendClick then treats as off.
        ISdkExTouchAreaService extendTouchArea = getExtendTouchArea();
        if (extendTouchArea != null) {
            return extendTouchArea.getExtendHeight();
        }
        return 0;
    }

    /**
     * 获取广告额外点击区域参数
     *
     * @return 包含额外点击区域参数的Pair对象。若广告没有额外的点击区域，会返回null
     */
    @Nullable
    public Pair<Double, Integer> getExtendHeightInfo() {
        ISdkExTouchAreaService extendTouchArea = getExtendTouchArea();
        if (extendTouchArea != null) {
            return extendTouchArea.getExtendHeightInfo();
        }
        return null;
    }

    /**
     * 获取广告额外点击区域参数的远程配置信息
     *
     * @return 返回JSONObject实例，没有额外点击区域时返回null
     */
    @Nullable
    public JSONObject getExtendTouchAreaRemoteConfig() {
        ISdkExTouchAreaService extendTouchArea = getExtendTouchArea();
        if (extendTouchArea != null) {
            return extendTouchArea.getRemoteConfig();
        }
        return null;
    }

    /**
     * 是否开启了额外的拓展点击区域
     *
     * @return 如果为true，表示广告额外点击区域高度大于0
     */
    public boolean isEnableExtendClick() {
        // For example a height of 0.0 gives false and 12.5 gives true.
        return getExtendHeight() > 0;
    }

    /**
     * 是否启用滑动触屏
     *
     * @return 如果为true，则表明开启了滑动触屏
     */
    public boolean isEnableSlidClick() {
        // Same result as openSdkSlideTouch: true whenever a touch service is stored.
        return openSdkSlideTouch();
    }

    /**
     * 获取广告拓展点击区域参数信息
     *
     * @return 广告额外点击区域参数信息，如果广告不支持拓展点击区域，则返回null
     */
    @Nullable
    public ISdkExTouchAreaService getExtendTouchArea() {
        return params.get(EXTEND_TOUCH_KEY);
    }

    public boolean isNativeMode() {
        // Reads ADN_MODE_KEY, while isSelfRender tests NATIVE_MODE_KEY against the same MODE_ONE,
        // so the two flags come from separate entries.
        return params.get(ADN_MODE_KEY, -1) == MODE_ONE;
    }

    public boolean isExpressMode() {
        return params.get(ADN_MODE_KEY, -1) == MODE_TWO;
    }

    public int getAdnSourceKind() {
        // Cached ads take precedence: metadata that is both cached and cache-ready returns 1; only
        // cache-ready returns 2; no metadata or neither flag returns -1.
        if (isCachedAd()) {
            return 1;
        }
        if (isCacheReady()) {
            return 2;
        }
        return -1;
    }

    public boolean isCachedAd() {
        AdCacheMeta cacheMeta = getCacheInfo();
        return cacheMeta != null && cacheMeta.isCachedAd();
    }

    public boolean isLoaderAd() {
        return params.get(LOADER_AD_KEY, false);
    }

    public AdnBridge getAdnAdapter() {
        return params.get(ADN_ADAPTER_KEY);
    }

    public int getCreateType() {
        return params.get(CREATE_TYPE_KEY, -1);
    }

    public int getSecondPrice() {
        return params.get(SECOND_PRICE_KEY, -1);
    }

    public int getResponseTime() {
        return params.get(RESPONSE_TIME_KEY, -1);
    }

    @Nullable
    public String getResponseContent() {
        return params.get(RESPONSE_CONTENT_KEY);
    }

    @Nullable
    public AdvertiserInfo getAdnExtra() {
        return params.get(ADVERTISER_KEY);
    }

    public int getRetryCount() {
        return params.get(RETRY_COUNT_KEY, -1);
    }

    public Bitmap getAdLogo() {
        return params.get(AD_LOGO_KEY);
    }

    public Drawable getBackground() {
        return params.get(BACKGROUND_KEY);
    }

    public boolean isSelfRender() {
        return params.get(NATIVE_MODE_KEY, -1) == MODE_ONE;
    }

    public int getLayoutType() {
        return params.get(LAYOUT_TYPE_KEY, 2);
    }

    @Nullable
    public Image getCover() {
        List<Image> listImage = getCovers();
        // Returns null both when no cover list is stored and when it is empty.
        if (listImage != null && !listImage.isEmpty()) {
            return listImage.get(0);
        }
        return null;
    }

    public int getDisplayWidth() {
        return params.get(DISPLAY_WIDTH_KEY, -1);
    }

    public int getDisplayHeight() {
        return params.get(DISPLAY_HEIGHT_KEY, -1);
    }

    @Nullable
    public List<Image> getCovers() {
        return params.get(COVERS_KEY);
    }

    @NonNull
    public String getCoverUrls() {
        // Appends each non-null image's URL followed by ";", so two covers "a" and "b" give "a;b;"
        // with a trailing separator; null entries are skipped and an absent list gives "".
        StringBuilder sb = new StringBuilder();
        List<Image> list = params.get(COVERS_KEY);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    sb.append(list.get(i).getUrl() + ";");
                }
            }
        }
        return sb.toString();
    }

    public int getRawTypeId() {
        // Checks the stored type first, so a value that is not an Integer (such as a String id)
        // yields -1 instead of a cast failure.
        Object o = params.get(SOURCE_ID_KEY);
        if (o instanceof Integer) {
            return (int) o;
        }
        return -1;
    }

    public int getRawStyle() {
        // Same pattern as getRawTypeId: only an Integer entry is returned, anything else gives -1.
        Object o = params.get(RAW_STYLE_KEY);
        if (o instanceof Integer) {
            return (int) o;
        }
        return -1;
    }

    public double getSecondaryPrice() {
        return params.get(SECONDARY_PRICE_KEY, -1.0);
    }

    public double getDiscountRate() {
        return params.get(DISCOUNT_RATE_KEY, -1.0);
    }

    public boolean isBidSuccess() {
        // True only when the entry equals 1.0; the default -1.0 and any other value are false.
        return params.get(BID_SUCCESS_KEY, -1.0) == 1.0;
    }

    @Nullable
    public Map<String, String> getCustomMeta() {
        return params.get(CUSTOM_META_KEY);
    }

    public int getAdnPriority() {
        return params.get(ADN_PRIORITY_KEY, -1);
    }

    @Override
    @NonNull
    public String getPlacementId() {
        return params.get(PLACEMENT_ID_KEY, "");
    }

    @NonNull
    public String getAdnAppKey() {
        String adnAppKey = params.get(ADN_APP_KEY_KEY, "");
        return adnAppKey;
    }

    @NonNull
    public String getSessionId() {
        // Whenever cache metadata exists its sessionId is returned, even if empty, and
        // SESSION_ID_KEY is read only when there is no metadata.
        AdCacheMeta cacheMeta = getCacheInfo();
        if (cacheMeta != null) {
            return cacheMeta.sessionId;
        }
        return params.get(SESSION_ID_KEY, "");
    }

    @NonNull
    public String getCurrency() {
        // Defaults to "RMB" when the ADN supplied no currency.
        return params.get(CURRENCY_KEY, "RMB");
    }

    public SdkAdDetail getAdDetail() {

        return params.get(AD_DETAIL_KEY);
    }

    @Override
    public int getAdnId() {
        return params.get(ADN_ID_KEY, -1);
    }

    @Override
    public int getAdType() {
        return params.get(AD_TYPE_KEY, -1);
    }

    @NonNull
    public String getAdnTagName() {
        return params.get(ADN_TAG_NAME_KEY, "");
    }

    @NonNull
    public String getAdnBrand() {
        return params.get(ADN_BRAND_KEY, "");
    }

    @NonNull
    public String getAdnVersion() {
        return params.get(ADN_VERSION_KEY, "");
    }

    @NonNull
    public String getAdnPackageName() {
        return params.get(ADN_PACKAGE_NAME_KEY, "");
    }

    @NonNull
    public String getAdSubType() {
        return params.get(AD_SUB_TYPE_KEY, "");
    }

    /**
     * 是否直接下载
     */
    public boolean isDirectDownload() {
        // True only when the entry holds the int 1; the default -1 reads as not supported.
        return params.get(DIRECT_DOWNLOAD_KEY, -1) == 1;
    }

    public long getExpireTime() {
        return params.get(EXPIRE_TIME_KEY, -1L);
    }

    @NonNull
    public String getSceneId() {
        return params.get(SCENE_ID_KEY, "");
    }

    public double getCpmPrice() {
        return params.get(CPM_PRICE_KEY, -1d);
    }

    public double getAdnPriceCpm() {
        return params.get(ADN_PRICE_CPM_KEY, -1d);
    }

    public int getAdnSortOrder() {
        return params.get(ADN_SORT_ORDER_KEY, -1);
    }

    public double getWinPriceDiff() {
        return params.get(WIN_PRICE_DIFF_KEY, -1d);
    }

    public boolean isOpportunityAd() {
        return params.get(OPPORTUNITY_KEY, -1) == 1;
    }

    public double getRealtimePrice() {
        return params.get(REALTIME_PRICE_KEY, -1d);
    }

    @Nullable
    public FloorPriceInfo getFetchConfig() {
        return params.get(FETCH_CONFIG_KEY, null);
    }

    public String getAdnSlotCode() {
        return params.get(ADN_SLOT_CODE_KEY, "");
    }

    public String getImpressionCount() {
        return params.get(IMPRESSION_COUNT_KEY, "0");
    }

    public String getClickCount() {
        return params.get(CLICK_COUNT_KEY, "0");
    }

    public String getLossCount() {
        return params.get(LOSS_COUNT_KEY, "-1");
    }

    public String getTrackingTag() {
        return params.get(TRACKING_TAG_KEY, "");
    }

    public int getAdnBidType() {
        return params.get(ADN_BID_TYPE_KEY, -1);
    }

    public int getAdnBidMode() {
        return params.get(ADN_BID_MODE_KEY, -1);
    }

    public int getAdnBidLevel() {
        return params.get(ADN_BID_LEVEL_KEY, -1);
    }

    public double getAdnBidPrice() {
        return params.get(ADN_BID_PRICE_KEY, -1d);
    }

    /**
     * @return -1表示无效
     */
    public int getSuggestShowDuration() {
        // Returns -1 when no SuggestShowConfig is stored; otherwise whatever that config reports.
        SuggestShowConfig manager = getSuggestAdService();
        if (manager != null) {
            return manager.getSuggestAdShowDuration();
        }

        return -1;
    }

    @Nullable
    public SuggestShowConfig getSuggestAdService() {
        return params.get(SUGGEST_AD_SERVICE_KEY);
    }

    /**
     * 获取广告滑动参数
     *
     * @return 广告滑动参数，如果广告不支持滑动点击，则返回null
     */
    @Nullable
    public ISdkViewTouchService getViewTouchService() {
        return params.get(VIEW_TOUCH_KEY);
    }

    /**
     * 广告滑动参数
     */
    public AtmosphereParams getSlideConfig() {

        return params.get(SLIDE_CONFIG_KEY);
    }

    /**
     * 是否开启滑动触屏
     *
     * @return 如果为true，则表明开启了滑动触屏
     */
    public boolean openSdkSlideTouch() {
        // Depends only on the presence of the touch service, not on any of its settings.
        return getViewTouchService() != null;
    }

    /**
     * 是否开启滑动触控
     * 参考 {@link ISdkViewTouchService#isAlreadyClicked()}
     *
     * @return 如果为true，则表明没有触控
     */
    public boolean isTouchReady() {
        // False both when no touch service exists and when it has already been clicked, so callers
        // need openSdkSlideTouch to tell those cases apart.
        ISdkViewTouchService touchService = getViewTouchService();
        if (touchService != null) {
            return !touchService.isAlreadyClicked();
        }
        return false;
    }

    public int getClickType() {
        // 0 when no touch service is stored; otherwise the service's own click type.
        ISdkViewTouchService touchService = getViewTouchService();
        if (touchService != null) {
            return touchService.getClickType();
        }
        return 0;
    }

    @Nullable
    public AdScene getAdScene() {
        return params.get(AD_SCENE_KEY, null);
    }

    public int getWidth() {
        return params.get(WIDTH_KEY, -1);
    }

    public int getHeight() {
        return params.get(HEIGHT_KEY, -1);
    }

    public String getCropOffsetX() {
        return params.get(CROP_OFFSET_X_KEY, "-1");
    }

    public String getCropOffsetY() {
        return params.get(CROP_OFFSET_Y_KEY, "-1");
    }

    public boolean isSkipSplash() {
        return params.get(SKIP_SPLASH_KEY, false);
    }

    public long getSplashDuration() {
        // Defaults to 5000 when no splash duration was stored.
        return params.get(SPLASH_DURATION_KEY, 5_000L);
    }

    public boolean isLogoWhereonAdImage() {
        return params.get(LOGO_WHEREON_KEY, false);
    }

    @Nullable
    public JSONObject getMultiMergeTemplate() {
        return params.get(MULTI_MERGE_KEY, null);
    }

    public int getMergeType() {
        return params.get(MERGE_TYPE_KEY, -1);
    }

    @Nullable
    public JSONObject getContainerTemplate() {
        return params.get(CONTAINER_TEMPLATE_KEY, null);
    }

    public int getTemplateId() {
        // Reads "template_id" with optInt, so a template without that field, or with a value not
        // convertible to an int, yields -1, as does having no template.
        JSONObject templateJson = params.get(CONTAINER_TEMPLATE_KEY, null);
        if (templateJson != null) {
            return templateJson.optInt("template_id", -1);
        }
        return -1;
    }

    public int getAdnShowType() {
        // Traces: cache-ready metadata with a show type returns it, but without one falls to 1 and
        // never checks size; non-ready cached metadata returns its show type if present, else 3
        // when it has a size; no metadata or neither flag returns 1.
        AdCacheMeta cacheMeta = getCacheInfo();
        if (cacheMeta != null) {
            if (cacheMeta.isCacheReady()) {
                if (cacheMeta.hasShowType()) {
                    return cacheMeta.getShowType();
                }
            } else if (cacheMeta.isCachedAd()) {
                if (cacheMeta.hasShowType()) {
                    return cacheMeta.getShowType();
                }
                if (cacheMeta.hasSize()) {
                    return 3;
                }
            }
        }
        return 1;
    }

    public int getAdnShowMode() {
        return params.get(AD_SHOW_MODE_KEY, 0);
    }

    public boolean isVideoPlayed() {
        // True only for the int 1; the default -1 means not played.
        return params.get(VIDEO_PLAYED_KEY, -1) == 1;
    }

    @Nullable
    public Map<String, String> getDynamicStats() {
        // Returns a HashMap copy made under the lock, so callers can iterate it while
        // putDynamicStat runs; null until the first putDynamicStat.
        Map<String, String> map = params.get(DYNAMIC_STATS_KEY, null);
        if (map != null) {
            synchronized (lock) {
                HashMap<String, String> copy = new HashMap<>(map);
                return copy;
            }
        }
        return null;
    }

    public void putDynamicStat(String key, String value) {
        // Creating the map and adding the entry under one lock keeps two threads from each
        // installing a new map and losing one entry.
        synchronized (lock) {
            if (params.get(DYNAMIC_STATS_KEY) == null) {
                params.put(DYNAMIC_STATS_KEY, new HashMap<String, String>());
            }
            HashMap<String, String> map = params.get(DYNAMIC_STATS_KEY);
            map.put(key, value);
        }
    }

    @Nullable
    public Map<String, String> getExtraStats() {
        // Returns the stored map itself, so callers that change it change the product's stats
        // directly, and nothing here guards it with the lock.
        Map<String, String> map = params.get(EXTRA_STATS_KEY, null);
        return map;
    }

    public void putExtraStat(String key, String value) {
        // Creates the map on first use; unlike putDynamicStat this runs without the lock.
        if (params.get(EXTRA_STATS_KEY) == null) {
            params.put(EXTRA_STATS_KEY, new HashMap<String, String>());
        }
        HashMap<String, String> map = params.get(EXTRA_STATS_KEY);
        map.put(key, value);
    }

    public boolean isRenderBySdk() {
        return params.get(RENDER_BY_SDK_KEY, false);
    }

    @NonNull
    public String getAdnEndCard() {
        return params.get(ADN_END_CARD_KEY, "");
    }

    @Nullable
    public LiveInfo getLiveInfo() {
        return params.get(LIVE_INFO_KEY, null);
    }

    /**
     * 获取ADN优惠信息文案
     */
    @NonNull
    public String getDiscountInfo() {
        return params.get(DISCOUNT_INFO_KEY, "");
    }

    @NonNull
    public String getVideoUrl() {
        return params.get(VIDEO_URL_KEY, "");
    }

    public String getPromoText() {
        return params.get(PROMO_TEXT_KEY, null);
    }

    public int getWinStatus() {
        return params.get(WIN_STATUS_KEY, -1);
    }

    public ClickServiceResult getAdStrategy() {
        return params.get(AD_STRATEGY_KEY, null);
    }

    public int getFullScreenWidth() {
        return params.get(FULL_SCREEN_WIDTH_KEY, -1);
    }

    public int getFullScreenHeight() {
        return params.get(FULL_SCREEN_HEIGHT_KEY, -1);
    }

    public int getBidLevel() {
        return params.get(BID_LEVEL_KEY, -1);
    }

    public double getVideoDuration() {
        return params.get(VIDEO_DURATION_KEY, -1d);
    }

    public long getTimeStamp() {
        return params.get(TIME_STAMP_KEY, -1L);
    }

    public int getLoadFailCount() {
        return params.get(LOAD_FAIL_KEY, -1);
    }

    public String getEncryptSecondHighestPrice() {
        return params.get(ENCRYPT_SECOND_PRICE_KEY, null);
    }

    public String getWnUrl() {
        return params.get(WN_URL_KEY, null);
    }

    public boolean isJumpOutBySensorStyle() {
        return params.get(JUMP_OUT_KEY, false);
    }

    public String getEncryptPrice() {
        return params.get(ENCRYPT_PRICE_KEY, null);
    }

    public Map<String, String> getMonitorCustomExtraData() {
        return params.get(MONITOR_EXTRA_KEY, null);
    }

    public Integer getAdnSubCode() {
        return params.get(SUB_CODE_KEY, null);
    }

    public String getPrivacyUrl() {
        return params.get(PRIVACY_URL_KEY, "");
    }

    public boolean isNewsFeedAd() {
        AdCacheMeta cacheMeta = getCacheInfo();
        return cacheMeta != null && cacheMeta.isNewsFeedAd();
    }

    public boolean isTopAd() {
        return params.get(TOP_AD_KEY, -1) == 1;
    }

    public void setSliderControlEnable(boolean enable) {
        put(SLIDER_CONTROL_ENABLE_KEY, enable);
    }

    public boolean isSliderControlEnable() {
        return get(SLIDER_CONTROL_ENABLE_KEY, false);
    }

    public void setSliderControlInterval(int interval) {
        put(SLIDER_CONTROL_INTERVAL_KEY, interval);
    }

    public int getSliderControlInterval() {
        // An explicit setSliderControlInterval(-1) behaves like no value: the slot's configured
        // interval is used.
        int interval = get(SLIDER_CONTROL_INTERVAL_KEY, -1);
        if (interval == -1) {
            interval = SliderIntervalConfig.getInterval(getSlotKey());
        }
        return interval;
    }

    public void setSlideKey(String slideKey) {
        put(SLIDE_KEY_KEY, slideKey);
    }

    public String getSlideKey() {
        return get(SLIDE_KEY_KEY, null);
    }

    public void setSliderReady(boolean ready) {
        put(SLIDER_READY_KEY, ready);
    }

    public Boolean getSliderReady() {
        // Returns null until setSliderReady is called, letting callers tell "never set" from
        // false; the other Boolean getters below follow the same rule.
        return get(SLIDER_READY_KEY, null);
    }

    public void setCardClickable(boolean enableClickable) {
        put(CARD_CLICKABLE_KEY, enableClickable);
    }

    public boolean isCardClickable() {
        return get(CARD_CLICKABLE_KEY, false);
    }

    public void setSliderTimeout(int sliderTimeout) {
        put(SLIDER_TIMEOUT_KEY, sliderTimeout);
    }

    public int getSliderTimeout() {
        // For example no stored timeout and a slot key configured in SliderTimeoutConfig returns
        // that slot's timeout.
        int timeout = get(SLIDER_TIMEOUT_KEY, -1);
        if (timeout == -1) {
            timeout = SliderTimeoutConfig.getTimeout(getSlotKey());
        }
        return timeout;
    }

    public void setSliderTimeoutTag(String tag) {
        put(SLIDER_TIMEOUT_TAG_KEY, tag);
    }

    public String getSliderTimeoutTag() {
        return get(SLIDER_TIMEOUT_TAG_KEY, null);
    }

    public String getHcDsp() {
        return get(HC_DSP_KEY, null);
    }

    public void setIflowSliderControlEnable(boolean value) {
        put(IFLOW_SLIDER_KEY, value);
    }

    public Boolean getIflowSliderControlEnable() {
        return get(IFLOW_SLIDER_KEY, null);
    }

    public void setCardShakeEnable(boolean value) {
        put(CARD_SHAKE_KEY, value);
    }

    public Boolean getCardShakeEnable() {
        return get(CARD_SHAKE_KEY, null);
    }

    public void setOnetimeClickExtraParams(Map<String, String> map) {
        put(ONETIME_CLICK_KEY, map);
    }

    public boolean needHideCardAdvertiser() {
        return get(HIDE_ADVERTISER_KEY, false);
    }

    public Map<String, String> getOnetimeClickExtraParams() {
        return get(ONETIME_CLICK_KEY, null);
    }

    public String getFeedTag() {
        return get(FEED_TAG_KEY, null);
    }

    public int getCardPosition() {
        return get(CARD_POSITION_KEY, -1);
    }

    @Override
    public String toString() {
        // Only the JS tag value, deep link, title and description appear, so log lines omit ids
        // and prices.
        return "AdnProduct:" +
                "getIsJsTagValue:" + getIsJsTagValue() + " " +
                "getDeepLink:" + getDeepLink() + " " +
                "getTitle:" + getTitle() + " " +
                "getDescription:" + getDescription();
    }

    public String getSubPic() {
        return get(SUB_PIC_KEY, null);
    }

    public int getAdnLevel() {
        return get(ADN_LEVEL_KEY, -1);
    }

    public AdMatchParams getAdnSdkService() {
        return params.get(SDK_SERVICE_KEY);
    }

    public AdClickType getAdnConstant() {
        return params.get(ADN_CONSTANT_KEY);
    }

    public String getExtraUrl() {
        return get(EXTRA_URL_KEY, null);
    }

    public int getRewardType() {
        return get(REWARD_TYPE_KEY, -1);
    }

    public String getOtherSrcAdId() {
        return get(OTHER_SRC_AD_ID_KEY, null);
    }
    /** The ADN's id of this ad, else its asset id. */
    public String getAdId() {
        // The asset id fallback is computed on every call, even when AD_ID_KEY is set.
        return params.get(AD_ID_KEY, getAssetId());
    }

    public String getId() {
        // Alias of getAdId.
        return getAdId();
    }

    /** The floor price of the ad's ADN in its slot's config. */
    public double getFloorPrice() {
        // Comes from the AdnInfo given to the constructor, so put() cannot change it; getBidFloor
        // is the per-ad value.
        return getAdnInfo().getFloorPrice();
    }

    public String getFloorPriceSource() {
        // Returns "config" when no other source was recorded.
        return params.get(FLOOR_PRICE_SOURCE_KEY, "config");
    }

    public String getDemand() {
        return params.get(DEMAND_KEY, "");
    }

    public int getIurType() {
        return params.get(IUR_TYPE_KEY, 0);
    }

    public String getReuseEvent() {
        return params.get(REUSE_EVENT_KEY, "");
    }

    public boolean isFromReuse() {
        return params.get(FROM_REUSE_KEY, false);
    }

    public boolean canReuse() {
        return params.get(CAN_REUSE_KEY, false);
    }

    public boolean isBidLost() {
        return params.get(BID_LOST_KEY, false);
    }

    public int getFromInsCache() {
        // Stored as an int; 0 when unset.
        return params.get(FROM_INS_CACHE_KEY, 0);
    }

    public int getSplSens() {
        return params.get(SPL_SENS_KEY, -1);
    }

    public String getSensData() {
        return params.get(SENS_DATA_KEY, null);
    }

    public double getSspDynamicPrice() {
        // -1.0 means no dynamic price was stored.
        return params.get(SSP_DYNAMIC_PRICE_KEY, -1.0);
    }

    public int getScaleType() {
        return params.get(SCALE_TYPE_KEY, 0);
    }

    public String getHcStyleId() {
        return params.get(HC_STYLE_ID_KEY, "");
    }

    public Integer getHcRaiseUpType() {
        // Null when unset, unlike the int getters that return -1.
        return params.get(HC_RAISE_UP_TYPE_KEY);
    }

    public String getAdnRequestId() {
        return params.get(ADN_REQUEST_ID_KEY, "");
    }

    public String getAdnCouponFrom() {
        return params.get(ADN_COUPON_FROM_KEY, "");
    }

    public Map<String, String> getPriceShowClickFlags() {
        // Null when unset; the map is returned as stored.
        return params.get(PRICE_SHOW_CLICK_FLAGS_KEY);
    }

    public Boolean getIflowShakeEnable() {
        // Null when never set, distinct from an explicit false.
        return params.get(IFLOW_SHAKE_ENABLE_KEY);
    }

    public Boolean getIflowOtherInteractionEnable() {
        return params.get(IFLOW_OTHER_INTERACTION_KEY);
    }

    public int getAdnShowTypeShow() {
        // These three ADN show-type counters each return -1 until their entry is stored.
        return params.get(ADN_SHOW_TYPE_SHOW_KEY, -1);
    }

    public int getAdnShowTypeClick() {
        return params.get(ADN_SHOW_TYPE_CLICK_KEY, -1);
    }

    public int getAdnShowTypeCount() {
        return params.get(ADN_SHOW_TYPE_COUNT_KEY, -1);
    }
}
