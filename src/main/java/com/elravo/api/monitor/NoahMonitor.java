package com.elravo.api.monitor;

/**
 * Checks that a call out of the app (a scheme, a mini program) arrived.
 */
public class NoahMonitor {

    /**
     * Gets the code of the call's start (0 sent, 2 not sent), then the result once the arrival is known.
     */
    public abstract static class ResultVerifyCallback {
        /**
         * -1 means no start code has been set yet, apart from 0 (sent) and 2 (not sent).
         */
        protected int schemeCallResCode = -1;

        public void setSchemeCallResCode(int code) {
            schemeCallResCode = code;
        }

        public int getSchemeCallResCode() {
            return schemeCallResCode;
        }

        public abstract void onResult(int initCode, int arrivedCode, String message);
    }
}
