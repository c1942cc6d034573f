/*
 * Carries screen height, width and density as optional boxed numbers and moves them to and from
 * the tagged encoded form. It does this through DevScreenBuilder and DevScreenAdapter, using
 * fields 1 to 3. DevInfo calls this ADAPTER for its field 3. Height and width go through d_3 and
 * density through n_3, and each field has to use the same helper in the sizing, writing and
 * reading methods.
 */
package com.ixtavio.mobad.device;

import java.io.IOException;

import okio.ByteString;

public final class DevScreen extends com.heytap.nearx.a.a.b<DevScreen, DevScreen.DevScreenBuilder> {

    private static final long serialVersionUID = 0L;

    public static final com.heytap.nearx.a.a.e<DevScreen> ADAPTER = new DevScreenAdapter();

    /**
     * The builder does not apply these defaults, so unset dimensions stay null and are left out of
     * the encoded output and of toString().
     */
    public static final Integer DEFAULT_HEIGHT = 0;

    /**
     * Refers to the same Integer object as DEFAULT_HEIGHT, so both constants hold 0.
     */
    public static final Integer DEFAULT_WIDTH = DEFAULT_HEIGHT;

    public static final Float DEFAULT_DENSITY = 0.0f;

    public final Integer height;

    public final Integer width;

    public final Float density;

    /**
     * Stores the values as given, with no range checks. Zero and negative numbers are kept and
     * written like any other value.
     */
    public DevScreen(Integer height, Integer width, Float density, ByteString byteString) {
        super(ADAPTER, byteString);
        this.height = height;
        this.width = width;
        this.density = density;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.height != null) {
            builder.append(", height=");
            builder.append(this.height);
        }
        if (this.width != null) {
            builder.append(", width=");
            builder.append(this.width);
        }
        if (this.density != null) {
            builder.append(", density=");
            builder.append(this.density);
        }
        // Swaps the leading ", " for the prefix. For example, height=1920 and width=1080 give
        // "DevScreen{height=1920, width=1080}", and nothing set gives "DevScreen{}".
        builder.replace(0, 2, "DevScreen{");
        builder.append('}');
        return builder.toString();
    }

    public static final class DevScreenBuilder extends com.heytap.nearx.a.a.b.a_2<DevScreen, DevScreenBuilder> {
        public Integer height;

        public Integer width;

        public Float density;

        public DevScreenBuilder setHeight(Integer height) {
            this.height = height;
            return this;
        }

        public DevScreenBuilder setWidth(Integer width) {
            this.width = width;
            return this;
        }

        public DevScreenBuilder setDensity(Float density) {
            this.density = density;
            return this;
        }

        /**
         * Unset dimensions reach the constructor as null, not as the DEFAULT values.
         */
        public DevScreen build() {
            return new DevScreen(this.height, this.width, this.density, super.a());
        }
    }

    private static final class DevScreenAdapter extends com.heytap.nearx.a.a.e<DevScreen> {
        DevScreenAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, DevScreen.class);
        }

        /**
         * height starts the total, or the total starts at 0 if height is null. width uses d_3 and
         * density uses n_3, and value.a().size() is added last.
         */
        @Override
        public int a(DevScreen value) {
            int size;
            if (value.height != null) {
                size = com.heytap.nearx.a.a.e.d_3.a(1, value.height);
            } else {
                size = 0;
            }
            if (value.width != null) {
                size += com.heytap.nearx.a.a.e.d_3.a(2, value.width);
            }
            if (value.density != null) {
                size += com.heytap.nearx.a.a.e.n_3.a(3, value.density);
            }
            return size + value.a().size();
        }

        /**
         * Writes height, width and density as fields 1, 2 and 3, skipping nulls, then writes
         * value.a() last.
         */
        @Override
        public void a(com.heytap.nearx.a.a.g writer, DevScreen value) throws IOException {
            if (value.height != null) {
                com.heytap.nearx.a.a.e.d_3.a(writer, 1, value.height);
            }
            if (value.width != null) {
                com.heytap.nearx.a.a.e.d_3.a(writer, 2, value.width);
            }
            if (value.density != null) {
                com.heytap.nearx.a.a.e.n_3.a(writer, 3, value.density);
            }
            writer.a(value.a());
        }

        /**
         * Reads numbered fields until reader.b() returns -1, using the same helper for each field
         * as the writer uses. The token from reader.a() is handed back after the loop.
         */
        @Override
        public DevScreen a(com.heytap.nearx.a.a.f reader) throws IOException {
            DevScreenBuilder builder = new DevScreenBuilder();
            long token = reader.a();
            while (true) {
                int field = reader.b();
                if (field == -1) {
                    break;
                }
                switch (field) {
                    case 1:
                        builder.setHeight(com.heytap.nearx.a.a.e.d_3.a(reader));
                        break;
                    case 2:
                        builder.setWidth(com.heytap.nearx.a.a.e.d_3.a(reader));
                        break;
                    case 3:
                        builder.setDensity(com.heytap.nearx.a.a.e.n_3.a(reader));
                        break;
                    // Any number other than 1 to 3 is passed to builder.a with its reader.c()
                    // encoding instead of being discarded.
                    default:
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(field, fieldEncoding, fieldEncoding.a().a(reader));
                        break;
                }
            }
            reader.a(token);
            return builder.build();
        }
    }
}
