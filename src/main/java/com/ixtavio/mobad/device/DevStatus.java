/*
 * Device status message with one optional sub-message, devGps under key 1. DevStatusAdapter
 * computes the size, writes the message and reads it back. The Builder collects devGps, and build
 * passes it with super.a() to the constructor.
 */
package com.ixtavio.mobad.device;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;
import com.heytap.nearx.a.a.f;
import com.heytap.nearx.a.a.g;

import java.io.IOException;

import okio.ByteString;

/**
 * 设备状态
 */
public final class DevStatus extends b<DevStatus, DevStatus.DevStatusBuilder> {
    private static final long serialVersionUID = 0L;

    public static final e<DevStatus> ADAPTER = new DevStatusAdapter();

    public final DevGps devGps;

    public DevStatus(DevGps devGps, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.devGps = devGps;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (devGps != null) {
            builder.append(", devGps=").append(devGps);
        }
        // The leading ", " is replaced by the prefix: with devGps set this gives
        // DevStatus{devGps=…}, and with it null the result is DevStatus{}.
        return builder.replace(0, 2, "DevStatus{").append('}').toString();
    }

    private static final class DevStatusAdapter extends e<DevStatus> {
        DevStatusAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, DevStatus.class);
        }

        @Override
        public int a(DevStatus value) {
            // devGps's size under key 1 when present, otherwise 0, plus the size of value.a().
            return (value.devGps != null ? DevGps.ADAPTER.a(1, value.devGps) : 0)
                    + value.a().size();
        }

        @Override
        public void a(g writer, DevStatus value) throws IOException {
            // devGps is written first when present, then value.a().
            if (value.devGps != null) {
                DevGps.ADAPTER.a(writer, 1, value.devGps);
            }
            writer.a(value.a());
        }

        @Override
        public DevStatus a(f reader) throws IOException {
            DevStatus.DevStatusBuilder builder = new DevStatus.DevStatusBuilder();
            // The token taken before the loop is handed back to reader.a after it.
            long token = reader.a();
            // Reads keys until reader.b() returns -1; a repeated key 1 overwrites the earlier
            // devGps.
            for (int key; (key = reader.b()) != -1; ) {
                switch (key) {
                    case 1:
                        builder.setDevGps(DevGps.ADAPTER.a(reader));
                        break;
                    default:
                        // Any key other than 1 is read using its encoding from reader.c() and
                        // passed to builder.a.
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(key, fieldEncoding, fieldEncoding.a().a(reader));
                        break;
                }
            }
            reader.a(token);
            return builder.build();
        }
    }

    public static final class DevStatusBuilder extends b.a_2<DevStatus, DevStatus.DevStatusBuilder> {

        public DevGps devGps;

        public DevStatus.DevStatusBuilder setDevGps(DevGps devGps) {
            this.devGps = devGps;
            return this;
        }

        public DevStatus build() {
            return new DevStatus(devGps, super.a());
        }
    }
}
