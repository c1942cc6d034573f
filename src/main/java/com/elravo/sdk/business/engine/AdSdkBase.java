/*
 * Holds the SDK's process-wide context. init sets the static application, context, global config
 * and config manager, and registers the class loader with RemoteUseLoaderManager. Each instance
 * holds the configs, caches and host-supplied helpers for its subclass, and the most recently
 * constructed instance is what getInstance returns. Static getters return the fields as stored, so
 * most give null before init, while the helpers built on the global config or its provider check
 * for null and return null. File paths are built under the app's files directory.
 */
package com.elravo.sdk.business.engine;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.elravo.adn.extend.IAdverConfigManager;
import com.elravo.api.GlobalConfig;
import com.elravo.api.IAdCommonParamProvider;
import com.elravo.api.IAdStatCommonParamProvider;
import com.elravo.api.IAdTurnPage;
import com.elravo.api.IRealTimeDataCallback;
import com.elravo.api.ISdkLoginPhone;
import com.elravo.api.ISdkShareNotify;
import com.elravo.api.IUCParamsFetcher;
import com.elravo.api.IUcLinkHelper;
import com.elravo.api.InitCallback;
import com.elravo.api.SdkConfig;
import com.elravo.remote.ISdkClassLoader;
import com.elravo.remote.RemoteUseLoaderManager;
import com.elravo.remote.ShellAdContext;
import com.elravo.sdk.business.cache.AdPool;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.stats.session.SessionStatsManager;
import com.elravo.sdk.stats.wa.WaStatsManager;
import com.elravo.sdk.util.ContextUtil;
import com.elravo.sdk.util.LoadFlow;

import java.io.File;

public abstract class AdSdkBase implements ShellAdContext {

    private static Application application;
    private static Context sContext;

    public static final String  UTDID_CACHE                = "utdidcache";


    private static GlobalConfig globalConfig;
    private static IAdverConfigManager sAdverConfigManager;


    protected com.elravo.sdk.business.config.local.LocalConfig localConfig;
    protected ConfigStore serverConfig;
    private SdkConfig sdkConfig;
    protected AdPool adCache;

    /**
     * Every constructor call writes this, so a second instance replaces the first.
     */
    private static volatile AdSdkBase sInstance;

    protected AdSdkBase() {
        sInstance = this;
    }

    /**
     * The SDK context made at init; null before.
     */
    public static AdSdkBase getInstance() {
        return sInstance;
    }

    /**
     * app must be non-null because its context is read. The class loader is kept by
     * RemoteUseLoaderManager, not here, and getUseLoader reads it back from there.
     */
    public static void init(Application app, GlobalConfig config, IAdverConfigManager mag, ISdkClassLoader sdkClassLoader) {
        application = app;
        sAdverConfigManager = mag;
        sContext = app.getApplicationContext();
        globalConfig = config;
        RemoteUseLoaderManager.updateUseLoader(sdkClassLoader);
    }

    /**
     * 设置初始化回调，默认实现为空。
     */
    public void setInitCallback(InitCallback initCallback) {

    }

    public boolean isInitFinish() {
        // The default reports finished, so AdEngine.preload goes ahead for any subclass that keeps
        // this version.
        return true;
    }

    /**
     * 设置 SdkConfig
     */
    public void setSdkConfig(SdkConfig config) {
        sdkConfig = config;
    }


    /**
     * 获取服务端配置
     *
     * @return 服务端配置
     */
    public ConfigStore getServerConfig() {
        return serverConfig;
    }

    /**
     * 汇川点击链接中的宏（点击坐标、摇一摇参数等）是否替换，服务端开关 replace_hc_url_params
     */
    public boolean shouldReplaceHcUrlParams() {
        // Example: a null server config gives false; a config without the key falls back to 1 and
        // gives true; any value other than 1 gives false.
        return serverConfig != null && serverConfig.getInt("replace_hc_url_params", 1) == 1;
    }

    /**
     * 获取 SdkConfig
     */
    @Override
    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    @Override
    public GlobalConfig getShellGlobalConfig() {
        return globalConfig;
    }

    /**
     * 获取广告对象的缓存类
     *
     * @return 获取广告对象的缓存类
     */
    public AdPool getAdCache() {
        return adCache;
    }


    public static Context getApplicationContext() {
        return sContext;
    }

    @Override
    public Context getAppContext() {
        return sContext;
    }

    /**
     * 获取 Application 的 Resources
     *
     * @return Resources
     */
    public static Resources getResources2() {
        // Also works before init, because getApplication falls back to ContextUtil.
        return getApplication().getResources();
    }

    /**
     * 获取当前使用的编包类加载器
     */
    public static ISdkClassLoader getUseLoader() {
        return RemoteUseLoaderManager.getUseLoader();
    }

    private static boolean testEnabled;

    public static void setTestEnabled(boolean enable) {
        testEnabled = enable;
    }

