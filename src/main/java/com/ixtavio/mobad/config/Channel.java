/*
 * Ad channel enum holding one constant, UNKNOWN, with int value 0.
 */
package com.ixtavio.mobad.config;

import com.heytap.nearx.a.a.e;
import com.heytap.nearx.a.a.i;

/**
 * 广告渠道
 */
public enum Channel implements i {
    UNKNOWN(0);

    public static final e<Channel> ADAPTER = e.a(Channel.class);

    private final int value;

    Channel(int value) {
        this.value = value;
    }

    /**
     * Maps an int to a constant; every value except 0, for example 5, yields null.
     */
    public static Channel fromValue(int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            default:
                return null;
        }
    }

    @Override
    public int a() {
        return value;
    }
}
