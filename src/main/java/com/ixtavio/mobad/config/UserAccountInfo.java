/*
 * User account message with no declared fields. UnknownFieldsAdapter handles sizing, reading and
 * writing, and the anonymous subclass only supplies a UserAccountInfo.Builder.
 */
package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;

import okio.ByteString;

/**
 * 用户账号信息
 */
public final class UserAccountInfo extends b<UserAccountInfo, UserAccountInfo.Builder> {
    private static final long serialVersionUID = 0L;

    public static final e<UserAccountInfo> ADAPTER =
            new UnknownFieldsAdapter<UserAccountInfo, UserAccountInfo.Builder>(UserAccountInfo.class) {
                @Override
                UserAccountInfo.Builder newBuilder() {
                    return new UserAccountInfo.Builder();
                }
            };

    public UserAccountInfo(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public String toString() {
        return "UserAccountInfo{}";
    }

    public static final class Builder extends b.a_2<UserAccountInfo, UserAccountInfo.Builder> {

        /**
         * Constructs the message from super.a() alone, because the builder has no fields.
         */
        public UserAccountInfo build() {
            return new UserAccountInfo(super.a());
        }
    }
}
