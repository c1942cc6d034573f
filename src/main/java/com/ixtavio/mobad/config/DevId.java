/*
 * Holds ten optional values (seven String, two Boolean, one Integer) plus a ByteString of extra
 * bytes as an immutable message, with a mutable Builder and a private adapter that sizes, writes
 * and reads it under numeric tags 1 to 10. Decoding creates a Builder, fills it one tag at a time
 * and calls build; encoding walks a finished instance and emits each non-null field under its tag.
 * All instances share the single static ADAPTER, which every constructor hands to the superclass.
 * A field change must reach the constructor, toString, all three adapter methods and the Builder
 * together, or the tags fall out of step.
 */
package com.ixtavio.mobad.config;

import java.io.IOException;

import okio.ByteString;

public final class DevId extends com.heytap.nearx.a.a.b<DevId, DevId.Builder> {
    /**
     * Assigned once in the static block further down, at class initialisation, before any
     * constructor can run from outside the class, so every instance receives the same adapter
     * object.
     */
    public static final com.heytap.nearx.a.a.e<DevId> ADAPTER;

    private static final long serialVersionUID = 0;

    public static final Boolean DEFAULT_OU_ID_STATUS = Boolean.TRUE;

    /**
     * Refers to the same Boolean.TRUE object as DEFAULT_OU_ID_STATUS, so both defaults are true
     * and follow that constant if it is edited.
     */
    public static final Boolean DEFAULT_APP_OUID_STATUS = DEFAULT_OU_ID_STATUS;

    public static final Integer DEFAULT_IMEI_TYPE = 0;

    /**
     * Every field below is public, final and may be null; null means absent, and the adapter
     * neither counts nor writes a null field.
     */
    public final String imei;

    public final String anId;

    public final String mac;

    public final String ouId;

    public final String duId;

    public final String guId;

    public final Boolean ouIdOpenStatus;

    public final Boolean appOuidStatus;

    public final String gaId;

    public final Integer imeiType;

    /**
     * Arguments are positional and seven of them are Strings, so swapping two still compiles;
     * Builder.build passes them in this order and must be kept in step.
     */
    public DevId(String imei, String anId, String mac, String ouId, String duId, String guId, Boolean ouIdOpenStatus, Boolean appOuidStatus, String gaId, Integer imeiType, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.imei = imei;
        this.anId = anId;
        this.mac = mac;
        this.ouId = ouId;
        this.duId = duId;
        this.guId = guId;
        this.ouIdOpenStatus = ouIdOpenStatus;
        this.appOuidStatus = appOuidStatus;
        this.gaId = gaId;
        this.imeiType = imeiType;
    }

    @Override
    public String toString() {
        // Each present field is appended with a leading comma and space; the replace call below
        // overwrites the first two characters with the class prefix.
        StringBuilder sb = new StringBuilder();
        if (imei != null) sb.append(", imei=").append(imei);
        if (anId != null) sb.append(", anId=").append(anId);
        if (mac != null) sb.append(", mac=").append(mac);
        if (ouId != null) sb.append(", ouId=").append(ouId);
        if (duId != null) sb.append(", duId=").append(duId);
        if (guId != null) sb.append(", guId=").append(guId);
        if (ouIdOpenStatus != null) sb.append(", ouIdOpenStatus=").append(ouIdOpenStatus);
        if (appOuidStatus != null) sb.append(", appOuidStatus=").append(appOuidStatus);
        if (gaId != null) sb.append(", gaId=").append(gaId);
        if (imeiType != null) sb.append(", imeiType=").append(imeiType);
        // With only imei set to x, the buffer holds ", imei=x" and becomes "DevId{imei=x}"; with
        // every field null the buffer is empty, StringBuilder.replace clamps the end index to the
        // length, and the result is "DevId{}".
        return sb.replace(0, 2, "DevId{").append('}').toString();
    }

