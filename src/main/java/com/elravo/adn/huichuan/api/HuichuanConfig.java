/*
 * Keeps process-wide SDK settings in static fields that hold Java defaults until a
 * HuichuanConfigBuilder's init copies its values over them; after that, any code reads them
 * through the static getters. Each builder setter stores one value and returns the builder, so
 * calls can be chained, and no value reaches the statics until init runs. Each init call
 * overwrites every non-final static field, so values never set on that builder come through as
 * null, false, zero or the builder's own defaults. Three nested interfaces let the host app hand
 * in location, OAID and JSON-result objects, which are only stored here.
 */
package com.elravo.adn.huichuan.api;

import android.content.Context;

import com.elravo.api.SdkDebugEnvoy;

import org.json.JSONObject;

/**
 * @ClassName: HuichuanConfig
 * @Description: 应用配置
 */
public class HuichuanConfig {

    //是否是调试模式，在调试模式，打印LOG
    public static boolean DEBUG = false;

    /**
     * Fixed ad-type strings; being final, they are the only statics that init never touches.
     */
    public static final String NATIVE_TYPE = "native";
    public static final String REWARD_VIDEO_TYPE = "rewardvideo";
    public static final String SPLASH_TYPE = "splash";

    /**
     * False before init, but a builder starts it at true, so after init it reads true unless
     * setDefaultEnabled(false) was called.
     */
    private static boolean defaultEnabled;
    /*
     * 是否可以缓存
     */
    private static boolean cacheEnabled;
    /*
     * 是否可以打印日志
     */
    private static boolean logEnabled;
    /**
     * False until init copies the builder's value, which is also false unless
     * setPrivacyEnabled(true) was called.
     */
    private static boolean privacyEnabled;
    /*
     * 应用名称
     */
    private static String appName;
    /*
     * 操作系统类型
     */
    private static String osType;
    /*
     * app的versionCode
     */
    private static String appVersion;
    /**
     * app 的versionName
     */
    private static String appVersionName;
    /*
     * 用户id
     */
    private static String userId;
    /*
     * appIdentifier
     */
    private static String appIdentifier;
    /*
     * secretKey
     */
    private static String secretKey;
    /*
     * packageName
     */
    private static String packageName;
    /**
     * Fixed OAID strings copied by init; they are kept apart from oaidProvider, so getOAID returns
     * only this stored value and never asks the provider.
     */
    private static String oaid;
    private static String oaid2;
    /*
     * sdkChannel
     */
    private static String sdkChannel;
    /*
     * 授权
     */
    private static boolean authEnabled;
    /*
     * appKey
     */
    private static String appKey;
    /*
     * appSecret
     */
    private static String appSecret;
    /*
    * appId
    * */
    private static String appId;
    /*
    * 高德AmapCode
    * */
    private static String amapCode;
    /*
     * 广告位参数
     */
    private static String[] adTypes;
    /*
     * 是否请求信息流广告
     */
    private static boolean nativeEnabled;
    /*
     * 是否请求激励视频广告
     */
    private static boolean rewardVideoEnabled;
    /*
    *  默认广告使用数据流
     */
    private static boolean dataEnabled = true;
    /*
     * 单个广告位获取广告最大数量
     */
    private static int maxCount;
    /*
     * 是否是测试模式
     */
    private static boolean testEnv;
    /*
     * 投放渠道类型
     */
    private static int platformType;

    // 位置信息提供者
    private static LocationProvider locationProvider;

    /**
     * Null before init, and still null after init if setJsonCallback was never called, so
     * getJsonCallback can return null.
     */
    private static JsonCallback jsonCallback = null;
    /**
     * Stays null unless setOaidProvider was called on the builder before init.
     */
    private static OaidProvider oaidProvider = null;

    /**
     * False before init; the builder starts it at true, so it reads true after init unless
     * setAccessEnabled(false) was called.
     */
    private static boolean accessEnabled;

