/*
 * Carries one JSONObject, set once in the constructor, for callers to read back through getInfo.
 */
package device.identity;

import org.json.JSONObject;

public class DeviceInfoEvent {
    private final JSONObject info;

    public DeviceInfoEvent(JSONObject info) {
        this.info = info;
    }

    public JSONObject getInfo() {
        return info;
    }
}
