/*
 * Adds the app key from the running package's manifest meta-data to a JSON header object through
 * the HeaderLoader doLoad hook.
 */
package device.identity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyProvider extends HeaderLoader {
    private Context context;

    AppKeyProvider(Context context) {
        super(true, false);
        this.context = context;
    }

    @Override
    protected boolean doLoad(JSONObject dest) throws JSONException, SecurityException {
        String packageName = context.getPackageName();
        try {
            // Without the GET_META_DATA flag, metaData comes back null and the key could never be
            // read.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // If the entry is absent, getString yields null, and JSONObject.put with a null
                // value removes "appkey" instead of storing it.
                dest.put("appkey", appInfo.metaData.getString("UMENG_APPKEY"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and the load is still reported as successful.
            e.printStackTrace();
        }
        return true;
    }
}
