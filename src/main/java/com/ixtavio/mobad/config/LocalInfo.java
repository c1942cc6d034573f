/*
 * Carries region, language and country strings as an immutable message. LocalInfoAdapter encodes
 * each non-null one under tags 1, 2 and 3 and decodes them back through the Builder, whose build
 * calls the constructor. Request embeds this message under tag 11 via ADAPTER.
 */
package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;
import com.heytap.nearx.a.a.f;
import com.heytap.nearx.a.a.g;

import java.io.IOException;

import okio.ByteString;

/**
 * 本地语言信息
 */
public final class LocalInfo extends b<LocalInfo, LocalInfo.Builder> {
    private static final long serialVersionUID = 0L;

    public static final e<LocalInfo> ADAPTER = new LocalInfoAdapter();

    /**
     * 地区
     */
    public final String region;

    /**
     * 语言
     */
    public final String language;

    /**
     * 国家
     */
    public final String country;

    /**
     * All three parameters are Strings, so their order must match the call in build exactly. A
     * swap would still compile and would silently exchange the values.
     */
    public LocalInfo(String region, String language,String country, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.region = region;
        this.language = language;
        this.country = country;
    }

    /**
     * Fields are joined with a leading ", " that the final replace turns into the "LocalInfo{"
     * prefix. Language "en" alone gives "LocalInfo{language=en}", and an instance with no fields
     * set gives "LocalInfo{}".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (region != null) {
            builder.append(", region=").append(region);
        }
        if (language != null) {
            builder.append(", language=").append(language);
        }
        if (country != null) {
            builder.append(", country=").append(country);
        }
        return builder.replace(0, 2, "LocalInfo{").append('}').toString();
    }

    private static final class LocalInfoAdapter extends e<LocalInfo> {
        LocalInfoAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, LocalInfo.class);
        }

        /**
         * Every field here is a string sized through p_3, and a null field adds nothing. These
         * null checks must match the ones in the write method.
         */
        @Override
        public int a(LocalInfo value) {
            return (value.region != null ? e.p_3.a(1, value.region) : 0)
                    + (value.language != null ? e.p_3.a(2, value.language) : 0)
                    + (value.country != null ? e.p_3.a(3, value.country) : 0)
                    + value.a().size();
        }

        @Override
        public void a(g writer, LocalInfo value) throws IOException {
            if (value.region != null) {
                e.p_3.a(writer, 1, value.region);
            }
            if (value.language != null) {
                e.p_3.a(writer, 2, value.language);
            }
            if (value.country != null) {
                e.p_3.a(writer, 3, value.country);
            }
            writer.a(value.a());
        }

        @Override
        public LocalInfo a(f reader) throws IOException {
            LocalInfo.Builder builder = new LocalInfo.Builder();
            // reader.a() yields a token that is handed back to reader.a once the last tag has been
            // read, so the two calls bracket the whole loop.
            long token = reader.a();
            // Tags come from reader.b() until it returns -1. Their order does not matter, and a
            // repeated tag leaves the later string.
            for (int key; (key = reader.b()) != -1; ) {
                switch (key) {
                    case 1:
                        builder.setRegion(e.p_3.a(reader));
                        break;
                    case 2:
                        builder.setLanguage(e.p_3.a(reader));
                        break;
                    case 3:
                        builder.setCountry(e.p_3.a(reader));
                        break;
                    // Other tags keep their data: the tag, its encoding from reader.c() and the
                    // value read with that encoding's a() are all passed to builder.a.
                    default:
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(key, fieldEncoding, fieldEncoding.a().a(reader));
                        break;
                }
            }
            reader.a(token);
            return builder.build();
        }
    }

    public static final class Builder extends b.a_2<LocalInfo, LocalInfo.Builder> {

        public String region;
        public String language;
        public String country;

        public LocalInfo.Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public LocalInfo.Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public LocalInfo.Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        /**
         * No field is required; any left null is omitted when the message is encoded.
         */
        public LocalInfo build() {
            return new LocalInfo(region, language, country, super.a());
        }
    }
}
