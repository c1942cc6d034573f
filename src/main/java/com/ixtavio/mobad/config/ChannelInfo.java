/*
 * Describes one ad channel: a required Channel and appId, an optional logoUrl and appKey, and an
 * optional ChannelAdConfig for each of seven ad formats. Builder.build throws unless both channel
 * and appId are set. The adapter therefore sizes and writes those two without null checks, and the
 * other fields only when they are non-null, using tags 1 to 11. Decoding fills a Builder tag by
 * tag, so input that lacks tag 1 or tag 2 fails at build(). So does input whose only channel value
 * could not be read. The same ad formats use different tag numbers here than in AppConfig: for
 * example, banner is 4 here and 6 there.
 */
package com.ixtavio.mobad.config;

import java.io.IOException;

import okio.ByteString;

/**
 * The order in which fields are declared differs from the constructor's parameter order. Only the
 * constructor order, which follows the tag order, matters to callers.
 */
public final class ChannelInfo extends com.heytap.nearx.a.a.b<ChannelInfo, ChannelInfo.Builder> {
    public static final com.heytap.nearx.a.a.e<ChannelInfo> ADAPTER = new ChannelInfoAdapter();
    /**
     * Builder.channel starts null, not at this value, so build() still throws when no channel was
     * ever set.
     */
    public static final Channel DEFAULT_CHANNEL = Channel.UNKNOWN;
    private static final long serialVersionUID = 0;
    public final String appId;
    public final String appKey;
    public final ChannelAdConfig bannerAdConfig;
    public final Channel channel;
    public final String logoUrl;
    public final ChannelAdConfig interstitialAdConfig;
    public final ChannelAdConfig interstitialVideoAdConfig;
    public final ChannelAdConfig rewardVideoAdConfig;
    public final ChannelAdConfig nativeAdConfig;
    public final ChannelAdConfig nativeTemplateAdConfig;
    public final ChannelAdConfig splashAdConfig;

    /**
     * The parameters are positional. appId, logoUrl and appKey are all String, and the seven
     * configs all share ChannelAdConfig, so arguments in the wrong order still compile. appKey
     * comes last, after splashAdConfig, matching its tag 11.
     */
    public ChannelInfo(Channel channel, String appId, String logoUrl, ChannelAdConfig bannerAdConfig,
            ChannelAdConfig interstitialAdConfig, ChannelAdConfig interstitialVideoAdConfig,
            ChannelAdConfig rewardVideoAdConfig, ChannelAdConfig nativeAdConfig,
            ChannelAdConfig nativeTemplateAdConfig, ChannelAdConfig splashAdConfig, String appKey,
            ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.channel = channel;
        this.appId = appId;
        this.logoUrl = logoUrl;
        this.bannerAdConfig = bannerAdConfig;
        this.interstitialAdConfig = interstitialAdConfig;
        this.interstitialVideoAdConfig = interstitialVideoAdConfig;
        this.rewardVideoAdConfig = rewardVideoAdConfig;
        this.nativeAdConfig = nativeAdConfig;
        this.nativeTemplateAdConfig = nativeTemplateAdConfig;
        this.splashAdConfig = splashAdConfig;
        this.appKey = appKey;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // channel and appId are printed unconditionally because build() requires them, while the
        // remaining fields appear only when non-null. For example, an appId of "a1" with nothing
        // optional set gives "ChannelInfo{channel=..., appId=a1}".
        sb.append(", channel=").append(this.channel);
        sb.append(", appId=").append(this.appId);
        if (this.logoUrl != null) {
            sb.append(", logoUrl=").append(this.logoUrl);
        }
        if (this.bannerAdConfig != null) {
            sb.append(", bannerAdConfig=").append(this.bannerAdConfig);
        }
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
        if (this.splashAdConfig != null) {
            sb.append(", splashAdConfig=").append(this.splashAdConfig);
        }
        if (this.appKey != null) {
            sb.append(", appKey=").append(this.appKey);
        }
        return sb.replace(0, 2, "ChannelInfo{").append('}').toString();
    }