    private static final class DevIdAdapter extends com.heytap.nearx.a.a.e<DevId> {
        DevIdAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, DevId.class);
        }

        @Override
        public int a(DevId value) {
            // Sums the encoded size of each non-null field under its tag plus the size of
            // value.a(); it must count exactly the fields the writer method emits, with the same
            // tags, or the computed size and the written bytes disagree.
            return (value.imei != null ? com.heytap.nearx.a.a.e.p_3.a(1, value.imei) : 0)
                    + (value.anId != null ? com.heytap.nearx.a.a.e.p_3.a(2, value.anId) : 0)
                    + (value.mac != null ? com.heytap.nearx.a.a.e.p_3.a(3, value.mac) : 0)
                    + (value.ouId != null ? com.heytap.nearx.a.a.e.p_3.a(4, value.ouId) : 0)
                    + (value.duId != null ? com.heytap.nearx.a.a.e.p_3.a(5, value.duId) : 0)
                    + (value.guId != null ? com.heytap.nearx.a.a.e.p_3.a(6, value.guId) : 0)
                    + (value.ouIdOpenStatus != null ? com.heytap.nearx.a.a.e.c_3.a(7, value.ouIdOpenStatus) : 0)
                    + (value.appOuidStatus != null ? com.heytap.nearx.a.a.e.c_3.a(8, value.appOuidStatus) : 0)
                    + (value.gaId != null ? com.heytap.nearx.a.a.e.p_3.a(9, value.gaId) : 0)
                    + (value.imeiType != null ? com.heytap.nearx.a.a.e.d_3.a(10, value.imeiType) : 0)
                    + value.a().size();
        }

        @Override
        public void a(com.heytap.nearx.a.a.g writer, DevId value) throws IOException {
            // Fields go out in ascending tag order, each only when non-null, using the same helper
            // per type as the size method: one for the String fields, another for the two
            // Booleans, a third for imeiType.
            if (value.imei != null)
                com.heytap.nearx.a.a.e.p_3.a(writer, 1, value.imei);
            if (value.anId != null)
                com.heytap.nearx.a.a.e.p_3.a(writer, 2, value.anId);
            if (value.mac != null)
                com.heytap.nearx.a.a.e.p_3.a(writer, 3, value.mac);
            if (value.ouId != null)
                com.heytap.nearx.a.a.e.p_3.a(writer, 4, value.ouId);
            if (value.duId != null)
                com.heytap.nearx.a.a.e.p_3.a(writer, 5, value.duId);
            if (value.guId != null)
                com.heytap.nearx.a.a.e.p_3.a(writer, 6, value.guId);
            if (value.ouIdOpenStatus != null)
                com.heytap.nearx.a.a.e.c_3.a(writer, 7, value.ouIdOpenStatus);
            if (value.appOuidStatus != null)
                com.heytap.nearx.a.a.e.c_3.a(writer, 8, value.appOuidStatus);
            if (value.gaId != null)
                com.heytap.nearx.a.a.e.p_3.a(writer, 9, value.gaId);
            if (value.imeiType != null)
                com.heytap.nearx.a.a.e.d_3.a(writer, 10, value.imeiType);
            // Written after all known fields, matching the last term of the size method.
            writer.a(value.a());
        }

        @Override
        public DevId a(com.heytap.nearx.a.a.f reader) throws IOException {
            DevId.Builder builder = new DevId.Builder();
            // The token from reader.a() is handed back to reader.a(token) after the loop, so the
            // two calls must stay paired around it.
            long token = reader.a();
            int tag;
            // Reads tags until -1; a repeated tag calls its setter again, so the last value read
            // wins, and any tag outside 1 to 10 falls to the default branch.
            while ((tag = reader.b()) != -1) {
                switch (tag) {
                    case 1:
                        builder.setImei(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 2:
                        builder.setAnId(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 3:
                        builder.setMac(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 4:
                        builder.setOuId(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 5:
                        builder.setDuId(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 6:
                        builder.setGuId(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 7:
                        builder.setOuIdOpenStatus(com.heytap.nearx.a.a.e.c_3.a(reader));
                        break;
                    case 8:
                        builder.setAppOuidStatus(com.heytap.nearx.a.a.e.c_3.a(reader));
                        break;
                    case 9:
                        builder.setGaId(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 10:
                        builder.setImeiType(com.heytap.nearx.a.a.e.d_3.a(reader));
                        break;
                    default:
                        // unrecognized tags are kept as unknown fields
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(tag, fieldEncoding, fieldEncoding.a().a(reader));
                }
            }
            // Reached only once the loop has seen -1; returning from inside the loop would skip
            // this call.
            reader.a(token);
            return builder.build();
        }
    }

    static {
        ADAPTER = new DevIdAdapter();
    }

    public static final class Builder extends com.heytap.nearx.a.a.b.a_2<DevId, Builder> {
        public String imei;

        public String anId;

        public String mac;

        public String ouId;

        public String duId;

        public String guId;

        public Boolean ouIdOpenStatus;

        public Boolean appOuidStatus;

        public String gaId;

        public Integer imeiType;

        public Builder() {
        }

        /**
         * Each setter stores its argument, null included, and returns this, so calls can be
         * chained in any order and a second call replaces the first value.
         */
        public Builder setImei(String imei) {
            this.imei = imei;
            return this;
        }

        public Builder setAnId(String anId) {
            this.anId = anId;
            return this;
        }

        public Builder setMac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder setOuId(String ouId) {
            this.ouId = ouId;
            return this;
        }

        public Builder setDuId(String duId) {
            this.duId = duId;
            return this;
        }

        public Builder setGuId(String guId) {
            this.guId = guId;
            return this;
        }

        public Builder setOuIdOpenStatus(Boolean ouIdOpenStatus) {
            this.ouIdOpenStatus = ouIdOpenStatus;
            return this;
        }

        public Builder setAppOuidStatus(Boolean appOuidStatus) {
            this.appOuidStatus = appOuidStatus;
            return this;
        }

        public Builder setGaId(String gaId) {
            this.gaId = gaId;
            return this;
        }

        public Builder setImeiType(Integer imeiType) {
            this.imeiType = imeiType;
            return this;
        }

        public DevId build() {
            // Copies the builder's current values into a new instance in the constructor's
            // parameter order, with super.a() filling the trailing ByteString argument; null
            // values pass through as null.
            return new DevId(imei, anId, mac, ouId, duId, guId, ouIdOpenStatus, appOuidStatus, gaId, imeiType, super.a());
        }
    }
}
