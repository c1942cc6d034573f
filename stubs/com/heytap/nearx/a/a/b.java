// Stand-in for HeyTap's repackaged protobuf runtime (com.heytap.nearx.a.a, obfuscated Square Wire 2.x):
// the base of the generated messages (Wire's Message) and of their builders (Message.Builder).
package com.heytap.nearx.a.a;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.Buffer;
import okio.ByteString;

public abstract class b<M extends b<M, B>, B extends b.a_2<M, B>> {
    private final ByteString unknownFields;

    // adapter: the message type's own adapter, as the generated constructors pass it
    protected b(e<M> adapter, ByteString unknownFields) {
        // This stub drops the adapter, unlike Wire's Message, which keeps it for encoding and
        // toString.
        this.unknownFields = unknownFields;
    }

    /** The fields this message's schema does not know, as they were read (unknownFields). */
    public final ByteString a() {
        return unknownFields;
    }

    public abstract static class a_2<M extends b<M, B>, B extends a_2<M, B>> {
        private Buffer unknownFieldsBuffer;
        private ProtoWriter unknownFieldsWriter;

        protected a_2() {
        }

        /** Keeps a field the schema does not know (addUnknownField). */
        @SuppressWarnings("unchecked")
        public final a_2<M, B> a(int tag, com.heytap.nearx.a.a.a_2 fieldEncoding, Object value) {
            if (unknownFieldsWriter == null) {
                unknownFieldsBuffer = new Buffer();
                unknownFieldsWriter = new ProtoWriter(unknownFieldsBuffer);
            }
            try {
                ProtoAdapter<Object> raw = (ProtoAdapter<Object>) fieldEncoding.wire.rawProtoAdapter();
                raw.encodeWithTag(unknownFieldsWriter, tag, value);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return this;
        }

        /** The unknown fields kept so far (buildUnknownFields). */
        public final ByteString a() {
            return unknownFieldsBuffer != null ? unknownFieldsBuffer.clone().readByteString() : ByteString.EMPTY;
        }

        public abstract M build();
    }
}
