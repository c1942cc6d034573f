// Stand-in for HeyTap's repackaged protobuf runtime (com.heytap.nearx.a.a, obfuscated Square Wire 2.x):
// the adapter that sizes, writes and reads one type (Wire's ProtoAdapter). The tag and length framing, the
// scalar types and the enums are handed on to com.squareup.wire.ProtoAdapter.
package com.heytap.nearx.a.a;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

public abstract class e<E> {
    public static final e<Boolean> c_3 = new e<Boolean>(ProtoAdapter.BOOL) {
    };
    public static final e<Integer> d_3 = new e<Integer>(ProtoAdapter.INT32) {
    };
    public static final e<Long> i_3 = new e<Long>(ProtoAdapter.INT64) {
    };
    public static final e<Float> n_3 = new e<Float>(ProtoAdapter.FLOAT) {
    };
    public static final e<Double> o_3 = new e<Double>(ProtoAdapter.DOUBLE) {
    };
    public static final e<String> p_3 = new e<String>(ProtoAdapter.STRING) {
    };

    private final ProtoAdapter<E> wire;

    /** A generated adapter: Wire frames it and calls back a(E), a(g, E) and a(f), which the generated class overrides. */
    public e(com.heytap.nearx.a.a.a_2 fieldEncoding, Class<?> javaType) {
        this.wire = new ProtoAdapter<E>(fieldEncoding.wire, javaType) {
            @Override
            public int encodedSize(E value) {
                return e.this.a(value);
            }

            @Override
            public void encode(ProtoWriter writer, E value) throws IOException {
                e.this.a(new g(writer), value);
            }

            @Override
            public E decode(ProtoReader reader) throws IOException {
                return e.this.a(new f(reader));
            }
        };
    }

    /** One of Wire's own adapters under this type. */
    e(ProtoAdapter<E> wire) {
        this.wire = wire;
    }

    /** newEnumAdapter: an unknown number on the wire throws {@link a_2}. */
    public static <E extends Enum<E> & i> e<E> a(final Class<E> type) {
        return new e<E>(ProtoAdapter.newEnumAdapter(type)) {
            @Override
            public E a(f reader) throws IOException {
                try {
                    return super.a(reader);
                } catch (ProtoAdapter.EnumConstantNotFoundException ex) {
                    throw new a_2(ex.value, type);
                }
            }
        };
    }

    /** encodedSize */
    public int a(E value) {
        return wire.encodedSize(value);
    }

    /** encodedSizeWithTag */
    public int a(int tag, E value) {
        return wire.encodedSizeWithTag(tag, value);
    }

    /** encode */
    public void a(g writer, E value) throws IOException {
        wire.encode(writer.writer, value);
    }

    /** encodeWithTag */
    public void a(g writer, int tag, E value) throws IOException {
        wire.encodeWithTag(writer.writer, tag, value);
    }

    /** decode */
    public E a(f reader) throws IOException {
        return wire.decode(reader.reader);
    }

    /** EnumConstantNotFoundException: the number read names no constant of the enum. */
    public static final class a_2 extends IllegalArgumentException {
        public final int a;

        public a_2(int value, Class<?> type) {
            super("Unknown enum tag " + value + " for " + type.getCanonicalName());
            this.a = value;
        }
    }
}
