package com.elravo.sdk.util;

import com.elravo.sdk.service.AdContextProvider;

/**
 * Ids of this app as the SDK knows it.
 */
public class DeviceIdUtil {

    /**
     * The app key the SDK was started with.
     */
    public static String getAppId() {
        return AdContextProvider.getAdContext().getAppKey();
    }
}
