/*
 * Defines an immutable message pairing an optional version name string under tag 1 with an
 * optional Integer version code under tag 2, plus a Builder and a nested Adapter that sizes,
 * writes and reads it. The Adapter reads tags into a Builder until reader.b() returns -1 and then
 * builds. Sizing and writing skip null fields and end with value.a().
 */
package com.ixtavio.mobad.device;

import java.io.IOException;

import okio.ByteString;

public final class MarketInfo extends com.heytap.nearx.a.a.b<MarketInfo, MarketInfo.Builder> {

    public static final com.heytap.nearx.a.a.e<MarketInfo> ADAPTER = new Adapter();

    private static final long serialVersionUID = 0L;

    /**
     * Nothing shown applies this default, so a MarketInfo built without setVerCode has verCode
     * null and omits tag 2.
     */
    public static final Integer DEFAULT_VER_CODE = 100;

    public final String verName;

    public final Integer verCode;

    public MarketInfo(String verName, Integer verCode, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.verName = verName;
        this.verCode = verCode;
    }

    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        if (verName != null) builder.append(", verName=").append(verName);
        if (verCode != null) builder.append(", verCode=").append(verCode);
        // For example, verName "x" and verCode 7 give ", verName=x, verCode=7", and replacing the
        // first two characters yields "MarketInfo{verName=x, verCode=7}".
        return builder.replace(0, 2, "MarketInfo{").append('}').toString();
    }

    private static final class Adapter extends com.heytap.nearx.a.a.e<MarketInfo> {
        Adapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, MarketInfo.class);
        }

        @Override
        public int a(MarketInfo value) {
            // The name uses p_3 and the code uses d_3, the same helpers as the write method. Both
            // methods must change together to keep the size and the written output in agreement.
            return (value.verName != null ? p_3.a(1, value.verName) : 0) + (value.verCode != null ? d_3.a(2, value.verCode) : 0) + value.a().size();
        }

        @Override
        public void a(com.heytap.nearx.a.a.g writer, MarketInfo value) throws IOException {
            if (value.verName != null) p_3.a(writer, 1, value.verName);
            if (value.verCode != null) d_3.a(writer, 2, value.verCode);
            writer.a(value.a());
        }

        @Override
        public MarketInfo a(com.heytap.nearx.a.a.f reader) throws IOException {
            Builder builder = new Builder();
            final long token = reader.a();
            for (int tag; (tag = reader.b()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.setVerName(p_3.a(reader));
                        break;
                    case 2:
                        builder.setVerCode(d_3.a(reader));
                        break;
                    default:
                        // Unknown tags are passed to builder.a with the encoding from reader.c()
                        // instead of being skipped.
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(tag, fieldEncoding, fieldEncoding.a().a(reader));
                        break;
                }
            }
            reader.a(token);
            return builder.build();
        }
    }

    public static final class Builder extends com.heytap.nearx.a.a.b.a_2<MarketInfo, Builder> {
        public String verName;

        public Integer verCode;

        public Builder setVerCode(Integer verCode) {
            this.verCode = verCode;
            return this;
        }

        public Builder setVerName(String verName) {
            this.verName = verName;
            return this;
        }

        public MarketInfo build() {
            return new MarketInfo(verName, verCode, super.a());
        }
    }
}
