/*
 * Holds app-level ad settings: one AdSlotConfig for each of seven ad formats, plus device-id,
 * download and flag values. Any of these may be null, and null means the value is absent. Callers
 * fill a Builder, and build() passes its fields and super.a() to the constructor. The nested
 * adapter sizes and writes an instance through encodedSize and encode, and rebuilds one in
 * decodeAppConfig by reading tags into a fresh Builder. All three adapter methods use the same tag
 * numbers, 1 to 12, for the same fields. A field added or renumbered in one of them has to change
 * in the other two as well.
 */
package com.ixtavio.mobad.config;

import java.io.IOException;

import okio.ByteString;

/**
 * Every field is final and is set only in the constructor. toString and both adapter write paths
 * skip a null field instead of printing or encoding it.
 */
public final class AppConfig extends com.heytap.nearx.a.a.b<AppConfig, AppConfig.Builder> {
    /**
     * There is one adapter instance for the class. The constructor hands it to super, so every
     * AppConfig is tied to the same ADAPTER.
     */
    public static final com.heytap.nearx.a.a.e<AppConfig> ADAPTER = new AppConfigAdapter();
    public static final Boolean DEFAULT_DEVICE_ID_REQUIRED = false;
    public static final Integer DEFAULT_MAX_DOWNLOAD_NUMS = 3;
    public static final Boolean DEFAULT_IS_SHOW_DOWNLOAD_TOAST_BAR = true;
    /**
     * This reuses the toast-bar default, so it is also true. It changes whenever
     * DEFAULT_IS_SHOW_DOWNLOAD_TOAST_BAR changes.
     */
    public static final Boolean DEFAULT_IS_WIFI_REMIND_DOWNLOAD = DEFAULT_IS_SHOW_DOWNLOAD_TOAST_BAR;
    public static final Integer DEFAULT_CONTROL_FLAGS = 0;
    private static final long serialVersionUID = 0;
    public final AdSlotConfig bannerAdConfig;
    public final Integer controlFlags;
    public final Boolean deviceIdRequired;
    public final AdSlotConfig interstitialAdConfig;
    public final AdSlotConfig interstitialVideoAdConfig;
    public final Boolean isShowDownloadToastBar;
    public final Boolean isWifiRemindDownload;
    public final Integer maxDownloadNums;
    public final AdSlotConfig nativeAdConfig;
    public final AdSlotConfig nativeTemplateAdConfig;
    public final AdSlotConfig rewardVideoAdConfig;
    public final AdSlotConfig splashAdConfig;

