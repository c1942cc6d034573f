package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;
import com.heytap.nearx.a.a.f;
import com.heytap.nearx.a.a.g;

import java.io.IOException;

import okio.ByteString;

/**
 * 广告信息
 */
public final class AdsInfo extends b<AdsInfo, AdsInfo.Builder> {
    private static final long serialVersionUID = 0L;

    public static final e<AdsInfo> ADAPTER = new AdsInfoAdapter();

    public AdsInfo(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public String toString() {
        return "AdsInfo{}";
    }

    private static final class AdsInfoAdapter extends e<AdsInfo> {
        AdsInfoAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, AdsInfo.class);
        }

        @Override
        public int a(AdsInfo value) {
            return value.a().size();
        }

        @Override
        public void a(g writer, AdsInfo value) throws IOException {
            writer.a(value.a());
        }

        @Override
        public AdsInfo a(f reader) throws IOException {
            AdsInfo.Builder builder = new AdsInfo.Builder();
            long token = reader.a();
            for (int key; (key = reader.b()) != -1; ) {
                com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                builder.a(key, fieldEncoding, fieldEncoding.a().a(reader));
            }
            reader.a(token);
            return builder.build();
        }
    }

    public static final class Builder extends b.a_2<AdsInfo, AdsInfo.Builder> {

        public AdsInfo build() {
            return new AdsInfo(super.a());
        }
    }
}
