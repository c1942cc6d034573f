/*
 * Game info message with no declared fields. All sizing, reading and writing go through
 * UnknownFieldsAdapter, which gets its builder from newBuilder.
 */
package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;

import okio.ByteString;

/**
 * xgame信息
 */
public final class XGameInfo extends b<XGameInfo, XGameInfo.Builder> {
    private static final long serialVersionUID = 0L;

    public static final e<XGameInfo> ADAPTER = new UnknownFieldsAdapter<XGameInfo, XGameInfo.Builder>(XGameInfo.class) {
        @Override
        XGameInfo.Builder newBuilder() {
            return new XGameInfo.Builder();
        }
    };

    public XGameInfo(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public String toString() {
        return "XGameInfo{}";
    }

    public static final class Builder extends b.a_2<XGameInfo, XGameInfo.Builder> {

        public XGameInfo build() {
            // Builds from super.a() only.
            return new XGameInfo(super.a());
        }
    }
}
