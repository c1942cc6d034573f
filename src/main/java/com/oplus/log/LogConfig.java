package com.oplus.log;

/**
 * The switches of the log SDK, set from the {@link com.oplus.log.core.LogOptions} the engine is given.
 */
public final class LogConfig {

    private static boolean enabled = false;

    private static boolean debug = false;

    /**
     * Package-private, so only DefaultLogEngine.setOptions sets these. Both stay false until it
     * runs.
     */
    static void set(boolean enabled, boolean debug) {
        LogConfig.enabled = enabled;
        LogConfig.debug = debug;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

}
