/*
 * Static helpers that report device, app and environment facts, mostly by reading fields of the
 * shared app.device.info.DeviceInfo instance from getInstance() or the static context stored
 * there. setContext must run before getDeviceId2 and getPackageName, which read that context.
 * Other helpers query Build, StatFs storage stats and the WebView user agent directly, and
 * getEscapedUserAgent builds on getUserAgent. Most methods swallow failures and return an empty
 * string or a sentinel value, but getTotalStorageSize, getPackageName and hexStringToBytes let
 * exceptions reach the caller.
 */
package com.g.is;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.UUID;

public class DeviceInfo {
    public static void setContext(Context context) {
        // Stored in a static field of the other DeviceInfo class, so one context serves all later
        // calls until it is replaced.
        app.device.info.DeviceInfo.context = context;
    }

    // Maps the SIM operator code to a short carrier tag.
    public static String getOperatorName() {
        app.device.info.DeviceInfo info = app.device.info.DeviceInfo.getInstance();
        String operator = info.networkOperator;
        String result = "";
        // A null operator, or one that matches no prefix, yields an empty string; for example
        // "46001" fails the first three startsWith checks and returns "lt".
        if (operator != null) {
            if (operator.startsWith("46000") || info.networkOperator.startsWith("46002") || info.networkOperator.startsWith("46007")) {
                result = "yd";
            } else if (info.networkOperator.startsWith("46001") || info.networkOperator.startsWith("46006")) {
                result = "lt";
            } else if (info.networkOperator.startsWith("46003")) {
                result = "dx";
            }
        }
        return result;
    }

    public static String getEmptyValue() {
        // The getInstance() result is discarded here and in the similar getters below, and the
        // returned value does not depend on it.
        app.device.info.DeviceInfo.getInstance();
        return "";
    }

    public static String getDefaultValue() {
        app.device.info.DeviceInfo.getInstance();
        return "unknow";
    }

    public static String getFallbackValue() {
        app.device.info.DeviceInfo.getInstance();
        return "unknow";
    }

    public static String getModel() {
        app.device.info.DeviceInfo.getInstance();
        return Build.MODEL;
    }

    public static String getBrand() {
        app.device.info.DeviceInfo.getInstance();
        return Build.BRAND;
    }

