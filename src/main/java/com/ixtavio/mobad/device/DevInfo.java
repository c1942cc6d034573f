/*
 * Groups four nested device messages (DevId, DevOs, DevScreen, DevStatus) with five strings and a
 * Boolean, and moves the whole group to and from the tagged encoded form those nested types use.
 * DevInfoBuilder collects the values, and build() creates the immutable DevInfo. DevInfoAdapter
 * sizes, writes and reads it. Fields 1 to 4 are delegated to each nested type's own ADAPTER, so a
 * single read of a DevInfo also runs the read loop of every nested message that is present. A null
 * field counts as absent in sizing, writing and toString().
 */
package com.ixtavio.mobad.device;

import java.io.IOException;

import okio.ByteString;

public final class DevInfo extends com.heytap.nearx.a.a.b<DevInfo, DevInfo.DevInfoBuilder> {

    private static final long serialVersionUID = 0L;

    public static final com.heytap.nearx.a.a.e<DevInfo> ADAPTER = new DevInfoAdapter();

    /**
     * The builder does not fall back to this value, so a touristMode that is never set stays null
     * and is not written.
     */
    public static final Boolean DEFAULT_TOURISTMODE = false;

    public final DevId devId;

    public final DevOs devOs;

    public final DevScreen devScreen;

    public final DevStatus devStatus;

    public final String model;

    public final String ua;

    public final String brand;

    public final String bootMark;

    public final String updateMark;

    public final Boolean touristMode;

    /**
     * Keeps the nested objects by reference, exactly as passed. byteString goes to the superclass
     * together with ADAPTER.
     */
    public DevInfo(DevId devId, DevOs devOs, DevScreen devScreen, DevStatus devStatus, String model, String ua, String brand, String bootMark, String updateMark, Boolean touristMode, ByteString byteString) {
        super(ADAPTER, byteString);
        this.devId = devId;
        this.devOs = devOs;
        this.devScreen = devScreen;
        this.devStatus = devStatus;
        this.model = model;
        this.ua = ua;
        this.brand = brand;
        this.bootMark = bootMark;
        this.updateMark = updateMark;
        this.touristMode = touristMode;
    }

    @Override
    public String toString() {
        // Nested fields are appended through their own toString(), so a set devId shows up as
        // "devId=DevId{...}" inside this output.
        StringBuilder builder = new StringBuilder();
        if (this.devId != null) {
            builder.append(", devId=");
            builder.append(this.devId);
        }
        if (this.devOs != null) {
            builder.append(", devOs=");
            builder.append(this.devOs);
        }
        if (this.devScreen != null) {
            builder.append(", devScreen=");
            builder.append(this.devScreen);
        }
        if (this.devStatus != null) {
            builder.append(", devStatus=");
            builder.append(this.devStatus);
        }
        if (this.model != null) {
            builder.append(", model=");
            builder.append(this.model);
        }
        if (this.ua != null) {
            builder.append(", ua=");
            builder.append(this.ua);
        }
        if (this.brand != null) {
            builder.append(", brand=");
            builder.append(this.brand);
        }
        if (this.bootMark != null) {
            builder.append(", bootMark=");
            builder.append(this.bootMark);
        }
        if (this.updateMark != null) {
            builder.append(", updateMark=");
            builder.append(this.updateMark);
        }
        if (this.touristMode != null) {
            builder.append(", touristMode=");
            builder.append(this.touristMode);
        }
        // Overwrites the leading ", " left by the first appended field. If nothing is set, the
        // result is "DevInfo{}".
        builder.replace(0, 2, "DevInfo{");
        builder.append('}');
        return builder.toString();
    }

    /**
     * The setters only assign and return this. The read loop uses them as well, so a repeated
     * field number keeps the last value seen.
     */
    public static final class DevInfoBuilder extends com.heytap.nearx.a.a.b.a_2<DevInfo, DevInfoBuilder> {
        public DevId devId;

        public DevOs devOs;

        public DevScreen devScreen;

        public DevStatus devStatus;

        public String model;

        public String ua;

        public String brand;

        public String bootMark;

        public String updateMark;

        public Boolean touristMode;

        public DevInfoBuilder setDevId(DevId devId) {
            this.devId = devId;
            return this;
        }

        public DevInfoBuilder setDevOs(DevOs devOs) {
            this.devOs = devOs;
            return this;
        }

        public DevInfoBuilder setDevScreen(DevScreen devScreen) {
            this.devScreen = devScreen;
            return this;
        }

        public DevInfoBuilder setDevStatus(DevStatus devStatus) {
            this.devStatus = devStatus;
            return this;
        }

        public DevInfoBuilder setModel(String model) {
            this.model = model;
            return this;
        }

        public DevInfoBuilder setUa(String ua) {
            this.ua = ua;
            return this;
        }

        public DevInfoBuilder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public DevInfoBuilder setBootMark(String bootMark) {
            this.bootMark = bootMark;
            return this;
        }

        public DevInfoBuilder setUpdateMark(String updateMark) {
            this.updateMark = updateMark;
            return this;
        }

