/*
 * Process-wide entry point. init stores the context and the caller's app ids, starts AdTool with
 * its slot config and drop counts, and registers the install receiver. It then starts each network
 * SDK with the id that getAppId resolves, and starts the app log only when the ADX manager enables
 * it. After init, getAdManager hands out the UnionAdLoader singleton, and getContext returns the
 * application, which is null before init.
 */
package com.lannevel.union.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.UnionCustomController;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.adxloader.AppLogInitializer;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.NoahAdManager;
import com.lannevel.union.sdk.adxloader.OppoAdManager;
import com.lannevel.union.sdk.adxloader.SigmobAdBridge;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;
import com.lannevel.union.sdk.bidding.AdDropManager;
import com.lannevel.union.sdk.bidding.AdSlotManager;
import com.lannevel.union.sdk.bidding.UnionAdLoader;
import com.lannevel.union.sdk.receiver.InstalledReceiver;
import com.lannevel.union.sdk.report.StatisticsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 聚合广告SDK入口：一次初始化整个广告栈（自有ADX、各广告网络、安装监听），并交付广告管理器
 */
public final class AdUnionTool {
    private static final AdUnionTool instance = new AdUnionTool();

    public final AdSlotManager adSlotManager = new AdSlotManager();
    private final StatisticsManager statisticsManager = new StatisticsManager();
    /**
     * putAll merges, so a second init adds or overwrites keys but never removes earlier ones.
     */
    private final Map<String, String> appIds = new HashMap<>();
    private Context context;
    private boolean preloadByManual;

    public static AdUnionTool getAdTool() {
        return instance;
    }

    /**
     * @param appIds 各广告网络的应用id，key 为广告源：gdt、tt、ks、ssp、op、smb（appId&appKey）、noah
     * @param controller 头条SDK初始化完成时回调，可为空
     */
    public void init(Application application, Map<String, String> appIds, boolean debug,
            UnionCustomController controller) {
        context = application;
        if (appIds != null) {
            this.appIds.putAll(appIds);
        }
        // AdTool is set up before the network SDKs because getAppId, which each of them uses,
        // reads its ADX manager's ids.
        AdTool.getAdTool().init(application, GlobalConfig.getDeviceId(application), debug);
        AdTool.getAdTool().loadAdSlotConfig();
        AdDropManager.loadDropCounts();

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: URI, so without this scheme the filter matches
        // nothing.
        filter.addDataScheme("package");
        // Registered on the application for the life of the process; a second init registers
        // another receiver.
        application.registerReceiver(new InstalledReceiver(), filter);

        // A source missing from both id maps reaches its SDK as null.
        GdtAdHelper.initSdk(application, getAppId("gdt"));
        TtAdLoader.init(application, getAppId("tt"), debug, controller);
        KsAdAdapter.initSdk(application, getAppId("ks"), debug);
        SspAdManager.initSdk(application, getAppId("ssp"), debug);
        OppoAdManager.initSdk(application, getAppId("op"), debug);
        SigmobAdBridge.initSdk(application, getAppId("smb"));
        NoahAdManager.initSdk(application, getAppId("noah"));
        if (AdTool.getAdTool().getAdxManager().isUROIEnable()) {
            AppLogInitializer.initAppLog(application, AdTool.getAdTool().getAdxManager().getUROIAppId(), debug);
        }
        BLogger.d("UAD_LOG", "AdUnionTool init appIds=" + this.appIds);
    }

    public UnionAdManager getAdManager() {
        return UnionAdLoader.getInstance();
    }

    public Context getContext() {
        return context;
    }

    /**
     * 广告源的应用id：服务器配置下发的优先，否则用初始化时传入的
     */
    public String getAppId(String source) {
        // With served ids {"tt":"5001","gdt":""} and init ids {"tt":"4000","gdt":"9"}, tt resolves
        // to "5001" and gdt to "9", because an empty served id falls through to the init ids.
        Map<String, String> configIds = AdTool.getAdTool().getAdxManager().getAppIds();
        if (configIds != null && !TextUtils.isEmpty(configIds.get(source))) {
            return configIds.get(source);
        }
        return appIds.get(source);
    }

    public StatisticsManager getStatisticsManager() {
        return statisticsManager;
    }

    /**
     * 由宿主手动预加载视频时，广告关闭后不再自动预加载
     */
    public void setPreloadByManual(boolean preloadByManual) {
        // The flag starts false; it is only stored here.
        this.preloadByManual = preloadByManual;
    }

    public boolean isPreloadByManual() {
        return preloadByManual;
    }
}
