package com.ixtavio.mob.template.dynamic.engine.log;

// The engine logs through the host's logger; nothing is logged until one is set
public class EngineLog {
    private static volatile EngineLogger logger;

    public static void setLogger(EngineLogger engineLogger) {
        logger = engineLogger;
    }

    public static void debug(String tag, String msg) {
        // Reading the volatile field once into a local means a concurrent setLogger(null) cannot
        // cause a null call between the check and the use.
        EngineLogger current = logger;
        if (current != null) {
            current.debug(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        EngineLogger current = logger;
        if (current != null) {
            current.debug(tag, msg, tr);
        }
    }
}
