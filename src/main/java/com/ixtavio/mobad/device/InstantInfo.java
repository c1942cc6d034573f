/*
 * Defines an immutable message holding five optional values (an installed flag, two version
 * strings and two Long times), with a Builder to assemble it and a nested Adapter that sizes,
 * writes and reads it by numbered tags 1 to 5. Construction goes through Builder.build, which
 * passes the builder's fields and super.a() to the constructor. The Adapter's read method fills a
 * Builder tag by tag and then calls build. A null field means absent: toString, the size method
 * and the write method all skip it, so only set fields are emitted.
 */
package com.ixtavio.mobad.device;

import java.io.IOException;

import okio.ByteString;

public final class InstantInfo extends com.heytap.nearx.a.a.b<InstantInfo, InstantInfo.Builder> {

    public static final com.heytap.nearx.a.a.e<InstantInfo> ADAPTER = new Adapter();

    private static final long serialVersionUID = 0L;

    public static final Boolean DEFAULT_INSTALLED = false;

    public static final Long DEFAULT_FIRST_ACTIVE_TIME = 0L;

    /**
     * DEFAULT_DAY_FIRST_ACTIVE_TIME reuses the same Long as DEFAULT_FIRST_ACTIVE_TIME, so both are
     * 0L. No shown code applies either default, so an unset time stays null.
     */
    public static final Long DEFAULT_DAY_FIRST_ACTIVE_TIME = DEFAULT_FIRST_ACTIVE_TIME;

    public final String version;

    public final String sdkVersion;

    public final Long firstActiveTime;

    public final Long dayFirstActiveTime;

    public final Boolean installed;

    /**
     * Arguments are stored as given, nulls included. The parameter order differs from the field
     * order, and the two String or two Long parameters can be swapped without a compile error, so
     * Builder.build must keep this exact order.
     */
    public InstantInfo(Boolean installed, String version, String sdkVersion, Long firstActiveTime, Long dayFirstActiveTime, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.installed = installed;
        this.version = version;
        this.sdkVersion = sdkVersion;
        this.firstActiveTime = firstActiveTime;
        this.dayFirstActiveTime = dayFirstActiveTime;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.installed != null) builder.append(", installed=").append(this.installed);
        if (this.version != null) builder.append(", version=").append(this.version);
        if (this.sdkVersion != null) builder.append(", sdkVersion=").append(this.sdkVersion);
        if (this.firstActiveTime != null)
            builder.append(", firstActiveTime=").append(this.firstActiveTime);
        if (this.dayFirstActiveTime != null)
            builder.append(", dayFirstActiveTime=").append(this.dayFirstActiveTime);
        // Each present field was appended with a leading ", ", so replacing the first two
        // characters with the prefix drops that stray separator. For example, installed=true and
        // version "2" give ", installed=true, version=2", then "InstantInfo{installed=true,
        // version=2}". With every field null the builder is empty, replace clamps to length 0, and
        // the result is "InstantInfo{}".
        return builder.replace(0, 2, "InstantInfo{").append('}').toString();
    }

    private static final class Adapter extends com.heytap.nearx.a.a.e<InstantInfo> {
        Adapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, InstantInfo.class);
        }

        @Override
        public int a(InstantInfo value) {
            // The size is the sum of each non-null field's size under its tag, plus
            // value.a().size(). It must use the same null checks, tags and helpers as the write
            // method below, or the computed size will not match what is written.
            return (value.installed != null ? c_3.a(1, value.installed) : 0)
                    + (value.version != null ? p_3.a(2, value.version) : 0)
                    + (value.sdkVersion != null ? p_3.a(3, value.sdkVersion) : 0)
                    + (value.firstActiveTime != null ? i_3.a(4, value.firstActiveTime) : 0)
                    + (value.dayFirstActiveTime != null ? i_3.a(5, value.dayFirstActiveTime) : 0)
                    + value.a().size();
        }

        @Override
        public void a(com.heytap.nearx.a.a.g writer, InstantInfo value) throws IOException {
            // Fields are written in tag order 1 to 5, each only when non-null, and value.a() is
            // written last, after all named fields.
            if (value.installed != null) c_3.a(writer, 1, value.installed);
            if (value.version != null) p_3.a(writer, 2, value.version);
            if (value.sdkVersion != null) p_3.a(writer, 3, value.sdkVersion);
            if (value.firstActiveTime != null) i_3.a(writer, 4, value.firstActiveTime);
            if (value.dayFirstActiveTime != null) i_3.a(writer, 5, value.dayFirstActiveTime);
            writer.a(value.a());
        }

        @Override
        public InstantInfo a(com.heytap.nearx.a.a.f reader) throws IOException {
            Builder builder = new Builder();
            // The token from reader.a() is held across the loop and handed back through
            // reader.a(token) once reader.b() returns -1, before build is called.
            final long token = reader.a();
            for (int tag; (tag = reader.b()) != -1; ) {
                switch (tag) {
                    case 1:
                        // A tag seen twice keeps its last value, because each setter simply
                        // overwrites the builder field.
                        builder.setInstalled(c_3.a(reader));
                        break;
                    case 2:
                        builder.setVersion(p_3.a(reader));
                        break;
                    case 3:
                        builder.setSdkVersion(p_3.a(reader));
                        break;
                    case 4:
                        builder.setFirstActiveTime(i_3.a(reader));
                        break;
                    case 5:
                        builder.setDayFirstActiveTime(i_3.a(reader));
                        break;
                    default:
                        // A tag other than 1 to 5 is not skipped: its encoding comes from
                        // reader.c(), the value is read through that encoding, and tag, encoding
                        // and value are all passed to builder.a.
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(tag, fieldEncoding, fieldEncoding.a().a(reader));
                        break;
                }
            }
            reader.a(token);
            return builder.build();
        }
    }

    /**
     * Mutable counterpart of InstantInfo. Every setter assigns its field and returns this for
     * chaining, and passing null clears that field.
     */
    public static final class Builder extends com.heytap.nearx.a.a.b.a_2<InstantInfo, Builder> {
        public String version;

        public String sdkVersion;

        public Long firstActiveTime;

        public Long dayFirstActiveTime;

        public Boolean installed;

        public Builder setInstalled(Boolean installed) {
            this.installed = installed;
            return this;
        }

        public Builder setFirstActiveTime(Long firstActiveTime) {
            this.firstActiveTime = firstActiveTime;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setDayFirstActiveTime(Long dayFirstActiveTime) {
            this.dayFirstActiveTime = dayFirstActiveTime;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public InstantInfo build() {
            return new InstantInfo(installed, version, sdkVersion, firstActiveTime, dayFirstActiveTime, super.a());
        }
    }
}
