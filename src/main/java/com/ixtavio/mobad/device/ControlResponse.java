/*
 * Holds a control reply made of an integer code, an optional message and twelve optional Boolean
 * switches, as an immutable message with a builder and a binary adapter.
 * ControlResponseAdapter.decodeMessage reads tagged fields into a ControlResponseBuilder, and its
 * build() makes the ControlResponse. encodeMessage writes the fields back under tags 1 to 14 in
 * ascending order, and encodedSizeOf sums the same fields under the same null checks. Values under
 * tags the adapter does not know go to the builder's a(), and super.a() supplies the unknownFields
 * argument the constructor passes to the base class.
 */
package com.ixtavio.mobad.device;

import java.io.IOException;

import okio.ByteString;

public final class ControlResponse extends com.heytap.nearx.a.a.b<ControlResponse, ControlResponse.ControlResponseBuilder> {
    /**
     * Assigned in the static block below, after the field initializers above it have run; the
     * constructor hands this one shared instance to the base class.
     */
    public static final com.heytap.nearx.a.a.e<ControlResponse> ADAPTER;
    /**
     * Set to 0 in the static block. build() does not fall back to it: a missing code is rejected
     * instead.
     */
    public static final Integer DEFAULT_CODE;
    private static final long serialVersionUID = 0L;
    /**
     * Each following default is initialized from the one before it, so all twelve Boolean defaults
     * refer to the same boxed false.
     */
    public static final Boolean DEFAULT_TT_AD_ALLOWED = false;
    public static final Boolean DEFAULT_GDT_AD_ALLOWED = DEFAULT_TT_AD_ALLOWED;
    public static final Boolean DEFAULT_CACHE_AD_ALLOWED = DEFAULT_GDT_AD_ALLOWED;
    public static final Boolean DEFAULT_GG_AD_ALLOWED = DEFAULT_CACHE_AD_ALLOWED;
    public static final Boolean DEFAULT_FB_AD_ALLOWED = DEFAULT_GG_AD_ALLOWED;
    public static final Boolean DEFAULT_QUIC_ENABLE = DEFAULT_FB_AD_ALLOWED;
    public static final Boolean DEFAULT_JD_AD_ALLOWED = DEFAULT_QUIC_ENABLE;
    public static final Boolean DEFAULT_MTG_AD_ALLOWED = DEFAULT_JD_AD_ALLOWED;
    public static final Boolean DEFAULT_ADS_ALLOWED = DEFAULT_MTG_AD_ALLOWED;
    public static final Boolean DEFAULT_PANGLE_AD_ALLOWED = DEFAULT_ADS_ALLOWED;
    public static final Boolean DEFAULT_KS_AD_ALLOWED = DEFAULT_PANGLE_AD_ALLOWED;
    public static final Boolean DEFAULT_TOPON_ALLOWED = DEFAULT_KS_AD_ALLOWED;
    public final Boolean adsAllowed;
    public final Boolean cacheAdAllowed;
    /**
     * Tag 1. It is the only field sized and written with no null check, and build() will not
     * produce a message without it.
     */
    public final Integer code;
    public final Boolean fbAdAllowed;
    public final Boolean gdtAdAllowed;
    public final Boolean ggAdAllowed;
    public final Boolean jdAdAllowed;
    public final Boolean ksAdAllowed;
    public final Boolean mtgAdAllowed;
    /**
     * Tag 2. The Boolean fields take tags 3 to 14 in constructor order. Any of them may be null,
     * and a null field is left out both when encoding and in toString.
     */
    public final String msg;
    public final Boolean pangleAdAllowed;
    public final Boolean quicEnable;
    public final Boolean toponAllowed;
    public final Boolean ttAdAllowed;

    static {
        ADAPTER = new ControlResponseAdapter();
        DEFAULT_CODE = 0;
    }

