/*
 * Process-wide singleton that stores the app context, device id and debug flag passed to init; its
 * getters return null or false until init has been called. It hands out the manager singleton and
 * records when slot config loading last started. It also starts config uploads, slot config loads
 * and log-token refreshes through other components.
 */
package com.lannevel.adx.sdk;

import android.content.Context;

import com.g.is.ReportEngine;
import com.lannevel.adx.sdk.ad.AdDispatcher;
import com.lannevel.adx.sdk.manager.AdManagerImpl;
import com.lannevel.adx.sdk.manager.SlsConfigManager;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;

/**
 * The exchange's entry: holds the app context, the debug flag and the device id, and hands out the manager.
 */
public final class AdTool {
    private static final AdTool instance = new AdTool();
    /**
     * Set to the wall-clock time at the start of loadAdSlotConfig, before either request is made,
     * and static, so it is shared rather than held per instance.
     */
    private static long lastLoadAdSlotConfigTime;

    private Context context;
    private boolean debug;
    private String deviceId;

    public static AdTool getAdTool() {
        return instance;
    }

    public static long getLastLoadAdSlotConfigTime() {
        return lastLoadAdSlotConfigTime;
    }

    public void init(Context context, String deviceId, boolean debug) {
        this.context = context;
        this.deviceId = deviceId;
        this.debug = debug;
    }

    public LiquidAdManager getAdxManager() {
        return AdManagerImpl.getInstance();
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Fetches the ad settings and the unit-slot settings from the exchange's server into the preferences
     * that AdManagerImpl reads.
     */
    public void loadAdSlotConfig() {
        lastLoadAdSlotConfigTime = System.currentTimeMillis();
        AdDispatcher.uploadConfig(null);
        AdDispatcher.loadSlotConfig();
    }

    public void refreshSLSToken(Context context) {
        SlsConfigManager.requestSlsConfig(context, new SlsConfigManager.SlsConfigCallback() {
            @Override
            public void slsConfigCallback(String keyId, String keySecret, String token) {
                // The refreshing flag is cleared as soon as credentials arrive. They are passed to
                // the report engine only when peekInstance returns one.
                SlsConfigManager.tokenRefreshing = false;
                BLogger.d(SlsConfigManager.tag, "refreshSLSToken...");
                if (ReportEngine.peekInstance() != null) {
                    ReportEngine.peekInstance().updateSecurityToken(keyId, keySecret, token);
                }
            }
        });
    }
}
