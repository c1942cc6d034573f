/*
 * Holds thirteen optional device values and moves them to and from a tagged, numbered encoded
 * form. Callers build instances through DevIdBuilder, whose build() passes every builder field
 * plus the ByteString from super.a() to the constructor. DevIdAdapter is held in ADAPTER, which
 * the constructor hands to the superclass. Its three methods must stay in step: one sums a length
 * over the set fields, one writes each set field with its number, and one reads numbered fields
 * back into a builder. A null field counts as absent everywhere: it adds nothing to the sum, is
 * not written, and is left out of toString().
 */
package com.ixtavio.mobad.device;

import java.io.IOException;

import okio.ByteString;

public final class DevId extends com.heytap.nearx.a.a.b<DevId, DevId.DevIdBuilder> {

    private static final long serialVersionUID = 0L;

    public static final com.heytap.nearx.a.a.e<DevId> ADAPTER = new DevIdAdapter();

    /**
     * Neither the builder nor the constructor falls back to this value, so an imeiType that is
     * never set stays null and is skipped when writing.
     */
    public static final Integer DEFAULT_IMEITYPE = 0;

    public final String imei;

    public final String anId;

    public final String mac;

    public final String oaId;

    public final String vaId;

    public final String udId;

    public final String ouId;

    public final String duId;

    public final String guId;

    public final String mkDuId;

    public final String serialId;

    public final Integer imeiType;

    public final String osId;

    /**
     * Stores each argument as given, with no defaulting or checks. byteString goes to the
     * superclass constructor together with ADAPTER.
     */
    public DevId(String imei, String anId, String mac, String oaId, String vaId, String udId, String ouId, String duId, String guId, String mkDuId, String serialId, Integer imeiType, String osId, ByteString byteString) {
        super(ADAPTER, byteString);
        this.imei = imei;
        this.anId = anId;
        this.mac = mac;
        this.oaId = oaId;
        this.vaId = vaId;
        this.udId = udId;
        this.ouId = ouId;
        this.duId = duId;
        this.guId = guId;
        this.mkDuId = mkDuId;
        this.serialId = serialId;
        this.imeiType = imeiType;
        this.osId = osId;
    }

    @Override
    public String toString() {
        // Each non-null field is appended with a leading ", " so that the first separator can be
        // overwritten once all fields are in.
        StringBuilder builder = new StringBuilder();
        if (this.imei != null) {
            builder.append(", imei=");
            builder.append(this.imei);
        }
        if (this.anId != null) {
            builder.append(", anId=");
            builder.append(this.anId);
        }
        if (this.mac != null) {
            builder.append(", mac=");
            builder.append(this.mac);
        }
        if (this.oaId != null) {
            builder.append(", oaId=");
            builder.append(this.oaId);
        }
        if (this.vaId != null) {
            builder.append(", vaId=");
            builder.append(this.vaId);
        }
        if (this.udId != null) {
            builder.append(", udId=");
            builder.append(this.udId);
        }
        if (this.ouId != null) {
            builder.append(", ouId=");
            builder.append(this.ouId);
        }
        if (this.duId != null) {
            builder.append(", duId=");
            builder.append(this.duId);
        }
        if (this.guId != null) {
            builder.append(", guId=");
            builder.append(this.guId);
        }
        if (this.mkDuId != null) {
            builder.append(", mkDuId=");
            builder.append(this.mkDuId);
        }
        if (this.serialId != null) {
            builder.append(", serialId=");
            builder.append(this.serialId);
        }
        if (this.imeiType != null) {
            builder.append(", imeiType=");
            builder.append(this.imeiType);
        }
        if (this.osId != null) {
            builder.append(", osId=");
            builder.append(this.osId);
        }
        // Overwrites the first two characters, the leading ", ", with the prefix. For example,
        // imei="x" and mac="y" give ", imei=x, mac=y" and then "DevId{imei=x, mac=y}". If every
        // field is null the builder is empty, replace clamps the end index to the length, and the
        // result is "DevId{}".
        builder.replace(0, 2, "DevId{");
        builder.append('}');
        return builder.toString();
    }

    /**
     * A mutable holder filled either by callers through the chained setters or by the adapter's
     * read loop. Each setter only assigns and returns this, so a later call for the same field
     * overwrites an earlier one.
     */
    public static final class DevIdBuilder extends com.heytap.nearx.a.a.b.a_2<DevId, DevIdBuilder> {
        public String imei;

        public String anId;

        public String mac;

        public String oaId;

        public String vaId;

        public String udId;

        public String ouId;

        public String duId;

        public String guId;

        public String mkDuId;

        public String serialId;

        public Integer imeiType;

        public String osId;

        public DevIdBuilder setImei(String imei) {
            this.imei = imei;
            return this;
        }

        public DevIdBuilder setAnId(String anId) {
            this.anId = anId;
            return this;
        }

        public DevIdBuilder setMac(String mac) {
            this.mac = mac;
            return this;
        }

        public DevIdBuilder setOaId(String oaId) {
            this.oaId = oaId;
            return this;
        }

        public DevIdBuilder setVaId(String vaId) {
            this.vaId = vaId;
            return this;
        }

        public DevIdBuilder setUdId(String udId) {
            this.udId = udId;
            return this;
        }

