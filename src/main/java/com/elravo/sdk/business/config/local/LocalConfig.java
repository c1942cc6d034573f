/*
 * Collects the app and device values once, at construction, into an ordered map: app key, package
 * name and version, user id, OS, OS level, model and SDK version. getValue reads one of them;
 * getCommonParams hands out all of them.
 */
package com.elravo.sdk.business.config.local;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.elravo.sdk.business.engine.NoahAdContext;
import com.elravo.sdk.util.DeviceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the SDK knows of this app and device, sent with every stats upload.
 */
public class LocalConfig {

    /**
     * Insertion order is kept, so the common params come out in the order the constructor puts
     * them.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public LocalConfig(Context context, String appKey) {
        values.put("app_key", appKey);
        values.put("pkg", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            values.put("pkg_vn", info.versionName);
        } catch (Exception e) {
            values.put("pkg_vn", "");
        }
        values.put("utdid", DeviceUtil.getUserId());
        values.put("os", "android");
        values.put("os_ver", String.valueOf(Build.VERSION.SDK_INT));
        values.put("model", Build.MODEL);
        values.put("sdk_vn", NoahAdContext.SDK_VERSION);
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public Map<String, String> getCommonParams() {
        // Returns a fresh copy, so callers may change it without changing later reads.
        return new LinkedHashMap<>(values);
    }
}
