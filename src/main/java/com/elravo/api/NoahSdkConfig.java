/*
 * Carries the app key and the outer settings. Both are fixed once built through a Builder whose
 * setters can be chained. NoahOuterSettings is the host's abstract gateway for device identifiers,
 * addresses and package lists. Each method takes the Android manager or interface the value would
 * come from, and the host decides what to return.
 */
package com.elravo.api;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.List;

/**
 * The host app's settings for the SDK: its app key at the config server, and the device data it lets the SDK read.
 */
public class NoahSdkConfig {

    private final String appKey;
    /**
     * Null when the Builder never set it. NoahSdk.initHuichuan checks for this and then adds no
     * OAID provider.
     */
    private final NoahOuterSettings outerSettings;

    private NoahSdkConfig(Builder builder) {
        appKey = builder.appKey;
        outerSettings = builder.outerSettings;
    }

    public String getAppKey() {
        return appKey;
    }

    public NoahOuterSettings getOuterSettings() {
        return outerSettings;
    }

    public static class Builder {
        /**
         * An app key never set stays null, and build does not check it.
         */
        private String appKey;
        private NoahOuterSettings outerSettings;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setOuterSettings(NoahOuterSettings outerSettings) {
            this.outerSettings = outerSettings;
            return this;
        }

        public NoahSdkConfig build() {
            return new NoahSdkConfig(this);
        }
    }

    /**
     * Device data read through the host app, which decides what it gives.
     */
    public abstract static class NoahOuterSettings {

        public abstract String getOAID();

        public abstract String getOAID2();

        public abstract boolean grantOaidPermission();

        public abstract String getDeviceId(TelephonyManager tm);

        /**
         * Same as the other getDeviceId, but for a given slot id.
         */
        public abstract String getDeviceId(TelephonyManager tm, int slotId);

        public abstract String getImei(TelephonyManager tm);

        public abstract String getImei(TelephonyManager tm, int slotId);

        public abstract String getMacAddress(WifiInfo wifiInfo);

        public abstract byte[] getHardwareAddress(NetworkInterface netInterface);

        /**
         * The flag is passed through as given, with the PackageManager, to the host's own lookup.
         */
        public abstract List<PackageInfo> getInstalledPackages(PackageManager pm, int flag);
    }
}