        public DevIdBuilder setOuId(String ouId) {
            this.ouId = ouId;
            return this;
        }

        public DevIdBuilder setDuId(String duId) {
            this.duId = duId;
            return this;
        }

        public DevIdBuilder setGuId(String guId) {
            this.guId = guId;
            return this;
        }

        public DevIdBuilder setMkDuId(String mkDuId) {
            this.mkDuId = mkDuId;
            return this;
        }

        public DevIdBuilder setSerialId(String serialId) {
            this.serialId = serialId;
            return this;
        }

        public DevIdBuilder setImeiType(Integer imeiType) {
            this.imeiType = imeiType;
            return this;
        }

        public DevIdBuilder setOsId(String osId) {
            this.osId = osId;
            return this;
        }

        /**
         * Copies the current values into a new immutable DevId, with unset fields passed through
         * as null. The builder stays usable, so further setters and another build() produce a
         * separate instance.
         */
        public DevId build() {
            return new DevId(this.imei, this.anId, this.mac, this.oaId, this.vaId, this.udId, this.ouId, this.duId, this.guId, this.mkDuId, this.serialId, this.imeiType, this.osId, super.a());
        }
    }

    private static final class DevIdAdapter extends com.heytap.nearx.a.a.e<DevId> {
        DevIdAdapter() {
            // Registers the length-delimited encoding and the DevId class with the superclass.
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, DevId.class);
        }

        /**
         * Adds up the result of the matching helper for each non-null field, keyed by the same
         * numbers the writer uses, then adds value.a().size(). The null checks and field numbers
         * mirror the writer's, so adding or renumbering a field has to be done in both methods and
         * in the read switch.
         */
        @Override
        public int a(DevId value) {
            int size;
            // The first field starts the total, so the total begins at 0 when imei is null.
            if (value.imei != null) {
                size = com.heytap.nearx.a.a.e.p_3.a(1, value.imei);
            } else {
                size = 0;
            }
            if (value.anId != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(2, value.anId);
            }
            if (value.mac != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(3, value.mac);
            }
            if (value.oaId != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(4, value.oaId);
            }
            if (value.vaId != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(5, value.vaId);
            }
            if (value.udId != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(6, value.udId);
            }
            if (value.ouId != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(7, value.ouId);
            }
            if (value.duId != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(8, value.duId);
            }
            if (value.guId != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(9, value.guId);
            }
            if (value.mkDuId != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(10, value.mkDuId);
            }
            if (value.serialId != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(11, value.serialId);
            }
            // imeiType is the only field here that goes through d_3 rather than p_3. Field 12 must
            // use that same helper in the sizing, writing and reading methods.
            if (value.imeiType != null) {
                size += com.heytap.nearx.a.a.e.d_3.a(12, value.imeiType);
            }
            if (value.osId != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(13, value.osId);
            }
            return size + value.a().size();
        }

        /**
         * Writes the set fields in ascending number order, 1 through 13, and then passes value.a()
         * to writer.a as the last step.
         */
        @Override
        public void a(com.heytap.nearx.a.a.g writer, DevId value) throws IOException {
            if (value.imei != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 1, value.imei);
            }
            if (value.anId != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 2, value.anId);
            }
            if (value.mac != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 3, value.mac);
            }
            if (value.oaId != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 4, value.oaId);
            }
            if (value.vaId != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 5, value.vaId);
            }
            if (value.udId != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 6, value.udId);
            }
            if (value.ouId != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 7, value.ouId);
            }
            if (value.duId != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 8, value.duId);
            }
            if (value.guId != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 9, value.guId);
            }
            if (value.mkDuId != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 10, value.mkDuId);
            }
            if (value.serialId != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 11, value.serialId);
            }
            if (value.imeiType != null) {
                com.heytap.nearx.a.a.e.d_3.a(writer, 12, value.imeiType);
            }
            if (value.osId != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 13, value.osId);
            }
            writer.a(value.a());
        }

        /**
         * Rebuilds a DevId by looping over numbered fields until reader.b() returns -1, sending
         * each number to its matching setter. The token taken from reader.a() before the loop is
         * handed back to reader.a after it, and only then is the builder built.
         */
        @Override
        public DevId a(com.heytap.nearx.a.a.f reader) throws IOException {
            DevIdBuilder builder = new DevIdBuilder();
            long token = reader.a();
            while (true) {
                int field = reader.b();
                if (field == -1) {
                    break;
                }
                // If a number appears twice, the later value replaces the earlier one in the
                // builder. Numbers that never appear leave their fields null.
                switch (field) {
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
                        builder.setOaId(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 5:
                        builder.setVaId(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 6:
                        builder.setUdId(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 7:
                        builder.setOuId(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 8:
                        builder.setDuId(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 9:
                        builder.setGuId(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 10:
                        builder.setMkDuId(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 11:
                        builder.setSerialId(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 12:
                        builder.setImeiType(com.heytap.nearx.a.a.e.d_3.a(reader));
                        break;
                    case 13:
                        builder.setOsId(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    // A number outside 1 to 13 is not dropped. Its encoding comes from reader.c(),
                    // its value is read through fieldEncoding.a(), and the number, encoding and
                    // value all go to builder.a.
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
