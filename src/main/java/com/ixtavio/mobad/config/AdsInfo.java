/*
 * Ad information message with no declared fields. The shared UnknownFieldsAdapter does all sizing,
 * reading and writing, and asks newBuilder for an AdsInfo.Builder.
 */
package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;

import okio.ByteString;

/**
 * 广告信息
 */
public final class AdsInfo extends b<AdsInfo, AdsInfo.Builder> {
    private static final long serialVersionUID = 0L;

    public static final e<AdsInfo> ADAPTER = new UnknownFieldsAdapter<AdsInfo, AdsInfo.Builder>(AdsInfo.class) {
        @Override
        AdsInfo.Builder newBuilder() {
            return new AdsInfo.Builder();
        }
    };

    public AdsInfo(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public String toString() {
        return "AdsInfo{}";
    }

    public static final class Builder extends b.a_2<AdsInfo, AdsInfo.Builder> {

        public AdsInfo build() {
            // Builds from super.a() alone, because there are no fields to set.
            return new AdsInfo(super.a());
        }
    }
}