    /**
     * Stores each argument as given and applies no defaults. The parameter order must match the
     * argument order in ControlResponseBuilder.build(), because every switch has the same Boolean
     * type and the compiler cannot catch a swap.
     */
    public ControlResponse(Integer code, String msg, Boolean ttAdAllowed, Boolean gdtAdAllowed, Boolean cacheAdAllowed, Boolean ggAdAllowed, Boolean fbAdAllowed, Boolean quicEnable, Boolean jdAdAllowed, Boolean mtgAdAllowed, Boolean adsAllowed, Boolean pangleAdAllowed, Boolean ksAdAllowed, Boolean toponAllowed, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.code = code;
        this.msg = msg;
        this.ttAdAllowed = ttAdAllowed;
        this.gdtAdAllowed = gdtAdAllowed;
        this.cacheAdAllowed = cacheAdAllowed;
        this.ggAdAllowed = ggAdAllowed;
        this.fbAdAllowed = fbAdAllowed;
        this.quicEnable = quicEnable;
        this.jdAdAllowed = jdAdAllowed;
        this.mtgAdAllowed = mtgAdAllowed;
        this.adsAllowed = adsAllowed;
        this.pangleAdAllowed = pangleAdAllowed;
        this.ksAdAllowed = ksAdAllowed;
        this.toponAllowed = toponAllowed;
    }

