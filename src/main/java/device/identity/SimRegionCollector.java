/*
 * Header loader that writes the SIM country ISO code from TelephonyManager into root under
 * "sim_region", then returns true.
 */
package device.identity;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bytedance.bdinstall.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SimRegionCollector extends HeaderLoader {
    private final Context context;

    SimRegionCollector(Context context) {
        super(true, false);
        this.context = context;
    }

    @Override
    protected boolean load(JSONObject root) throws JSONException {
        TelephonyManager tm = (TelephonyManager) this.context.getSystemService("phone");
        // getSimCountryIso returns an empty string when the code is unavailable, and that value is
        // passed to JsonUtils.put as it is.
        String simRegion = tm.getSimCountryIso();
        JsonUtils.put(root, "sim_region", simRegion);
        return true;
    }
}
