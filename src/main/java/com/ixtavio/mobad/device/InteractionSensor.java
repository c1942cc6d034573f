/*
 * Defines an immutable message of seven optional settings, six Integer values and one Boolean,
 * with a Builder to assemble it and a nested Adapter that sizes, writes and reads it under tags 1
 * to 7. The Adapter's read path fills a Builder tag by tag and finishes with build. Sizing and
 * writing walk the same fields in the same tag order and skip nulls. The DEFAULT_ constants sit
 * beside the fields, but nothing shown applies them, so an unset field stays null and is left out
 * of toString and the encoding.
 */
package com.ixtavio.mobad.device;

import java.io.IOException;

import okio.ByteString;

public final class InteractionSensor extends com.heytap.nearx.a.a.b<InteractionSensor, InteractionSensor.Builder> {
    public static final com.heytap.nearx.a.a.e<InteractionSensor> ADAPTER = new Adapter();

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_SHAKE_SENSOR_TIME = 3000;

    public static final Integer DEFAULT_SHAKE_SENSOR_DIFF = 15000;

    public static final Integer DEFAULT_TILT_ANGLE = 30;

    public static final Integer DEFAULT_TILT_TIME = 2000;

    public static final Boolean DEFAULT_IS_BIDIRECTIONAL_TILT = true;

    /**
     * Bound to DEFAULT_TILT_ANGLE, so it is 30 and follows any change to the tilt default.
     */
    public static final Integer DEFAULT_FORWARD_ANGLE = DEFAULT_TILT_ANGLE;

    public static final Integer DEFAULT_FORWARD_TIME = 1000;

    public final Integer shakeSensorTime;

    public final Integer shakeSensorDiff;

    public final Integer tiltAngle;

    public final Integer tiltTime;

    public final Boolean isBidirectionalTilt;

    public final Integer forwardAngle;

    public final Integer forwardTime;

    /**
     * Values are stored exactly as passed. Six of the parameters are Integer, so reordering them
     * at a call site compiles silently and mislabels fields. That is why build must pass them in
     * this order: shake time, shake diff, tilt angle, tilt time, bidirectional flag, forward
     * angle, forward time.
     */
    public InteractionSensor(Integer shakeSensorTime, Integer shakeSensorDiff, Integer tiltAngle, Integer tiltTime, Boolean isBidirectionalTilt, Integer forwardAngle, Integer forwardTime, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.shakeSensorTime = shakeSensorTime;
        this.shakeSensorDiff = shakeSensorDiff;
        this.tiltAngle = tiltAngle;
        this.tiltTime = tiltTime;
        this.isBidirectionalTilt = isBidirectionalTilt;
        this.forwardAngle = forwardAngle;
        this.forwardTime = forwardTime;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (shakeSensorTime != null) builder.append(", shakeSensorTime=").append(shakeSensorTime);
        if (shakeSensorDiff != null)
            builder.append(", shakeSensorDiff=").append(shakeSensorDiff);
        if (tiltAngle != null) builder.append(", tiltAngle=").append(tiltAngle);
        if (tiltTime != null) builder.append(", tiltTime=").append(tiltTime);
        if (isBidirectionalTilt != null)
            builder.append(", isBidirectionalTilt=").append(isBidirectionalTilt);
        if (forwardAngle != null) builder.append(", forwardAngle=").append(forwardAngle);
        if (forwardTime != null) builder.append(", forwardTime=").append(forwardTime);
        // Every appended field starts with ", ", and replacing characters 0 to 2 with the prefix
        // removes the first separator. For example, tiltAngle=30 alone gives ", tiltAngle=30",
        // then "InteractionSensor{tiltAngle=30}"; with no fields set the result is
        // "InteractionSensor{}".
        return builder.replace(0, 2, "InteractionSensor{").append('}').toString();
    }

