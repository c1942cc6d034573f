// Stand-in for HeyTap's repackaged protobuf runtime (com.heytap.nearx.a.a, obfuscated Square Wire 2.x):
// the protobuf writer (Wire's ProtoWriter), handed on to com.squareup.wire.ProtoWriter.
package com.heytap.nearx.a.a;

import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.BufferedSink;
import okio.ByteString;

public final class g {
    final ProtoWriter writer;

    public g(BufferedSink sink) {
        this(new ProtoWriter(sink));
    }

    g(ProtoWriter writer) {
        this.writer = writer;
    }

    /** writeBytes */
    public void a(ByteString value) throws IOException {
        writer.writeBytes(value);
    }
}
