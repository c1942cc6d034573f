/*
 * Wraps one ad-network entry of a slot's server JSON config. Each getter reads its key from that
 * JSONObject on every call, with a default for each key, while separate fields hold run-time state
 * that callers set during a request, such as bid status and price, price ratio, sort weight and
 * slot key. Three static SparseArray tables, filled once when the class loads, map network ids and
 * api types to names, and unknown ids give "none". isBlocked and isUseHuichuanPrime read per-slot
 * server config under mSlotKey, which stays null until setSlotKey is called. setFloorPrice and
 * setRerankPriority write back into the wrapped JSONObject.
 */
package com.elravo.sdk.business.config.server;

import android.util.SparseArray;

import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.BuildConfig;
import com.elravo.sdk.business.cache.AdCacheManager;
import com.elravo.sdk.service.AdContextProvider;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdnInfo {

    private static final String TAG = "AdnInfo";
    public static final String KEY_PLACEMENT_ID = "placement_id";
    public static final String KEY_API_TYPE = "api_type";
    public static final String KEY_ADN_ID = "adn_id";
    private static final String KEY_AD_TYPE = "ad_type";
    private static final String KEY_DISCOUNT = "discount";
    private static final String KEY_STATE = "state";
    private static final String KEY_FLOOR_PRICE = "floor_price";
    private static final String KEY_PRIORITY = "priority";
    private static final String KEY_RERANK_PRIORITY = "rerank_priority";
    private static final String KEY_AD_CNT = "ad_cnt";
    private static final String KEY_ADN_APP_KEY = "adn_app_key";
    public static final String KEY_REQUEST_LEVEL = "request_level";
    private static final String KEY_NO_AD_LIMIT = "no_ad_limit";
    private static final String KEY_NO_AD_SUSPEND_TIME = "no_ad_suspend_time";
    private static final String KEY_ADN_SECRET_KEY = "adn_secret_key";
    private static final String KEY_ADN_BID_TYPE = "adn_bid_type";
    private static final String KEY_ADN_BID_RESPONSE_TYPE = "adn_bid_response_type";

    private static final String KEY_CACHE_SWITCH = "cache_switch";
    private static final String KEY_CACHE_TIME = "cache_time";
    private static final String KEY_CACHE_EXPIRE_TIME = "cache_expire_time";
    private static final String KEY_CACHE_COUNT = "cache_count";
    private static final String KEY_CACHE_RETRY_TIME = "cache_retry_time";
    private static final String KEY_ENABLE_APP_CALL_PRELOAD = "enable_app_call_preload";
    private static final String KEY_ENABLE_AD_USED_PRELOAD = "enable_ad_used_preload";
    private static final String KEY_ENABLE_PERIODICITY_PRELOAD = "enable_periodicity_preload";
    private static final String KEY_ENABLE_RETRY_PRELOAD = "enable_retry_preload";

    private static final String KEY_TIMEOUT = "timeout";

    private static final String KEY_REQUEST_LIMIT_HOURLY = "request_limit_hourly";
    private static final String KEY_REQUEST_LIMIT_DAILY = "request_limit_daily";
    private static final String KEY_IMPRESSION_LIMIT_HOURLY = "impression_limit_hourly";
    private static final String KEY_IMPRESSION_LIMIT_DAILY = "impression_limit_daily";
    private static final String KEY_IMPRESSION_PERIOD = "impression_period";

    private static final String KEY_PRICE = "price";
    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_SHAKING_SWITCH = "shaking_switch";

    /**
     * Shared by all instances and filled only by the static initializer; getters read them without
     * copying.
     */
    private static SparseArray<String> adnNames;
    private static SparseArray<String> adnLocalNames;
    private static SparseArray<String> adTypeNames;
    private int adnPreloadCount;
    private int adnRetryCount;
    private boolean preloadEnabled;
    private String bidSource;
    private String adnStrategy;
    private String adnUnitId;
    private String adnPosId;
    /**
     * The constructor stores this reference as given, so the JSON writes in setFloorPrice and
     * setRerankPriority are seen by any other holder of the same object.
     */
    private final JSONObject mJson;
    private String mSlotKey;
    /**
     * Stays -1 until updateBidInfo sets it.
     */
    private int winnerLevel = -1;
    /**
     * Stays -1 until setFloorPrice stores a price, then becomes 1.
     */
    private int floorState = -1;


    public AdnInfo(JSONObject json) {
        mJson = json;
    }

    private String bidToken;
    private double priceRatio;
    private double bidPrice;
    private int bidStatus;
    private int sortWeight;
    private int fillCount;
    private int adTypeCode;
    /**
     * Zero means no override; see getAdCount.
     */
    private int adCountOverride;

    /**
     * 广告配置相关信息
     **/
    public String getPlacementId() {
        return mJson.optString(KEY_PLACEMENT_ID, "");
    }

    public int getAdnId() {
        // A missing adn_id gives -1, and -1 is also a key in both name tables, so such an entry
        // gets the name stored under -1 rather than "none".
        return mJson.optInt(KEY_ADN_ID, -1);
    }

    public int getShakingSwitch() {
        return mJson.optInt(KEY_SHAKING_SWITCH, 0);
    }

    public String getAdnIdString() {
        // For example, id 16 gives "16" and a missing id gives "-1".
        return String.valueOf(getAdnId());
    }

    public String getAdnName() {
        return getAdnNameById(getAdnId());
    }

    public static String getAdnNameById(int adnId) {
        // An empty or missing table entry is reported as "none", so callers never get an empty
        // name.
        String ret = adnNames.get(adnId);
        if (StringUtil.isEmpty(ret)) {
            return "none";
        }
        return ret;
    }

    public String getAdnLocalName() {
        // Uses the same ids as getAdnName, but this table has no entries for 12 to 15 or 19, so
        // those ids give "none" here.
        String ret = adnLocalNames.get(getAdnId());
        if (StringUtil.isEmpty(ret)) {
            return "none";
        }
        return ret;
    }

    public String getAdTypeName() {
        // Keyed by getApiType, not getAdType; for example, api type 7 gives "Splash", and 8, which
        // is not in the table, gives "none".
        String ret = adTypeNames.get(getApiType());
        if (StringUtil.isEmpty(ret)) {
            return "none";
        }
        return ret;
    }
    public String getAdnAppKey() {
        return mJson.optString(KEY_ADN_APP_KEY, "");
    }

    public String getAppName() {
        return mJson.optString(KEY_APP_NAME, "");
    }

    public long getRequestLimitHourly() {
        return mJson.optLong(KEY_IMPRESSION_LIMIT_HOURLY, -1);
    }

    public long getImpressionLimitDaily() {
        return mJson.optLong(KEY_IMPRESSION_LIMIT_DAILY, -1);
    }

    public long getRequestLimitHourlyValue() {
        return mJson.optLong(KEY_REQUEST_LIMIT_HOURLY, -1);
    }

    public long getRequestLimitDaily() {
        return mJson.optLong(KEY_REQUEST_LIMIT_DAILY, -1);
    }

    public long getImpressionPeriodMillis() {
        // Converts seconds to milliseconds: 30 becomes 30000. A missing key gives -1 * 1000 =
        // -1000, so callers should test for a negative value, not for -1.
        return mJson.optLong(KEY_IMPRESSION_PERIOD, -1) * 1000L;
    }

    /** 预加载 **/
    public boolean isCacheSwitchOne() {
        // cache_switch holds one of several modes; 1 and 2 are checked separately, and a missing
        // key (-1) makes both checks false.
        return mJson.optInt(KEY_CACHE_SWITCH, -1) == 1;
    }

    public boolean isCacheSwitchTwo() {
        return mJson.optInt(KEY_CACHE_SWITCH, -1) == 2;
    }

    public boolean isEnableAppCallPreload() {
        // Each preload flag is true only for exactly 1; a missing key or any other value means
        // off.
        return mJson.optInt(KEY_ENABLE_APP_CALL_PRELOAD, -1) == 1;
    }

    public boolean isEnableAdUsedPreload() {
        return mJson.optInt(KEY_ENABLE_AD_USED_PRELOAD, -1) == 1;
    }

    public boolean isEnablePeriodicityPreload() {
        return mJson.optInt(KEY_ENABLE_PERIODICITY_PRELOAD, -1) == 1;
    }

    public boolean isEnableRetryPreload() {
        return mJson.optInt(KEY_ENABLE_RETRY_PRELOAD, -1) == 1;
    }

    public long getCacheExpireTime() {
        return mJson.optLong(KEY_CACHE_EXPIRE_TIME, -1);
    }

    public int getCacheCount() {
        return mJson.optInt(KEY_CACHE_COUNT, -1);
    }

    public long getCacheRetryTime() {
        return mJson.optLong(KEY_CACHE_RETRY_TIME, -1);
    }

    public int getAdCount() {
        // A positive override takes precedence; for example, an override of 3 returns 3 whatever
        // ad_cnt says. Zero or a negative value falls back to ad_cnt, which defaults to 1.
        if (adCountOverride > 0) {
            return adCountOverride;
        }
        return mJson.optInt(KEY_AD_CNT, 1);
    }

    public boolean isHcAdn() {
        // Membership is decided by the fixed ids 12 to 15.
        return (getAdnId() == 12
                || getAdnId() == 13
                || getAdnId() == 14
                || getAdnId() == 15);
    }

    public boolean isInfoflowAdn() {
        // The infoflow set is ids 1, 12, 16 and 19; the bidding subset below drops id 1.
        return (getAdnId() == 1 || getAdnId() == 12 || getAdnId() == 19 || getAdnId() == 16);
    }

    public boolean isInfoflowBidAdn() {
        return (getAdnId() == 12 || getAdnId() == 19 || getAdnId() == 16);
    }

    public boolean isBiddingAdn() {
        return isBiddingAdnId(getAdnId());
    }

    public void setAdCountOverride(int c) {
        adCountOverride = c;
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    public long getTimeout() {
        // A missing, zero or negative timeout is replaced by 15000; for example, 0 gives 15000 and
        // 8000 stays 8000.
        long ret = mJson.optLong(KEY_TIMEOUT, 15_000);
        return ret > 0 ? ret : 15_000;
    }


    public double getFloorPrice() {
        return mJson.optDouble(KEY_FLOOR_PRICE, -1);
    }

    public int getFloorState() {
        return floorState;
    }

    public void setFloorPrice(double floorPrice) {
        try {
            // org.json rejects NaN and infinite doubles with JSONException, and in that case
            // floorState keeps its previous value, because it is set only after put succeeds.
            mJson.put(KEY_FLOOR_PRICE, floorPrice);
            floorState = 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Huichuan prices are scaled by the price ratio percentage. **/
    public double getRealPrice() {
        // Only for adn id 1, the price is scaled by the ratio as a percentage: price 500 with
        // ratio 80 gives 500 * 80 / 100 = 400. A ratio that was never set is 0, which makes the
        // result 0.
        double realPrice = mJson.optDouble(KEY_PRICE, -1);
        if (getAdnId() == 1) {
            realPrice = realPrice * getPriceRatio() / 100;
        }
        return realPrice;
    }

    public boolean isUseHuichuanPrime() {
        // The per-slot switch defaults to 1. When it is on, only ids 1, 14, 15 and 16 qualify, and
        // when it is off the result is always false.
        if (AdContextProvider.getAdContext().getServerConfig().getIntOrDefault(mSlotKey, "use_huichuan_prime", 1) == 1) {
            return getAdnId() == 16 || getAdnId() == 1 || getAdnId() == 14 || getAdnId() == 15;
        }
        return false;
    }

    public boolean isXssAdn() {
        return (getAdnId() == 16);
    }

    public void setPriceRatio(double priceRatio) {
        this.priceRatio = priceRatio;
    }

    public double getPriceRatio() {
        return priceRatio;
    }

    public String getBidToken() {
        return bidToken;
    }

    public void setBidToken(String bidToken) {
        this.bidToken = bidToken;
    }

    public String getAdnPosId() {
        return adnPosId;
    }

    public void setAdnPosId(String adnPosId) {
        this.adnPosId = adnPosId;
    }

    public boolean isActive() {
        // A missing state counts as active; any value other than 1 makes the entry inactive.
        return mJson.optInt(KEY_STATE, 1) == 1;
    }

    public boolean isValid() {
        return (isActive() && (!isBlocked()));
    }

    public boolean isBlocked() {
        // The slot's block list is a comma-separated list of ids; for example, with "3,18" an
        // entry whose adn id is 18 is logged and reported as blocked.
        String blockadn = AdContextProvider.getAdContext().getServerConfig().getStringWithDefault(mSlotKey, "adn_block_list", "");
        if (StringUtil.isNotEmpty(blockadn)) {
            String[] strArr = StringUtil.split(blockadn, ",");
            for (String element : strArr) {
                if (getAdnId() == StringUtil.parseInt(element, -1)) {
                    RunLog.w(TAG, "[Noah-Core][%s] isBlock: adnId %d isBlocked", getSlotKey(), getAdnId());
                    return true;
                }
            }
        }
        return false;
    }

    public long getCacheTimeMillis() {
        // Converts minutes to milliseconds: 5 gives 5 * 60 * 1000 = 300000. A missing key gives
        // -60000.
        return mJson.optLong(KEY_CACHE_TIME, -1) * 60L * 1000L;
    }

    public void setAdType(int code) {
        adTypeCode = code;
    }

    public int getApiType() {
        int ret = mJson.optInt(KEY_API_TYPE, -1);
        // A missing or non-positive api_type falls back to the code from setAdType, which is 0 if
        // that setter was never called.
        return (ret <= 0) ? adTypeCode : ret;
    }

    public int getAdType() {
        return mJson.optInt(KEY_AD_TYPE, -1);
    }

    public int getAdnBidType() {
        // A missing adn_bid_type counts as type 2, which satisfies none of the type-3 or type-4
        // checks below.
        return mJson.optInt(KEY_ADN_BID_TYPE, 2);
    }

    public int getSortWeight() {
        return sortWeight;
    }

    /**
     * 后台返回和客户端缓存
     **/
    public double getDiscount(Map<String, String> adDataTrace) {
        String key = AdCacheManager.getInstance().buildCacheKey(getSlotKey(), adDataTrace);
        double discount = -1;
        if (StringUtil.isNotEmpty(key)) {
            discount = StringUtil.parseDouble(key, -1);
        } else {
            discount = mJson.optDouble(KEY_DISCOUNT, -1);
        }
        // A positive discount is a percentage turned into a factor: 85 gives 0.85. Zero, a
        // negative value or a missing value returns 1, which leaves the price unscaled.
        if (discount > 0) {
            return StringUtil.multiply(discount, 0.01);
        }
        return 1;
    }

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public void setFillCount(int fillCount) {
        this.fillCount = fillCount;
    }

    public int getFillCount() {
        return fillCount;
    }

    public int getAdnPreloadCount() {
        return adnPreloadCount;
    }

    public void setAdnPreloadCount(int preloadCount) {
        this.adnPreloadCount = preloadCount;
    }

    public int getAdnRetryCount() {
        return adnRetryCount;
    }

    public void setAdnRetryCount(int retryCount) {
        this.adnRetryCount = retryCount;
    }

    public boolean isBidResponseSimple() {
        return mJson.optInt(KEY_ADN_BID_RESPONSE_TYPE, -1) == 1;
    }

    public boolean isNeedsBidResponse() {
        // True for bid type 3, or whenever the simple-response flag is 1, whatever the bid type.
        return (getAdnBidType() == 3 || isBidResponseSimple());
    }

    public boolean isBidResponseAny() {
        int bidType = getAdnBidType();
        // Like isNeedsBidResponse, but it checks bid type 4 instead of 3; the simple-response flag
        // satisfies both.
        return bidType == 4 || isBidResponseSimple();
    }

    public boolean isBidTypeFour() {
        int bidType = getAdnBidType();
        return bidType == 4;
    }

    public double getRerankPriority() {
        return mJson.optDouble(KEY_RERANK_PRIORITY, -1);
    }

    public void setRerankPriority(double rerankPriority) {
        try {
            // Writes into the wrapped JSON like setFloorPrice, but no state field records the
            // change.
            mJson.put(KEY_RERANK_PRIORITY, rerankPriority);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The priority of the ADN's waterfall level. */
    public double getPriority() {
        return mJson.optDouble(KEY_PRIORITY, -1);
    }

    public String getAdnKey() {
        // Falls back to the decimal adn id string, so an entry without adn_key and with id 7 gets
        // "7".
        return mJson.optString("adn_key", getAdnIdString());
    }

    public int getSubAdType() {
        return mJson.optInt("sub_ad_type", 0);
    }

    /** The serial number of the ADN in its slot's config. */
    public String getSn() {
        return mJson.optString("sn", "");
    }

    public boolean isPreferredDeal() {
        return mJson.optInt("preferred_deal", 0) == 1;
    }

    public boolean isAsyncFetch() {
        return mJson.optInt("async_fetch", 0) == 1;
    }

    public boolean isS2sPreferred() {
        return mJson.optInt("s2s_preferred", 0) == 1;
    }

    /** The floor price the SSP sets for this ADN. */
    public double getSspFloorPrice() {
        return mJson.optDouble("ssp_floor_price", -1);
    }

    public String getSlotKey() {
        return mSlotKey;
    }

    public boolean hasBidStatus() {
        // A bid status of 0 means updateBidInfo has not been called or stored 0.
        return bidStatus != 0;
    }

    public void updateBidInfo(int status, double price, boolean enablePreload, int winnerLevel, String bidSource) {
        // All five bid fields are replaced together. isPreloadEnabled and getBidSource return only
        // what was stored here, so they read false and null before the first call.
        bidStatus = status;
        bidPrice = price;
        preloadEnabled = enablePreload;
        this.winnerLevel = winnerLevel;
        this.bidSource = bidSource;
    }

    public int getBidStatus() {
        return bidStatus;
    }

    public int getBidStatusCode() {
        // Status 2 maps to 6; every other status, including the unset 0, maps to 8.
        return (bidStatus == 2) ? 6 : 8;
    }

    public int getWinnerLevel() {
        return winnerLevel;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public void setSlotKey(String slotKey) {
        mSlotKey = slotKey;
    }

    public String getAdnStrategy() {
        return adnStrategy;
    }

    public void setAdnStrategy(String adnStrategy) {
        this.adnStrategy = adnStrategy;
    }

    public String getAdnUnitId() {
        return adnUnitId;
    }

    public void setAdnUnitId(String adnUnitId) {
        this.adnUnitId = adnUnitId;
    }

    public String getAdnSubKey() {
        return adnSubKey;
    }

    public void setAdnSubKey(String adnSubKey) {
        this.adnSubKey = adnSubKey;
    }

    public String getAdnTag() {
        return adnTag;
    }

    public void setAdnTag(String adnTag) {
        this.adnTag = adnTag;
    }

    private String adnSubKey;
    private String adnTag;

    public static String lookupBuildConfig(String slot, String key) {
        // Entries have the form slot:key:value, and the first one with a matching prefix wins. For
        // example, slot "s1" and key "k" match "s1:k:abc" and return "abc"; with no match the
        // result is an empty string.
        String prefix = slot + ":" + key + ":";
        for (String ret : BuildConfig.PC) {
            if (ret.startsWith(prefix)) {
                return ret.substring(prefix.length());
            }
        }
        return "";
    }

    public boolean isTestFlag() {
        // True only for exactly 1; getTestFlag below returns the raw value, so a value of 2 reads
        // as false here but is returned as 2 there.
        int ret = mJson.optInt("test_flag", 0);
        return ret == 1;
    }

    /**
     * Get the test flag for the ad.
     *
     * @return 1 means the ad is a test ad, otherwise it is not a test ad.
     */
    public int getTestFlag() {
        int ret = mJson.optInt("test_flag", 0);
        return ret;
    }

    public String getBidSource() {
        return bidSource;
    }

    public int getNoAdLimit() {
        return mJson.optInt(KEY_NO_AD_LIMIT, -1);
    }

    public int getNoAdSuspendTime() {
        return mJson.optInt(KEY_NO_AD_SUSPEND_TIME, -1);
    }

    public int getRequestLevel() {
        return mJson.optInt(KEY_REQUEST_LEVEL, 0);
    }

    static {
        // Runs once when the class loads, so every static lookup finds its table already filled.
        initAdnNames();
        initAdnLocalNames();
        initAdTypeNames();
    }

    private static void initAdnNames() {
        adnNames = new SparseArray<>();

        // Ids 16 and 19 share one name, so getAdnName cannot tell them apart.
        adnNames.put(10008, "UCAds");
        adnNames.put(10007, "Facebook");
        adnNames.put(10006, "Admob");
        adnNames.put(10000, "Vungle");
        adnNames.put(10005, "Tapjoy");
        adnNames.put(10002, "IronSource");
        adnNames.put(10003, "Adcolony");
        adnNames.put(10004, "Applovin");
        adnNames.put(10001, "Starapp");
        adnNames.put(10010, "Unity");

        adnNames.put(2, "Pangolin");
        adnNames.put(3, "Tencent");
        adnNames.put(5, "Px");
        adnNames.put(1, "Huichuan");
        adnNames.put(4, "Hongshun");
        adnNames.put(6, "KaiJia");
        adnNames.put(7, "Baidu");
        adnNames.put(20, "Fasion");
        adnNames.put(8, "KuaiShou");
        adnNames.put(9, "Alimama");
        adnNames.put(21, "AlimamaUC");
        adnNames.put(10, "HuaWei");
        adnNames.put(-1, "DianGuan");
        adnNames.put(11, "Jingdong");
        adnNames.put(12, "AdmBusiness");
        adnNames.put(13, "AdmMarket");
        adnNames.put(14, "HcBrand");
        adnNames.put(15, "HcDefault");
        adnNames.put(16, "InfoflowHuichuan");
        adnNames.put(19, "InfoflowHuichuan");
        adnNames.put(17, "YouKeYing");
        adnNames.put(18, "TANX");
        adnNames.put(22, "Aad");
        adnNames.put(23, "IQY");
        adnNames.put(25, "VIVO");
        adnNames.put(24, "MIMO");
        adnNames.put(26, "OPPO");
        adnNames.put(27, "QUMENG");
        adnNames.put(28, "DOMOB");
    }

    private static void initAdnLocalNames() {
        adnLocalNames = new SparseArray<>();

        adnLocalNames.put(10008, "UCAds");
        adnLocalNames.put(10007, "Facebook");
        adnLocalNames.put(10006, "Admob");
        adnLocalNames.put(10000, "Vungle");
        adnLocalNames.put(10005, "Tapjoy");
        adnLocalNames.put(10002, "IronSource");
        adnLocalNames.put(10003, "Adcolony");
        adnLocalNames.put(10004, "Applovin");
        adnLocalNames.put(10001, "Starapp");
        adnLocalNames.put(10010, "Unity");

        // Same ids as adnNames with localized labels; ids 12 to 15 and 19 have no entry here.
        adnLocalNames.put(2, "穿山甲");
        adnLocalNames.put(3, "优量汇");
        adnLocalNames.put(5, "派金");
        adnLocalNames.put(1, "汇川");
        adnLocalNames.put(4, "弘顺");
        adnLocalNames.put(6, "铠甲");
        adnLocalNames.put(7, "百度");
        adnLocalNames.put(20, "乐游");
        adnLocalNames.put(8, "快手");
        adnLocalNames.put(9, "阿里妈妈");
        adnLocalNames.put(21, "阿里妈妈UC");
        adnLocalNames.put(10, "华为");
        adnLocalNames.put(-1, "趣头条");
        adnLocalNames.put(11, "京东");
        adnLocalNames.put(17, "游可赢");
        adnLocalNames.put(18, "TANX");
        adnLocalNames.put(22, "Aad");
        adnLocalNames.put(23, "爱奇艺");
        adnLocalNames.put(25, "VIVO");
        adnLocalNames.put(24, "米盟");
        adnLocalNames.put(26, "OPPO");
        adnLocalNames.put(27, "趣盟");
        adnLocalNames.put(16, "XSS");
        adnLocalNames.put(28, "多盟");
    }

    private static void initAdTypeNames() {
        adTypeNames = new SparseArray<>();

        // Keys are api type codes as returned by getApiType; code 8 and any unlisted code map to
        // "none".
        adTypeNames.put(1, "Native");
        adTypeNames.put(2, "Banner_300_250");
        adTypeNames.put(3, "Banner_320_50");
        adTypeNames.put(4, "Banner_320_100");
        adTypeNames.put(5, "Interstitial");
        adTypeNames.put(6, "RewardedVideo");
        adTypeNames.put(7, "Splash");
        adTypeNames.put(9, "FullScreen");
        adTypeNames.put(100, "Unified");
    }

    public static boolean isBiddingAdnId(int adnId) {
        // Static so callers can test a raw id without building an instance; only ids 2, 3 and 18
        // count.
        return (adnId == 2 || adnId == 3 || adnId == 18);
    }
}
