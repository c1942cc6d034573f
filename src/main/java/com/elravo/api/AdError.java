/*
 * An error is an integer code, a message and a sub-code. The sub-code starts at 0 and can be set
 * afterwards. Shared instances cover code 0, codes 1000 to 1010 and codes 1101 to 1106. Any other
 * code or message is built through one of the three constructors.
 */
package com.elravo.api;

/**
 * Why a load ended without an ad. The shared constants are not changed: appendMessage gives a new error.
 */
public class AdError {

    public static final AdError SUCCESS = new AdError(0, "success");
    public static final AdError UNKNOWN = new AdError(1000, "unknown error");
    public static final AdError NO_FILL = new AdError(1001, "no fill");
    public static final AdError CONFIG_ERROR = new AdError(1002, "config error");
    public static final AdError TIMEOUT = new AdError(1003, "timeout");
    public static final AdError SLOT_ERROR = new AdError(1004, "slot error");
    public static final AdError INTERNAL_ERROR = new AdError(1005, "internal error");
    public static final AdError TASK_REPEAT = new AdError(1006, "task repeat");
    public static final AdError TEMPLATE_ERROR = new AdError(1007, "template error");
    public static final AdError AD_FORBIDDEN = new AdError(1008, "ad forbidden");
    public static final AdError FILTER_FLOOR_PRICE = new AdError(1009, "filtered by floor price");
    public static final AdError SDK_NOT_INIT = new AdError(1010, "sdk not initialised");
    public static final AdError ADN_FREQUENT_SEND_COUNT = new AdError(1101, "adn request count limited");
    public static final AdError ADN_FREQUENT_SHOW_COUNT = new AdError(1102, "adn show count limited");
    public static final AdError ADN_FREQUENT_SHOW_INTERVAL = new AdError(1103, "adn show interval limited");
    public static final AdError ADN_FREQUENT_REQUEST_CIRCUIT_BREAKER = new AdError(1104, "adn suspended by circuit breaker");
    public static final AdError ADN_FREQUENT_EXL_NOFILL = new AdError(1105, "adn skipped after no fill");
    public static final AdError ADN_FREQUENT_EXL_PRICE = new AdError(1106, "adn skipped after low bids");

    private final int errorCode;
    private final String errorMessage;
    /**
     * Left out of the constructors, so every new error starts with sub-code 0 until
     * setErrorSubCode is called.
     */
    private int errorSubCode;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * The message defaults to the empty string, so toString then ends with "message=}".
     */
    public AdError(int errorCode) {
        this(errorCode, "");
    }

    /**
     * Takes the code of UNKNOWN, so new AdError("bad slot") has code 1000 and message "bad slot".
     */
    public AdError(String errorMessage) {
        this(UNKNOWN.errorCode, errorMessage);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorSubCode() {
        return errorSubCode;
    }

    public void setErrorSubCode(int errorSubCode) {
        this.errorSubCode = errorSubCode;
    }

    /**
     * The old message and the new text are joined by one space. For example,
     * NO_FILL.appendMessage("adn x") gives code 1001 with the message "no fill adn x".
     */
    public AdError appendMessage(String message) {
        AdError error = new AdError(errorCode, errorMessage + " " + message);
        // Copied by hand because the two-argument constructor leaves the sub-code at 0.
        error.errorSubCode = errorSubCode;
        return error;
    }

    @Override
    public String toString() {
        // For NO_FILL this reads "AdError{code=1001, subCode=0, message=no fill}".
        return "AdError{code=" + errorCode + ", subCode=" + errorSubCode + ", message=" + errorMessage + "}";
    }
}