    /**
     * The parameters are positional, and many share a type: seven AdSlotConfig, three Boolean and
     * two Integer. Swapping two of the same type still compiles, so Builder.build has to pass its
     * fields in exactly this order.
     */
    public AppConfig(AdSlotConfig interstitialAdConfig, AdSlotConfig interstitialVideoAdConfig,
            AdSlotConfig rewardVideoAdConfig, AdSlotConfig nativeAdConfig, AdSlotConfig nativeTemplateAdConfig,
            AdSlotConfig bannerAdConfig, AdSlotConfig splashAdConfig, Boolean deviceIdRequired, Integer maxDownloadNums,
            Boolean isShowDownloadToastBar, Boolean isWifiRemindDownload, Integer controlFlags,
            ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.interstitialAdConfig = interstitialAdConfig;
        this.interstitialVideoAdConfig = interstitialVideoAdConfig;
        this.rewardVideoAdConfig = rewardVideoAdConfig;
        this.nativeAdConfig = nativeAdConfig;
        this.nativeTemplateAdConfig = nativeTemplateAdConfig;
        this.bannerAdConfig = bannerAdConfig;
        this.splashAdConfig = splashAdConfig;
        this.deviceIdRequired = deviceIdRequired;
        this.maxDownloadNums = maxDownloadNums;
        this.isShowDownloadToastBar = isShowDownloadToastBar;
        this.isWifiRemindDownload = isWifiRemindDownload;
        this.controlFlags = controlFlags;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each non-null field adds a ", name=value" piece, and null fields are left out entirely
        // rather than printed as null.
        if (this.interstitialAdConfig != null) {
            sb.append(", interstitialAdConfig=").append(this.interstitialAdConfig);
        }
        if (this.interstitialVideoAdConfig != null) {
            sb.append(", interstitialVideoAdConfig=").append(this.interstitialVideoAdConfig);
        }
        if (this.rewardVideoAdConfig != null) {
            sb.append(", rewardVideoAdConfig=").append(this.rewardVideoAdConfig);
        }
        if (this.nativeAdConfig != null) {
            sb.append(", nativeAdConfig=").append(this.nativeAdConfig);
        }
        if (this.nativeTemplateAdConfig != null) {
            sb.append(", nativeTemplateAdConfig=").append(this.nativeTemplateAdConfig);
        }
        if (this.bannerAdConfig != null) {
            sb.append(", bannerAdConfig=").append(this.bannerAdConfig);
        }
        if (this.splashAdConfig != null) {
            sb.append(", splashAdConfig=").append(this.splashAdConfig);
        }
        if (this.deviceIdRequired != null) {
            sb.append(", deviceIdRequired=").append(this.deviceIdRequired);
        }
        if (this.maxDownloadNums != null) {
            sb.append(", maxDownloadNums=").append(this.maxDownloadNums);
        }
        if (this.isShowDownloadToastBar != null) {
            sb.append(", isShowDownloadToastBar=").append(this.isShowDownloadToastBar);
        }
        if (this.isWifiRemindDownload != null) {
            sb.append(", isWifiRemindDownload=").append(this.isWifiRemindDownload);
        }
        if (this.controlFlags != null) {
            sb.append(", controlFlags=").append(this.controlFlags);
        }
        // replace(0, 2, ...) turns the leading ", " of the first piece into "AppConfig{". For
        // example, with only maxDownloadNums set to 3, ", maxDownloadNums=3" becomes
        // "AppConfig{maxDownloadNums=3}". When every field is null the buffer is empty.
        // StringBuilder.replace then clamps the end index to length 0, and the result is
        // "AppConfig{}".
        return sb.replace(0, 2, "AppConfig{").append('}').toString();
    }

