package com.elravo.sdk.util;

import com.elravo.logger.NHLogger;

public class AssertUtil {

    /**
     * A state that should not happen: reported to the exception log, the SDK goes on.
     */
    public static void fail(String message) {
        // Wrapped in an exception so the log carries the stack from here. Nothing is thrown to the
        // caller.
        NHLogger.sendException(new IllegalStateException(message));
    }
}
