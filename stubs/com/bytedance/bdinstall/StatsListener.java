// Stand-in for the ByteDance install/device-register SDK (bdinstall): its stats listener interface.
package com.bytedance.bdinstall;

public interface StatsListener {
    void onEvent(String category, String action, String label);

    void onEvent(boolean isSuccess, String category, String action, String appId, String channel, String version, String errorMessage);
}
