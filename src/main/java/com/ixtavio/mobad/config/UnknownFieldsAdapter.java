/*
 * Generic adapter for messages without declared fields. Its size and output consist only of
 * value.a(), and reading sends every key, with its encoding and value, to builder.a. Each message
 * supplies newBuilder so this shared read loop can build the right type.
 */
package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;
import com.heytap.nearx.a.a.f;
import com.heytap.nearx.a.a.g;

import java.io.IOException;

/**
 * 未读取任何字段的消息（AdSlotConfig、AdsInfo、UserAccountInfo、XGameInfo）的 adapter：读到的字段都作为未知字段保留，
 * 按原样写回
 */
abstract class UnknownFieldsAdapter<M extends b<M, B>, B extends b.a_2<M, B>> extends e<M> {

    UnknownFieldsAdapter(Class<M> type) {
        super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, type);
    }

    abstract B newBuilder();

    @Override
    public int a(M value) {
        return value.a().size();
    }

    @Override
    public void a(g writer, M value) throws IOException {
        writer.a(value.a());
    }

    @Override
    public M a(f reader) throws IOException {
        B builder = newBuilder();
        long token = reader.a();
        for (int key; (key = reader.b()) != -1; ) {
            com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
            builder.a(key, fieldEncoding, fieldEncoding.a().a(reader));
        }
        reader.a(token);
        return builder.build();
    }
}
