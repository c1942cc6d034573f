/*
 * HeaderLoader that keeps the context and install config it is given. When loaded, it only writes
 * a debug log line, adds nothing to the JSON, and always returns true.
 */
package device.identity;

import android.content.Context;

import com.bytedance.bdinstall.InstallConfig;
import com.bytedance.bdinstall.InstallLogger;

import org.json.JSONException;
import org.json.JSONObject;

final class TraitCollector extends HeaderLoader {
    private final Context context;
    private final InstallConfig callback;

    TraitCollector(Context context, InstallConfig callback) {
        super(true, false);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected boolean doLoad(JSONObject dest) throws JSONException, SecurityException {

        InstallLogger.debug("IAppTraitCallback = " + null);
        return true;
    }

}
