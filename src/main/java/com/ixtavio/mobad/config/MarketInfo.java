/*
 * Pairs a version name string (tag 1) with an integer version code (tag 2) in an immutable
 * message. MarketInfoAdapter sizes and writes only the non-null fields and rebuilds instances
 * through the Builder while decoding. Request carries this message under tag 8.
 */
package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;
import com.heytap.nearx.a.a.f;
import com.heytap.nearx.a.a.g;

import java.io.IOException;

import okio.ByteString;

/**
 * 应用市场信息
 */
public final class MarketInfo extends b<MarketInfo, MarketInfo.Builder> {
    private static final long serialVersionUID = 0L;

    public static final e<MarketInfo> ADAPTER = new MarketInfoAdapter();

    /**
     * build does not apply DEFAULT_VER_CODE, so an unset verCode stays null rather than becoming
     * 100.
     */
    public static final Integer DEFAULT_VER_CODE = 100;

    /**
     * 当前版本号
     */
    public final String verName;

    /**
     * 应用商店的版本Code
     */
    public final Integer verCode;

    public MarketInfo(String verName, Integer verCode, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.verName = verName;
        this.verCode = verCode;
    }

    /**
     * For verCode 7 with verName null, the buffer holds ", verCode=7" and replace turns it into
     * "MarketInfo{verCode=7}". An instance with neither field set prints "MarketInfo{}".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (verName != null) {
            builder.append(", verName=").append(verName);
        }
        if (verCode != null) {
            builder.append(", verCode=").append(verCode);
        }
        return builder.replace(0, 2, "MarketInfo{").append('}').toString();
    }

    private static final class MarketInfoAdapter extends e<MarketInfo> {
        MarketInfoAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, MarketInfo.class);
        }

        /**
         * verName uses p_3 and verCode uses d_3, matching their String and Integer types. Size,
         * write and read must use the same value adapter for each tag.
         */
        @Override
        public int a(MarketInfo value) {
            return (value.verName != null ? e.p_3.a(1, value.verName) : 0)
                    + (value.verCode != null ? e.d_3.a(2, value.verCode) : 0)
                    + value.a().size();
        }

        @Override
        public void a(g writer, MarketInfo value) throws IOException {
            if (value.verName != null) {
                e.p_3.a(writer, 1, value.verName);
            }
            if (value.verCode != null) {
                e.d_3.a(writer, 2, value.verCode);
            }
            writer.a(value.a());
        }

        @Override
        public MarketInfo a(f reader) throws IOException {
            MarketInfo.Builder builder = new MarketInfo.Builder();
            // The loop between these two reader.a calls stops when reader.b() returns -1. A tag
            // read twice keeps its final value, and unknown tags are handed to builder.a together
            // with their encoding from reader.c().
            long token = reader.a();
            for (int key; (key = reader.b()) != -1; ) {
                switch (key) {
                    case 1:
                        builder.setVerName(e.p_3.a(reader));
                        break;
                    case 2:
                        builder.setVerCode(e.d_3.a(reader));
                        break;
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

    public static final class Builder extends b.a_2<MarketInfo, MarketInfo.Builder> {

        public String verName;
        public Integer verCode;

        public MarketInfo.Builder setVerName(String verName) {
            this.verName = verName;
            return this;
        }

        public MarketInfo.Builder setVerCode(Integer verCode) {
            this.verCode = verCode;
            return this;
        }

        /**
         * Neither field is checked; unset ones stay null and are left out when encoding.
         */
        public MarketInfo build() {
            return new MarketInfo(verName, verCode, super.a());
        }
    }
}