    /**
     * Appends ", name=value" pairs, always including code and skipping null fields, then swaps the
     * leading ", " for the class prefix. With code 0, msg "ok" and everything else null, it
     * returns ControlResponse{code=0, msg=ok}.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(", code=");
        stringBuilder.append(this.code);
        if (this.msg != null) {
            stringBuilder.append(", msg=");
            stringBuilder.append(this.msg);
        }
        if (this.ttAdAllowed != null) {
            stringBuilder.append(", ttAdAllowed=");
            stringBuilder.append(this.ttAdAllowed);
        }
        if (this.gdtAdAllowed != null) {
            stringBuilder.append(", gdtAdAllowed=");
            stringBuilder.append(this.gdtAdAllowed);
        }
        if (this.cacheAdAllowed != null) {
            stringBuilder.append(", cacheAdAllowed=");
            stringBuilder.append(this.cacheAdAllowed);
        }
        if (this.ggAdAllowed != null) {
            stringBuilder.append(", ggAdAllowed=");
            stringBuilder.append(this.ggAdAllowed);
        }
        if (this.fbAdAllowed != null) {
            stringBuilder.append(", fbAdAllowed=");
            stringBuilder.append(this.fbAdAllowed);
        }
        if (this.quicEnable != null) {
            stringBuilder.append(", quicEnable=");
            stringBuilder.append(this.quicEnable);
        }
        if (this.jdAdAllowed != null) {
            stringBuilder.append(", jdAdAllowed=");
            stringBuilder.append(this.jdAdAllowed);
        }
        if (this.mtgAdAllowed != null) {
            stringBuilder.append(", mtgAdAllowed=");
            stringBuilder.append(this.mtgAdAllowed);
        }
        if (this.adsAllowed != null) {
            stringBuilder.append(", adsAllowed=");
            stringBuilder.append(this.adsAllowed);
        }
        if (this.pangleAdAllowed != null) {
            stringBuilder.append(", pangleAdAllowed=");
            stringBuilder.append(this.pangleAdAllowed);
        }
        if (this.ksAdAllowed != null) {
            stringBuilder.append(", ksAdAllowed=");
            stringBuilder.append(this.ksAdAllowed);
        }
        if (this.toponAllowed != null) {
            stringBuilder.append(", toponAllowed=");
            stringBuilder.append(this.toponAllowed);
        }
        // Replacing characters 0 to 2 removes the comma and space before code=, so the first pair
        // follows the brace directly. This works because code is always appended first.
        StringBuilder replace = stringBuilder.replace(0, 2, "ControlResponse{");
        replace.append('}');
        return replace.toString();
    }

    /**
     * Converts between ControlResponse and its tagged binary form. The three a() overrides are
     * untyped entry points that cast and delegate to the typed methods.
     */
    private static final class ControlResponseAdapter extends com.heytap.nearx.a.a.e {
        ControlResponseAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, ControlResponse.class);
        }

        /**
         * Must count exactly the fields encodeMessage writes, under the same null checks, plus the
         * size of the base-class a() bytes that encodeMessage appends last.
         */
        public int encodedSizeOf(ControlResponse controlResponse) {
            int fieldSize;
            int size = d_3.a(1, controlResponse.code);
            String msg = controlResponse.msg;
            int toponSize = 0;
            if (msg != null) {
                // Only null is tested, so an empty msg is still counted under tag 2.
                fieldSize = p_3.a(2, msg);
            } else {
                fieldSize = 0;
            }
            // ttAdAllowed is added inline, using the same rule as the if/else blocks: a null field
            // contributes zero.
            size = (size + fieldSize) + (controlResponse.ttAdAllowed != null ? c_3.a(3, controlResponse.ttAdAllowed) : 0);
            if (controlResponse.gdtAdAllowed != null) {
                fieldSize = c_3.a(4, controlResponse.gdtAdAllowed);
            } else {
                fieldSize = 0;
            }
            size += fieldSize;
            if (controlResponse.cacheAdAllowed != null) {
                fieldSize = c_3.a(5, controlResponse.cacheAdAllowed);
            } else {
                fieldSize = 0;
            }
            size = (size + fieldSize) + (controlResponse.ggAdAllowed != null ? c_3.a(6, controlResponse.ggAdAllowed) : 0);
            if (controlResponse.fbAdAllowed != null) {
                fieldSize = c_3.a(7, controlResponse.fbAdAllowed);
            } else {
                fieldSize = 0;
            }
            // From here the running total alternates between fieldSize and size. At each step one
            // local holds the sum so far and the other holds the next field's size, so check which
            // variable carries the total before inserting a field.
            fieldSize = size + fieldSize;
            if (controlResponse.quicEnable != null) {
                size = c_3.a(8, controlResponse.quicEnable);
            } else {
                size = 0;
            }
            size += fieldSize;
            if (controlResponse.jdAdAllowed != null) {
                fieldSize = c_3.a(9, controlResponse.jdAdAllowed);
            } else {
                fieldSize = 0;
            }
            fieldSize = size + fieldSize;
            if (controlResponse.mtgAdAllowed != null) {
                size = c_3.a(10, controlResponse.mtgAdAllowed);
            } else {
                size = 0;
            }
            size = fieldSize + size;
            if (controlResponse.adsAllowed != null) {
                fieldSize = c_3.a(11, controlResponse.adsAllowed);
            } else {
                fieldSize = 0;
            }
            fieldSize = size + fieldSize;
            if (controlResponse.pangleAdAllowed != null) {
                size = c_3.a(12, controlResponse.pangleAdAllowed);
            } else {
                size = 0;
            }
            fieldSize = size + fieldSize;
            if (controlResponse.ksAdAllowed != null) {
                size = c_3.a(13, controlResponse.ksAdAllowed);
            } else {
                size = 0;
            }
            size += fieldSize;
            if (controlResponse.toponAllowed != null) {
                toponSize = c_3.a(14, controlResponse.toponAllowed);
            }
            // toponSize stays 0 when toponAllowed is null, so tag 14 adds nothing in that case.
            return (size + toponSize) + controlResponse.a().size();
        }

        /**
         * Writes tags in ascending order from 1 to 14, skipping null optional fields, and finishes
         * with the base-class a() bytes.
         */
        public void encodeMessage(com.heytap.nearx.a.a.g writer, ControlResponse controlResponse) throws IOException {
            // Written unconditionally, unlike every field after it.
            d_3.a(writer, 1, controlResponse.code);
            if (controlResponse.msg != null) {
                p_3.a(writer, 2, controlResponse.msg);
            }
            if (controlResponse.ttAdAllowed != null) {
                c_3.a(writer, 3, controlResponse.ttAdAllowed);
            }
            if (controlResponse.gdtAdAllowed != null) {
                c_3.a(writer, 4, controlResponse.gdtAdAllowed);
            }
            if (controlResponse.cacheAdAllowed != null) {
                c_3.a(writer, 5, controlResponse.cacheAdAllowed);
            }
            if (controlResponse.ggAdAllowed != null) {
                c_3.a(writer, 6, controlResponse.ggAdAllowed);
            }
            if (controlResponse.fbAdAllowed != null) {
                c_3.a(writer, 7, controlResponse.fbAdAllowed);
            }
            if (controlResponse.quicEnable != null) {
                c_3.a(writer, 8, controlResponse.quicEnable);
            }
            if (controlResponse.jdAdAllowed != null) {
                c_3.a(writer, 9, controlResponse.jdAdAllowed);
            }
            if (controlResponse.mtgAdAllowed != null) {
                c_3.a(writer, 10, controlResponse.mtgAdAllowed);
            }
            if (controlResponse.adsAllowed != null) {
                c_3.a(writer, 11, controlResponse.adsAllowed);
            }
            if (controlResponse.pangleAdAllowed != null) {
                c_3.a(writer, 12, controlResponse.pangleAdAllowed);
            }
            if (controlResponse.ksAdAllowed != null) {
                c_3.a(writer, 13, controlResponse.ksAdAllowed);
            }
            if (controlResponse.toponAllowed != null) {
                c_3.a(writer, 14, controlResponse.toponAllowed);
            }
            writer.a(controlResponse.a());
        }

        /**
         * Reads tags until reader.b() returns -1 and routes each known tag to its builder setter.
         * If a tag appears twice, the last value wins, because each setter overwrites the field.
         */
        public ControlResponse decodeMessage(com.heytap.nearx.a.a.f reader) throws IOException {
            ControlResponseBuilder controlResponseBuilder = new ControlResponseBuilder();
            // The token from reader.a() is handed back to reader.a(token) after the loop, so these
            // two calls must stay paired around the reading.
            long token = reader.a();
            int tag;
            while (true) {
                tag = reader.b();
                if (tag == -1) {
                    break;
                }
                switch (tag) {
                    case 1:
                        controlResponseBuilder.setCode(d_3.a(reader));
                        break;
                    case 2:
                        controlResponseBuilder.setMsg(p_3.a(reader));
                        break;
                    case 3:
                        controlResponseBuilder.setTtAdAllowed(c_3.a(reader));
                        break;
                    case 4:
                        controlResponseBuilder.setGdtAdAllowed(c_3.a(reader));
                        break;
                    case 5:
                        controlResponseBuilder.setCacheAdAllowed(c_3.a(reader));
                        break;
                    case 6:
                        controlResponseBuilder.setGgAdAllowed(c_3.a(reader));
                        break;
                    case 7:
                        controlResponseBuilder.setFbAdAllowed(c_3.a(reader));
                        break;
                    case 8:
                        controlResponseBuilder.setQuicEnable(c_3.a(reader));
                        break;
                    case 9:
                        controlResponseBuilder.setJdAdAllowed(c_3.a(reader));
                        break;
                    case 10:
                        controlResponseBuilder.setMtgAdAllowed(c_3.a(reader));
                        break;
                    case 11:
                        controlResponseBuilder.setAdsAllowed(c_3.a(reader));
                        break;
                    case 12:
                        controlResponseBuilder.setPangleAdAllowed(c_3.a(reader));
                        break;
                    case 13:
                        controlResponseBuilder.setKsAdAllowed(c_3.a(reader));
                        break;
                    case 14:
                        controlResponseBuilder.setToponAllowed(c_3.a(reader));
                        break;
                    default:
                        // Tags outside 1 to 14 are not dropped. Their encoding is read, the value
                        // is decoded through it, and the tag, encoding and value all go to the
                        // builder's a().
                        com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                        controlResponseBuilder.a(tag, fieldEncoding, fieldEncoding.a().a(reader));
                        break;
                }
            }
            reader.a(token);
            // build() throws if no tag 1 was read, so input without a code fails to decode.
            return controlResponseBuilder.build();
        }

        /**
         * Untyped size entry point. An argument that is not a ControlResponse fails the cast with
         * ClassCastException.
         */
        @Override
        public int a(Object obj) {
            return encodedSizeOf((ControlResponse) obj);
        }

        @Override
        public void a(com.heytap.nearx.a.a.g writer, Object obj) throws IOException {
            encodeMessage(writer, (ControlResponse) obj);
        }

        @Override
        public Object a(com.heytap.nearx.a.a.f reader) throws IOException {
            return decodeMessage(reader);
        }
    }

    /**
     * Mutable holder filled by decodeMessage or by callers. Its fields are public and each setter
     * returns this for chaining. Only code is required.
     */
    public static final class ControlResponseBuilder extends com.heytap.nearx.a.a.b.a_2<ControlResponse, ControlResponseBuilder> {
        public Boolean adsAllowed;
        public Boolean cacheAdAllowed;
        public Integer code;
        public Boolean fbAdAllowed;
        public Boolean gdtAdAllowed;
        public Boolean ggAdAllowed;
        public Boolean jdAdAllowed;
        public Boolean ksAdAllowed;
        public Boolean mtgAdAllowed;
        public String msg;
        public Boolean pangleAdAllowed;
        public Boolean quicEnable;
        public Boolean toponAllowed;
        public Boolean ttAdAllowed;

        public ControlResponseBuilder setTtAdAllowed(Boolean ttAdAllowed) {
            this.ttAdAllowed = ttAdAllowed;
            return this;
        }

        public ControlResponseBuilder setCode(Integer code) {
            this.code = code;
            return this;
        }

        public ControlResponseBuilder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public ControlResponseBuilder setGdtAdAllowed(Boolean gdtAdAllowed) {
            this.gdtAdAllowed = gdtAdAllowed;
            return this;
        }

        /**
         * When code is null, this throws the exception returned by com.heytap.nearx.a.a.a.b.a.
         * Every other field may be null and is passed in constructor order, with super.a() as the
         * unknownFields argument.
         */
        public ControlResponse build() {
            if (this.code != null) {
                return new ControlResponse(this.code, this.msg, this.ttAdAllowed, this.gdtAdAllowed, this.cacheAdAllowed, this.ggAdAllowed, this.fbAdAllowed, this.quicEnable, this.jdAdAllowed, this.mtgAdAllowed, this.adsAllowed, this.pangleAdAllowed, this.ksAdAllowed, this.toponAllowed, super.a());
            }
            throw com.heytap.nearx.a.a.a.b.a(this.code, "code");
        }

        public ControlResponseBuilder setCacheAdAllowed(Boolean cacheAdAllowed) {
            this.cacheAdAllowed = cacheAdAllowed;
            return this;
        }

        public ControlResponseBuilder setGgAdAllowed(Boolean ggAdAllowed) {
            this.ggAdAllowed = ggAdAllowed;
            return this;
        }

        public ControlResponseBuilder setFbAdAllowed(Boolean fbAdAllowed) {
            this.fbAdAllowed = fbAdAllowed;
            return this;
        }

        public ControlResponseBuilder setQuicEnable(Boolean quicEnable) {
            this.quicEnable = quicEnable;
            return this;
        }

        public ControlResponseBuilder setJdAdAllowed(Boolean jdAdAllowed) {
            this.jdAdAllowed = jdAdAllowed;
            return this;
        }

        public ControlResponseBuilder setMtgAdAllowed(Boolean mtgAdAllowed) {
            this.mtgAdAllowed = mtgAdAllowed;
            return this;
        }

        public ControlResponseBuilder setAdsAllowed(Boolean adsAllowed) {
            this.adsAllowed = adsAllowed;
            return this;
        }

        public ControlResponseBuilder setPangleAdAllowed(Boolean pangleAdAllowed) {
            this.pangleAdAllowed = pangleAdAllowed;
            return this;
        }

        public ControlResponseBuilder setKsAdAllowed(Boolean ksAdAllowed) {
            this.ksAdAllowed = ksAdAllowed;
            return this;
        }

        public ControlResponseBuilder setToponAllowed(Boolean toponAllowed) {
            this.toponAllowed = toponAllowed;
            return this;
        }
    }
}
