/*
 * Reads noah_slider_timeout for the slot from the server config and gives 0 when it is not set.
 */
package com.elravo.sdk.business.interact;

import com.elravo.sdk.service.AdContextProvider;

/**
 * 信息流滑动控件的超时云控配置
 */
public class SliderTimeoutConfig {

    private static final String KEY = "noah_slider_timeout";

    public static int getTimeout(String slotKey) {
        return AdContextProvider.getAdContext().getServerConfig().getIntOrDefault(slotKey, KEY, 0);
    }
}