    /**
     * The superclass is used raw here. The a(Object) and a(writer, Object) overrides cast their
     * argument to AppConfig and forward to the typed methods, so passing any other type throws
     * ClassCastException.
     */
    private static final class AppConfigAdapter extends com.heytap.nearx.a.a.e {
        AppConfigAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, AppConfig.class);
        }

        /**
         * The result is one term per non-null field, plus value.a().size(). Each term comes from
         * the same adapter and tag number that encode uses for that field, and a null field
         * contributes 0. Keep each term paired with its write in encode, or the computed size and
         * the written output drift apart.
         */
        public int encodedSize(AppConfig value) {
            int interstitialSize;
            int interstitialVideoSize;
            int rewardVideoSize;
            int nativeSize;
            int nativeTemplateSize;
            int bannerSize;
            int splashSize;
            int deviceIdSize;
            int maxDownloadSize;
            int toastBarSize;
            // Only this local starts at 0. The others are assigned on both branches of their if,
            // and the controlFlags term is computed inline in the return.
            int wifiRemindSize = 0;
            if (value.interstitialAdConfig != null) {
                interstitialSize = AdSlotConfig.ADAPTER.a(1, value.interstitialAdConfig);
            } else {
                interstitialSize = 0;
            }
            if (value.interstitialVideoAdConfig != null) {
                interstitialVideoSize = AdSlotConfig.ADAPTER.a(2, value.interstitialVideoAdConfig);
            } else {
                interstitialVideoSize = 0;
            }
            if (value.rewardVideoAdConfig != null) {
                rewardVideoSize = AdSlotConfig.ADAPTER.a(3, value.rewardVideoAdConfig);
            } else {
                rewardVideoSize = 0;
            }
            if (value.nativeAdConfig != null) {
                nativeSize = AdSlotConfig.ADAPTER.a(4, value.nativeAdConfig);
            } else {
                nativeSize = 0;
            }
            if (value.nativeTemplateAdConfig != null) {
                nativeTemplateSize = AdSlotConfig.ADAPTER.a(5, value.nativeTemplateAdConfig);
            } else {
                nativeTemplateSize = 0;
            }
            if (value.bannerAdConfig != null) {
                bannerSize = AdSlotConfig.ADAPTER.a(6, value.bannerAdConfig);
            } else {
                bannerSize = 0;
            }
            if (value.splashAdConfig != null) {
                splashSize = AdSlotConfig.ADAPTER.a(7, value.splashAdConfig);
            } else {
                splashSize = 0;
            }
            // Boolean fields go through c_3 and Integer fields through d_3, in size, encode and
            // decode alike. Fields 8, 10 and 11 are Boolean, and 9 and 12 are Integer.
            if (value.deviceIdRequired != null) {
                deviceIdSize = com.heytap.nearx.a.a.e.c_3.a(8, value.deviceIdRequired);
            } else {
                deviceIdSize = 0;
            }
            if (value.maxDownloadNums != null) {
                maxDownloadSize = com.heytap.nearx.a.a.e.d_3.a(9, value.maxDownloadNums);
            } else {
                maxDownloadSize = 0;
            }
            if (value.isShowDownloadToastBar != null) {
                toastBarSize = com.heytap.nearx.a.a.e.c_3.a(10, value.isShowDownloadToastBar);
            } else {
                toastBarSize = 0;
            }
            if (value.isWifiRemindDownload != null) {
                wifiRemindSize = com.heytap.nearx.a.a.e.c_3.a(11, value.isWifiRemindDownload);
            }
            // The order of the sum does not matter. The final term counts whatever value.a()
            // holds, which encode passes to the writer after all twelve numbered fields.
            return wifiRemindSize + interstitialSize + interstitialVideoSize + rewardVideoSize + nativeSize + nativeTemplateSize + bannerSize + splashSize + deviceIdSize + maxDownloadSize + toastBarSize + (value.controlFlags != null ? com.heytap.nearx.a.a.e.d_3.a(12, value.controlFlags) : 0) + value.a().size();
        }

        @Override // com.heytap.nearx.a.a.e
        public int a(Object obj) {
            // This is the untyped entry point; it only casts and delegates.
            return encodedSize((AppConfig) obj);
        }

        @Override // com.heytap.nearx.a.a.e
        public Object a(com.heytap.nearx.a.a.f reader) throws IOException {
            // This is the untyped entry point for reading; it returns the AppConfig built by
            // decodeAppConfig.
            return decodeAppConfig(reader);
        }

        /**
         * Fields are written in tag order 1 to 12, and any that are null are skipped. value.a()
         * goes to writer.a last. A skipped field produces no write at all, so decoding the output
         * leaves the matching Builder field null.
         */
        public void encode(com.heytap.nearx.a.a.g writer, AppConfig value) throws IOException {
            if (value.interstitialAdConfig != null) {
                AdSlotConfig.ADAPTER.a(writer, 1, value.interstitialAdConfig);
            }
            if (value.interstitialVideoAdConfig != null) {
                AdSlotConfig.ADAPTER.a(writer, 2, value.interstitialVideoAdConfig);
            }
            if (value.rewardVideoAdConfig != null) {
                AdSlotConfig.ADAPTER.a(writer, 3, value.rewardVideoAdConfig);
            }
            if (value.nativeAdConfig != null) {
                AdSlotConfig.ADAPTER.a(writer, 4, value.nativeAdConfig);
            }
            if (value.nativeTemplateAdConfig != null) {
                AdSlotConfig.ADAPTER.a(writer, 5, value.nativeTemplateAdConfig);
            }
            if (value.bannerAdConfig != null) {
                AdSlotConfig.ADAPTER.a(writer, 6, value.bannerAdConfig);
            }
            if (value.splashAdConfig != null) {
                AdSlotConfig.ADAPTER.a(writer, 7, value.splashAdConfig);
            }
            if (value.deviceIdRequired != null) {
                com.heytap.nearx.a.a.e.c_3.a(writer, 8, value.deviceIdRequired);
            }
            if (value.maxDownloadNums != null) {
                com.heytap.nearx.a.a.e.d_3.a(writer, 9, value.maxDownloadNums);
            }
            if (value.isShowDownloadToastBar != null) {
                com.heytap.nearx.a.a.e.c_3.a(writer, 10, value.isShowDownloadToastBar);
            }
            if (value.isWifiRemindDownload != null) {
                com.heytap.nearx.a.a.e.c_3.a(writer, 11, value.isWifiRemindDownload);
            }
            if (value.controlFlags != null) {
                com.heytap.nearx.a.a.e.d_3.a(writer, 12, value.controlFlags);
            }
            writer.a(value.a());
        }

        @Override // com.heytap.nearx.a.a.e
        public void a(com.heytap.nearx.a.a.g writer, Object obj) throws IOException {
            encode(writer, (AppConfig) obj);
        }

        /**
         * Decoding starts from an empty Builder and fills it one tag at a time, in whatever order
         * the tags arrive. A tag that appears twice keeps its last value, because each setter only
         * assigns. When reader.b() returns -1, the token taken from reader.a() before the loop is
         * handed back to reader.a(token), and the Builder is built. An IOException from any read
         * leaves the method before that point.
         */
        public AppConfig decodeAppConfig(com.heytap.nearx.a.a.f reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.a();
            while (true) {
                int nextTag = reader.b();
                if (nextTag == -1) {
                    reader.a(token);
                    return builder.build();
                }
                // The case numbers must match the tags used in encode and encodedSize. Tags 1 to 7
                // are the AdSlotConfig slots, and 8 to 12 are the scalar settings.
                switch (nextTag) {
                    case 1:
                        builder.setInterstitialAdConfig(AdSlotConfig.ADAPTER.a(reader));
                        continue;
                    case 2:
                        builder.setInterstitialVideoAdConfig(AdSlotConfig.ADAPTER.a(reader));
                        continue;
                    case 3:
                        builder.setRewardVideoAdConfig(AdSlotConfig.ADAPTER.a(reader));
                        continue;
                    case 4:
                        builder.setNativeAdConfig(AdSlotConfig.ADAPTER.a(reader));
                        continue;
                    case 5:
                        builder.setNativeTemplateAdConfig(AdSlotConfig.ADAPTER.a(reader));
                        continue;
                    case 6:
                        builder.setBannerAdConfig(AdSlotConfig.ADAPTER.a(reader));
                        continue;
                    case 7:
                        builder.setSplashAdConfig(AdSlotConfig.ADAPTER.a(reader));
                        continue;
                    case 8:
                        builder.setDeviceIdRequired(com.heytap.nearx.a.a.e.c_3.a(reader));
                        continue;
                    case 9:
                        builder.setMaxDownloadNums(com.heytap.nearx.a.a.e.d_3.a(reader));
                        continue;
                    case 10:
                        builder.setIsShowDownloadToastBar(com.heytap.nearx.a.a.e.c_3.a(reader));
                        continue;
                    case 11:
                        builder.setIsWifiRemindDownload(com.heytap.nearx.a.a.e.c_3.a(reader));
                        continue;
                    case 12:
                        builder.setControlFlags(com.heytap.nearx.a.a.e.d_3.a(reader));
                        continue;
                    // Any tag outside 1 to 12 comes here instead of reaching a setter. Its tag,
                    // its encoding from reader.c() and the value read through that encoding are
                    // all passed to builder.a, and the loop continues.
                    default:
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(nextTag, fieldEncoding, fieldEncoding.a().a(reader));
                        continue;
                }
            }
        }
    }

    /**
     * This is a mutable collector. Each setter assigns its field and returns this for chaining,
     * and the public fields can also be assigned directly. Every field starts null, not at the
     * DEFAULT_* constants.
     */
    public static final class Builder extends com.heytap.nearx.a.a.b.a_2<AppConfig, AppConfig.Builder> {
        public AdSlotConfig bannerAdConfig;
        public Integer controlFlags;
        public Boolean deviceIdRequired;
        public AdSlotConfig interstitialAdConfig;
        public AdSlotConfig interstitialVideoAdConfig;
        public Boolean isShowDownloadToastBar;
        public Boolean isWifiRemindDownload;
        public Integer maxDownloadNums;
        public AdSlotConfig nativeAdConfig;
        public AdSlotConfig nativeTemplateAdConfig;
        public AdSlotConfig rewardVideoAdConfig;
        public AdSlotConfig splashAdConfig;

        /**
         * A null argument clears the slot. encode then skips tag 1, and toString leaves it out.
         */
        public Builder setInterstitialAdConfig(AdSlotConfig interstitialAdConfig) {
            this.interstitialAdConfig = interstitialAdConfig;
            return this;
        }

        public Builder setInterstitialVideoAdConfig(AdSlotConfig interstitialVideoAdConfig) {
            this.interstitialVideoAdConfig = interstitialVideoAdConfig;
            return this;
        }

        public Builder setRewardVideoAdConfig(AdSlotConfig rewardVideoAdConfig) {
            this.rewardVideoAdConfig = rewardVideoAdConfig;
            return this;
        }

        public Builder setNativeAdConfig(AdSlotConfig nativeAdConfig) {
            this.nativeAdConfig = nativeAdConfig;
            return this;
        }

        public Builder setNativeTemplateAdConfig(AdSlotConfig nativeTemplateAdConfig) {
            this.nativeTemplateAdConfig = nativeTemplateAdConfig;
            return this;
        }

        public Builder setBannerAdConfig(AdSlotConfig bannerAdConfig) {
            this.bannerAdConfig = bannerAdConfig;
            return this;
        }

        public Builder setSplashAdConfig(AdSlotConfig splashAdConfig) {
            this.splashAdConfig = splashAdConfig;
            return this;
        }

        /**
         * The Boolean and Integer setters take boxed values, so null is allowed and means absent,
         * the same as for the slot configs.
         */
        public Builder setDeviceIdRequired(Boolean deviceIdRequired) {
            this.deviceIdRequired = deviceIdRequired;
            return this;
        }

        public Builder setMaxDownloadNums(Integer maxDownloadNums) {
            this.maxDownloadNums = maxDownloadNums;
            return this;
        }

        public Builder setIsShowDownloadToastBar(Boolean isShowDownloadToastBar) {
            this.isShowDownloadToastBar = isShowDownloadToastBar;
            return this;
        }

        public Builder setIsWifiRemindDownload(Boolean isWifiRemindDownload) {
            this.isWifiRemindDownload = isWifiRemindDownload;
            return this;
        }

        public Builder setControlFlags(Integer controlFlags) {
            this.controlFlags = controlFlags;
            return this;
        }

        /**
         * There are no required fields here, so any mix of nulls builds, including all twelve
         * being null. The twelve fields go in constructor order, and super.a() supplies the
         * ByteString that becomes the last argument.
         */
        public AppConfig build() {
            return new AppConfig(this.interstitialAdConfig, this.interstitialVideoAdConfig, this.rewardVideoAdConfig, this.nativeAdConfig, this.nativeTemplateAdConfig, this.bannerAdConfig, this.splashAdConfig, this.deviceIdRequired, this.maxDownloadNums, this.isShowDownloadToastBar, this.isWifiRemindDownload, this.controlFlags, super.a());
        }
    }
}