    /**
     * Same pattern as accessEnabled: false before init, true afterwards unless the builder turned
     * it off.
     */
    private static boolean reportEnabled;

    /**
     * 是否未开启信息流测试模式
     */
    public static boolean isNotNativeTestMode() {
        // Reads the SdkDebugEnvoy singleton on every call instead of a stored field, so it tracks
        // that flag's current state and does not depend on init; it returns true when native test
        // mode is off.
        return !SdkDebugEnvoy.getInstance().isEnableHCNativeTestMode();
    }


    /**
     * Returns the oaid string set on the builder, or null if none was set or init has not run.
     */
    public static String getOAID() {
        return oaid;
    }

    public static String getOAID2() {
        return oaid2;
    }

    public static boolean isAuthEnabled() {
        return authEnabled;
    }

    public static String getSdkChannel() {
        return sdkChannel;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAmapCode() {
        return amapCode;
    }

    public static int getPlatformType() {
        return platformType;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }

    public static String getAppIdentifier() {
        return appIdentifier;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public static JsonCallback getJsonCallback() {
        return jsonCallback;
    }

    public static OaidProvider getOaidProvider() {
        return oaidProvider;
    }

    public static boolean isAccessEnabled() {
        return accessEnabled;
    }

    public static boolean isReportEnabled() {
        return reportEnabled;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getAppVersionName() {
        return appVersionName;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Null before init; after init it is "android" unless setOsType supplied another value.
     */
    public static String getOsType() {
        return osType;
    }

    public static String getAppName() {
        return appName;
    }

    public static boolean isNativeEnabled() {
        return nativeEnabled;
    }

    public static boolean isDefaultEnabled() {
        return defaultEnabled;
    }

    public static boolean isRewardVideoEnabled() {
        return rewardVideoEnabled;
    }

    /**
     * Null before init; after init it is "0" unless setPlatformCode supplied another value.
     */
    public static String getPlatformCode() {
        return platformCode;
    }

    /**
     * Returns the same array object that was passed to setAdTypes, so a later change to that
     * array's elements shows through here.
     */
    public static String[] getAdTypes() {
        return adTypes;
    }

    /**
     * Declared below the getters, but static fields are visible to all static methods regardless
     * of order; null until init.
     */
    private static Context appContext;

    /*
     * 投放渠道
     */
    private static String platformCode;

    /**
     * Returns whatever Context was given to setAppContext, or null if init has not run or none was
     * given.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static boolean isPrivacyEnabled() {
        return privacyEnabled;
    }


    /**
     * Reads 0 both before init and when the builder's maxCount was never set, so 0 alone cannot
     * tell the two cases apart.
     */
    public static int getMaxCount() {
        return maxCount;
    }

    /**
     * True both before init and by builder default; it becomes false only after
     * setDataEnabled(false) followed by init.
     */
    public static boolean isDataEnabled() {
        return dataEnabled;
    }

    /**
     * Collects settings in its own instance fields and publishes them only in init. A builder can
     * be reused: calling init again copies its current values, including ones changed since the
     * last call.
     */
    public static class HuichuanConfigBuilder {
        private Context mAppContext;
        private String mAppName;
        private boolean mDebug;
        private String userId;
        /**
         * Several builder defaults differ from the static ones: defaultEnabled, accessEnabled and
         * reportEnabled start true here but false in HuichuanConfig, osType starts as "android"
         * instead of null, and platformCode starts as "0" instead of null.
         */
        private boolean defaultEnabled = true;
        private String osType = "android";
        private boolean cacheEnabled;
        private boolean logEnabled;
        private boolean privacyEnabled;
        private String appVersion;
        private String appVersionName;
        private String appKey, appSecret, appId, amapCode;
        private String appIdentifier, secretKey, packageName;
        private LocationProvider locationProvider;
        private JsonCallback jsonCallback;
        private boolean accessEnabled = true;
        private boolean reportEnabled = true;
        private String oaid;
        private String oaid2;
        private boolean authEnabled;
        private String sdkChannel;
        /**
         * No default, so getAdTypes returns null after init unless setAdTypes was called.
         */
        private String[] adTypes;

        /**
         * Starts false, so native ads are reported as disabled after init unless
         * setNativeEnabled(true) was called.
         */
        private boolean nativeEnabled;
        /*
         * 是否请求激励视频广告
         */
        private boolean rewardVideoEnabled;
        /*
         * 默认广告使用数据流
         */
        private boolean dataEnabled = true;

        private int maxCount = 0;

        private boolean testEnv;
        private int platformType;

        /**
         * 投放渠道
         */
        private String platformCode = "0";

        private OaidProvider oaidProvider;

        /**
         * Each setter stores its argument as given, null included, and returns this for chaining;
         * a later call for the same setting replaces the earlier value.
         */
        public HuichuanConfigBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public HuichuanConfigBuilder setAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
            return this;
        }

        public HuichuanConfigBuilder setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public HuichuanConfigBuilder setOaid2(String oaid2) {
            this.oaid2 = oaid2;
            return this;
        }

        public HuichuanConfigBuilder setAuthEnabled(boolean authEnabled) {
            this.authEnabled = authEnabled;
            return this;
        }

        public HuichuanConfigBuilder setSdkChannel(String sdkChannel) {
            this.sdkChannel = sdkChannel;
            return this;
        }

        public HuichuanConfigBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public HuichuanConfigBuilder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public HuichuanConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public HuichuanConfigBuilder setAmapCode(String amapCode) {
            this.amapCode = amapCode;
            return this;
        }

        /**
         * Stored separately from setOaid and setOaid2; init copies both, and nothing here fills
         * the oaid strings from the provider.
         */
        public HuichuanConfigBuilder setOaidProvider(OaidProvider oaidProvider) {
            this.oaidProvider = oaidProvider;
            return this;
        }

        public HuichuanConfigBuilder setAppIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        public HuichuanConfigBuilder setSecretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        public HuichuanConfigBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public HuichuanConfigBuilder setLocationProvider(LocationProvider locationProvider) {
            this.locationProvider = locationProvider;
            return this;
        }

        public HuichuanConfigBuilder setJsonCallback(JsonCallback callback) {
            this.jsonCallback = callback;
            return this;
        }

        public HuichuanConfigBuilder setAccessEnabled(boolean accessEnabled) {
            this.accessEnabled = accessEnabled;
            return this;
        }

        public HuichuanConfigBuilder setReportEnabled(boolean reportEnabled) {
            this.reportEnabled = reportEnabled;
            return this;
        }

        public HuichuanConfigBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public HuichuanConfigBuilder setOsType(String osType) {
            this.osType = osType;
            return this;
        }

        /**
         * Kept in mAppName on the builder and copied to the static appName by init.
         */
        public HuichuanConfigBuilder setAppName(String appName) {
            this.mAppName = appName;
            return this;
        }

        public HuichuanConfigBuilder setAppContext(Context context) {
            this.mAppContext = context;
            return this;
        }

        /**
         * Feeds the public DEBUG field; unlike the other settings, DEBUG can also be changed
         * directly by any code after init.
         */
        public HuichuanConfigBuilder setDebug(boolean debug) {
            this.mDebug = debug;
            return this;
        }

        public HuichuanConfigBuilder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public HuichuanConfigBuilder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public HuichuanConfigBuilder setPlatformCode(String platformCode) {
            this.platformCode = platformCode;
            return this;
        }

        public HuichuanConfigBuilder setPrivacyEnabled(boolean privacyEnabled) {
            this.privacyEnabled = privacyEnabled;
            return this;
        }

        public HuichuanConfigBuilder setDefaultEnabled(boolean defaultEnabled) {
            this.defaultEnabled = defaultEnabled;
            return this;
        }

        /**
         * Keeps a reference to the caller's array rather than a copy, and init passes that same
         * reference on.
         */
        public HuichuanConfigBuilder setAdTypes(String[] adTypes) {
            this.adTypes = adTypes;
            return this;
        }

        public HuichuanConfigBuilder setNativeEnabled(boolean nativeEnabled) {
            this.nativeEnabled = nativeEnabled;
            return this;
        }

        public HuichuanConfigBuilder setRewardVideoEnabled(boolean rewardVideoEnabled) {
            this.rewardVideoEnabled = rewardVideoEnabled;
            return this;
        }

        public HuichuanConfigBuilder setDataEnabled(boolean dataEnabled) {
            this.dataEnabled = dataEnabled;
            return this;
        }

        public HuichuanConfigBuilder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public HuichuanConfigBuilder setTestEnv(boolean testEnv) {
            this.testEnv = testEnv;
            return this;
        }

        public HuichuanConfigBuilder setPlatformType(int platformType) {
            this.platformType = platformType;
            return this;
        }

        /**
         * Copies every builder field onto the matching static in one pass. Example: a builder on
         * which only setAppContext(ctx) was called leaves appContext set to ctx, appKey and userId
         * null, osType "android", platformCode "0", accessEnabled and reportEnabled true, and
         * maxCount 0.
         */
        public void init() {
            HuichuanConfig.appContext = mAppContext;
            // DEBUG is a public field, so this value holds only until some other code assigns it.
            HuichuanConfig.DEBUG = mDebug;
            HuichuanConfig.defaultEnabled = defaultEnabled;
            HuichuanConfig.cacheEnabled = cacheEnabled;
            HuichuanConfig.logEnabled = logEnabled;
            HuichuanConfig.privacyEnabled = privacyEnabled;
            HuichuanConfig.appName = mAppName;
            HuichuanConfig.osType = osType;
            HuichuanConfig.appVersion = appVersion;
            HuichuanConfig.appVersionName = appVersionName;
            HuichuanConfig.userId = userId;
            HuichuanConfig.appIdentifier = appIdentifier;
            HuichuanConfig.secretKey = secretKey;
            HuichuanConfig.packageName = packageName;
            HuichuanConfig.locationProvider = locationProvider;
            HuichuanConfig.jsonCallback = jsonCallback;
            HuichuanConfig.accessEnabled = accessEnabled;
            HuichuanConfig.reportEnabled = reportEnabled;
            HuichuanConfig.oaid = oaid;
            HuichuanConfig.oaid2 = oaid2;
            HuichuanConfig.authEnabled = authEnabled;
            HuichuanConfig.sdkChannel = sdkChannel;
            HuichuanConfig.appSecret = appSecret;
            HuichuanConfig.appKey = appKey;
            HuichuanConfig.appId = appId;
            HuichuanConfig.amapCode = amapCode;
            HuichuanConfig.platformCode = platformCode;
            HuichuanConfig.adTypes = adTypes;
            HuichuanConfig.rewardVideoEnabled = rewardVideoEnabled;
            HuichuanConfig.nativeEnabled = nativeEnabled;
            HuichuanConfig.dataEnabled = dataEnabled;
            HuichuanConfig.maxCount = maxCount;
            HuichuanConfig.testEnv = testEnv;
            HuichuanConfig.platformType = platformType;
            HuichuanConfig.oaidProvider = oaidProvider;
        }
    }

    /**
     * Implemented by the host app; longitude, latitude and nx are all returned as Strings.
     * HuichuanConfig only stores the instance and calls none of these methods.
     */
    public interface LocationProvider {
        String getLongitude();

        String getLatitude();

        String getNx();
    }

    /**
     * Receives a JSONObject result. The config just holds the instance for others to fetch through
     * getJsonCallback.
     */
    public interface JsonCallback {
        void onResult(JSONObject json);
    }

    /**
     * A source of OAID values separate from the fixed oaid strings; it is stored and returned by
     * getOaidProvider but never called here.
     */
    public interface OaidProvider {
        String getOAID();

        String getOAID2();
    }

}
