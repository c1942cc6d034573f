/*
 * Defines an immutable message of three optional strings (region, language and country), with a
 * Builder and a nested Adapter that sizes, writes and reads them under tags 1, 2 and 3, all
 * through the p_3 helper. Reading fills a Builder per tag and then calls build. Sizing and writing
 * skip null strings, so an unset value is never emitted.
 */
package com.ixtavio.mobad.device;

import java.io.IOException;

import okio.ByteString;

public final class LocalInfo extends com.heytap.nearx.a.a.b<LocalInfo, LocalInfo.Builder> {

    public static final com.heytap.nearx.a.a.e<LocalInfo> ADAPTER = new Adapter();

    private static final long serialVersionUID = 0L;

    public final String region;

    public final String language;

    public final String country;

    /**
     * All three parameters are String, so only position tells them apart; Builder.build passes
     * region, language, country in this order.
     */
    public LocalInfo(String region, String language, String country, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.region = region;
        this.language = language;
        this.country = country;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.region != null) builder.append(", region=").append(this.region);
        if (this.language != null) builder.append(", language=").append(this.language);
        if (this.country != null) builder.append(", country=").append(this.country);
        // Strips the leading ", " of the first appended field. For example, country "x" alone
        // yields "LocalInfo{country=x}", and all-null fields yield "LocalInfo{}".
        return builder.replace(0, 2, "LocalInfo{").append('}').toString();
    }

    private static final class Adapter extends com.heytap.nearx.a.a.e<LocalInfo> {
        Adapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, LocalInfo.class);
        }

        @Override
        public int a(LocalInfo value) {
            // Sums the three string field sizes and value.a().size(); it must stay in step with
            // the write method's tags and null checks.
            return (value.region != null ? p_3.a(1, value.region) : 0)
                    + (value.language != null ? p_3.a(2, value.language) : 0)
                    + (value.country != null ? p_3.a(3, value.country) : 0) + value.a().size();
        }

        @Override
        public void a(com.heytap.nearx.a.a.g writer, LocalInfo value) throws IOException {
            if (value.region != null) p_3.a(writer, 1, value.region);
            if (value.language != null) p_3.a(writer, 2, value.language);
            if (value.country != null) p_3.a(writer, 3, value.country);
            writer.a(value.a());
        }

        @Override
        public LocalInfo a(com.heytap.nearx.a.a.f reader) throws IOException {
            Builder builder = new Builder();
            // The token taken before the loop is handed back to reader.a(token) after reader.b()
            // returns -1. Unknown tags are read through the encoding from reader.c() and given to
            // builder.a, and a repeated tag keeps its last value.
            final long token = reader.a();
            for (int tag; (tag = reader.b()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.setRegion(p_3.a(reader));
                        break;
                    case 2:
                        builder.setLanguage(p_3.a(reader));
                        break;
                    case 3:
                        builder.setCountry(p_3.a(reader));
                        break;
                    default:
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(tag, fieldEncoding, fieldEncoding.a().a(reader));
                        break;
                }
            }
            reader.a(token);
            return builder.build();
        }
    }

    public static final class Builder extends com.heytap.nearx.a.a.b.a_2<LocalInfo, Builder> {
        public String region;

        public String language;

        public String country;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public LocalInfo build() {
            return new LocalInfo(region, language, country, super.a());
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }
    }
}
