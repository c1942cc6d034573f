package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.b;
import com.heytap.nearx.a.a.e;
import com.heytap.nearx.a.a.f;
import com.heytap.nearx.a.a.g;

import java.io.IOException;

import okio.ByteString;

/**
 * 用户账号信息
 */
public final class UserAccountInfo extends b<UserAccountInfo, UserAccountInfo.Builder> {
    private static final long serialVersionUID = 0L;

    public static final e<UserAccountInfo> ADAPTER = new UserAccountInfoAdapter();

    public UserAccountInfo(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public String toString() {
        return "UserAccountInfo{}";
    }

    private static final class UserAccountInfoAdapter extends e<UserAccountInfo> {
        UserAccountInfoAdapter() {
            super(com.heytap.nearx.a.a.a_2.LENGTH_DELIMITED, UserAccountInfo.class);
        }

        @Override
        public int a(UserAccountInfo value) {
            return value.a().size();
        }

        @Override
        public void a(g writer, UserAccountInfo value) throws IOException {
            writer.a(value.a());
        }

        @Override
        public UserAccountInfo a(f reader) throws IOException {
            UserAccountInfo.Builder builder = new UserAccountInfo.Builder();
            long token = reader.a();
            for (int key; (key = reader.b()) != -1; ) {
                com.heytap.nearx.a.a.a_2 fieldEncoding = reader.c();
                builder.a(key, fieldEncoding, fieldEncoding.a().a(reader));
            }
            reader.a(token);
            return builder.build();
        }
    }

    public static final class Builder extends b.a_2<UserAccountInfo, UserAccountInfo.Builder> {

        public UserAccountInfo build() {
            return new UserAccountInfo(super.a());
        }
    }
}
