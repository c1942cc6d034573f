/*
 * Ad slot configuration message with no declared fields. Its UnknownFieldsAdapter subclass
 * supplies only a builder, and the message carries just the ByteString it is built with.
 */
package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;

import okio.ByteString;

/**
 * 广告位配置
 */
public final class AdSlotConfig extends b<AdSlotConfig, AdSlotConfig.Builder> {
    private static final long serialVersionUID = 0L;

    public static final e<AdSlotConfig> ADAPTER =
            new UnknownFieldsAdapter<AdSlotConfig, AdSlotConfig.Builder>(AdSlotConfig.class) {
                @Override
                AdSlotConfig.Builder newBuilder() {
                    return new AdSlotConfig.Builder();
                }
            };

    public AdSlotConfig(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public String toString() {
        // Always the same text, because there are no declared fields to print.
        return "AdSlotConfig{}";
    }

    public static final class Builder extends b.a_2<AdSlotConfig, AdSlotConfig.Builder> {

        public AdSlotConfig build() {
            return new AdSlotConfig(super.a());
        }
    }
}
