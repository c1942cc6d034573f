/*
 * Reads an entry from the installed APK's signing block and joins two of its JSON fields into one
 * string. The APK path comes from ApplicationInfo, with sourceDir preferred over publicSourceDir.
 * ApkSigningBlockReader returns a map of int ids to strings, and the value under 1903654775 is
 * parsed as JSON.
 */
package device.identity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ManifestMetaReader extends ReflectionHelper.ReflectionCall {
    @Override
    public Object invoke(int api, long keyOrDefault, String pkgOrNull, Object valueOrNull) throws Throwable {
        String apkPath;
        Context context = AppHolder.getInstance().getContext();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
        if (ai.sourceDir != null) {
            apkPath = ai.sourceDir;
        } else {
            apkPath = ai.publicSourceDir;
        }
        Map<Integer, String> pairs = ApkSigningBlockReader.readPairsFromFile(apkPath);
        String metaJson = "";
        String rawMeta;
        if (pairs != null && pairs.containsKey(1903654775)) {
            rawMeta = pairs.get(1903654775);
        } else {
            rawMeta = "";
        }
        if (rawMeta != null && rawMeta.length() > 0) {
            // Malformed JSON throws JSONException here, and it propagates out of invoke.
            JSONObject json = new JSONObject(rawMeta);
            String channel = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
            String out = "";
            try {
                // A missing field is replaced by an empty string instead of failing, as is the
                // second field below.
                out = json.getString(channel);
            } catch (JSONException e2) {
            }
            // The result is the first field, a decoded separator, then the second field.
            StringBuilder append = new StringBuilder().append(out);
            String str = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
            metaJson = append.append(str).toString();
            String label = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
            String json2 = "";
            try {
                json2 = json.getString(label);
            } catch (JSONException e3) {
            }
            metaJson = metaJson + json2;
        }
        // When no entry was found the result is empty, and a decoded fallback string is returned
        // in its place.
        String result = metaJson.length() == 0 ? (String) Strings.decode(16777217, 0, 0L, "", new byte[0]) : metaJson;
        return result;
    }
}
