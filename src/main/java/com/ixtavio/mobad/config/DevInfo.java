/*
 * Device info message with two optional sub-messages, devId under key 1 and devOs under key 2.
 * DevInfoAdapter computes its size, writes it and reads it. A null sub-message is left out of both
 * size and output. On read, each known key goes to its Builder setter, and any other key goes to
 * builder.a. build then passes the collected fields and super.a() to the constructor.
 */
package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;
import com.heytap.nearx.a.a.f;
import com.heytap.nearx.a.a.g;

import java.io.IOException;

import okio.ByteString;

/**
 * 设备信息
 */
public final class DevInfo extends b<DevInfo, DevInfo.Builder> {
    private static final long serialVersionUID = 0L;

    public static final e<DevInfo> ADAPTER = new DevInfoAdapter();

    public final DevId devId;

    public final DevOs devOs;

    public DevInfo(DevId devId, DevOs devOs, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.devId = devId;
        this.devOs = devOs;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (devId != null) {
            builder.append(", devId=").append(devId);
        }
        if (devOs != null) {
            builder.append(", devOs=").append(devOs);
        }
        // Each present part begins with ", ", and the first two characters are replaced by the
        // prefix. For example, devId alone gives DevInfo{devId=…}, and with both fields null the
        // empty builder becomes DevInfo{}.
        return builder.replace(0, 2, "DevInfo{").append('}').toString();
    }

    private static final class DevInfoAdapter extends e<DevInfo> {
        DevInfoAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, DevInfo.class);
        }

        @Override
        public int a(DevInfo value) {
            // Sum of each present field's size under its key, plus the size of value.a(); a null
            // field adds 0.
            return (value.devId != null ? DevId.ADAPTER.a(1, value.devId) : 0)
                    + (value.devOs != null ? DevOs.ADAPTER.a(2, value.devOs) : 0)
                    + value.a().size();
        }

        @Override
        public void a(g writer, DevInfo value) throws IOException {
            // Written in key order, 1 then 2, with value.a() last.
            if (value.devId != null) {
                DevId.ADAPTER.a(writer, 1, value.devId);
            }
            if (value.devOs != null) {
                DevOs.ADAPTER.a(writer, 2, value.devOs);
            }
            writer.a(value.a());
        }

        @Override
        public DevInfo a(f reader) throws IOException {
            DevInfo.Builder builder = new DevInfo.Builder();
            // The token taken before the loop is handed back to reader.a after it.
            long token = reader.a();
            // reader.b() yields keys until it returns -1. A repeated key overwrites the earlier
            // value, because the setters simply assign.
            for (int key; (key = reader.b()) != -1; ) {
                switch (key) {
                    case 1:
                        builder.setDevId(DevId.ADAPTER.a(reader));
                        break;
                    case 2:
                        builder.setDevOs(DevOs.ADAPTER.a(reader));
                        break;
                    default:
                        // Keys other than 1 and 2 are read using their encoding from reader.c()
                        // and passed to builder.a.
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(key, fieldEncoding, fieldEncoding.a().a(reader));
                        break;
                }
            }
            reader.a(token);
            return builder.build();
        }
    }

    public static final class Builder extends b.a_2<DevInfo, DevInfo.Builder> {

        public DevId devId;
        public DevOs devOs;

        public DevInfo.Builder setDevId(DevId devId) {
            this.devId = devId;
            return this;
        }

        public DevInfo.Builder setDevOs(DevOs devOs) {
            this.devOs = devOs;
            return this;
        }

        public DevInfo build() {
            return new DevInfo(devId, devOs, super.a());
        }
    }
}
