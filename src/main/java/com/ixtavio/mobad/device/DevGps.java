/*
 * Holds a device location reading (longitude, latitude, a timestamp and two strings, cryptLon and
 * cryptLat) as an immutable message with a builder and a binary adapter.
 * DevGpsAdapter.decodeMessage fills a DevGpsBuilder from tags 1 to 5 and calls build().
 * encodeMessage writes the non-null fields in tag order, and encodedSizeOf counts the same fields.
 * Every field is optional, so build() has no check to fail.
 */
package com.ixtavio.mobad.device;

import java.io.IOException;

import okio.ByteString;

public final class DevGps extends com.heytap.nearx.a.a.b<DevGps, DevGps.DevGpsBuilder> {
    /**
     * Initialized before the static block, because static initializers run in textual order and
     * this one comes first.
     */
    public static final com.heytap.nearx.a.a.e<DevGps> ADAPTER = new DevGpsAdapter();
    public static final Double DEFAULT_LATITUDE;
    public static final Double DEFAULT_LONGITUDE;
    public static final Long DEFAULT_TIMESTAMP;
    private static final long serialVersionUID = 0L;
    public final String cryptLat;
    public final String cryptLon;
    public final Double latitude;
    public final Double longitude;
    public final Long timestamp;

    /**
     * Setters overwrite the field and return this. build() passes the fields in constructor order,
     * longitude before latitude, with super.a() as unknownFields.
     */
    public static final class DevGpsBuilder extends com.heytap.nearx.a.a.b.a_2<DevGps, DevGpsBuilder> {
        public String cryptLat;
        public String cryptLon;
        public Double latitude;
        public Double longitude;
        public Long timestamp;

        public DevGpsBuilder setLongitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        public DevGpsBuilder setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public DevGpsBuilder setCryptLon(String cryptLon) {
            this.cryptLon = cryptLon;
            return this;
        }

        public DevGpsBuilder setLatitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public DevGpsBuilder setCryptLat(String cryptLat) {
            this.cryptLat = cryptLat;
            return this;
        }

        public DevGps build() {
            return new DevGps(this.longitude, this.latitude, this.timestamp, this.cryptLon, this.cryptLat, super.a());
        }
    }

    private static final class DevGpsAdapter extends com.heytap.nearx.a.a.e {
        DevGpsAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, DevGps.class);
        }

        /**
         * Each non-null field adds its size under its tag: 1 and 2 for the Double coordinates, 3
         * for timestamp, 4 and 5 for the strings. The base-class a() size is added last, mirroring
         * encodeMessage.
         */
        public int encodedSizeOf(DevGps devGps) {
            int size;
            int cryptLatSize = 0;
            if (devGps.longitude != null) {
                size = o_3.a(1, devGps.longitude);
            } else {
                size = 0;
            }
            if (devGps.latitude != null) {
                size += o_3.a(2, devGps.latitude);
            }
            size = (size + (devGps.timestamp != null ? i_3.a(3, devGps.timestamp) : 0)) + (devGps.cryptLon != null ? p_3.a(4, devGps.cryptLon) : 0);
            if (devGps.cryptLat != null) {
                cryptLatSize = p_3.a(5, devGps.cryptLat);
            }
            return (size + cryptLatSize) + devGps.a().size();
        }

        @Override
        public int a(Object obj) {
            return encodedSizeOf((DevGps) obj);
        }

        @Override
        public void a(com.heytap.nearx.a.a.g writer, Object obj) throws IOException {
            encodeMessage(writer, (DevGps) obj);
        }

        public void encodeMessage(com.heytap.nearx.a.a.g writer, DevGps devGps) throws IOException {
            if (devGps.longitude != null) {
                o_3.a(writer, 1, devGps.longitude);
            }
            if (devGps.latitude != null) {
                o_3.a(writer, 2, devGps.latitude);
            }
            if (devGps.timestamp != null) {
                i_3.a(writer, 3, devGps.timestamp);
            }
            if (devGps.cryptLon != null) {
                p_3.a(writer, 4, devGps.cryptLon);
            }
            if (devGps.cryptLat != null) {
                p_3.a(writer, 5, devGps.cryptLat);
            }
            writer.a(devGps.a());
        }

        @Override
        public Object a(com.heytap.nearx.a.a.f reader) throws IOException {
            return decodeMessage(reader);
        }

        /**
         * Reads until the tag is -1. Tags 1 to 4 are tested first, and tag 5 is reached through
         * the else branch of tag != 5. Any other tag is decoded through the encoding the reader
         * reports and passed to the builder's a().
         */
        public DevGps decodeMessage(com.heytap.nearx.a.a.f reader) throws IOException {
            DevGpsBuilder devGpsBuilder = new DevGpsBuilder();
            // Paired with reader.a(token) after the loop, and must stay so.
            long token = reader.a();
            while (true) {
                int tag = reader.b();
                if (tag == -1) {
                    break;
                } else if (tag == 1) {
                    devGpsBuilder.setLongitude(o_3.a(reader));
                } else if (tag == 2) {
                    devGpsBuilder.setLatitude(o_3.a(reader));
                } else if (tag == 3) {
                    devGpsBuilder.setTimestamp(i_3.a(reader));
                } else if (tag == 4) {
                    devGpsBuilder.setCryptLon(p_3.a(reader));
                } else if (tag != 5) {
                    com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                    devGpsBuilder.a(tag, fieldEncoding, fieldEncoding.a().a(reader));
                } else {
                    devGpsBuilder.setCryptLat(p_3.a(reader));
                }
            }
            reader.a(token);
            return devGpsBuilder.build();
        }
    }

    static {
        // Both coordinate defaults share one boxed 0.0. The timestamp default is a Long made from
        // the int literal 0, widened to long.
        Double zero = Double.valueOf(0.0d);
        DEFAULT_LONGITUDE = zero;
        DEFAULT_LATITUDE = DEFAULT_LONGITUDE;
        DEFAULT_TIMESTAMP = Long.valueOf(0);
    }

    public DevGps(Double longitude, Double latitude, Long timestamp, String cryptLon, String cryptLat, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.longitude = longitude;
        this.latitude = latitude;
        this.timestamp = timestamp;
        this.cryptLon = cryptLon;
        this.cryptLat = cryptLat;
    }

    /**
     * Lists only non-null fields. If every field is null the builder is empty, and replace(0, 2,
     * ...) still works because StringBuilder clamps an end past the length, giving DevGps{}. With
     * only longitude 1.5 set, the result is DevGps{longitude=1.5}.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.longitude != null) {
            stringBuilder.append(", longitude=");
            stringBuilder.append(this.longitude);
        }
        if (this.latitude != null) {
            stringBuilder.append(", latitude=");
            stringBuilder.append(this.latitude);
        }
        if (this.timestamp != null) {
            stringBuilder.append(", timestamp=");
            stringBuilder.append(this.timestamp);
        }
        if (this.cryptLon != null) {
            stringBuilder.append(", cryptLon=");
            stringBuilder.append(this.cryptLon);
        }
        if (this.cryptLat != null) {
            stringBuilder.append(", cryptLat=");
            stringBuilder.append(this.cryptLat);
        }
        StringBuilder replace = stringBuilder.replace(0, 2, "DevGps{");
        replace.append('}');
        return replace.toString();
    }
}