    public static String getManufacturer() {
        app.device.info.DeviceInfo.getInstance();
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        app.device.info.DeviceInfo.getInstance();
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceIdText() {
        app.device.info.DeviceInfo info = app.device.info.DeviceInfo.getInstance();
        String deviceId = "device_id_not_init";
        try {
            // A null deviceUuid makes toString throw NullPointerException, which leaves the
            // "device_id_not_init" sentinel in place.
            deviceId = info.deviceUuid.toString();
        } catch (Exception e) {
            // keep the default while the id is not set
        }
        return deviceId;
    }

    // Reads the telephony device id once, only when READ_PHONE_STATE is granted.
    public static String getDeviceId2() {
        app.device.info.DeviceInfo info = app.device.info.DeviceInfo.getInstance();
        try {
            PackageManager permissionManager = app.device.info.DeviceInfo.context.getPackageManager();
            Context context = app.device.info.DeviceInfo.context;
            PackageManager packageManager = context.getPackageManager();
            String packageName;
            try {
                // Looks up this app's own package name; if the lookup fails, an empty name is
                // passed to the permission check.
                packageName = packageManager.getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                packageName = "";
            }
            if (permissionManager.checkPermission("android.permission.READ_PHONE_STATE", packageName) == PackageManager.PERMISSION_GRANTED
                    && TextUtils.isEmpty(info.imei) && !info.imeiRequested) {
                info.imeiRequested = true;
                info.imei = ((TelephonyManager) app.device.info.DeviceInfo.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info.imei;
    }

    // Decodes a hex string, two characters per byte.
    public static byte[] hexStringToBytes(String hexString) {
        // The input must be non-null and of even length, and the output is half as long.
        byte[] bytes = new byte[hexString.length() / 2];
        char[] chars = hexString.toCharArray();
        int[] nibbles = new int[2];
        int charIndex = 0;
        int byteIndex = 0;
        while (charIndex < chars.length) {
            for (int offset = 0; offset < 2; offset++) {
                int position = charIndex + offset;
                if (chars[position] >= '0' && chars[position] <= '9') {
                    // Subtracting 48, 65 or 97 turns '0'-'9', 'A'-'F' and 'a'-'f' into 0-15; for
                    // "4F", '4' gives 4 and 'F' gives 70 - 65 + 10 = 15.
                    nibbles[offset] = chars[position] - 48;
                } else if (chars[position] >= 'A' && chars[position] <= 'F') {
                    nibbles[offset] = chars[position] - 65 + 10;
                } else if (chars[position] >= 'a' && chars[position] <= 'f') {
                    nibbles[offset] = chars[position] - 97 + 10;
                }
            }
            // The first digit becomes the high nibble, so (4 << 4) | 15 = 0x4F, stored as byte 79.
            nibbles[0] = (nibbles[0] & 0xf) << 4;
            nibbles[1] &= 0xf;
            bytes[byteIndex] = (byte) (nibbles[0] | nibbles[1]);
            charIndex += 2;
            byteIndex++;
        }
        return bytes;
    }

    public static String generateUuid() {
        app.device.info.DeviceInfo.getInstance();
        // Removing the dashes from a random UUID leaves 32 hex characters.
        return UUID.randomUUID().toString().trim().replaceAll("-", "");
    }

    public static String getAppId() {
        // Returns the shared instance's memorySize field unchanged; the other getters below that
        // read one instance field work the same way.
        return app.device.info.DeviceInfo.getInstance().memorySize;
    }

    public static String getAppKey() {
        return app.device.info.DeviceInfo.getInstance().versionName;
    }

    public static String getPackageName() {
        app.device.info.DeviceInfo.getInstance();
        // Reads the stored static context directly, so with no setContext call beforehand this
        // throws, as there is no try/catch.
        return app.device.info.DeviceInfo.context.getPackageName();
    }

    public static int getVersionCode() {
        return app.device.info.DeviceInfo.getInstance().versionCode;
    }

    public static String getChannelCode() {
        return app.device.info.DeviceInfo.getInstance().cpuCount;
    }

    public static String getChannelId() {
        return app.device.info.DeviceInfo.getInstance().androidId;
    }

    public static String getAppChannel() {
        return app.device.info.DeviceInfo.getInstance().cpuName;
    }

    public static String getAvailableStorage(Context context) {
        String size = "";
        try {
            StatFs dataStat = new StatFs(Environment.getDataDirectory().getPath());
            // Available bytes are blocks times block size, e.g. 1,000,000 blocks of 4096 bytes
            // gives 4,096,000,000 bytes.
            long availableBlocks = dataStat.getAvailableBlocksLong();
            long blockSize = dataStat.getBlockSizeLong();
            long externalAvailable = 0L;
            // External storage is added only when mounted; otherwise it counts as 0 bytes.
            if (app.device.info.DeviceInfo.isExternalStorageMounted()) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                StatFs externalStat = new StatFs(externalStorageDirectory.getPath());
                long externalAvailableBlocks = externalStat.getAvailableBlocksLong();
                externalAvailable = externalStat.getBlockSizeLong() * externalAvailableBlocks;
            }
            // Formatter.formatFileSize turns the byte total into a localized, human-readable
            // string with units.
            size = Formatter.formatFileSize(context, availableBlocks * blockSize + externalAvailable);
        } catch (Exception e) {
            // an empty result means the size could not be read
        }
        return size;
    }

    public static String getTotalStorageSize(Context context) {
        // Unlike getAvailableStorage, failures here propagate to the caller instead of yielding an
        // empty string.
        StatFs dataStat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = dataStat.getBlockSizeLong();
        long dataTotal = dataStat.getBlockCountLong() * blockSize;
        long externalTotal;
        if (app.device.info.DeviceInfo.isExternalStorageMounted()) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            StatFs externalStat = new StatFs(externalStorageDirectory.getPath());
            long externalBlockSize = externalStat.getBlockSizeLong();
            externalTotal = externalStat.getBlockCountLong() * externalBlockSize;
        } else {
            externalTotal = 0L;
        }
        // The total is the data partition's block count times its block size, plus the external
        // volume's total when mounted.
        return Formatter.formatFileSize(context, dataTotal + externalTotal);
    }

    public static String getAppName() {
        return app.device.info.DeviceInfo.getInstance().resolution;
    }

    // Tries the platform default, then the hidden WebSettings constructor, then a WebView.
    public static String getUserAgentInfo(Context context) {
        try {
            // API 17 and above use WebSettings.getDefaultUserAgent, wrapped in UserAgentHelper,
            // without creating a WebView.
            if (Build.VERSION.SDK_INT >= 17) {
                return UserAgentHelper.getDefaultUserAgent(context);
            }
            try {
                Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                // The constructor is not public, so it is made accessible for the call, and the
                // finally block restores the flag even if newInstance throws.
                constructor.setAccessible(true);
                try {
                    return constructor.newInstance(context, null).getUserAgentString();
                } finally {
                    constructor.setAccessible(false);
                }
            } catch (Exception e) {
                // Reached when the hidden constructor is missing or fails; creating a WebView here
                // can itself throw, which falls through to the outer catch.
                return new WebView(context).getSettings().getUserAgentString();
            }
        } catch (Exception e) {
            return "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.1; WOW64; Trident/6.0)";
        }
    }

    public static String getUserAgent(Context context) {
        return getUserAgentInfo(context);
    }

    // Escapes characters outside printable ASCII as \\uXXXX.
    public static String getEscapedUserAgent(Context context) {
        String userAgent = getUserAgent(context);
        try {
            StringBuffer buffer = new StringBuffer();
            int length = userAgent.length();
            for (int i = 0; i < length; i++) {
                char c = userAgent.charAt(i);
                if (c > '\u001f' && c < '\u007f') {
                    buffer.append(c);
                } else {
                    buffer.append(String.format("\\u%04x", Integer.valueOf(c)));
                }
            }
            userAgent = buffer.toString();
        } catch (Exception e) {
            // fall back to the unescaped value
        }
        // If the user agent is null, length() throws, the exception is swallowed and null is
        // returned.
        return userAgent;
    }

    public static class UserAgentHelper {
        public static String getDefaultUserAgent(Context context) {
            return WebSettings.getDefaultUserAgent(context);
        }
    }
}
