package com.elravo.sdk.stats;

import com.elravo.api.SdkDebugEnvoy;
import com.elravo.sdk.common.model.StatsEvent;

/**
 * Whether an event gets the auto-test fields: only while the SDK's debug mode is on.
 */
public class StatsFilter {

    public static boolean shouldRecord(StatsEvent event) {
        // A null event is never recorded, whatever the debug mode.
        return event != null && SdkDebugEnvoy.getInstance().isDebugEnable();
    }
}
