// Stand-in for HeyTap's repackaged protobuf runtime (com.heytap.nearx.a.a, obfuscated Square Wire 2.x):
// the field encodings (Wire's FieldEncoding), handed on to com.squareup.wire.FieldEncoding.
package com.heytap.nearx.a.a;

import com.squareup.wire.FieldEncoding;

public enum a_2 {
    VARINT(FieldEncoding.VARINT),
    FIXED64(FieldEncoding.FIXED64),
    LENGTH_DELIMITED(FieldEncoding.LENGTH_DELIMITED),
    FIXED32(FieldEncoding.FIXED32);

    final FieldEncoding wire;

    a_2(FieldEncoding wire) {
        this.wire = wire;
    }

    static a_2 of(FieldEncoding encoding) {
        return valueOf(encoding.name());
    }

    /** The adapter that reads and writes a field of this encoding as its raw value (rawProtoAdapter). */
    @SuppressWarnings("unchecked")
    public e<?> a() {
        return new e<Object>((com.squareup.wire.ProtoAdapter<Object>) wire.rawProtoAdapter()) {
        };
    }
}
