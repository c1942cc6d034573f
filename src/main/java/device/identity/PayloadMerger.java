/*
 * The constructor merges the given JSON into a new local JSONObject through JsonUtils.merge.
 */
package device.identity;

import com.bytedance.bdinstall.JsonUtils;

import org.json.JSONObject;

public class PayloadMerger {
    public PayloadMerger(JSONObject json) {
        JSONObject current = new JSONObject();
        JsonUtils.merge(current, json);
    }
}
