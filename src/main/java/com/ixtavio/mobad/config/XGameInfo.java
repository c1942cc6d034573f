package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;
import com.heytap.nearx.a.a.f;
import com.heytap.nearx.a.a.g;

import java.io.IOException;

import okio.ByteString;

/**
 * xgame信息
 */
public final class XGameInfo extends b<XGameInfo, XGameInfo.Builder> {
    private static final long serialVersionUID = 0L;

    public static final e<XGameInfo> ADAPTER = new XGameInfoAdapter();

    public XGameInfo(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public String toString() {
        return "XGameInfo{}";
    }

    private static final class XGameInfoAdapter extends e<XGameInfo> {
        XGameInfoAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, XGameInfo.class);
        }

        @Override
        public int a(XGameInfo value) {
            return value.a().size();
        }

        @Override
        public void a(g writer, XGameInfo value) throws IOException {
            writer.a(value.a());
        }

        @Override
        public XGameInfo a(f reader) throws IOException {
            XGameInfo.Builder builder = new XGameInfo.Builder();
            long token = reader.a();
            for (int key; (key = reader.b()) != -1; ) {
                com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                builder.a(key, fieldEncoding, fieldEncoding.a().a(reader));
            }
            reader.a(token);
            return builder.build();
        }
    }

    public static final class Builder extends b.a_2<XGameInfo, XGameInfo.Builder> {

        public XGameInfo build() {
            return new XGameInfo(super.a());
        }
    }
}