    private static final class ChannelInfoAdapter extends com.heytap.nearx.a.a.e {
        ChannelInfoAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, ChannelInfo.class);
        }

        public int encodedSize(ChannelInfo value) {
            int logoUrlSize;
            int bannerSize;
            int interstitialSize;
            int interstitialVideoSize;
            int rewardVideoSize;
            int nativeSize;
            int nativeTemplateSize;
            int splashSize;
            int appKeySize = 0;
            // The two required fields are added without null checks, matching encode, which always
            // writes tags 1 and 2.
            int requiredSize = Channel.ADAPTER.a(1, value.channel) + com.heytap.nearx.a.a.e.p_3.a(2, value.appId);
            if (value.logoUrl != null) {
                logoUrlSize = com.heytap.nearx.a.a.e.p_3.a(3, value.logoUrl);
            } else {
                logoUrlSize = 0;
            }
            if (value.bannerAdConfig != null) {
                bannerSize = ChannelAdConfig.ADAPTER.a(4, value.bannerAdConfig);
            } else {
                bannerSize = 0;
            }
            if (value.interstitialAdConfig != null) {
                interstitialSize = ChannelAdConfig.ADAPTER.a(5, value.interstitialAdConfig);
            } else {
                interstitialSize = 0;
            }
            if (value.interstitialVideoAdConfig != null) {
                interstitialVideoSize = ChannelAdConfig.ADAPTER.a(6, value.interstitialVideoAdConfig);
            } else {
                interstitialVideoSize = 0;
            }
            if (value.rewardVideoAdConfig != null) {
                rewardVideoSize = ChannelAdConfig.ADAPTER.a(7, value.rewardVideoAdConfig);
            } else {
                rewardVideoSize = 0;
            }
            if (value.nativeAdConfig != null) {
                nativeSize = ChannelAdConfig.ADAPTER.a(8, value.nativeAdConfig);
            } else {
                nativeSize = 0;
            }
            if (value.nativeTemplateAdConfig != null) {
                nativeTemplateSize = ChannelAdConfig.ADAPTER.a(9, value.nativeTemplateAdConfig);
            } else {
                nativeTemplateSize = 0;
            }
            if (value.splashAdConfig != null) {
                splashSize = ChannelAdConfig.ADAPTER.a(10, value.splashAdConfig);
            } else {
                splashSize = 0;
            }
            if (value.appKey != null) {
                appKeySize = com.heytap.nearx.a.a.e.p_3.a(11, value.appKey);
            }
            // The total is the required pair, plus each optional term (0 when its field is null),
            // plus value.a().size(). Every term must stay paired with its write in encode.
            return appKeySize + requiredSize + logoUrlSize + bannerSize + interstitialSize + interstitialVideoSize + rewardVideoSize + nativeSize + nativeTemplateSize + splashSize + value.a().size();
        }

        @Override // com.heytap.nearx.a.a.e
        public int a(Object obj) {
            return encodedSize((ChannelInfo) obj);
        }

        @Override // com.heytap.nearx.a.a.e
        public Object a(com.heytap.nearx.a.a.f reader) throws IOException {
            return decodeChannelInfo(reader);
        }

        /**
         * channel and appId are written first and unconditionally. Then optional tags 3 to 11 are
         * written in order, only when non-null, and finally value.a() is passed to writer.a.
         */
        public void encode(com.heytap.nearx.a.a.g writer, ChannelInfo value) throws IOException {
            Channel.ADAPTER.a(writer, 1, value.channel);
            com.heytap.nearx.a.a.e.p_3.a(writer, 2, value.appId);
            if (value.logoUrl != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 3, value.logoUrl);
            }
            if (value.bannerAdConfig != null) {
                ChannelAdConfig.ADAPTER.a(writer, 4, value.bannerAdConfig);
            }
            if (value.interstitialAdConfig != null) {
                ChannelAdConfig.ADAPTER.a(writer, 5, value.interstitialAdConfig);
            }
            if (value.interstitialVideoAdConfig != null) {
                ChannelAdConfig.ADAPTER.a(writer, 6, value.interstitialVideoAdConfig);
            }
            if (value.rewardVideoAdConfig != null) {
                ChannelAdConfig.ADAPTER.a(writer, 7, value.rewardVideoAdConfig);
            }
            if (value.nativeAdConfig != null) {
                ChannelAdConfig.ADAPTER.a(writer, 8, value.nativeAdConfig);
            }
            if (value.nativeTemplateAdConfig != null) {
                ChannelAdConfig.ADAPTER.a(writer, 9, value.nativeTemplateAdConfig);
            }
            if (value.splashAdConfig != null) {
                ChannelAdConfig.ADAPTER.a(writer, 10, value.splashAdConfig);
            }
            if (value.appKey != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 11, value.appKey);
            }
            writer.a(value.a());
        }

        @Override // com.heytap.nearx.a.a.e
        public void a(com.heytap.nearx.a.a.g writer, Object obj) throws IOException {
            encode(writer, (ChannelInfo) obj);
        }

        /**
         * Tag 11 is tested before the switch and handled in the final else, so the switch covers
         * tags 1 to 10 and every unknown tag. Like every other tag, a repeated 11 keeps its last
         * value. Reaching -1 returns the token from reader.a() to reader.a(token) before building.
         */
        public ChannelInfo decodeChannelInfo(com.heytap.nearx.a.a.f reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.a();
            while (true) {
                int nextTag = reader.b();
                if (nextTag == -1) {
                    reader.a(token);
                    return builder.build();
                } else if (nextTag != 11) {
                    switch (nextTag) {
                        case 1:
                            // If Channel.ADAPTER.a throws the caught exception, setChannel is
                            // skipped. channel then keeps any earlier value, or stays null, in
                            // which case build() throws after the loop.
                            try {
                                builder.setChannel(Channel.ADAPTER.a(reader));
                                continue;
                            } catch (com.heytap.nearx.a.a.e.a_2 e) {
                                // an unrecognized channel value is kept as an unknown varint field
                                builder.a(nextTag, com.heytap.nearx.a.a.a_2.VARINT, Long.valueOf(e.a));
                                continue;
                            }
                        // appId is required: if no tag 2 arrives, build() throws once the input is
                        // exhausted.
                        case 2:
                            builder.setAppId(com.heytap.nearx.a.a.e.p_3.a(reader));
                            continue;
                        case 3:
                            builder.setLogoUrl(com.heytap.nearx.a.a.e.p_3.a(reader));
                            continue;
                        case 4:
                            builder.setBannerAdConfig(ChannelAdConfig.ADAPTER.a(reader));
                            continue;
                        case 5:
                            builder.setInterstitialAdConfig(ChannelAdConfig.ADAPTER.a(reader));
                            continue;
                        case 6:
                            builder.setInterstitialVideoAdConfig(ChannelAdConfig.ADAPTER.a(reader));
                            continue;
                        case 7:
                            builder.setRewardVideoAdConfig(ChannelAdConfig.ADAPTER.a(reader));
                            continue;
                        case 8:
                            builder.setNativeAdConfig(ChannelAdConfig.ADAPTER.a(reader));
                            continue;
                        case 9:
                            builder.setNativeTemplateAdConfig(ChannelAdConfig.ADAPTER.a(reader));
                            continue;
                        case 10:
                            builder.setSplashAdConfig(ChannelAdConfig.ADAPTER.a(reader));
                            continue;
                        // Tags other than 1 to 11 come here. The tag, the encoding from reader.c()
                        // and the value read through it are passed to builder.a, and decoding
                        // continues.
                        default:
                            com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                            builder.a(nextTag, fieldEncoding, fieldEncoding.a().a(reader));
                            continue;
                    }
                } else {
                    builder.setAppKey(com.heytap.nearx.a.a.e.p_3.a(reader));
                }
            }
        }
    }

    /**
     * This is a mutable collector with public fields that all start null. Each setter only assigns
     * and returns this, so calls can be chained, and a repeated call overwrites the earlier value.
     */
    public static final class Builder extends com.heytap.nearx.a.a.b.a_2<ChannelInfo, ChannelInfo.Builder> {
        public String appId;
        public String appKey;
        public ChannelAdConfig bannerAdConfig;
        public Channel channel;
        public String logoUrl;
        public ChannelAdConfig interstitialAdConfig;
        public ChannelAdConfig interstitialVideoAdConfig;
        public ChannelAdConfig rewardVideoAdConfig;
        public ChannelAdConfig nativeAdConfig;
        public ChannelAdConfig nativeTemplateAdConfig;
        public ChannelAdConfig splashAdConfig;

        /**
         * Passing null here makes build() throw, since channel is one of the two required fields.
         */
        public Builder setChannel(Channel channel) {
            this.channel = channel;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
            return this;
        }

        public Builder setBannerAdConfig(ChannelAdConfig bannerAdConfig) {
            this.bannerAdConfig = bannerAdConfig;
            return this;
        }

        public Builder setInterstitialAdConfig(ChannelAdConfig interstitialAdConfig) {
            this.interstitialAdConfig = interstitialAdConfig;
            return this;
        }

        public Builder setInterstitialVideoAdConfig(ChannelAdConfig interstitialVideoAdConfig) {
            this.interstitialVideoAdConfig = interstitialVideoAdConfig;
            return this;
        }

        public Builder setRewardVideoAdConfig(ChannelAdConfig rewardVideoAdConfig) {
            this.rewardVideoAdConfig = rewardVideoAdConfig;
            return this;
        }

        public Builder setNativeAdConfig(ChannelAdConfig nativeAdConfig) {
            this.nativeAdConfig = nativeAdConfig;
            return this;
        }

        public Builder setNativeTemplateAdConfig(ChannelAdConfig nativeTemplateAdConfig) {
            this.nativeTemplateAdConfig = nativeTemplateAdConfig;
            return this;
        }

        public Builder setSplashAdConfig(ChannelAdConfig splashAdConfig) {
            this.splashAdConfig = splashAdConfig;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * channel and appId are checked together. Either one missing sends both values, with their
         * names, into the throw expression, while the other nine fields may be null.
         */
        public ChannelInfo build() {
            Channel channel = this.channel;
            if (channel == null || this.appId == null) {
                throw com.heytap.nearx.a.a.a.b.a(channel, "channel", this.appId, "appId");
            }
            // super.a() supplies the constructor's ByteString. The arguments follow the
            // constructor's order, not the order in which the fields are declared, and appKey goes
            // last.
            return new ChannelInfo(this.channel, this.appId, this.logoUrl, this.bannerAdConfig, this.interstitialAdConfig, this.interstitialVideoAdConfig, this.rewardVideoAdConfig, this.nativeAdConfig, this.nativeTemplateAdConfig, this.splashAdConfig, this.appKey, super.a());
        }
    }
}
