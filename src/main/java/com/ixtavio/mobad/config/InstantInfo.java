/*
 * Carries an instant app's installed flag, version and SDK version as an immutable message.
 * InstantInfoAdapter sizes and writes each non-null field under tags 1 to 3. When decoding, it
 * calls one Builder setter per tag and then build creates the instance. Request embeds this
 * message under tag 9 through ADAPTER.
 */
package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;
import com.heytap.nearx.a.a.f;
import com.heytap.nearx.a.a.g;

import java.io.IOException;

import okio.ByteString;

/**
 * 小程序信息
 */
public final class InstantInfo extends b<InstantInfo, InstantInfo.Builder> {
    private static final long serialVersionUID = 0L;

    public static final e<InstantInfo> ADAPTER = new InstantInfoAdapter();

    /**
     * build does not fall back to DEFAULT_INSTALLED, so an installed flag that was never set stays
     * null.
     */
    public static final Boolean DEFAULT_INSTALLED = false;

    /**
     * 是否存在
     */
    public final Boolean installed;

    /**
     * 版本描述
     */
    public final String version;

    /**
     * sdk版本描述
     */
    public final String sdkVersion;


    public InstantInfo(Boolean installed, String version, String sdkVersion , ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.installed = installed;
        this.version = version;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Each non-null field is appended after a leading ", " and the first two characters are then
     * replaced by "InstantInfo{". For example, installed true with sdkVersion "2" gives
     * "InstantInfo{installed=true, sdkVersion=2}". With all fields null, StringBuilder.replace
     * clamps its end to the empty buffer and the result is "InstantInfo{}".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (installed != null) {
            builder.append(", installed=").append(installed);
        }
        if (version != null) {
            builder.append(", version=").append(version);
        }
        if (sdkVersion != null) {
            builder.append(", sdkVersion=").append(sdkVersion);
        }
        return builder.replace(0, 2, "InstantInfo{").append('}').toString();
    }

    private static final class InstantInfoAdapter extends e<InstantInfo> {
        InstantInfoAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, InstantInfo.class);
        }

        /**
         * The Boolean goes through c_3 and both strings through p_3. The null checks, tags and
         * value adapters here must stay in step with the write and read methods below.
         */
        @Override
        public int a(InstantInfo value) {
            return (value.installed != null ? e.c_3.a(1, value.installed) : 0)
                    + (value.version != null ? e.p_3.a(2, value.version) : 0)
                    + (value.sdkVersion != null ? e.p_3.a(3, value.sdkVersion) : 0)
                    + value.a().size();
        }

        @Override
        public void a(g writer, InstantInfo value) throws IOException {
            if (value.installed != null) {
                e.c_3.a(writer, 1, value.installed);
            }
            if (value.version != null) {
                e.p_3.a(writer, 2, value.version);
            }
            if (value.sdkVersion != null) {
                e.p_3.a(writer, 3, value.sdkVersion);
            }
            writer.a(value.a());
        }

        @Override
        public InstantInfo a(f reader) throws IOException {
            InstantInfo.Builder builder = new InstantInfo.Builder();
            // The loop between reader.a() and reader.a(token) takes each value from reader.b() as
            // a tag until it returns -1. A tag seen twice keeps its later value, because each case
            // only calls a setter.
            long token = reader.a();
            for (int key; (key = reader.b()) != -1; ) {
                switch (key) {
                    case 1:
                        builder.setInstalled(e.c_3.a(reader));
                        break;
                    case 2:
                        builder.setVersion(e.p_3.a(reader));
                        break;
                    case 3:
                        builder.setSdkVersion(e.p_3.a(reader));
                        break;
                    default:
                        // Tags other than 1 to 3 are passed on, not dropped: builder.a receives
                        // the tag, the encoding from reader.c() and the value read through that
                        // encoding's a().
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(key, fieldEncoding, fieldEncoding.a().a(reader));
                        break;
                }
            }
            reader.a(token);
            return builder.build();
        }
    }

    public static final class Builder extends b.a_2<InstantInfo, InstantInfo.Builder> {

        public Boolean installed;
        public String version;
        public String sdkVersion;

        public InstantInfo.Builder setInstalled(Boolean installed) {
            this.installed = installed;
            return this;
        }

        public InstantInfo.Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public InstantInfo.Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        /**
         * No field is required here; any that stay null simply drop out of the encoding.
         */
        public InstantInfo build() {
            return new InstantInfo(installed, version ,sdkVersion, super.a());
        }
    }
}
