/*
 * Holds three optional String values plus a ByteString of extra bytes as an immutable message,
 * with a Builder and a private adapter that sizes, writes and reads it under tags 1 to 3, in the
 * same way DevId does with tags 1 to 10.
 */
package com.ixtavio.mobad.config;

import java.io.IOException;

import okio.ByteString;

public final class DevOs extends com.heytap.nearx.a.a.b<DevOs, DevOs.Builder> {
    public static final com.heytap.nearx.a.a.e<DevOs> ADAPTER;

    private static final long serialVersionUID = 0;

    /**
     * Each may be null, meaning absent; the adapter skips null fields when sizing and writing.
     */
    public final String osVer;

    public final String romVer;

    public final String anVer;

    /**
     * All three value arguments are Strings, so nothing but convention checks their order; build
     * passes them as osVer, romVer, anVer.
     */
    public DevOs(String osVer, String romVer, String anVer, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.osVer = osVer;
        this.romVer = romVer;
        this.anVer = anVer;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (osVer != null) sb.append(", osVer=").append(osVer);
        if (romVer != null) sb.append(", romVer=").append(romVer);
        if (anVer != null) sb.append(", anVer=").append(anVer);
        // Drops the leading comma and space of the first appended field: with only romVer set to 5
        // the result is "DevOs{romVer=5}", and with none set it is "DevOs{}".
        return sb.replace(0, 2, "DevOs{").append('}').toString();
    }

    private static final class DevOsAdapter extends com.heytap.nearx.a.a.e<DevOs> {
        DevOsAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, DevOs.class);
        }

        @Override
        public int a(DevOs value) {
            // Must count the same fields, under the same tags, as the writer method below, plus
            // the size of value.a(), which the writer emits last.
            return (value.osVer != null ? com.heytap.nearx.a.a.e.p_3.a(1, value.osVer) : 0)
                    + (value.romVer != null ? com.heytap.nearx.a.a.e.p_3.a(2, value.romVer) : 0)
                    + (value.anVer != null ? com.heytap.nearx.a.a.e.p_3.a(3, value.anVer) : 0)
                    + value.a().size();
        }

        @Override
        public void a(com.heytap.nearx.a.a.g writer, DevOs value) throws IOException {
            if (value.osVer != null)
                com.heytap.nearx.a.a.e.p_3.a(writer, 1, value.osVer);
            if (value.romVer != null)
                com.heytap.nearx.a.a.e.p_3.a(writer, 2, value.romVer);
            if (value.anVer != null)
                com.heytap.nearx.a.a.e.p_3.a(writer, 3, value.anVer);
            writer.a(value.a());
        }

        @Override
        public DevOs a(com.heytap.nearx.a.a.f reader) throws IOException {
            DevOs.Builder builder = new DevOs.Builder();
            // Paired with reader.a(token) after the loop; the loop stops when the tag read is -1,
            // and a repeated tag overwrites the earlier value through its setter.
            long token = reader.a();
            int tag;
            while ((tag = reader.b()) != -1) {
                switch (tag) {
                    case 1:
                        builder.setOsVer(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 2:
                        builder.setRomVer(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 3:
                        builder.setAnVer(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    default:
                        // unrecognized tags are kept as unknown fields
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(tag, fieldEncoding, fieldEncoding.a().a(reader));
                }
            }
            reader.a(token);
            return builder.build();
        }
    }

    static {
        ADAPTER = new DevOsAdapter();
    }

    public static final class Builder extends com.heytap.nearx.a.a.b.a_2<DevOs, Builder> {
        public String osVer;

        public String romVer;

        public String anVer;

        public Builder() {
        }

        public Builder setOsVer(String osVer) {
            this.osVer = osVer;
            return this;
        }

        public Builder setRomVer(String romVer) {
            this.romVer = romVer;
            return this;
        }

        public Builder setAnVer(String anVer) {
            this.anVer = anVer;
            return this;
        }

        public DevOs build() {
            // Null builder fields reach the instance as null; super.a() supplies the trailing
            // ByteString argument.
            return new DevOs(osVer, romVer, anVer, super.a());
        }
    }
}
