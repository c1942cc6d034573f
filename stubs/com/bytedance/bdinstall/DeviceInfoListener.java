// Stand-in for the ByteDance install/device-register SDK (bdinstall): the listener handed the device info header.
package com.bytedance.bdinstall;

import org.json.JSONObject;

public interface DeviceInfoListener {
    void onDeviceInfo(JSONObject info);
}