    private static final class Adapter extends com.heytap.nearx.a.a.e<InteractionSensor> {
        Adapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, InteractionSensor.class);
        }

        @Override
        public int a(InteractionSensor value) {
            // The six Integer fields share the d_3 helper, and only isBidirectionalTilt at tag 5
            // uses c_3. The total adds value.a().size() and has to agree field for field with the
            // write method, since a tag or null check changed in one place but not the other makes
            // the size wrong.
            return (value.shakeSensorTime != null ? d_3.a(1, value.shakeSensorTime) : 0)
                    + (value.shakeSensorDiff != null ? d_3.a(2, value.shakeSensorDiff) : 0)
                    + (value.tiltAngle != null ? d_3.a(3, value.tiltAngle) : 0)
                    + (value.tiltTime != null ? d_3.a(4, value.tiltTime) : 0)
                    + (value.isBidirectionalTilt != null ? c_3.a(5, value.isBidirectionalTilt) : 0)
                    + (value.forwardAngle != null ? d_3.a(6, value.forwardAngle) : 0)
                    + (value.forwardTime != null ? d_3.a(7, value.forwardTime) : 0) + value.a().size();
        }

        @Override
        public void a(com.heytap.nearx.a.a.g writer, InteractionSensor value)
                throws IOException {
            // Writes tags strictly ascending from 1 to 7, omitting null fields, and appends
            // value.a() after them.
            if (value.shakeSensorTime != null) d_3.a(writer, 1, value.shakeSensorTime);
            if (value.shakeSensorDiff != null) d_3.a(writer, 2, value.shakeSensorDiff);
            if (value.tiltAngle != null) d_3.a(writer, 3, value.tiltAngle);
            if (value.tiltTime != null) d_3.a(writer, 4, value.tiltTime);
            if (value.isBidirectionalTilt != null) c_3.a(writer, 5, value.isBidirectionalTilt);
            if (value.forwardAngle != null) d_3.a(writer, 6, value.forwardAngle);
            if (value.forwardTime != null) d_3.a(writer, 7, value.forwardTime);
            writer.a(value.a());
        }

        @Override
        public InteractionSensor a(com.heytap.nearx.a.a.f reader) throws IOException {
            Builder builder = new Builder();
            // The token read before the loop goes back to reader.a(token) only after reader.b()
            // signals the end with -1; build runs after that.
            final long token = reader.a();
            for (int tag; (tag = reader.b()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.setShakeSensorTime(d_3.a(reader));
                        break;
                    case 2:
                        builder.setShakeSensorDiff(d_3.a(reader));
                        break;
                    case 3:
                        builder.setTiltAngle(d_3.a(reader));
                        break;
                    case 4:
                        builder.setTiltTime(d_3.a(reader));
                        break;
                    case 5:
                        // Tag 5 is the one field decoded with c_3, matching how it is sized and
                        // written.
                        builder.setIsBidirectionalTilt(c_3.a(reader));
                        break;
                    case 6:
                        builder.setForwardAngle(d_3.a(reader));
                        break;
                    case 7:
                        builder.setForwardTime(d_3.a(reader));
                        break;
                    default:
                        // Tags outside 1 to 7 are read with the encoding reported by reader.c()
                        // and passed to builder.a rather than discarded. A repeated known tag
                        // simply overwrites the earlier value.
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        builder.a(tag, fieldEncoding, fieldEncoding.a().a(reader)
                                );
                        break;
                }
            }
            reader.a(token);
            return builder.build();
        }
    }

    /**
     * Mutable builder with public fields and chaining setters. A setter accepts null and leaves
     * the other fields untouched, and build reads whatever is set at that moment, together with
     * super.a().
     */
    public static final class Builder extends com.heytap.nearx.a.a.b.a_2<InteractionSensor, Builder> {
        public Integer shakeSensorTime;

        public Integer shakeSensorDiff;

        public Integer tiltAngle;

        public Integer tiltTime;

        public Integer forwardAngle;

        public Integer forwardTime;

        public Boolean isBidirectionalTilt;

        public Builder() {
        }

        public Builder setIsBidirectionalTilt(Boolean isBidirectionalTilt) {
            this.isBidirectionalTilt = isBidirectionalTilt;
            return this;
        }

        public Builder setShakeSensorTime(Integer shakeSensorTime) {
            this.shakeSensorTime = shakeSensorTime;
            return this;
        }

        public Builder setShakeSensorDiff(Integer shakeSensorDiff) {
            this.shakeSensorDiff = shakeSensorDiff;
            return this;
        }

        /**
         * The argument order here must mirror the constructor's, since the compiler cannot tell
         * the Integer parameters apart.
         */
        public InteractionSensor build() {
            return new InteractionSensor(shakeSensorTime, shakeSensorDiff, tiltAngle, tiltTime, isBidirectionalTilt, forwardAngle, forwardTime, super.a());
        }

        public Builder setTiltAngle(Integer tiltAngle) {
            this.tiltAngle = tiltAngle;
            return this;
        }

        public Builder setTiltTime(Integer tiltTime) {
            this.tiltTime = tiltTime;
            return this;
        }

        public Builder setForwardAngle(Integer forwardAngle) {
            this.forwardAngle = forwardAngle;
            return this;
        }

        public Builder setForwardTime(Integer forwardTime) {
            this.forwardTime = forwardTime;
            return this;
        }
    }
}