        public DevInfoBuilder setTouristMode(Boolean touristMode) {
            this.touristMode = touristMode;
            return this;
        }

        /**
         * Passes the current values and the ByteString from super.a() to the constructor. The
         * nested messages are shared with the builder, not rebuilt.
         */
        public DevInfo build() {
            return new DevInfo(this.devId, this.devOs, this.devScreen, this.devStatus, this.model, this.ua, this.brand, this.bootMark, this.updateMark, this.touristMode, super.a());
        }
    }

    private static final class DevInfoAdapter extends com.heytap.nearx.a.a.e<DevInfo> {
        DevInfoAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, DevInfo.class);
        }

        /**
         * Nested fields 1 to 4 are sized by calling the nested type's ADAPTER.a with the field
         * number, which in turn sums that message's own fields. The remaining fields use the
         * shared helpers, and value.a().size() is added at the end.
         */
        @Override
        public int a(DevInfo value) {
            int size;
            if (value.devId != null) {
                size = DevId.ADAPTER.a(1, value.devId);
            } else {
                size = 0;
            }
            if (value.devOs != null) {
                size += DevOs.ADAPTER.a(2, value.devOs);
            }
            if (value.devScreen != null) {
                size += DevScreen.ADAPTER.a(3, value.devScreen);
            }
            if (value.devStatus != null) {
                size += DevStatus.ADAPTER.a(4, value.devStatus);
            }
            if (value.model != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(5, value.model);
            }
            if (value.ua != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(6, value.ua);
            }
            if (value.brand != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(7, value.brand);
            }
            if (value.bootMark != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(8, value.bootMark);
            }
            if (value.updateMark != null) {
                size += com.heytap.nearx.a.a.e.p_3.a(9, value.updateMark);
            }
            // touristMode is the only field that uses c_3. The writer and reader use the same
            // helper for field 10, and all three methods must stay matched.
            if (value.touristMode != null) {
                size += com.heytap.nearx.a.a.e.c_3.a(10, value.touristMode);
            }
            return size + value.a().size();
        }

        /**
         * Writes fields 1 to 10 in number order, nested messages through their adapters' a(writer,
         * number, value), and then writes value.a() last. Its null checks match the sizing method
         * field for field.
         */
        @Override
        public void a(com.heytap.nearx.a.a.g writer, DevInfo value) throws IOException {
            if (value.devId != null) {
                DevId.ADAPTER.a(writer, 1, value.devId);
            }
            if (value.devOs != null) {
                DevOs.ADAPTER.a(writer, 2, value.devOs);
            }
            if (value.devScreen != null) {
                DevScreen.ADAPTER.a(writer, 3, value.devScreen);
            }
            if (value.devStatus != null) {
                DevStatus.ADAPTER.a(writer, 4, value.devStatus);
            }
            if (value.model != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 5, value.model);
            }
            if (value.ua != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 6, value.ua);
            }
            if (value.brand != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 7, value.brand);
            }
            if (value.bootMark != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 8, value.bootMark);
            }
            if (value.updateMark != null) {
                com.heytap.nearx.a.a.e.p_3.a(writer, 9, value.updateMark);
            }
            if (value.touristMode != null) {
                com.heytap.nearx.a.a.e.c_3.a(writer, 10, value.touristMode);
            }
            writer.a(value.a());
        }

        /**
         * Loops until reader.b() returns -1. For each of fields 1 to 4 it calls the nested
         * ADAPTER's read method, which runs its own loop on the same reader before control comes
         * back here.
         */
        @Override
        public DevInfo a(com.heytap.nearx.a.a.f reader) throws IOException {
            DevInfoBuilder builder = new DevInfoBuilder();
            long token = reader.a();
            while (true) {
                int field = reader.b();
                if (field == -1) {
                    break;
                }
                switch (field) {
                    case 1:
                        builder.setDevId(DevId.ADAPTER.a(reader));
                        break;
                    case 2:
                        builder.setDevOs(DevOs.ADAPTER.a(reader));
                        break;
                    case 3:
                        builder.setDevScreen(DevScreen.ADAPTER.a(reader));
                        break;
                    case 4:
                        builder.setDevStatus(DevStatus.ADAPTER.a(reader));
                        break;
                    case 5:
                        builder.setModel(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 6:
                        builder.setUa(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 7:
                        builder.setBrand(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 8:
                        builder.setBootMark(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 9:
                        builder.setUpdateMark(com.heytap.nearx.a.a.e.p_3.a(reader));
                        break;
                    case 10:
                        builder.setTouristMode(com.heytap.nearx.a.a.e.c_3.a(reader));
                        break;
                    // Numbers outside 1 to 10 are not skipped: they are kept through builder.a,
                    // together with the encoding from reader.c().
                    default:
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(field, fieldEncoding, fieldEncoding.a().a(reader));
                        break;
                }
            }
            // The token taken from reader.a() before the loop is handed back here, after the last
            // field and before build().
            reader.a(token);
            return builder.build();
        }
    }
}
