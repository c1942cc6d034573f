/*
 * Wraps a single required Integer, cacheInternal, which is encoded and decoded as tag 1.
 * Builder.build throws rather than construct an instance without it. For that reason, encodedSize
 * and encode handle cacheInternal with no null check, unlike the optional fields of the other
 * classes here.
 */
package com.ixtavio.mobad.config;

import java.io.IOException;

import okio.ByteString;

public final class ChannelAdConfig extends com.heytap.nearx.a.a.b<ChannelAdConfig, ChannelAdConfig.Builder> {
    public static final com.heytap.nearx.a.a.e<ChannelAdConfig> ADAPTER = new ChannelAdConfigAdapter();
    public static final Integer DEFAULT_CACHE_INTERNAL = 0;
    private static final long serialVersionUID = 0;
    public final Integer cacheInternal;

    public ChannelAdConfig(Integer cacheInternal, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.cacheInternal = cacheInternal;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // cacheInternal is appended even when it is null. For example, with 30 the output is
        // "ChannelAdConfig{cacheInternal=30}" once the leading ", " is replaced.
        sb.append(", cacheInternal=").append(this.cacheInternal);
        return sb.replace(0, 2, "ChannelAdConfig{").append('}').toString();
    }

    private static final class ChannelAdConfigAdapter extends com.heytap.nearx.a.a.e {
        ChannelAdConfigAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, ChannelAdConfig.class);
        }

        public int encodedSize(ChannelAdConfig value) {
            // The size is the tag-1 Integer term plus value.a().size(). cacheInternal is taken as
            // non-null, which build() ensures.
            return com.heytap.nearx.a.a.e.d_3.a(1, value.cacheInternal) + value.a().size();
        }

        @Override // com.heytap.nearx.a.a.e
        public int a(Object obj) {
            return encodedSize((ChannelAdConfig) obj);
        }

        @Override // com.heytap.nearx.a.a.e
        public Object a(com.heytap.nearx.a.a.f reader) throws IOException {
            return decodeChannelAdConfig(reader);
        }

        public void encode(com.heytap.nearx.a.a.g writer, ChannelAdConfig value) throws IOException {
            com.heytap.nearx.a.a.e.d_3.a(writer, 1, value.cacheInternal);
            writer.a(value.a());
        }

        @Override // com.heytap.nearx.a.a.e
        public void a(com.heytap.nearx.a.a.g writer, Object obj) throws IOException {
            encode(writer, (ChannelAdConfig) obj);
        }

        /**
         * This follows the same loop as the other decoders, written as if/else: -1 ends it, tag 1
         * sets cacheInternal, and every other tag goes to builder.a. If tag 1 never appears, the
         * build() after the loop throws. If it appears twice, the last value wins.
         */
        public ChannelAdConfig decodeChannelAdConfig(com.heytap.nearx.a.a.f reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.a();
            while (true) {
                int nextTag = reader.b();
                if (nextTag == -1) {
                    reader.a(token);
                    return builder.build();
                } else if (nextTag != 1) {
                    com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                    builder.a(nextTag, fieldEncoding, fieldEncoding.a().a(reader));
                } else {
                    builder.setCacheInternal(com.heytap.nearx.a.a.e.d_3.a(reader));
                }
            }
        }
    }

    public static final class Builder extends com.heytap.nearx.a.a.b.a_2<ChannelAdConfig, ChannelAdConfig.Builder> {
        public Integer cacheInternal;

        public Builder setCacheInternal(Integer cacheInternal) {
            this.cacheInternal = cacheInternal;
            return this;
        }

        /**
         * This is the only guard for the required field: a null cacheInternal reaches the throw
         * instead of the constructor.
         */
        public ChannelAdConfig build() {
            Integer cacheInternal = this.cacheInternal;
            if (cacheInternal != null) {
                return new ChannelAdConfig(this.cacheInternal, super.a());
            }
            throw com.heytap.nearx.a.a.a.b.a(cacheInternal, "cacheInternal");
        }
    }
}