    public static boolean isDevMode() {
        return false;
    }

    public static IAdverConfigManager getAdverConfigManager() {
        return sAdverConfigManager;
    }


    public abstract SessionStatsManager getSessionStatsManager();

    public abstract WaStatsManager getWaStatsManager();

    public abstract LoadFlow getLoadFlow();

    public abstract WaStatsManager getFreqWaStatsManager();

    public abstract WaStatsManager getEventWaStatsManager();

    public abstract com.elravo.sdk.business.config.local.LocalConfig getLocalConfig();

    public static Application getApplication() {
        // A non-null fallback result is cached, so ContextUtil is asked again only while it keeps
        // returning null.
        if (application != null) {
            return application;
        }

        application = ContextUtil.getApplication();
        return application;
    }





    /**
     * 获取全局配置
     *
     * @return 全局配置
     */
    public static GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public static IRealTimeDataCallback getRealTimeDataCallback() {
        // A missing global config yields null rather than throwing; the two getters below follow
        // the same rule.
        return globalConfig == null ? null : globalConfig.getRealTimeDataCallback();
    }

    public IAdTurnPage getAdTurnPage() {
        return globalConfig == null ? null : globalConfig.getAdTurnPage();
    }

    public IAdStatCommonParamProvider getAdStatCommonParamProvider() {
        return globalConfig == null ? null : globalConfig.getAdStatCommonParamProvider();
    }

    /**
     * Host-supplied helpers; each stays null until its setter is called, and its getter returns it
     * as stored.
     */
    private ISdkShareNotify sdkShareNotify;
    private ISdkLoginPhone sdkLoginPhone;
    private IUCParamsFetcher ucParamsFetcher;

    /**
     * 宿主 app 提供的微信分享、手机号登录、UC 参数能力，供落地页 JS API 使用
     */
    public void setSdkShareNotify(ISdkShareNotify shareNotify) {
        sdkShareNotify = shareNotify;
    }

    public ISdkShareNotify getSdkShareNotify() {
        return sdkShareNotify;
    }

    public void setSdkLoginPhone(ISdkLoginPhone loginPhone) {
        sdkLoginPhone = loginPhone;
    }

    public ISdkLoginPhone getSdkLoginPhone() {
        return sdkLoginPhone;
    }

    public void setUCParamsFetcher(IUCParamsFetcher fetcher) {
        ucParamsFetcher = fetcher;
    }

    public IUCParamsFetcher getUCParamsFetcher() {
        return ucParamsFetcher;
    }

    private IUcLinkHelper ucLinkHelper;

    /**
     * 宿主 app 提供的 UC 链接（uclink://）调起能力，汇川广告的小游戏、外部打开链接使用
     */
    public void setUcLinkHelper(IUcLinkHelper helper) {
        ucLinkHelper = helper;
    }

    public IUcLinkHelper getUcLinkHelper() {
        return ucLinkHelper;
    }

    /**
     * 广告请求是否加密，服务端开关 encrypt_request
     */
    public boolean isEncryptRequest() {
        // Read from sdkConfig, so this is false until setSdkConfig has been given a config.
        return sdkConfig != null && sdkConfig.getEncryptRequest();
    }

    /**
     * Returns null when there is no global config or no provider, which callers cannot tell apart
     * from a provider that returns null.
     */
    public static Object getAppCommonParam(String key) {
        if (getGlobalConfig() != null) {
            IAdCommonParamProvider provider = getGlobalConfig().getAdCommonParamProvider();
            if (provider != null) {
                return provider.getAppCommonParams(key);
            }
        }
        return null;
    }

    public static Object setAppCommonParam(IAdCommonParamProvider.AppCommonParamsMethod method, Object param) {
        if (getGlobalConfig() != null) {
            IAdCommonParamProvider provider = getGlobalConfig().getAdCommonParamProvider();
            if (provider != null) {
                return provider.setAppCommonParams(method, param);
            }
        }
        return null;
    }

    public static String getNoahAdsDir() {
        // Needs init first, since getApplicationContext is null before it. Example:
        // getRtConfigFile("a") gives the files directory followed by noah_ads, rt_config and a,
        // joined with the platform separator.
        return getApplicationContext().getFilesDir().getPath() + File.separator + "noah_ads";
    }

    public static String getNoahAdsFile(String fileName) {
        return getNoahAdsDir() + File.separator + fileName;
    }

    public static String getRtConfigFile(String fileName) {
        return getNoahAdsDir() + File.separator + "rt_config" + File.separator + fileName;
    }

    /**
     * SDK 是否未初始化。
     *
     * @return 是否未初始化
     */
    public static boolean isUninitialized() {
        // True when init has not stored a context or when no class loader is registered with
        // RemoteUseLoaderManager.
        return getApplicationContext() == null || getUseLoader() == null;
    }



}
