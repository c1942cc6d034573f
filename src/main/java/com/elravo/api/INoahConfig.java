/*
 * The SDK asks these for debug settings. They give a forced style id per slot and type, an
 * infoflow test mode and server URL, and on/off switches for each HC debug API by ad type. They
 * also give extra query parameters for debug or mock requests.
 */
package com.elravo.api;

import android.content.Context;

import java.util.Map;

/**
 * Debug switches of the SDK (test servers, mock APIs, forced styles).
 */
public interface INoahConfig {

    String getDebugStyleId(Context context, String slotKey, String type);

    int getInfoflowTestMode();

    String getInfoflowTestServerUrl();

    boolean isEnableHCNativeTestMode();

    boolean isHCDebugXssApiInfoFlowEnable(Context context);

    boolean isHCDebugXssApiUvcFullVideoEnable(Context context);

    boolean isHCDebugNativeApiNativeEnable(Context context);

    boolean isHCDebugNativeApiRewardVideoEnable(Context context);

    boolean isHCDebugNativeApiInterstitialEnable(Context context);

    boolean isHCDebugNativeApiSplashEnable(Context context);

    Map<String, String> getHCDebugApiQueryParams(Context context);

    /**
     * Unlike getHCDebugApiQueryParams, these parameters are looked up by slot key from that slot's
     * config.
     */
    Map<String, String> getHCMockQueryParamsFromSlotConfig(String slotKey);

    boolean isHCApiMockEnable();
}
