package com.oplus.log.util;

/**
 * The holder of config information.
 */
public final class ConfigHolder {

    /**
     * Public, static and mutable, so any code may set or read it.
     */
    public static String value;

}
