/*
 * Carries three optional version strings and moves them to and from the tagged encoded form the
 * other device messages use. It does this through DevOsBuilder and DevOsAdapter, which size, write
 * and read fields 1 to 3. DevInfo calls this ADAPTER for its field 2. A null field is left out of
 * the sizing, the writing and toString().
 */
package com.ixtavio.mobad.device;

import java.io.IOException;

import okio.ByteString;

public final class DevOs extends com.heytap.nearx.a.a.b<DevOs, DevOs.DevOsBuilder> {

    private static final long serialVersionUID = 0L;

    public static final com.heytap.nearx.a.a.e<DevOs> ADAPTER = new DevOsAdapter();

    public final String osVer;

    public final String romVer;

    public final String anVer;

    /**
     * Stores the three strings as given. byteString goes to the superclass together with ADAPTER.
     */
    public DevOs(String osVer, String romVer, String anVer, ByteString byteString) {
        super(ADAPTER, byteString);
        this.osVer = osVer;
        this.romVer = romVer;
        this.anVer = anVer;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.osVer != null) {
            builder.append(", osVer=");
            builder.append(this.osVer);
        }
        if (this.romVer != null) {
            builder.append(", romVer=");
            builder.append(this.romVer);
        }
        if (this.anVer != null) {
            builder.append(", anVer=");
            builder.append(this.anVer);
        }
        // Drops the leading ", ". For example, setting only romVer="9" gives "DevOs{romVer=9}",
        // and setting nothing gives "DevOs{}".
        builder.replace(0, 2, "DevOs{");
        builder.append('}');
        return builder.toString();
    }

    public static final class DevOsBuilder extends com.heytap.nearx.a.a.b.a_2<DevOs, DevOsBuilder> {
        public String osVer;

        public String romVer;

        public String anVer;

        public DevOsBuilder setOsVer(String osVer) {
            this.osVer = osVer;
            return this;
        }

        public DevOsBuilder setRomVer(String romVer) {
            this.romVer = romVer;
            return this;
        }

        public DevOsBuilder setAnVer(String anVer) {
            this.anVer = anVer;
            return this;
        }

        /**
         * Unset fields reach the constructor as null. The ByteString comes from super.a().
         */
        public DevOs build() {
            return new DevOs(this.osVer, this.romVer, this.anVer, super.a());
        }
    }

    private static final class DevOsAdapter extends com.heytap.nearx.a.a.e<DevOs> {
        DevOsAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, DevOs.class);
        }

        /**
         * osVer sets the starting total, or 0 if it is null. romVer and anVer add to the total,
         * and value.a().size() is added last. The checks and numbers here must match the writer's.
         */
        @Override
        public int a(DevOs value) {
            int size;
            if (value.osVer != null) {
                size = com.heytap.nearx.a.a.e.p_3.a(1, value.osVer);
            } else {
                size = 0;
            }
            if (value.romVer != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(2, value.romVer);
            }
            if (value.anVer != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(3, value.anVer);
            }
            return size + value.a().size();
        }

        /**
         * Writes fields 1, 2 and 3 in that order, skipping nulls, then passes value.a() to
         * writer.a.
         */
        @Override
        public void a(com.heytap.nearx.a.a.g writer, DevOs value) throws IOException {
            if (value.osVer != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 1, value.osVer);
            }
            if (value.romVer != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 2, value.romVer);
            }
            if (value.anVer != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 3, value.anVer);
            }
            writer.a(value.a());
        }

        /**
         * Fields 1 to 3 go to their setters, and a repeated number keeps its last value. Any other
         * number is passed to builder.a with its reader.c() encoding. Reading stops when
         * reader.b() returns -1.
         */
        @Override
        public DevOs a(com.heytap.nearx.a.a.f reader) throws IOException {
            DevOsBuilder builder = new DevOsBuilder();
            long token = reader.a();
            while (true) {
                int field = reader.b();
                if (field == -1) {
                    break;
                }
                switch (field) {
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
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(field, fieldEncoding, fieldEncoding.a().a(reader));
                        break;
                }
            }
            // Hands the token from reader.a() back once the loop has ended, before the builder is
            // built.
            reader.a(token);
            return builder.build();
        }
    }
}
