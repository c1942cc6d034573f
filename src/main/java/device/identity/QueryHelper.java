package device.identity;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONArray;

class QueryHelper {
    // Names of the installed packages, as a JSON array.
    static Object of(Context context) {
        JSONArray out = new JSONArray();
        // Flags 0 asks for no extra package details; package visibility rules can shorten this
        // list.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            out.put(info.packageName);
        }
        // Returns the array's JSON text, not the JSONArray itself.
        return out.toString();
    }
}
