// Stand-in for HeyTap's repackaged protobuf runtime (com.heytap.nearx.a.a, obfuscated Square Wire 2.x):
// the protobuf reader (Wire's ProtoReader), handed on to com.squareup.wire.ProtoReader.
package com.heytap.nearx.a.a;

import com.squareup.wire.ProtoReader;

import java.io.IOException;

import okio.BufferedSource;

public final class f {
    final ProtoReader reader;

    public f(BufferedSource source) {
        this(new ProtoReader(source));
    }

    f(ProtoReader reader) {
        this.reader = reader;
    }

    /** beginMessage */
    public long a() throws IOException {
        return reader.beginMessage();
    }

    /** endMessage */
    public void a(long token) throws IOException {
        reader.endMessage(token);
    }

    /** nextTag: the next field's tag, or -1 at the message's end */
    public int b() throws IOException {
        return reader.nextTag();
    }

    /** peekFieldEncoding */
    public com.heytap.nearx.a.a.a_2 c() {
        return com.heytap.nearx.a.a.a_2.of(reader.peekFieldEncoding());
    }
}
