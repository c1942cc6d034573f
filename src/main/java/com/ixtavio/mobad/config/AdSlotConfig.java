package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;
import com.heytap.nearx.a.a.f;
import com.heytap.nearx.a.a.g;

import java.io.IOException;

import okio.ByteString;

/**
 * 广告位配置
 */
public final class AdSlotConfig extends b<AdSlotConfig, AdSlotConfig.Builder> {
    private static final long serialVersionUID = 0L;

    public static final e<AdSlotConfig> ADAPTER = new AdSlotConfigAdapter();

    public AdSlotConfig(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public String toString() {
        return "AdSlotConfig{}";
    }

    private static final class AdSlotConfigAdapter extends e<AdSlotConfig> {
        AdSlotConfigAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, AdSlotConfig.class);
        }

        @Override
        public int a(AdSlotConfig value) {
            return value.a().size();
        }

        @Override
        public void a(g writer, AdSlotConfig value) throws IOException {
            writer.a(value.a());
        }

        @Override
        public AdSlotConfig a(f reader) throws IOException {
            AdSlotConfig.Builder builder = new AdSlotConfig.Builder();
            long token = reader.a();
            for (int key; (key = reader.b()) != -1; ) {
                com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                builder.a(key, fieldEncoding, fieldEncoding.a().a(reader));
            }
            reader.a(token);
            return builder.build();
        }
    }

    public static final class Builder extends b.a_2<AdSlotConfig, AdSlotConfig.Builder> {

        public AdSlotConfig build() {
            return new AdSlotConfig(super.a());
        }
    }
}
